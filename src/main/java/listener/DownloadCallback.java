package listener;

/**
 * How a download that ExternalStorageSaver or PublicGallerySaver started went; called on the main
 * thread.
 */
public interface DownloadCallback {
    void onStart();

    /** path is the saved file, or null where the save has none (the public gallery). */
    void onCompleted(String path);

    void onError(String message);
}
