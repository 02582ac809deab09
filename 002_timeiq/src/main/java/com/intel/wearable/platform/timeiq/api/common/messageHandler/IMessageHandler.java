/*
 * Declares a handler with init and dispose calls and register and unRegister for IMessageListener
 * instances.
 */
package com.intel.wearable.platform.timeiq.api.common.messageHandler;

/**
 * Interface for messageHandler
 */
public interface IMessageHandler {

    void init();

    void register(IMessageListener messageListener);

    void unRegister(IMessageListener messageListener);

    void dispose();
}
