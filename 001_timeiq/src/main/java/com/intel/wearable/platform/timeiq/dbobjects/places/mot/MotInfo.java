/*
 * Holds a Mot reading, with its confidence and a timestamp, on top of the base synced DB object.
 * objectToMap writes these three fields under fixed keys beside the base class entries, and
 * initObjectFromMap reads them back, so the key constants link the two. equals and hashCode extend
 * the base class result with the same three fields.
 */
package com.intel.wearable.platform.timeiq.dbobjects.places.mot;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOSyncDbObject;

import java.io.Serializable;
import java.util.Map;

/**
 * Object containing Mot info
 */
public class MotInfo extends ATSOSyncDbObject implements Serializable, IMappable{

	/**
	 * A fixed serialization id lets Java deserialization accept stored instances while the class
	 * stays compatible.
	 */
	private static final long serialVersionUID = 5744659394217522394L;
    
 // These fields names are used as map keys to save MOT to DB
    private static final String CURRENT_MOT_FIELD = "m_currentMot";
    private static final String CURRENT_MOT_CONF_FIELD = "m_currentMotConfidence";
    private static final String TIMESTAMP_FIELD = "m_timestamp";

	/**
	 * Until set, the Mot is UNKNOWN and confidence and timestamp are -1.
	 */
	private Mot m_currentMot = Mot.UNKNOWN;
	private double m_currentMotConfidence = -1;
	private long m_timestamp = -1;

	public MotInfo() {

	}

	/**
	 * Confidence and timestamp keep their -1 defaults.
	 */
	public MotInfo(Mot value) {
		m_currentMot = value;
	}

	public MotInfo(Mot value, long timestamp) {
		m_currentMot = value;
		m_timestamp = timestamp;
	}
	
	public MotInfo(Mot value, double confidence, long timestamp) {
        m_currentMot = value;
        m_currentMotConfidence = confidence;
        m_timestamp = timestamp;
    }

	public void setMot(Mot value) {
		m_currentMot = value;
	}

	/**
	 * Sets Mot and timestamp together; confidence keeps its earlier value.
	 */
	public void setMot(Mot value, long timestamp) {
		m_currentMot = value;
		m_timestamp = timestamp;
	}

	public Mot getMot() {
		return m_currentMot;
	}

	public void setTimestamp(long timestamp) {
		m_timestamp = timestamp;
	}

	public long getTimestamp() {
		return m_timestamp;
	}
	
	public void setCurrentMotConfidnce(double confidence) {
        m_currentMotConfidence = confidence;
    }

    public double getCurrentMotConfidnce() {
        return m_currentMotConfidence;
    }

	@Override
	public String toString() {
		return "Current MOT=" + m_currentMot + ", Current confidence=" +  m_currentMotConfidence + ", Timestamp=" + m_timestamp + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Starts from the base class hash, so base fields count too.
		int result = super.hashCode();
		result = prime * result + ((m_currentMot == null) ? 0 : m_currentMot.hashCode());
		long temp;
		// Hashes the bit pattern of the confidence, which matches the bitwise comparison in
		// equals.
		temp = Double.doubleToLongBits(m_currentMotConfidence);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + (int) (m_timestamp ^ (m_timestamp >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		// Exact class check: a subclass instance never equals a MotInfo, even when the fields
		// match.
		if (getClass() != obj.getClass()) {
			return false;
		}
		MotInfo other = (MotInfo) obj;
		if (m_currentMot != other.m_currentMot) {
			return false;
		}
		// Compares bit patterns, so NaN equals NaN while 0.0 and -0.0 differ.
		if (Double.doubleToLongBits(m_currentMotConfidence) != Double.doubleToLongBits(other.m_currentMotConfidence)) {
			return false;
		}
		if (m_timestamp != other.m_timestamp) {
			return false;
		}
		return true;
	}

	@Override
	public void initObjectFromMap(Map<String, Object> objMap) {
		// A null map leaves every field unchanged, base fields included.
		if(objMap == null){
			return;
		}

		super.initObjectFromMap(objMap);
		// The Mot is stored by constant name; a missing key passes null to valueOf, which throws
		// NullPointerException, and an unknown name throws IllegalArgumentException.
		m_currentMot = Mot.valueOf( (String) objMap.get(CURRENT_MOT_FIELD) );

		// confidence may be missing from the map; fall back to -1
		Double confidence = (Double) objMap.get(CURRENT_MOT_CONF_FIELD);
		m_currentMotConfidence = confidence == null ? -1 : confidence;
		
		// The timestamp must arrive as a Double and is truncated to long, so 1.5E12 becomes
		// 1500000000000.
		m_timestamp = ((Double) objMap.get(TIMESTAMP_FIELD)).longValue();
	}

	@Override
	public Map<String, Object> objectToMap() {
		Map<String, Object> objectMap = super.objectToMap();
		// m_currentMot must not be null here; the stored string is what valueOf reads back on
		// load.
		objectMap.put(CURRENT_MOT_FIELD, m_currentMot.toString());
		objectMap.put(CURRENT_MOT_CONF_FIELD, m_currentMotConfidence);
		objectMap.put(TIMESTAMP_FIELD,  m_timestamp);
		return objectMap;
	}
}
