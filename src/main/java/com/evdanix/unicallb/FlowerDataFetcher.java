/*
 * Sends one POST to a room URL and turns the JSON reply into signaling parameters for a listener.
 * makeRequest hands the URL and message to AsyncHttpURLConnectionF. An HTTP failure is logged and
 * passed to onSignalingParametersError. A completed body goes to roomHttpResponseParse, which
 * reads client_id, wss_url and wss_post_url into an AppRTCClientF.SignalingParameters and delivers
 * it through onSignalingParametersReady. Malformed JSON or a missing key is reported through
 * onSignalingParametersError instead.
 */
package com.evdanix.unicallb;

import android.util.Log;

import com.evdanix.unicallb.util.AsyncHttpURLConnectionF;

import org.json.JSONException;
import org.json.JSONObject;

public class FlowerDataFetcher {
    private static final String TAG = "FlowerDataFetcher";
    private static final int TURN_HTTP_TIMEOUT_MS = 6000;
    private final FlowerDataFetcherEvents events;
    private final String roomMessage;
    private final String roomUrl;

    public FlowerDataFetcher(String url, String message, FlowerDataFetcherEvents events) {
        this.roomUrl = url;
        this.roomMessage = message;
        this.events = events;
    }

    public interface FlowerDataFetcherEvents {
        void onSignalingParametersError(String description);

        void onSignalingParametersReady(AppRTCClientF.SignalingParameters signalingParameters);
    }

    public void makeRequest() {
        new AsyncHttpURLConnectionF("POST", this.roomUrl, this.roomMessage, new AsyncHttpURLConnectionF.AsyncHttpEvents() {
            @Override
            public void onHttpError(String errorMessage) {
                Log.e(TAG, "Room connection error: " + errorMessage);
                FlowerDataFetcher.this.events.onSignalingParametersError(errorMessage);
            }

            @Override
            public void onHttpComplete(String response) {
                FlowerDataFetcher.this.roomHttpResponseParse(response);
            }
        }).send();
    }

    private void roomHttpResponseParse(String response) {
        try {
            JSONObject responseJson = new JSONObject(response);
            Log.d(TAG, "Room response: " + response);
            // The value is discarded, but getString throws JSONException when the key is absent. A
            // reply without connection_id therefore ends in the error callback, not in
            // onSignalingParametersReady.
            responseJson.getString("connection_id");
            String clientId = responseJson.getString("client_id");
            String wssUrl = responseJson.getString("wss_url");
            String wssPostUrl = responseJson.getString("wss_post_url");
            Log.d(TAG, "ClientId: " + clientId);
            Log.d(TAG, "WSS url: " + wssUrl);
            Log.d(TAG, "WSS POST url: " + wssPostUrl);
            this.events.onSignalingParametersReady(new AppRTCClientF.SignalingParameters(clientId, wssUrl, wssPostUrl));
        } catch (JSONException e) {
            this.events.onSignalingParametersError("Tip Data JSON parsing error: " + e.toString());
        }
    }
}
