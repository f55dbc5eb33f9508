/*
 * Posts a message to a room URL and turns the JSON reply into signaling parameters for the caller.
 * `makeRequest` sends a POST through `AsyncHttpURLConnectionQ`. An HTTP error is passed straight
 * to `onSignalingParametersError`. A reply is parsed by `roomHttpResponseParse`, which reports
 * either `onSignalingParametersReady` or a parsing error. Exactly one of the two callbacks runs
 * for each completed request.
 */
package com.evdanix.unicallb;

import android.util.Log;

import com.evdanix.unicallb.util.AsyncHttpURLConnectionQ;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tip Data fetcher
 */
public class QuickDataFetcher {
    private static final String TAG = "QuickDataFetcher";
    private static final int TURN_HTTP_TIMEOUT_MS = 6000;
    private final QuickDataFetcherEvents events;
    private final String roomUrl;
    private final String roomMessage;


    /**
     * TipData fetcher callbacks.
     */
    public interface QuickDataFetcherEvents {
        /**
         * Callback fired once the tip data is received.
         */
        void onSignalingParametersReady(final AppRTCClientQ.SignalingParameters params);
        /**
         * Receives either the HTTP error text or a JSON parsing message.
         */
        void onSignalingParametersError(final String description);
    }

    public QuickDataFetcher(String roomUrl, String roomMessage,
                            QuickDataFetcherEvents events) {
        this.roomUrl = roomUrl;
        this.roomMessage = roomMessage;
        this.events = events;
    }

    public void makeRequest() {
        // The request is asynchronous; results arrive only through the `events` callbacks, not as
        // a return value.
        new AsyncHttpURLConnectionQ("POST", roomUrl, roomMessage, new AsyncHttpURLConnectionQ.AsyncHttpEvents() {
            @Override
            public void onHttpError(String errorMessage) {
                Log.e(TAG, "Room connection error: " + errorMessage);
                events.onSignalingParametersError(errorMessage);
            }

            @Override
            public void onHttpComplete(String response) {
                roomHttpResponseParse(response);
            }
        }).send();

    }

    // Parses the room response into signaling parameters.
    private void roomHttpResponseParse(String response) {
        try {
            //Room response.
            JSONObject roomJson = new JSONObject(response);
            Log.d(TAG, "Room response: " + response);
            // Fails the parse if the connection id is missing.
            roomJson.getString("connection_id");
            // A missing key or invalid JSON throws `JSONException`, e.g. a reply without
            // `wss_post_url` ends in the error callback.
            String clientId = roomJson.getString("client_id");
            String wssUrl = roomJson.getString("wss_url");
            String wssPostUrl = roomJson.getString("wss_post_url");
            Log.d(TAG, "ClientId: " + clientId);
            Log.d(TAG, "WSS url: " + wssUrl);
            Log.d(TAG, "WSS POST url: " + wssPostUrl);
            // Only the client id and the two URLs are passed on; the connection id is checked but
            // not kept.
            AppRTCClientQ.SignalingParameters params = new AppRTCClientQ.SignalingParameters(clientId, wssUrl, wssPostUrl);
            events.onSignalingParametersReady(params);

        } catch (JSONException e) {
            events.onSignalingParametersError("Tip Data JSON parsing error: " + e.toString());
        }
    }
}
