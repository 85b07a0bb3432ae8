/*
 * Downloads a URL's bytes and writes them into the app-specific Pictures folder on external
 * storage, always under the base name "file_data." plus an extension. saveImage builds that name
 * and deletes any earlier file with it. startDownload then stores the callback with
 * CallbackManager, broadcasts a start action and queues a ByteArrayRequest. On success that
 * request's handler writes the file; on failure its handler broadcasts the error. Outcomes are
 * reported only by broadcasts: a completion action carrying the absolute path, or an error action
 * carrying a message under "dm_2".
 */
package app.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.RequestError;

import request.RequestQueueHelper;

public class ExternalStorageSaver {

    /**
     * Marked volatile so the double-checked locking in getInstance never hands another thread a
     * partly constructed object.
     */
    private volatile static ExternalStorageSaver instance;

    private ExternalStorageSaver(){
    }

    /**
     * A null context or a blank URL makes this return silently: no callback is stored, nothing is
     * broadcast and no request is queued.
     */
    private void startDownload(Context context, String url, String fileName, listener.DownloadCallback callback){
        if( context == null ){
            return;
        }
        if( !StringUtils.getInstance().hasText(url) ){
            return;
        }
        CallbackManager.getInstance().setCallback(callback);
        context.sendBroadcast(new Intent("com.example.wallpapercl1"));
        request.ByteArrayRequest byteArrayRequest = new request.ByteArrayRequest(url, (data)-> ExternalStorageSaver.writeFile(context, fileName, data),
                (error) -> ExternalStorageSaver.sendDownloadError(context, error));
        // The queue is fetched with the application context, while both handlers still capture the
        // caller's context for writing and broadcasting.
        RequestQueueHelper.getInstance(context.getApplicationContext()).add(byteArrayRequest);
    }

    public static ExternalStorageSaver getInstance(){
        if( instance == null ){
            synchronized (ExternalStorageSaver.class){
                if( instance == null ){
                    instance = new ExternalStorageSaver();
                }
            }
        }
        return instance;
    }

    /**
     * FileOutputStream truncates any existing file of that name. The completion broadcast sits
     * inside the try after the write, so it is sent only when the bytes were written without an
     * IOException.
     */
    private static void writeFile(Context context, String fileName, byte[] bytes ){
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileName);
        Logger.getInstance().debug("SS:" + fileName );
        try(FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(bytes);
            Intent intent = new Intent("com.example.wallpaperImage_DM_FileDir_Utils");
            intent.putExtra("VALUE_STR_PATH_FILE_DOWNLOAD_COMPLETED", file.getAbsolutePath() );
            context.sendBroadcast(intent);
        } catch (IOException ex ) {
            Intent intent = new Intent("com.example.wallpapercl2");
            intent.putExtra("dm_2", ex.getMessage());
            context.sendBroadcast(intent);
        }
    }


    /**
     * Uses the same error action and "dm_2" extra as a failed file write, so receivers cannot tell
     * a network failure from a storage failure.
     */
    private static void sendDownloadError(Context context, RequestError error) {
        Intent intent = new Intent("com.example.wallpapercl2");
        intent.putExtra("dm_2", error.getMessage());
        context.sendBroadcast(intent);
    }

    /**
     * For example, if the helper returns "jpg", every call writes "file_data.jpg", so each
     * download replaces the previous image. The delete result is only logged; the later write
     * truncates the file anyway.
     */
    public void saveImage(Context context, String url, listener.DownloadCallback callback ){
        String fileName = "file_data." + FileNameHelper.getInstance().getExtension(context, url);
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileName);
        if( file.exists() ){
            boolean success = file.delete();
            Logger.getInstance().debug("delete file:" + success );
        }
        this.startDownload(context, url, fileName, callback);
    }
}
