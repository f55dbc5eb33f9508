/*
 * POSTs a room message to a URL asynchronously and turns the JSON reply into
 * AppRTCClientS.SignalingParameters. makeRequest sends the request through
 * AsyncHttpURLConnectionS, and its callbacks either forward an HTTP error or hand the body to
 * roomHttpResponseParse. Each path in this class ends in exactly one call to the events listener,
 * either ready or error.
 */
package com.evdanix.unicallb;

import android.util.Log;

import com.evdanix.unicallb.util.AsyncHttpURLConnectionS;

import org.json.JSONException;
import org.json.JSONObject;

public class SubstituteDataFetcher {

    private static final String TAG = "SubstituteDataFetcher";

    private static final int TURN_HTTP_TIMEOUT_MS = 6000;

    /**
     * Each request answered by AsyncHttpURLConnectionS reaches one of these two methods, called on
     * whatever thread that class uses for its callbacks.
     */
    public interface SubstituteDataFetcherEvents {
        void onSignalingParametersReady(final AppRTCClientS.SignalingParameters params);

        void onSignalingParametersError(final String description);
    }

    private final String roomUrl;

    private final String roomMessage;

    private final SubstituteDataFetcherEvents events;

    /**
     * All three values are stored unchanged; one fetcher reuses them for every makeRequest call.
     */
    public SubstituteDataFetcher(String roomUrl, String roomMessage, SubstituteDataFetcherEvents events) {

        this.roomUrl = roomUrl;

        this.roomMessage = roomMessage;

        this.events = events;

    }

    /**
     * Returns after send(); the result arrives later through the callbacks, never as a return
     * value.
     */
    public void makeRequest() {


        AsyncHttpURLConnectionS httpConnection =

                new AsyncHttpURLConnectionS("POST", this.roomUrl, this.roomMessage,
                        new AsyncHttpURLConnectionS.AsyncHttpEvents() {

            @Override
            public void onHttpError(String errorMessage) {

                Log.e(TAG, "Room connection error: " + errorMessage);

                // The HTTP error text is passed on unchanged, without the JSON-error prefix.
                events.onSignalingParametersError(errorMessage);

            }

            @Override
            public void onHttpComplete(String response) {

                roomHttpResponseParse(response);

            }

        });
        httpConnection.send();
    }

    private void roomHttpResponseParse(String response) {

        try {

            // Throws JSONException when the body is not a JSON object, which the catch below
            // reports as an error.
            JSONObject roomJson = new JSONObject(response);

            Log.d(TAG, "Room response: " + response);

            // required field; parsing fails if it is missing
            roomJson.getString("connection_id");

            // getString throws when a key is missing, so all four keys (connection_id, client_id,
            // wss_url, wss_post_url) are needed for success.
            String clientId = roomJson.getString("client_id");

            String wssUrl = roomJson.getString("wss_url");

            String wssPostUrl = roomJson.getString("wss_post_url");


            Log.d(TAG, "ClientId: " + clientId);

            Log.d(TAG, "WSS url: " + wssUrl);

            Log.d(TAG, "WSS POST url: " + wssPostUrl);

            // Only client_id and the two WebSocket URLs go into the parameters; connection_id is
            // checked but not kept.
            AppRTCClientS.SignalingParameters params =
                    new AppRTCClientS.SignalingParameters(clientId, wssUrl, wssPostUrl);
            events.onSignalingParametersReady(params);
        } catch (JSONException e) {
            // Parsing errors carry a fixed prefix, which tells them apart from HTTP errors on the
            // same callback.
            events.onSignalingParametersError(

                    "Tip Data JSON parsing error: " + e.toString());
        }
    }
}
