/*
 * Turns the savers' broadcasts into calls on whatever callback CallbackManager holds at that
 * moment. The start action calls onStart, the error action calls onError with the "dm_2" extra,
 * and any other action the filter admits calls onCompleted. A broadcast that arrives while no
 * callback is set is dropped.
 */
package app.wallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import listener.DownloadCallback;

/**
 * Hands the savers' broadcasts to the callback that CallbackManager holds.
 */
public class DownloadReceiver extends BroadcastReceiver {

    /**
     * These actions must stay in step with the cases in onReceive; both completed actions reach
     * the default branch.
     */
    public static IntentFilter createFilter(){
        IntentFilter filter = new IntentFilter("com.example.wallpapercl1");
        filter.addAction("com.example.wallpaperImage_DM_FileDir_Utils");
        filter.addAction("com.example.wallpaperImage_DM_PublicDir_Utils");
        filter.addAction("com.example.wallpapercl2");
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DownloadCallback callback = CallbackManager.getInstance().getCallback();
        if( callback == null || intent.getAction() == null ){
            return;
        }
        switch (intent.getAction()){
            case "com.example.wallpapercl1":
                callback.onStart();
                break;
            case "com.example.wallpapercl2":
                callback.onError(intent.getStringExtra("dm_2"));
                break;
            // The path extra is absent on the public-gallery action, so the tests see
            // onCompleted(null) there.
            default:
                callback.onCompleted(intent.getStringExtra("VALUE_STR_PATH_FILE_DOWNLOAD_COMPLETED"));
        }
    }
}
