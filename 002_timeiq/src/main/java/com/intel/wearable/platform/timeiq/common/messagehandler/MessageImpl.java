/*
 * Keeps an enum type and a payload in final fields set once by the constructor; the getters return
 * the same references, so a mutable payload can still change.
 */
package com.intel.wearable.platform.timeiq.common.messagehandler;

import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;

/**
 * Immutable message holding its type and data
 */
public class MessageImpl<T extends Enum, D> implements IMessage<T, D> {

    private final T m_type;
    private final D m_data;

    public MessageImpl(T type, D data) {
        m_type = type;
        m_data = data;
    }

    @Override
    public T getType() {
        return m_type;
    }

    @Override
    public D getData() {
        return m_data;
    }
}
