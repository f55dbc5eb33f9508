/*
 * Posts a room message to a server over an asynchronous HTTP connection and turns the JSON reply
 * into signaling parameters for the caller. makeRequest starts the request, and the outcome comes
 * back later through the events interface. onSignalingParametersReady receives the client id,
 * websocket URL and websocket POST URL. onSignalingParametersError receives the text of an HTTP
 * failure or a parsing failure.
 */
package com.evdanix.unicallb;

import android.util.Log;

import com.evdanix.unicallb.util.AsyncHttpURLConnectionC;

import org.json.JSONException;
import org.json.JSONObject;

public class CargoDataFetcher {
  private static final String TAG = "CargoDataFetcher";
  private static final int TURN_HTTP_TIMEOUT_MS = 6000;
  private final String roomUrl;
  private final CargoDataFetcherEvents events;
  private final String roomMessage;

  /**
   * CargoData callback events.
   */
  public interface CargoDataFetcherEvents {
    // Callback fired once the cargo's SignalingParameters are extracted.
    void onSignalingParametersReady(AppRTCClientC.SignalingParameters signalingParameters);

    // Callback for error.
    void onSignalingParametersError(String description);
  }

  public CargoDataFetcher(String roomUrl, String roomMessage, CargoDataFetcherEvents events) {
    this.roomUrl = roomUrl;
    this.roomMessage = roomMessage;
    this.events = events;
  }

  /**
   * Each call sends a fresh POST with roomMessage as the body and returns at once; the result
   * arrives only through events.
   */
  public void makeRequest() {
    AsyncHttpURLConnectionC httpConnection =
        new AsyncHttpURLConnectionC("POST", roomUrl, roomMessage,
            new AsyncHttpURLConnectionC.AsyncHttpEvents() {
            @Override
            public void onHttpError(String errorMessage) {
              Log.e(TAG, "Room connection error: " + errorMessage);
              events.onSignalingParametersError(errorMessage);
            }
            @Override
            public void onHttpComplete(String response) {
              roomHttpResponseParse(response);
            }
          });
    
    httpConnection.send();
  }

  /**
   * getString throws JSONException when a key is missing or null, so a reply lacking any of the
   * four keys, connection_id included, reports an error and delivers no parameters.
   */
  private void roomHttpResponseParse(String response) {
    String connectionId;
    String clientId;
    String wssUrl;
    String wssPostUrl;
    try {
      JSONObject roomJson = new JSONObject(response);

      Log.d(TAG, "Room response: " + response);
      connectionId = roomJson.getString("connection_id");
      clientId = roomJson.getString("client_id");
      wssUrl = roomJson.getString("wss_url");
      wssPostUrl = roomJson.getString("wss_post_url");
      Log.d(TAG, "ClientId: " + clientId);
      Log.d(TAG, "WSS url: " + wssUrl);
      Log.d(TAG, "WSS POST url: " + wssPostUrl);

      // The arguments follow the constructor's order of client id, websocket URL and then
      // websocket POST URL.
      final AppRTCClientC.SignalingParameters params = new AppRTCClientC.SignalingParameters(
          clientId, wssUrl, wssPostUrl);
      events.onSignalingParametersReady(params);

    } catch (JSONException e) {
      events.onSignalingParametersError(
          "Tip Data JSON parsing error: " + e.toString());
    }
  }
}
