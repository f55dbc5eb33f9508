/*
 * Turns MainActivity's connect request into a room request, then into the shared channel, then
 * into typed SignalingEvents calls. connectToServer starts the room request. Its reply arrives in
 * onSignalingParametersReady, which stores the parameters and opens the socket. When the channel
 * reports open, those stored parameters go to onConnectedToServer. Frames are parsed on the
 * channel's socket thread, so every SignalingEvents call made from onWebSocketMessage runs off the
 * main thread.
 */
package com.evdanix.unicallb;

import android.app.Activity;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.ContextUtils;

/**
 * MainActivity's client: MainDataFetcher joins the room, WebSocketChannelClient carries the
 * messages, and each server message goes to the SignalingEvents method its "msg" names.
 */
public class WebSocketRTCClient extends WebSocketRTCClientBase
        implements AppRTCClient, MainDataFetcher.MainDataFetcherEvents {
    private static final String TAG = "WSRTCClient";
    private final SignalingEvents events;
    private SignalingParameters params;

    /**
     * The cast requires events to be an Activity; any other SignalingEvents implementation fails
     * here with a ClassCastException.
     */
    public WebSocketRTCClient(SignalingEvents events) {
        super(events);
        this.events = events;
        // MainDataFetcher toasts through ContextUtils.
        ContextUtils.initialize(((Activity) events).getApplicationContext());
    }

    @Override
    public void connectToServer(ConnectionParameters connectionParameters) {
        new MainDataFetcher(connectionParameters.connectionUrl + "/join/" + connectionParameters.connectionId,
                connectionParameters.connectionId, this).makeRequest();
    }

    @Override
    public void sendMessage(String msgType, String msg) {
        // The channel sends this at once if it has registered, queues it until register if the
        // socket is still opening, and drops it with a log entry after disconnect or failure.
        channel.send(msgType, msg);
    }

    @Override
    public void disconnectFromServer() {
        channel.disconnect();
    }

    @Override
    public void onSignalingParametersReady(SignalingParameters params) {
        // params must be stored before connect, because onWebSocketOpen passes this field to
        // onConnectedToServer.
        this.params = params;
        channel.connect(params.wssUrl, params.clientId);
    }

    @Override
    public void onWebSocketOpen() {
        events.onConnectedToServer(params);
    }

    @Override
    public void onWebSocketMessage(JSONObject message) throws JSONException {
        // A frame without "msg", or any item with too few or wrongly typed entries, throws
        // JSONException. The channel logs it and drops the whole frame, so the screen never gets a
        // partial list; an empty items array gives a zero-length array.
        switch (message.getString("msg")) {
            case "FairSearch":
                events.onFairSearch(WebSocketChannelClient.items(message, FairActivity.ReceiveItem[]::new,
                        a -> new FairActivity.ReceiveItem(a.getString(0), a.getString(1), a.getString(2), a.getString(3), a.getString(4))));
                break;
            case "FairDetail":
                events.onFairDetail(message.getString("content"));
                break;
            case "BoardList":
                events.onBoardList(message.getString("content"));
                break;
            case "Board":
                events.onBoard(message.getString("content"));
                break;
            case "Favorite":
                events.onFavorite(WebSocketChannelClient.items(message, FavoriteActivity.ReceiveItem[]::new,
                        a -> new FavoriteActivity.ReceiveItem(a.getBoolean(0), a.getString(1), a.getString(2), a.getString(3))));
                break;
            case "Music":
                events.onMusic(message.getString("content"));
                break;
            case "MessageBox":
                events.onMessageBox(WebSocketChannelClient.items(message, MessageBoxActivity.ReceiveItem[]::new,
                        a -> new MessageBoxActivity.ReceiveItem(a.getBoolean(0), a.getString(1), a.getString(2), a.getString(3))));
                break;
            case "MessageSend":
                // Fewer than six entries throws and drops the frame; entries past the sixth are
                // ignored.
                JSONArray args = message.getJSONArray("args");
                events.onMessageSend(args.getString(0), args.getString(1), args.getString(2), args.getString(3),
                        args.getString(4), args.getString(5));
                break;
            case "MessageTalk":
                events.onMessageTalk(WebSocketChannelClient.items(message, MessageTalkActivity.talkitem[]::new,
                        a -> new MessageTalkActivity.talkitem(a.getString(0), a.getString(1), a.getString(2), a.getString(3), a.getString(4))));
                break;
            case "MessageCount":
                events.onMessageCount(message.getString("content"));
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
