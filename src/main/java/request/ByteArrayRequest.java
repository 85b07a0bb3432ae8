package request;

import net.RequestError;

/**
 * A GET of url whose body RequestQueueHelper hands, as bytes, to listener, or a RequestError to
 * errorListener, on the main thread.
 */
public class ByteArrayRequest {

    public interface Listener {
        void onResponse(byte[] data);
    }

    public interface ErrorListener {
        void onErrorResponse(RequestError error);
    }

    final String url;
    final Listener listener;
    final ErrorListener errorListener;

    public ByteArrayRequest(String url, Listener listener, ErrorListener errorListener) {
        this.url = url;
        this.listener = listener;
        this.errorListener = errorListener;
    }
}
