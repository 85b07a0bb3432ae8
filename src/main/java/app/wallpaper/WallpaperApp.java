package app.wallpaper;

import android.app.Application;
import android.content.Context;
import android.os.Build;

/**
 * The app's start, named in the manifest: registers the receiver that tells a saver's caller how
 * its download went. The savers' broadcasts are implicit, so a manifest receiver would get none.
 */
public class WallpaperApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(new DownloadReceiver(), DownloadReceiver.createFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(new DownloadReceiver(), DownloadReceiver.createFilter());
        }
    }
}
