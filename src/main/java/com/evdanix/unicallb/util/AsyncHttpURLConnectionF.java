/*
 * Subclasses AsyncHttpURLConnection and adds nothing. Its constructor passes method, URL, message
 * and events unchanged to the parent, and its events interface only extends the parent's.
 */
package com.evdanix.unicallb.util;

/**
 * AsyncHttpURLConnection under the name its DataFetcher uses.
 */
public class AsyncHttpURLConnectionF extends AsyncHttpURLConnection {

    public interface AsyncHttpEvents extends AsyncHttpURLConnection.AsyncHttpEvents {
    }

    public AsyncHttpURLConnectionF(String method, String url, String message, AsyncHttpEvents events) {
        super(method, url, message, events);
    }
}
