package net;

/**
 * Why a request failed: the HTTP status, or the failed connection's message.
 */
public class RequestError extends Exception {

    public RequestError(String message) {
        super(message);
    }
}
