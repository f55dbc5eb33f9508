/*
 * Declares a signaling client contract and its data holders: a caller passes a URL and id in
 * ConnectionParameters to connectToServer, sends requests as a bare type or as a type plus text,
 * and ends with disconnectFromServer. Replies arrive on SignalingEvents, which adds one callback
 * per reply kind to the base channel events, and onConnectedToServer hands back
 * SignalingParameters with the client id and the two socket URLs.
 */
package com.evdanix.unicallb;

/**
 * AppRTCClient is the interface representing a client for a call.
 */
public interface AppRTCClient {

    /**
     * Struct holding the connection parameters of an AppRTC room.
     */
    class ConnectionParameters {
        public final String connectionUrl;
        public final String connectionId;

        public ConnectionParameters(String connectionUrl, String connectionId) {
            this.connectionUrl = connectionUrl;
            this.connectionId = connectionId;
        }
    }

    public void connectToServer(ConnectionParameters connectionParameters);

    public void sendTypeMessage(String type);

    public void sendMessage(String msgType, String msg);

    public void disconnectFromServer();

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
        public void onConnectedToServer(final SignalingParameters params);

        public void onChannelError(final String description);

        public void onChannelClose();

        /**
         * Search, favorite, message-box, talk and photo replies arrive as arrays of item types
         * from the matching activities, while board, music and count replies arrive as raw strings
         * for the receiver to parse.
         */
        public void onFairSearch(FairActivity.ReceiveItem[] items);

        public void onFairDetail(String detail_data);

        public void onBoardList(String items);

        public void onBoard(String items);

        public void onFavorite(FavoriteActivity.ReceiveItem[] items);

        public void onMusic(String items);

        public void onMessageBox(MessageBoxActivity.ReceiveItem[] items);

        /**
         * Reports one sent message through separate string fields rather than as an item array.
         */
        public void onMessageSend(String send_id, String msg_date, String msg_to_name, String msg_content, String kind, String result);

        public void onMessageTalk(MessageTalkActivity.talkitem[] items);

        public void onMessageCount(String items);

        public void onFindPhoto(GalleryActivity.ReceiveItem[] items);

    }
}
