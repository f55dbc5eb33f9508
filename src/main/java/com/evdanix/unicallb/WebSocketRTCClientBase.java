package com.evdanix.unicallb;

/**
 * What every WebSocketRTCClient* does alike: its WebSocketChannelClient carries the sends that
 * each AppRTCClient* interface declares, a failed room request ends the channel with an error, and
 * the channel's close and error go to the screen's onChannelClose and onChannelError.
 */
public abstract class WebSocketRTCClientBase implements WebSocketChannelClient.WebSocketChannelEvents {
    /**
     * The part that every AppRTCClient*.SignalingEvents shares.
     */
    public interface ChannelEvents {
        void onChannelClose();

        void onChannelError(String description);
    }

    protected final WebSocketChannelClient channel = new WebSocketChannelClient(this);
    private final ChannelEvents channelEvents;

    protected WebSocketRTCClientBase(ChannelEvents channelEvents) {
        this.channelEvents = channelEvents;
    }

    public void sendTypeMessage(String type) {
        channel.send(type, "");
    }

    public void sendContentMessage(String msgType, String msg) {
        channel.send(msgType, msg);
    }

    public void onSignalingParametersError(String description) {
        channel.fail(description);
    }

    @Override
    public void onWebSocketClose() {
        channelEvents.onChannelClose();
    }

    @Override
    public void onWebSocketError(String description) {
        channelEvents.onChannelError(description);
    }
}
