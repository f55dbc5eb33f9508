/*
 * Drives SubstituteActivity's signalling. The room request's reply stores the parameters and opens
 * the shared channel, and the open event hands those parameters to onConnectedToRoom. Three server
 * events, each carrying a single "content" string, are passed through unchanged.
 */
package com.evdanix.unicallb;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SubstituteActivity's client: SubstituteDataFetcher joins the room, WebSocketChannelClient carries the
 * messages, and each server message goes to the SignalingEvents method its "msg" names.
 */
public class WebSocketRTCClientS extends WebSocketRTCClientBase
        implements AppRTCClientS, SubstituteDataFetcher.SubstituteDataFetcherEvents {
    private static final String TAG = "WSRTCClientS";
    private final SignalingEvents events;
    private SignalingParameters params;

    public WebSocketRTCClientS(SignalingEvents events) {
        super(events);
        this.events = events;
    }

    @Override
    public void connectToRoom(SubstituteParameters substituteParameters) {
        new SubstituteDataFetcher(substituteParameters.roomUrl + "/join/" + substituteParameters.roomId, substituteParameters.roomId, this).makeRequest();
    }

    @Override
    public void disconnectFromSubstitute() {
        channel.disconnect();
    }

    @Override
    public void onSignalingParametersReady(SignalingParameters params) {
        this.params = params;
        // params is set before connect because onWebSocketOpen forwards it.
        channel.connect(params.wssUrl, params.clientId);
    }

    @Override
    public void onWebSocketOpen() {
        events.onConnectedToRoom(params);
    }

    @Override
    public void onWebSocketMessage(JSONObject message) throws JSONException {
        // Each handled event reads only "content". A frame missing it throws JSONException, which
        // the channel logs before dropping the frame. These calls run on the socket thread, not
        // the main thread.
        switch (message.getString("msg")) {
            case "Process":
                events.onProcess(message.getString("content"));
                break;
            case "Kakaopoint":
                events.onKakaopoint(message.getString("content"));
                break;
            case "Begin":
                events.onBegin(message.getString("content"));
                break;
            default:
                Log.e(TAG, "Unknown message: " + message);
        }
    }
}
