package com.intel.wearable.platform.timeiq.api.common.messageHandler;

/**
 * Identifies the type's of message
 */
public enum MessageType {
    /**
     * As an enum, this type satisfies the T bound of IMessage.
     */
    ON_REMINDERS_TRIGGERED,
    ON_EVENT_TRIGGERED,
    ON_EVENT_START,
    ON_EVENT_END
}
