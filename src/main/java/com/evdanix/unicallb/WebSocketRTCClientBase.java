package com.evdanix.unicallb;

/**
 * What every WebSocketRTCClient* does alike: its WebSocketChannelClient carries the sends that
 * each AppRTCClient* interface declares, and a failed room request ends the channel with an error.
 */
public abstract class WebSocketRTCClientBase implements WebSocketChannelClient.WebSocketChannelEvents {
    protected final WebSocketChannelClient channel = new WebSocketChannelClient(this);

    public void sendTypeMessage(String type) {
        channel.send(type, "");
    }

    public void sendContentMessage(String msgType, String msg) {
        channel.send(msgType, msg);
    }

    public void onSignalingParametersError(String description) {
        channel.fail(description);
    }
}
