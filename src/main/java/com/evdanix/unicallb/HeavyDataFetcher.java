package com.evdanix.unicallb;

import android.util.Log;

import com.evdanix.unicallb.util.AsyncHttpURLConnectionH;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a room message to the room URL and parses the response into signaling parameters.
 * The result (or any error) is passed back through the given events.
 */
public class HeavyDataFetcher {
    /**
     * Each makeRequest ends in exactly one call: onSignalingParametersReady on a parsable
     * response, otherwise onSignalingParametersError.
     */
    private static final String TAG = "HeavyDataFetcher";
    private static final int TURN_HTTP_TIMEOUT_MS = 6000;
    private final HeavyDataFetcherEvents events;
    private final String roomUrl;
    private final String roomMessage;

    public interface HeavyDataFetcherEvents {
        public void onSignalingParametersReady(final AppRTCClientH.SignalingParameters params);

        public void onSignalingParametersError(final String description);
    }

    /**
     * Initializes a HeavyDataFetcher object.
     */
    public HeavyDataFetcher(
            String roomUrl, String roomMessage, HeavyDataFetcherEvents events) {
        this.roomUrl = roomUrl;
        this.roomMessage = roomMessage;
        this.events = events;
    }

    /**
     * Asynchronously posts the room message to get signaling parameters.
     */
    public void makeRequest() {
        // Returns once the request is sent. The result arrives later through the callbacks below.
        AsyncHttpURLConnectionH httpConnection =
                new AsyncHttpURLConnectionH("POST", roomUrl, roomMessage, new AsyncHttpURLConnectionH.AsyncHttpEvents() {
                    @Override
                    public void onHttpError(String errorMessage) {
                        Log.e(TAG, "Room connection error: " + errorMessage);
                        // Transport errors are passed on unchanged. Only parse failures get a
                        // prefix, so the two can be told apart.
                        events.onSignalingParametersError(errorMessage);
                    }

                    @Override
                    public void onHttpComplete(String response) {
                        roomHttpResponseParse(response);
                    }
                });
        httpConnection.send();
    }

    // Parses the room HTTP response into signaling parameters.
    private void roomHttpResponseParse(String response) {
        try {
            // Both a non-JSON body and a missing key below throw JSONException and end in the
            // catch.
            JSONObject roomJson = new JSONObject(response);
            // The whole response is logged before any field is checked.
            Log.d(TAG, "Room response: " + response);

            // Required field; its value is not used.
            roomJson.getString("connection_id");
            String client_id = roomJson.getString("client_id");
            String wss_url = roomJson.getString("wss_url");
            String wss_post_url = roomJson.getString("wss_post_url");

            Log.d(TAG, "ClientId: " + client_id);
            Log.d(TAG, "WSS url: " + wss_url);
            Log.d(TAG, "WSS POST url: " + wss_post_url);

            // All three keys must be present. Their values are not checked, so empty strings are
            // passed on as they are.
            AppRTCClientH.SignalingParameters param = new AppRTCClientH.SignalingParameters(client_id, wss_url, wss_post_url);
            events.onSignalingParametersReady(param);
        } catch (JSONException e) {
            events.onSignalingParametersError("Tip Data JSON parsing error: " + e.toString());
        }
    }

}
