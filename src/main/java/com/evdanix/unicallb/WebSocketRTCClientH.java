/*
 * Drives HeavyActivity's signalling through the shared channel. connectToRoom posts the room
 * request, its reply stores the parameters and opens the socket, and the open event hands those
 * parameters to the screen. Server frames are dispatched by "msg" to the Heavy list or the photo
 * list.
 */
package com.evdanix.unicallb;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HeavyActivity's client: HeavyDataFetcher joins the room, WebSocketChannelClient carries the
 * messages, and each server message goes to the SignalingEvents method its "msg" names.
 */
public class WebSocketRTCClientH extends WebSocketRTCClientBase
        implements AppRTCClientH, HeavyDataFetcher.HeavyDataFetcherEvents {
    private static final String TAG = "WSRTCClientH";
    private final SignalingEvents events;
    private SignalingParameters params;

    public WebSocketRTCClientH(SignalingEvents events) {
        super(events);
        this.events = events;
    }

    @Override
    public void connectToRoom(HeavyParameters heavyParameters) {
        new HeavyDataFetcher(heavyParameters.roomUrl + "/join/" + heavyParameters.roomId, heavyParameters.roomId, this).makeRequest();
    }

    @Override
    public void disconnectFromHeavy() {
        // Closing marks the channel closed, so later sends are dropped and no further events reach
        // the screen.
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
        switch (message.getString("msg")) {
            case "Heavy":
                // Heavy items need an integer and three strings. Any bad item drops the whole
                // frame, because the channel catches the JSONException.
                events.onHeavy(WebSocketChannelClient.items(message, HeavyActivity.ReceiveItem[]::new,
                        a -> new HeavyActivity.ReceiveItem(a.getInt(0), a.getString(1), a.getString(2), a.getString(3))));
                break;
            case "FindPhoto":
                // FindPhoto items carry three strings each.
                events.onFindPhoto(WebSocketChannelClient.items(message, GalleryActivity.ReceiveItem[]::new,
                        a -> new GalleryActivity.ReceiveItem(a.getString(0), a.getString(1), a.getString(2))));
                break;
            default:
                Log.e(TAG, "Unknown message: " + message);
        }
    }
}
