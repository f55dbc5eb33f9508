/*
 * Subclasses AsyncHttpURLConnection with no behaviour of its own. The constructor forwards method,
 * URL, message and events, and the nested interface just extends the parent's.
 */
package com.evdanix.unicallb.util;

/**
 * AsyncHttpURLConnection under the name its DataFetcher uses.
 */
public class AsyncHttpURLConnectionH extends AsyncHttpURLConnection {

    public interface AsyncHttpEvents extends AsyncHttpURLConnection.AsyncHttpEvents {
    }

    public AsyncHttpURLConnectionH(String method, String url, String message, AsyncHttpEvents events) {
        super(method, url, message, events);
    }
}
