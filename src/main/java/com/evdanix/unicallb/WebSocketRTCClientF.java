/*
 * Drives FlowerActivity's signalling. The room request's reply stores the parameters and opens the
 * shared channel, and the open event passes those parameters to onConnectedToRoom. The only server
 * event handled is the Flower item list.
 */
package com.evdanix.unicallb;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * FlowerActivity's client: FlowerDataFetcher joins the room, WebSocketChannelClient carries the
 * messages, and each server message goes to the SignalingEvents method its "msg" names.
 */
public class WebSocketRTCClientF extends WebSocketRTCClientBase
        implements AppRTCClientF, FlowerDataFetcher.FlowerDataFetcherEvents {
    private static final String TAG = "WSRTCClientF";
    private final SignalingEvents events;
    private SignalingParameters params;

    public WebSocketRTCClientF(SignalingEvents events) {
        super(events);
        this.events = events;
    }

    @Override
    public void connectToRoom(FlowerParameters flowerParameters) {
        new FlowerDataFetcher(flowerParameters.roomUrl + "/join/" + flowerParameters.roomId, flowerParameters.roomId, this).makeRequest();
    }

    @Override
    public void disconnectFromRoom() {
        channel.disconnect();
    }

    @Override
    public void onSignalingParametersReady(SignalingParameters params) {
        // Must come before connect, since onWebSocketOpen reports this field.
        this.params = params;
        channel.connect(params.wssUrl, params.clientId);
    }

    @Override
    public void onWebSocketOpen() {
        events.onConnectedToRoom(params);
    }

    @Override
    public void onWebSocketMessage(JSONObject message) throws JSONException {
        // Each Flower item needs four entries, an integer then three strings. A short or mistyped
        // item drops the whole frame through the channel's JSONException log, and an empty items
        // array gives an empty array.
        switch (message.getString("msg")) {
            case "Flower":
                events.onFlower(WebSocketChannelClient.items(message, FlowerActivity.ReceiveItem[]::new,
                        a -> new FlowerActivity.ReceiveItem(a.getInt(0), a.getString(1), a.getString(2), a.getString(3))));
                break;
            default:
                Log.e(TAG, "Unknown message: " + message);
        }
    }
}
