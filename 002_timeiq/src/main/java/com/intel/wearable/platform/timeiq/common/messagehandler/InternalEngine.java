/*
 * AMessageEngine without auditing, exposing the protected addMessage overloads publicly.
 */
package com.intel.wearable.platform.timeiq.common.messagehandler;

import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;

public class InternalEngine extends AMessageEngine implements IInternalMessageEngine {

    @Override
    public void addMessage(IMessage msg, ISentValidationListener sentValidationListener) {
        super.addMessage(msg, sentValidationListener);
    }

    @Override
    public void addMessage(IMessage msg) {
        super.addMessage(msg);
    }

}
