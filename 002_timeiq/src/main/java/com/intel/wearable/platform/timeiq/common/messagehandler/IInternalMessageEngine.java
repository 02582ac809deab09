package com.intel.wearable.platform.timeiq.common.messagehandler;

import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessageHandler;

/**
 * Message engine for messages passed between the TSO components
 */
public interface IInternalMessageEngine extends IMessageHandler {

    void addMessage(IMessage msg, ISentValidationListener sentValidationListener);

    void addMessage(IMessage msg);
}
