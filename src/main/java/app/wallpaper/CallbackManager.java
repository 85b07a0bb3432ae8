/*
 * Lazily creates one process-wide holder for the DownloadCallback that DownloadReceiver reads on
 * every broadcast; each setCallback replaces the previous callback, so only the latest one hears
 * later broadcasts.
 */
package app.wallpaper;

import listener.DownloadCallback;

/**
 * Holds the callback of the latest download; DownloadReceiver hands it the download broadcasts.
 */
public class CallbackManager {
    private volatile static CallbackManager instance;

    /**
     * Volatile so a callback set from any thread is seen by the receiver's next read.
     */
    private volatile DownloadCallback callback;

    private CallbackManager(){
    }

    public static CallbackManager getInstance(){
        if( instance == null ){
            synchronized (CallbackManager.class){
                if( instance == null ){
                    instance = new CallbackManager();
                }
            }
        }
        return instance;
    }

    public DownloadCallback getCallback(){
        return callback;
    }

    public void setCallback(DownloadCallback callback){
        this.callback = callback;
    }
}
