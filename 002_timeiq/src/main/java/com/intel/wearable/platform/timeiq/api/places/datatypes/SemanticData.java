/*
 * Wraps a single place name and maps it to and from a one-entry map under "m_name". A null name is
 * left out on write, and a null map or a missing key leaves the name unchanged on read.
 */
package com.intel.wearable.platform.timeiq.api.places.datatypes;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

/**
 * holds semantic data for a place - for now its just the name of the place
*/

public class SemanticData implements IMappable {
    public static final String NAME_FIELD = "m_name";
    private String m_name;

    public SemanticData(){

    }

    public SemanticData(String name) {
        m_name = name;
    }

    public String getName() {
        return m_name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SemanticData that = (SemanticData) o;

        return m_name != null ? m_name.equals(that.m_name) : that.m_name == null;
    }

    @Override
    public int hashCode() {
        return m_name != null ? m_name.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "SemanticData{" + "m_name='" + m_name + '\'' + '}';
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // Unlike GeographicData, this accepts a null map, which TSOPlace can pass in when its
        // semantic key holds null. A non-String value under the key throws ClassCastException.
        if (map != null && map.containsKey(NAME_FIELD)) {
            m_name = (String) map.get(NAME_FIELD);
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> objectMap = new HashMap<>();

        if (m_name != null) {
            objectMap.put(NAME_FIELD, m_name);
        }

        return objectMap;
    }
}
