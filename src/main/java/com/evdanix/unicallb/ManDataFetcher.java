/*
 * Requests signaling parameters for ManActivity's server. makeRequest POSTs roomMessage to
 * roomUrl, and the JSON reply is parsed into AppRTCClientM.SignalingParameters. The caller is told
 * through ManDataFetcherEvents. Unlike the main fetcher there is no result check, so any reply
 * containing the four keys counts as success.
 */
package com.evdanix.unicallb;

import android.util.Log;

import com.evdanix.unicallb.util.AsyncHttpURLConnectionM;

import org.json.JSONException;
import org.json.JSONObject;

public class ManDataFetcher {
	
  private static final String TAG = "ManDataFetcher";
  private static final int TURN_HTTP_TIMEOUT_MS = 6000;
  private final ManDataFetcherEvents events;
  private final String roomUrl;
  private final String roomMessage;

  public interface ManDataFetcherEvents {
    /**
     * Callback fired once the room's signaling parameters
     * SignalingParameters are extracted.
     */
    void onSignalingParametersReady(final AppRTCClientM.SignalingParameters params);

    /**
     * Callback for room connecting errors.
     */
    void onSignalingParametersError(String description);    
  }

  /**
   * Only stores its arguments; the request starts in makeRequest.
   */
  public ManDataFetcher(
      String roomUrl, String roomMessage, ManDataFetcherEvents events) {
    this.roomUrl = roomUrl;
    this.roomMessage = roomMessage;
    this.events = events;
  }

  public void makeRequest() {
    AsyncHttpURLConnectionM httpConnection = new AsyncHttpURLConnectionM("POST", roomUrl, roomMessage,
        new AsyncHttpURLConnectionM.AsyncHttpEvents() {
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
    
  // Parses the room response and passes on the signaling parameters.
  private void roomHttpResponseParse(String response) {
	  try {
		  JSONObject roomJson = new JSONObject(response);
	      // The raw response is logged before any key is read, so it appears in the log even when
	      // parsing fails.
	      Log.d(TAG, "Room response: " + response);
	      // All four keys must exist or getString throws. connection_id is required but is not
	      // passed on in the parameters.
	      String connectId = roomJson.getString("connection_id");
	      String clientId = roomJson.getString("client_id");	      
	      String wssUrl = roomJson.getString("wss_url");
		  String wssPostUrl = roomJson.getString("wss_post_url");
		  
	      Log.d(TAG, "ClientId: " + clientId);
	      Log.d(TAG, "WSS url: " + wssUrl);
	      Log.d(TAG, "WSS POST url: " + wssPostUrl);
		
		  AppRTCClientM.SignalingParameters params = new AppRTCClientM.SignalingParameters(
				  clientId, wssUrl, wssPostUrl);	        
		  events.onSignalingParametersReady(params);
	        
	  } catch (JSONException e) {
		  // Missing keys and malformed JSON both reach the error callback with the exception text
		  // appended.
		  events.onSignalingParametersError("Tip Data JSON parsing error: " + e.toString());
	  }
  }
}
