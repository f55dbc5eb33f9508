/*
 * Fetches signaling parameters over HTTP. makeRequest POSTs connectionMessage to connectionUrl,
 * and the response JSON is parsed into AppRTCClient.SignalingParameters. The caller hears back
 * through MainDataFetcherEvents. An HTTP error, a missing key, malformed JSON or a result other
 * than "SUCCESS" each end in onSignalingParametersError; only a fully parsed success reaches
 * onSignalingParametersReady.
 */
package com.evdanix.unicallb;

import android.util.Log;
import android.widget.Toast;

import com.evdanix.unicallb.util.AsyncHttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.ContextUtils;

public class MainDataFetcher {
	
  private static final String TAG = "MainDataFetcher";
  private static final int TURN_HTTP_TIMEOUT_MS = 8000;
  private final MainDataFetcherEvents events;
  private final String connectionUrl;
  private final String connectionMessage;

  public interface MainDataFetcherEvents {
    /**
     * Callback fired once the room's signaling parameters
     * SignalingParameters are extracted.
     */
    void onSignalingParametersReady(final AppRTCClient.SignalingParameters params);

    /**
     * Callback for room connecting errors.
     */
    void onSignalingParametersError(String description);
  }

  /**
   * Stores the target, body and listener; nothing is sent until makeRequest.
   */
  public MainDataFetcher(
      String connectionUrl, String connectionMessage, MainDataFetcherEvents events) {
    this.connectionUrl = connectionUrl;
    this.connectionMessage = connectionMessage;
    this.events = events;
  }

  public void makeRequest() {
    Log.d(TAG, "Connecting to room: " + connectionUrl);
    AsyncHttpURLConnection httpConnection = new AsyncHttpURLConnection("POST", connectionUrl, connectionMessage,
        new AsyncHttpURLConnection.AsyncHttpEvents() {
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
		  
	      // getString throws JSONException for a missing key, which lands in the catch and the
	      // error callback.
	      String result = roomJson.getString("result");
	      // Any result other than "SUCCESS" shows a toast and reaches the error callback.
	      if (!result.equals("SUCCESS")) {
	    	  // Besides the callback, the user sees a long toast on the application context.
	    	  Toast.makeText(ContextUtils.getApplicationContext(), "NO ROOM LEFT", Toast.LENGTH_LONG).show(); 		        		  	
	    	  events.onSignalingParametersError("NO ROOM LEFT");
	    	  return;
	      }
	      
	      String clientId = roomJson.getString("client_id");
	      // connection_id must be present for parsing to succeed, even though only client_id,
	      // wss_url and wss_post_url go into the parameters.
	      String connectId = roomJson.getString("connection_id");
	      String wssUrl = roomJson.getString("wss_url");
		  String wssPostUrl = roomJson.getString("wss_post_url");		  
		  AppRTCClient.SignalingParameters params = new AppRTCClient.SignalingParameters(
				  clientId, wssUrl, wssPostUrl);
		  events.onSignalingParametersReady(params);
	        
	  } catch (JSONException e) {
		  // The exception text is appended, so the listener sees which key or syntax failed.
		  events.onSignalingParametersError("Room JSON parsing error: " + e.toString());
	  }
  }
}
