/*
 * Runs one HTTP request on a new background thread and posts its outcome to the main looper. The
 * outcome is the UTF-8 response body for status 200, or an error text for any other status or an
 * IOException. POST carries the message as a fixed-length UTF-8 text body; other methods send no
 * body. Each send call starts another thread, so repeated sends on one instance are not
 * serialized.
 */
package com.evdanix.unicallb.util;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends one HTTP request on its own thread and reports the response body, or an error text,
 * through events. The callbacks run on the UI thread, where the DataFetchers may toast.
 */
public class AsyncHttpURLConnection {
    /**
     * Applied to both connecting and reading, so a stalled server ends in onHttpError after eight
     * seconds in either phase.
     */
    private static final int HTTP_TIMEOUT_MS = 8000;
    private final String method;
    private final String url;
    private final String message;
    private final AsyncHttpEvents events;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface AsyncHttpEvents {
        void onHttpError(String errorMessage);

        void onHttpComplete(String response);
    }

    public AsyncHttpURLConnection(String method, String url, String message, AsyncHttpEvents events) {
        this.method = method;
        this.url = url;
        this.message = message;
        this.events = events;
    }

    public void send() {
        new Thread(this::sendHttpMessage).start();
    }

    private void sendHttpMessage() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(HTTP_TIMEOUT_MS);
            connection.setReadTimeout(HTTP_TIMEOUT_MS);
            connection.setUseCaches(false);
            if (method.equals("POST")) {
                // A null message becomes an empty body, sent with Content-Length 0.
                byte[] body = (message == null ? "" : message).getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                // Fixed-length mode sends the exact byte count without chunking, and it must be
                // set before getOutputStream.
                connection.setFixedLengthStreamingMode(body.length);
                connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int responseCode = connection.getResponseCode();
            // Any status but 200, including other 2xx codes such as 204, is reported as an error,
            // and the body is not read.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                String error = "Non-200 response to " + method + " to URL: " + url + " : " + responseCode;
                handler.post(() -> events.onHttpError(error));
                return;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                response.write(buffer, 0, n);
            }
            in.close();
            connection.disconnect();
            // Decoded as UTF-8 whatever charset the response declares.
            String body = response.toString("UTF-8");
            handler.post(() -> events.onHttpComplete(body));
        } catch (IOException e) {
            handler.post(() -> events.onHttpError("HTTP " + method + " to " + url + " error: " + e));
        }
    }
}
