package com.evdanix.unicallb;

/**
 * AppRTCClient is the interface representing a client for a call.
 */
public interface AppRTCClientH {

    /**
     * Struct holding the connection parameters of an AppRTC room.
     */
    class HeavyParameters {
        public final String roomUrl;
        public final String roomId;
        public HeavyParameters(String roomUrl, String roomId) {
            this.roomUrl = roomUrl;
            this.roomId = roomId;
        }
    }

    public void connectToRoom(HeavyParameters heavyParameters);
    public void sendTypeMessage(String type);
    public void sendContentMessage(String msgType, String msg);
    public void disconnectFromHeavy();

    /**
     * Struct holding the signaling parameters of an AppRTC room.
     */
    class SignalingParameters {
        public final String clientId;
        public final String wssUrl;
        public final String wssPostUrl;

        public SignalingParameters(
                String clientId, String wssUrl, String wssPostUrl) {
            this.clientId = clientId;
            this.wssUrl = wssUrl;
            this.wssPostUrl = wssPostUrl;
        }
    }

    /**
     * Callback interface for messages delivered on signaling channel.
     */
    public static interface SignalingEvents extends WebSocketRTCClientBase.ChannelEvents {
        public void onConnectedToRoom(final SignalingParameters params);
        public void onHeavy(HeavyActivity.ReceiveItem[] items);
        public void onChannelClose();
        public void onChannelError(final String description);
        public void onFindPhoto(GalleryActivity.ReceiveItem[] items);

    }
}
