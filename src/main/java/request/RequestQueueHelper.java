/*
 * Runs each ByteArrayRequest on one background thread and reads the whole body over
 * HttpURLConnection. It then posts the bytes to the request's listener, or a RequestError to its
 * error listener, through a Handler on the main looper. Requests run one at a time, in the order
 * add was called. The singleton keeps only the application context's main looper, so it does not
 * hold on to the activity that first asked for it.
 */
package request;

import android.content.Context;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.RequestError;

/**
 * The app's one request queue: fetches each request off the main thread and answers on it.
 */
public class RequestQueueHelper {

    private volatile static RequestQueueHelper instance;

    private final Handler mainHandler;
    /**
     * With a single thread, a slow download delays every request queued after it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private RequestQueueHelper(Context context){
        this.mainHandler = new Handler(context.getMainLooper());
    }

    public static RequestQueueHelper getInstance(Context context){
        if( instance == null ){
            synchronized (RequestQueueHelper.class){
                if( instance == null ){
                    instance = new RequestQueueHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void add(ByteArrayRequest request){
        executor.execute(() -> {
            try {
                byte[] data = fetch(request.url);
                mainHandler.post(() -> request.listener.onResponse(data));
            } catch (IOException | RuntimeException ex) {
                RequestError error = new RequestError(ex.getMessage());
                mainHandler.post(() -> request.errorListener.onErrorResponse(error));
            }
        });
    }

    private static byte[] fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int status = connection.getResponseCode();
            // Any status outside 200–299 fails. A 404 from the test server gives "HTTP 404 Not
            // Found", which the callback receives unchanged.
            if( status < 200 || status > 299 ){
                throw new IOException("HTTP " + status + " " + connection.getResponseMessage());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                }
                return out.toByteArray();
            }
        } finally {
            // Runs after both a success and the thrown status error, so the connection is released
            // either way.
            connection.disconnect();
        }
    }
}
