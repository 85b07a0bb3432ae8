package app.wallpaper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public class StoreLauncher {
    private volatile static StoreLauncher instance;

    private StoreLauncher(){

    }

    public static StoreLauncher getInstance(){
        if( instance == null ){
            synchronized (StoreLauncher.class){
                if( instance == null ){
                    instance = new StoreLauncher();
                }
            }
        }
        return instance;
    }

    public void openStore(Activity activity ){
        if( activity == null ){
            return;
        }
        this.openStoreForPackage(activity, "com.example.wallpaper" );
    }

    /**
     * The package name is concatenated without checks, so null yields "id=null". If the web
     * fallback also has no handler, its ActivityNotFoundException propagates to the caller.
     */
    public void openStoreForPackage( Activity activity, String packageName ){
        if( activity == null ){
            return;
        }
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent i = new Intent(Intent.ACTION_VIEW, uri );
        try {
            activity.startActivity(i);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" +  packageName)));
        }
    }
}
