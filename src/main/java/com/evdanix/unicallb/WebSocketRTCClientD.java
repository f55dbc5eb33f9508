/*
 * Drives DeliveryActivity's signalling and also builds lists that belong to the delivery admin
 * screen. After the room reply stores the parameters and opens the channel, each frame is
 * dispatched by its "msg" name. The receipt and driver lists are built as inner-class instances of
 * whatever DeliveryAdminActivity.adminApp holds when the frame arrives, so those two events depend
 * on that static being set.
 */
package com.evdanix.unicallb;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DeliveryActivity's client: DeliveryDataFetcher joins the room, WebSocketChannelClient carries the
 * messages, and each server message goes to the SignalingEvents method its "msg" names.
 */
public class WebSocketRTCClientD extends WebSocketRTCClientBase
        implements AppRTCClientD, DeliveryDataFetcher.DeliveryDataFetcherEvents {
    private static final String TAG = "WSRTCClientD";
    private final SignalingEvents events;
    private SignalingParameters params;

    public WebSocketRTCClientD(SignalingEvents events) {
        super(events);
        this.events = events;
    }

    @Override
    public void connectToRoom(DeliveryParameters deliveryParameters) {
        new DeliveryDataFetcher(deliveryParameters.roomUrl + "/join/" + deliveryParameters.roomId, deliveryParameters.roomId, this).makeRequest();
    }

    @Override
    public void disconnectFromRoom() {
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
        // Read once per frame, on the socket thread, and captured by the lambdas below, so every
        // item of one list binds to the same admin instance. The cast throws if adminApp holds
        // some other type.
        final DeliveryAdminActivity admin = (DeliveryAdminActivity) DeliveryAdminActivity.adminApp;
        switch (message.getString("msg")) {
            case "Delivery":
                // Delivery items take eight entries: an int, five strings, an int, then index 7
                // read with getLong, so that value may exceed the int range.
                events.onDelivery(WebSocketChannelClient.items(message, DeliveryActivity.ReceiveItem[]::new,
                        a -> new DeliveryActivity.ReceiveItem(a.getInt(0), a.getString(1), a.getString(2), a.getString(3), a.getString(4), a.getString(5), a.getInt(6), a.getLong(7))));
                break;
            case "ReceiptList":
                // ReceiptItem and DriverItem are inner classes of the open admin screen. Without
                // that screen the handlers ignore the lists anyway.
                if (admin == null) break;
                events.onReceiptList(WebSocketChannelClient.items(message, DeliveryAdminActivity.ReceiptItem[]::new,
                        a -> admin.new ReceiptItem(a.getInt(0), a.getString(1), a.getString(2), a.getString(3), a.getString(4), a.getString(5), a.getString(6))));
                break;
            case "DriverList":
                if (admin == null) break;
                // Same null rule as ReceiptList: with no admin screen the frame is skipped without
                // a log entry.
                events.onDriverList(WebSocketChannelClient.items(message, DeliveryAdminActivity.DriverItem[]::new,
                        a -> admin.new DriverItem(a.getInt(0), a.getString(1), a.getString(2), a.getString(3), a.getString(4))));
                break;
            case "WaitTime":
                events.onWaitTime(message.getString("content"));
                break;
            case "FindPhoto":
                events.onFindPhoto(WebSocketChannelClient.items(message, GalleryActivity.ReceiveItem[]::new,
                        a -> new GalleryActivity.ReceiveItem(a.getString(0), a.getString(1), a.getString(2))));
                break;
            default:
                // Other events, including ones meant for other screens, are only logged.
                Log.e(TAG, "Unknown message: " + message);
        }
    }
}
