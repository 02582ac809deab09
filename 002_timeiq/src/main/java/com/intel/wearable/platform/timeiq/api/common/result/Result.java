/*
 * Pairs a ResultCode with an optional message in final fields; ResultData extends it with a data
 * payload.
 */
package com.intel.wearable.platform.timeiq.api.common.result;

/**
 * The outcome of an API call: a ResultCode and an optional message.
 */
public class Result {

    /**
     * One shared instance for plain success with no message; both fields are final, so it can be
     * handed out repeatedly.
     */
    public static final Result SUCCESS = new Result(ResultCode.SUCCESS);

    private final ResultCode m_resultCode;
    private final String m_message;

    public Result(ResultCode resultCode) {
        this(resultCode, null);
    }

    public Result(ResultCode resultCode, String message) {
        m_resultCode = resultCode;
        m_message = message;
    }

    public Result(Result other) {
        this(other.m_resultCode, other.m_message);
    }

    public ResultCode getResultCode() {
        return m_resultCode;
    }

    public String getMessage() {
        return m_message;
    }

    /**
     * Only the code decides success; the message is ignored, so a SUCCESS result that carries a
     * message still counts.
     */
    public boolean isSuccess() {
        return m_resultCode == ResultCode.SUCCESS;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Result result = (Result) o;
        return m_resultCode == result.m_resultCode && (m_message == null ? result.m_message == null : m_message.equals(result.m_message));
    }

    @Override
    public int hashCode() {
        return 31 * (m_resultCode != null ? m_resultCode.hashCode() : 0) + (m_message != null ? m_message.hashCode() : 0);
    }

    @Override
    public String toString() {
        // getClass().getSimpleName() makes a subclass print its own name.
        return getClass().getSimpleName() + "{resultCode=" + m_resultCode + ", message='" + m_message + "'}";
    }
}
