/*
 * Drives QuickActivity's signalling. connectToRoom posts the room request, its reply stores the
 * parameters and opens the shared channel, and the open event reports those parameters to the
 * screen. Frames are then turned into Quick lists or photo lists on the socket thread.
 */
package com.evdanix.unicallb;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QuickActivity's client: QuickDataFetcher joins the room, WebSocketChannelClient carries the
 * messages, and each server message goes to the SignalingEvents method its "msg" names.
 */
public class WebSocketRTCClientQ extends WebSocketRTCClientBase
        implements AppRTCClientQ, QuickDataFetcher.QuickDataFetcherEvents {
    private static final String TAG = "WSRTCClientQ";
    private final SignalingEvents events;
    private SignalingParameters params;

    public WebSocketRTCClientQ(SignalingEvents events) {
        super(events);
        this.events = events;
    }

    @Override
    public void connectToRoom(QuickParameters quickParameters) {
        new QuickDataFetcher(quickParameters.roomUrl + "/join/" + quickParameters.roomId, quickParameters.roomId, this).makeRequest();
    }

    @Override
    public void disconnectFromRoom() {
        channel.disconnect();
    }

    @Override
    public void onSignalingParametersReady(SignalingParameters params) {
        this.params = params;
        // If disconnectFromRoom already ran, the closed channel ignores this connect and nothing
        // is reported.
        channel.connect(params.wssUrl, params.clientId);
    }

    @Override
    public void onWebSocketOpen() {
        events.onConnectedToRoom(params);
    }

    @Override
    public void onWebSocketMessage(JSONObject message) throws JSONException {
        switch (message.getString("msg")) {
            case "Quick":
                // Quick items take an integer then four strings; one bad item drops the whole
                // frame.
                events.onQuick(WebSocketChannelClient.items(message, QuickActivity.ReceiveItem[]::new,
                        a -> new QuickActivity.ReceiveItem(a.getInt(0), a.getString(1), a.getString(2), a.getString(3), a.getString(4))));
                break;
            case "FindPhoto":
                events.onFindPhoto(WebSocketChannelClient.items(message, GalleryActivity.ReceiveItem[]::new,
                        a -> new GalleryActivity.ReceiveItem(a.getString(0), a.getString(1), a.getString(2))));
                break;
            default:
                Log.e(TAG, "Unknown message: " + message);
        }
    }
}
