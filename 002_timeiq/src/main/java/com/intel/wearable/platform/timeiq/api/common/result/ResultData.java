/*
 * Extends Result with the data the call produced, and folds that data into equality, hashing and
 * toString.
 */
package com.intel.wearable.platform.timeiq.api.common.result;

/**
 * A Result that carries the data the call produced.
 */
public class ResultData<T> extends Result {

    private final T m_data;

    public ResultData(ResultCode resultCode, T data) {
        this(resultCode, null, data);
    }

    public ResultData(ResultCode resultCode, String message, T data) {
        super(resultCode, message);
        m_data = data;
    }

    /**
     * A failed result for a call that threw.
     */
    public ResultData(Exception exception) {
        // The exception must not be null, because its message is read; the data is left null, and
        // the message may be null.
        this(ResultCode.GENERAL_EXCEPTION_WAS_THROWN, exception.getMessage(), null);
    }

    public T getData() {
        return m_data;
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) return false;
        // The cast holds because super.equals has already required o to be of exactly this class.
        Object otherData = ((ResultData<?>) o).m_data;
        return m_data == null ? otherData == null : m_data.equals(otherData);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + (m_data != null ? m_data.hashCode() : 0);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{resultCode=" + getResultCode() + ", message='" + getMessage() + "', data=" + m_data + "}";
    }
}
