/*
 * Fetches signaling parameters with a POST of roomMessage to roomUrl, started by makeRequest. A
 * completed response is parsed into SignalingParameters and passed to onSignalingParametersReady.
 * An HTTP error or an unusable response goes to onSignalingParametersError instead, so the caller
 * learns the outcome only through these two callbacks.
 */
package com.evdanix.unicallb;

import android.util.Log;

import com.evdanix.unicallb.util.AsyncHttpURLConnectionT;

import org.json.JSONException;
import org.json.JSONObject;

public class TaxiDataFetcher {

    private static final String TAG = "TaxiDataFetcher";
    private static final int TURN_HTTP_TIMEOUT_MS = 6000;
    private final TaxiDataFetcherEvents events;
    private final String roomUrl;
    private final String roomMessage;

    public interface TaxiDataFetcherEvents {

        void onSignalingParametersReady(final AppRTCClientT.SignalingParameters taxiParameters);

        void onSignalingParametersError(final String description);
    }

    public TaxiDataFetcher(String rUrl, String rMessage,
                           TaxiDataFetcherEvents events) {
        this.roomUrl = rUrl;
        this.roomMessage = rMessage;
        this.events = events;
    }

    /**
     * Each call sends its own request and reports through the same events object.
     */
    public void makeRequest() {

        new AsyncHttpURLConnectionT("POST", roomUrl, roomMessage, new AsyncHttpURLConnectionT.AsyncHttpEvents() {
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

    /**
     * Needs connection_id, client_id, wss_url and wss_post_url as strings in a JSON object. A body
     * that is not JSON, or that lacks any of them, produces the error callback with the JSON
     * message prefixed, and no parameters are passed on.
     */
    private void roomHttpResponseParse(String response) {

        try {

            JSONObject roomJson = new JSONObject(response);

            Log.d(TAG, "Room response: " + response);
            // Fails the parse when the field is missing
            roomJson.getString("connection_id");
            String clientId = roomJson.getString("client_id");
            String wssUrl = roomJson.getString("wss_url");
            String wssPostUrl= roomJson.getString("wss_post_url");

            Log.d(TAG,    "ClientId: " + clientId);
            Log.d(TAG, "WSS url: " + wssUrl);
            Log.d(TAG, "WSS POST url: " + wssPostUrl);

            AppRTCClientT.SignalingParameters taxiParams = new AppRTCClientT.SignalingParameters(
                    clientId, wssUrl, wssPostUrl);

            events.onSignalingParametersReady(taxiParams);

        } catch (JSONException e) {
            events.onSignalingParametersError(
                    "Tip Data JSON parsing error: " + e.toString());
        }
    }

}
