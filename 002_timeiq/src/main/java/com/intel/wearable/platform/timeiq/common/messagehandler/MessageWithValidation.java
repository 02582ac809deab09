/*
 * Pairs a queued message with the optional listener the worker calls after delivering it; both are
 * fixed at construction.
 */
package com.intel.wearable.platform.timeiq.common.messagehandler;

class MessageWithValidation <T extends Enum, D> {

    private final ISentValidationListener validationListener;
    private final MessageImpl<T, D> message;

    MessageWithValidation(T messageType, D message, ISentValidationListener sentValidationListener) {
        // Listeners receive this MessageImpl built from the type and data.
        this.message = new MessageImpl<>(messageType, message);
        this.validationListener = sentValidationListener;
    }

    ISentValidationListener getSentValidationListener(){
        return this.validationListener;
    }

    MessageImpl<T, D> getMessage(){
        return this.message;
    }
}
