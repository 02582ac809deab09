package com.intel.wearable.platform.timeiq.api.common.messageHandler;

/**
 * Listener for messages delivered by an IMessageHandler
 */
public interface IMessageListener {

    void onReceive(IMessage message);
}
