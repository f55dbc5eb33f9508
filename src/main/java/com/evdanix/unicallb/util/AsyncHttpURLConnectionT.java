/*
 * Subclasses AsyncHttpURLConnection with no behaviour of its own. Its constructor forwards method,
 * URL, message and events, and its events interface only extends the parent's.
 */
package com.evdanix.unicallb.util;

/**
 * AsyncHttpURLConnection under the name its DataFetcher uses.
 */
public class AsyncHttpURLConnectionT extends AsyncHttpURLConnection {

    public interface AsyncHttpEvents extends AsyncHttpURLConnection.AsyncHttpEvents {
    }

    public AsyncHttpURLConnectionT(String method, String url, String message, AsyncHttpEvents events) {
        super(method, url, message, events);
    }
}
