package app.wallpaper;

import android.util.Log;

public class Logger {
    private static final String TAG = "wallpaper";

    private volatile static Logger instance;

    private Logger(){
    }

    public static Logger getInstance(){
        if( instance == null ){
            synchronized (Logger.class){
                if( instance == null ){
                    instance = new Logger();
                }
            }
        }
        return instance;
    }

    // Log refuses a null message, and callers pass exception messages that can be null.
    public void debug(String message){
        Log.d(TAG, String.valueOf(message));
    }

    public void error(String message){
        Log.e(TAG, String.valueOf(message));
    }
}
