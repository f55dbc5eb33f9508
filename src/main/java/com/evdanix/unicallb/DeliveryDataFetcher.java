package com.evdanix.unicallb;

import android.util.Log;

import com.evdanix.unicallb.util.AsyncHttpURLConnectionD;

import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryDataFetcher {
    private static final String TAG = "DeliveryDataFetcher";
    private static final int TURN_HTTP_TIMEOUT_MS = 6000;
    private final String	roomUrl;
    private final String	roomMessage;
    private final DeliveryDataFetcherEvents	events;

    /**
     * Holds one POST request. The events receive either the parsed parameters or an error text.
     */
    public DeliveryDataFetcher(String roomUrl, String roomMessage, DeliveryDataFetcherEvents events) {
        this.roomUrl = roomUrl;
        this.roomMessage = roomMessage;
        this.events = events;
    }

    // Asynchronously make the server request and invoke
    // callback on the events when done.
    public void makeRequest() {
        // The request body is roomMessage as given. Both HTTP failure and a bad reply end in
        // onSignalingParametersError.
        new AsyncHttpURLConnectionD("POST", roomUrl, roomMessage, new AsyncHttpURLConnectionD.AsyncHttpEvents() {
        	// HTTP 클라이언트의 에러처리
            public void onHttpError(String errorMessage) {
                Log.e(TAG, "Room connection error: " + errorMessage);
                events.onSignalingParametersError(errorMessage);
            }
            // HTTP 클라이언트의 응답처리 부분
            public void onHttpComplete(String response) {
                roomHttpResponseParse(response);
            }
        }).send();
    }

    // Parses the room response into signaling parameters.
    // Callback events when information have been extracted.
    private void roomHttpResponseParse(String response) {
        try {
            JSONObject clientJson = new JSONObject(response);
            Log.d(TAG, "Room response: " + response);

            // Extract room parameters from response strings.
            clientJson.getString("connection_id");
            String clientId = clientJson.getString("client_id");
            String wssUrl = clientJson.getString("wss_url");
            String wssPostUrl = clientJson.getString("wss_post_url");

            Log.d(TAG, "ClientId: " + clientId);
            Log.d(TAG, "WSS url: " + wssUrl);
            Log.d(TAG, "WSS POST url: " + wssPostUrl);

            // Create a room connection parameters.
            AppRTCClientD.SignalingParameters params = new AppRTCClientD.SignalingParameters(clientId, wssUrl, wssPostUrl);

            // Notify connection parameters ready.
            events.onSignalingParametersReady(params);
        } catch (JSONException e) {
            // Invalid JSON or any missing key ends up here, so the ready callback never gets
            // partial parameters.
            events.onSignalingParametersError("Tip Data JSON parsing error: " + e.toString());
        }
    }

    public interface DeliveryDataFetcherEvents {

        // Callback fired once the room's signaling parameters are extracted.
        void onSignalingParametersReady(final AppRTCClientD.SignalingParameters params);

        // Callback fired once the room's signaling parameters
        // DeliveryDataFetcherEvents: have encountered error.
        void onSignalingParametersError(String description);
    }

}
