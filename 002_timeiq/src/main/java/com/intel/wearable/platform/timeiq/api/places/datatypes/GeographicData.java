/*
 * Holds a place's center coordinate and an optional polygon envelope, and turns both into a nested
 * string-keyed map and back. objectToMap writes each non-null field as that field's own sub-map
 * under a constant key. initObjectFromMap does the reverse: it creates a fresh DBPolygon or
 * TSOCoordinate and hands the sub-map to that object's initObjectFromMap. Null fields are left out
 * on write, and absent keys leave fields untouched on read, so a round trip keeps nulls as nulls.
 */
package com.intel.wearable.platform.timeiq.api.places.datatypes;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.DBPolygon;

import java.util.HashMap;
import java.util.Map;

/**
 *  holds geographic data related to the place,for now its a polygon around the place used for signature matching and the place's center
 */
public class GeographicData implements IMappable {
    /**
     * These keys are used both when writing and when reading, so renaming either one stops
     * previously written maps from loading that field.
     */
    private static final String SIGNATURE_ENVELOPE_FIELD = "m_signatureEnvelope";
    private static final String CENTER_FIELD = "m_center";

    private DBPolygon m_signatureEnvelope;
    private TSOCoordinate m_center;

    public GeographicData() {
    }

    /**
     * The envelope stays null, so objectToMap will emit only the center entry.
     */
    public GeographicData(TSOCoordinate center) {
        this(center, null);
    }

    public GeographicData(TSOCoordinate center, DBPolygon envelope) {
        m_center = center;
        m_signatureEnvelope = envelope;
    }

    public DBPolygon getEnvelope() {
        return m_signatureEnvelope;
    }

    public TSOCoordinate getCenter() {
        return m_center;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GeographicData that = (GeographicData) o;

        // Both fields are compared null-safely, so two instances with both fields null are equal;
        // hashCode below combines the same two fields to stay consistent.
        if (m_signatureEnvelope != null ? !m_signatureEnvelope.equals(that.m_signatureEnvelope) : that.m_signatureEnvelope != null) return false;
        return m_center != null ? m_center.equals(that.m_center) : that.m_center == null;
    }

    @Override
    public int hashCode() {
        int result = m_signatureEnvelope != null ? m_signatureEnvelope.hashCode() : 0;
        result = 31 * result + (m_center != null ? m_center.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("GeographicData{");
        sb.append("m_center=").append(m_center);
        sb.append(", m_signatureEnvelope=").append(m_signatureEnvelope);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // The map itself must be non-null because containsKey is called on it. A present key with
        // a null value leaves the field unchanged, and a non-Map value throws ClassCastException.
        if (map.containsKey(SIGNATURE_ENVELOPE_FIELD)) {
            Map<String, Object> signitureMap = (Map<String, Object>) map.get(SIGNATURE_ENVELOPE_FIELD);
            if (signitureMap != null) {
                // A new instance is created on each call, so repeated calls replace the envelope
                // instead of merging into it.
                m_signatureEnvelope = new DBPolygon();
                m_signatureEnvelope.initObjectFromMap(signitureMap);
            }
        }
        if (map.containsKey(CENTER_FIELD)) {
            Map<String, Object> locationMap = (Map<String, Object>) map.get(CENTER_FIELD);
            if (locationMap != null) {
                m_center = new TSOCoordinate();
                m_center.initObjectFromMap(locationMap);
            }
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> objectMap = new HashMap<String, Object>();

        // A null field produces no key at all rather than a null value, which matches the
        // containsKey checks in initObjectFromMap.
        if (m_signatureEnvelope != null) {
            objectMap.put(SIGNATURE_ENVELOPE_FIELD, m_signatureEnvelope.objectToMap());
        }

        if (m_center != null) {
            objectMap.put(CENTER_FIELD, m_center.objectToMap());
        }

        return objectMap;
    }
}
