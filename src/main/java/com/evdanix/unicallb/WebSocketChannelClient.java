package com.evdanix.unicallb;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntFunction;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The WebSocket shared by every WebSocketRTCClient*. Wire format with the servers:
 * - Room request (the screen's DataFetcher): POST <screen URL>/join/<id>, body = id. Reply JSON:
 *   {"result":"SUCCESS","client_id":id,"connection_id":"n","wss_url":"wss://host:port+10000/ws",
 *   "wss_post_url":"https://host:port/message"}.
 * - Then a WebSocket to wss_url with JSON text frames.
 *   client -> server: first {"cmd":"register","clientid":id}, then {"cmd":"send","msg":method,
 *   "content":line} (sendTypeMessage(type) sends "content":"").
 *   server -> client: {"msg":Event,"content":line} for a one-String event,
 *   {"msg":Event,"args":[...]} for several Strings (onMessageSend),
 *   {"msg":Event,"items":[[ctor args],...]} for an item array, each inner array the item
 *   constructor's arguments in order (strings, booleans or numbers).
 *   Event is the SignalingEvents method name without "on" ("FairSearch" -> onFairSearch).
 *   onMessageSend args: [method, text, sender id, date, photo URL or "NOT", emoticon].
 * Events run on OkHttp's thread, except the open and error events, which run on the main looper
 * (every screen finishes itself straight from onChannelError). Nothing is reported after
 * disconnect().
 */
public class WebSocketChannelClient {
    private static final String TAG = "WSChannelClient";
    private final WebSocketChannelEvents events;
    private WebSocket webSocket;
    private volatile boolean closed;
    // Messages sent before the socket is open and registered go out right after register.
    private final List<String> queue = new ArrayList<>();
    private boolean open;

    public interface WebSocketChannelEvents {
        void onWebSocketOpen();

        void onWebSocketMessage(JSONObject message) throws JSONException;

        void onWebSocketClose();

        void onWebSocketError(String description);
    }

    /**
     * Builds one item of a server "items" array from its constructor arguments.
     */
    public interface ItemMaker<T> {
        T make(JSONArray args) throws JSONException;
    }

    public WebSocketChannelClient(WebSocketChannelEvents events) {
        this.events = events;
    }

    public synchronized void connect(String wssUrl, final String clientId) {
        if (closed) return;
        Request request = new Request.Builder().url(wssUrl).build();
        webSocket = new OkHttpClient().newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response response) {
                synchronized (WebSocketChannelClient.this) {
                    if (closed) return;
                    try {
                        ws.send(new JSONObject().put("cmd", "register").put("clientid", clientId).toString());
                    } catch (JSONException e) {
                        Log.e(TAG, "Register message error: " + e);
                    }
                    for (String text : queue) ws.send(text);
                    queue.clear();
                    open = true;
                }
                // On the main looper, where disconnect() runs, so a screen that has left hears nothing.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (!closed) events.onWebSocketOpen();
                });
            }

            @Override
            public void onMessage(WebSocket ws, String text) {
                if (closed) return;
                try {
                    events.onWebSocketMessage(new JSONObject(text));
                } catch (JSONException e) {
                    Log.e(TAG, "Bad message " + text + ": " + e);
                }
            }

            @Override
            public void onClosing(WebSocket ws, int code, String reason) {
                ws.close(1000, null);
                if (closed) return;
                closed = true;
                events.onWebSocketClose();
            }

            @Override
            public void onFailure(WebSocket ws, Throwable t, Response response) {
                fail("WebSocket error: " + t);
            }
        });
    }

    public synchronized void send(String method, String content) {
        if (closed) {
            Log.e(TAG, "Not connected, dropped " + method);
            return;
        }
        try {
            String text = new JSONObject().put("cmd", "send").put("msg", method).put("content", content).toString();
            if (open) webSocket.send(text);
            else queue.add(text);
        } catch (JSONException e) {
            Log.e(TAG, "Send message error: " + e);
        }
    }

    /**
     * Reports an error once, on the main looper, and ends the channel.
     */
    public void fail(final String description) {
        if (closed) return;
        closed = true;
        new Handler(Looper.getMainLooper()).post(() -> events.onWebSocketError(description));
    }

    public synchronized void disconnect() {
        closed = true;
        if (webSocket != null) {
            webSocket.close(1000, null);
            webSocket = null;
        }
        open = false;
    }

    public static <T> T[] items(JSONObject message, IntFunction<T[]> array, ItemMaker<T> maker) throws JSONException {
        JSONArray items = message.getJSONArray("items");
        T[] result = array.apply(items.length());
        for (int i = 0; i < items.length(); i++) {
            result[i] = maker.make(items.getJSONArray(i));
        }
        return result;
    }
}
