/*
 * Drives TaxiActivity's signalling. connectToRoom posts the room request, its reply stores the
 * parameters and opens the shared channel, and the open event reports those parameters. Frames are
 * then parsed on the socket thread into Taxi or photo item arrays.
 */
package com.evdanix.unicallb;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TaxiActivity's client: TaxiDataFetcher joins the room, WebSocketChannelClient carries the
 * messages, and each server message goes to the SignalingEvents method its "msg" names.
 */
public class WebSocketRTCClientT extends WebSocketRTCClientBase
        implements AppRTCClientT, TaxiDataFetcher.TaxiDataFetcherEvents {
    private static final String TAG = "WSRTCClientT";
    private final SignalingEvents events;
    private SignalingParameters params;

    public WebSocketRTCClientT(SignalingEvents events) {
        super(events);
        this.events = events;
    }

    @Override
    public void connectToRoom(TaxiParameters taxiParameters) {
        new TaxiDataFetcher(taxiParameters.roomUrl + "/join/" + taxiParameters.roomId, taxiParameters.roomId, this).makeRequest();
    }

    @Override
    public void disconnectFromTaxi() {
        // Marks the channel closed, so queued and later sends are dropped and no event reaches the
        // screen afterwards.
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
            case "Taxi":
                // Taxi items need seven entries, an integer then six strings; one bad item drops
                // the whole frame through the channel's JSONException log.
                events.onTaxi(WebSocketChannelClient.items(message, TaxiActivity.ReceiveItem[]::new,
                        a -> new TaxiActivity.ReceiveItem(a.getInt(0), a.getString(1), a.getString(2), a.getString(3), a.getString(4), a.getString(5), a.getString(6))));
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
