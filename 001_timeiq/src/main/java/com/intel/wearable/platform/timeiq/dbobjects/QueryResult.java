/*
 * Wraps one query result of any type, set at construction and read back through getResult.
 */
package com.intel.wearable.platform.timeiq.dbobjects;

public class QueryResult<T> {
    private T m_result;

    public QueryResult(T result) {
        m_result = result;
    }

    public T getResult() {
        return m_result;
    }

}
