package com.intel.wearable.platform.timeiq.platform.java.db;

import com.intel.wearable.platform.timeiq.common.storage.db.IContentValues;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Column-to-value map for JavaSqlDb. Keys keep their put order; the values are bound as ?
 * parameters, the keys are written as column names.
 */
public class JavaContentValues implements IContentValues {

    private final Map<String, Object> m_values = new LinkedHashMap<String, Object>();

    @Override
    public void put(String key, int value) {
        m_values.put(key, value);
    }

    @Override
    public void put(String key, String value) {
        m_values.put(key, value);
    }

    @Override
    public void put(String key, boolean value) {
        m_values.put(key, value);
    }

    @Override
    public Object get(String key) {
        return m_values.get(key);
    }

    @Override
    public void remove(String key) {
        m_values.remove(key);
    }

    Map<String, Object> getValues() {
        return m_values;
    }
}
