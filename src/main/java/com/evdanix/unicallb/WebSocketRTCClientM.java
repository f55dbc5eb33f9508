/*
 * Drives ManActivity's signalling. The room request's reply stores the parameters and opens the
 * shared channel, whose open event passes them to onConnectedToRoom. After that, only Man item
 * lists are delivered.
 */
package com.evdanix.unicallb;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ManActivity's client: ManDataFetcher joins the room, WebSocketChannelClient carries the
 * messages, and each server message goes to the SignalingEvents method its "msg" names.
 */
public class WebSocketRTCClientM extends WebSocketRTCClientBase
        implements AppRTCClientM, ManDataFetcher.ManDataFetcherEvents {
    private static final String TAG = "WSRTCClientM";
    private final SignalingEvents events;
    private SignalingParameters params;

    public WebSocketRTCClientM(SignalingEvents events) {
        super(events);
        this.events = events;
    }

    @Override
    public void connectToRoom(ManParameters manParameters) {
        new ManDataFetcher(manParameters.roomUrl + "/join/" + manParameters.roomId, manParameters.roomId, this).makeRequest();
    }

    @Override
    public void disconnectFromMan() {
        // After this the channel drops sends and reports nothing. A late room reply's connect also
        // returns at once, because the channel is already closed.
        channel.disconnect();
    }

    @Override
    public void onSignalingParametersReady(SignalingParameters params) {
        this.params = params;
        channel.connect(params.wssUrl, params.clientId);
    }

    @Override
    public void onWebSocketOpen() {
        events.onConnectedToRoom(params);
    }

    @Override
    public void onWebSocketMessage(JSONObject message) throws JSONException {
        // A Man item needs an integer followed by three strings; other names are logged and
        // ignored.
        switch (message.getString("msg")) {
            case "Man":
                events.onMan(WebSocketChannelClient.items(message, ManActivity.ReceiveItem[]::new,
                        a -> new ManActivity.ReceiveItem(a.getInt(0), a.getString(1), a.getString(2), a.getString(3))));
                break;
            default:
                Log.e(TAG, "Unknown message: " + message);
        }
    }
}
