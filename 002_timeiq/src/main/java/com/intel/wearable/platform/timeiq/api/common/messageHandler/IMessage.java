package com.intel.wearable.platform.timeiq.api.common.messageHandler;

/**
 *
 * Interface for messages in the platform
 */
public interface IMessage<T extends Enum, D> {

    /**
     * Generic over the enum constant naming the message kind (T) and the payload type returned by
     * getData (D).
     */
    T getType();

    D getData();

}
