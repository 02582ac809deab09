package com.intel.wearable.platform.timeiq.common.messagehandler;

import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;

/**
 * Called once a message was delivered to all the registered listeners
 */
public interface ISentValidationListener {

    void onMessageSent(IMessage message);
}
