/*
 * Drives CargoActivity's signalling: a room request, then the shared channel, then typed callbacks
 * built from the server's item arrays. Nothing reaches the screen until the room reply arrives
 * through onSignalingParametersReady. That call stores the parameters and opens the socket, and
 * the socket's open event reports those parameters.
 */
package com.evdanix.unicallb;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CargoActivity's client: CargoDataFetcher joins the room, WebSocketChannelClient carries the
 * messages, and each server message goes to the SignalingEvents method its "msg" names.
 */
public class WebSocketRTCClientC extends WebSocketRTCClientBase
        implements AppRTCClientC, CargoDataFetcher.CargoDataFetcherEvents {
    private static final String TAG = "WSRTCClientC";
    private final SignalingEvents events;
    private SignalingParameters params;

    public WebSocketRTCClientC(SignalingEvents events) {
        super(events);
        this.events = events;
    }

    @Override
    public void connectToRoom(CargoParameters cargoParameters) {
        new CargoDataFetcher(cargoParameters.roomUrl + "/join/" + cargoParameters.roomId, cargoParameters.roomId, this).makeRequest();
    }

    @Override
    public void disconnectFromRoom() {
        channel.disconnect();
    }

    @Override
    public void onSignalingParametersReady(SignalingParameters params) {
        // Stored first because onWebSocketOpen reads this field when the open event arrives.
        this.params = params;
        channel.connect(params.wssUrl, params.clientId);
    }

    @Override
    public void onWebSocketOpen() {
        events.onConnectedToRoom(params);
    }

    @Override
    public void onWebSocketMessage(JSONObject message) throws JSONException {
        // Each Cargo item needs seven entries, the first an integer. A missing or mistyped entry
        // drops the whole frame through the channel's JSONException log.
        switch (message.getString("msg")) {
            case "Cargo":
                events.onCargo(WebSocketChannelClient.items(message, CargoActivity.ReceiveItem[]::new,
                        a -> new CargoActivity.ReceiveItem(a.getInt(0), a.getString(1), a.getString(2), a.getString(3), a.getString(4), a.getString(5), a.getString(6))));
                break;
            case "FindPhoto":
                events.onFindPhoto(WebSocketChannelClient.items(message, GalleryActivity.ReceiveItem[]::new,
                        a -> new GalleryActivity.ReceiveItem(a.getString(0), a.getString(1), a.getString(2))));
                break;
            default:
                // Unknown names are only logged, so a server event this screen does not handle
                // changes nothing.
                Log.e(TAG, "Unknown message: " + message);
        }
    }
}
