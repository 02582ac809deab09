/*
 * Holds one candidate activity as an integer type code, an integer confidence and an optional
 * name. It converts to and from a string-keyed map whose keys are the field-name constants, and
 * initObjectFromMap reads what objectToMap writes; equals and hashCode use all three fields.
 */
package com.intel.wearable.platform.timeiq.sensors.datatypes;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Physical current activity .
 */
public class PlacesActivityType implements Serializable,IMappable{

    /**
     * These are the map keys shared by initObjectFromMap and objectToMap; renaming one stops maps
     * written under the old key from being read.
     */
    public static final String CONFIDENCE_FIELD = "m_confidence";
    public static final String TYPE_FIELD = "m_type";
    public static final String NAME_FROM_TYPE_FIELD = "m_nameFromType";

    private int m_confidence;
    private int m_type;
    private String m_nameFromType;

    public PlacesActivityType(){}

    public PlacesActivityType(int confidence, int type, String nameFromType){
        m_confidence = confidence;
        m_type = type;
        m_nameFromType = nameFromType;
    }

    public int getConfidence() {
        return m_confidence;
    }

    /**
     * Takes a boxed Integer, so passing null throws a NullPointerException on unboxing.
     */
    public void setConfidence(final Integer confidence) {
        this.m_confidence = confidence;
    }

    public int getType() {
        return m_type;
    }

    /**
     * Follows the same unboxing rule as setConfidence.
     */
    public void setType(final Integer type) {
        this.m_type = type;
    }

    public String getNameFromType() {
        return m_nameFromType;
    }

    public void setNameFromType(final String nameFromType) {
        this.m_nameFromType = nameFromType;
    }

    @Override
    public void initObjectFromMap( Map<String, Object> stringObjectMap){
        // A null map leaves every field unchanged, and so does a missing or non-numeric confidence
        // or type entry.
        if(stringObjectMap != null){
            if(stringObjectMap.get(CONFIDENCE_FIELD) instanceof Integer){
                m_confidence = (Integer)stringObjectMap.get(CONFIDENCE_FIELD);
            }
            else if(stringObjectMap.get(CONFIDENCE_FIELD) instanceof Double){
                // Double values are truncated toward zero, so 75.9 becomes 75 and -0.5 becomes 0.
                m_confidence = ((Double)stringObjectMap.get(CONFIDENCE_FIELD)).intValue();
            }
            if(stringObjectMap.get(TYPE_FIELD) instanceof Integer){
                m_type = (Integer)stringObjectMap.get(TYPE_FIELD);
            }
            else if(stringObjectMap.get(TYPE_FIELD) instanceof Double){
                m_type = ((Double)stringObjectMap.get(TYPE_FIELD)).intValue();
            }
            // Unlike the numeric fields, the name is always overwritten: an absent key sets it to
            // null, and a non-String value throws ClassCastException.
            m_nameFromType = (String)stringObjectMap.get(NAME_FROM_TYPE_FIELD);
        }
    }
    @Override
    public Map<String, Object> objectToMap(){
        Map<String, Object> objectMap = new HashMap<>();
        objectMap.put(CONFIDENCE_FIELD, m_confidence);
        objectMap.put(TYPE_FIELD, m_type);
        // A null name is left out of the map, and initObjectFromMap reads it back as null.
        if(m_nameFromType != null){
            objectMap.put(NAME_FROM_TYPE_FIELD, m_nameFromType);
        }
        return objectMap;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof PlacesActivityType)) return false;

        final PlacesActivityType that = (PlacesActivityType) o;

        if (m_confidence != that.m_confidence) return false;
        if (m_type != that.m_type) return false;
        if (m_nameFromType != null ? !m_nameFromType.equals(that.m_nameFromType) : that.m_nameFromType != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares using the 31 multiplier, with a null
        // name contributing 0.
        int result = m_confidence;
        result = 31 * result + m_type;
        result = 31 * result + (m_nameFromType != null ? m_nameFromType.hashCode() : 0);
        return result;
    }
}
