/*
 * Records one policy switch as a syncable database object: the previous mode, the new mode, a
 * timestamp, and a snapshot of each sensor's sampling interval at the time. It is built in one of
 * three ways: from a live SDKPolicy, from a DBPolicyHistoryInfo, or from a generic string-keyed
 * map through initObjectFromMap. objectToMap and convertPolicyHistoryToDBPolicyHistory produce the
 * matching outputs. The interval map is flattened into two parallel lists because the map form
 * stores sensor keys as strings.
 */
package com.intel.wearable.platform.timeiq.sensors.resourcemanager.policy;

import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOSyncDbObject;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.dbobjects.places.policy.DBPolicyHistoryInfo;
import com.intel.wearable.platform.timeiq.dbobjects.places.policy.PolicyMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PolicyHistoryInfo extends ATSOSyncDbObject {
	/**
	 * These strings are the keys used by objectToMap and initObjectFromMap, so renaming one breaks
	 * reading of maps written under the old name.
	 */
	public static final String PREVIOUS_POLICY_FIELD = "m_previousPolicy";
	public static final String NEW_POLICY_FIELD = "m_newPolicy";
	public static final String TIMESTAMP_FIELD = "m_timeStamp";
	public static final String SENSORS_SAMPLE_INTERVALS_KEYS_FIELD = "m_sensorsSampleIntervals_keys";
	public static final String SENSORS_SAMPLE_INTERVALS_VALUES_FIELD = "m_sensorsSampleIntervals_vals";

	
    private PolicyMode m_previousPolicy;
    private PolicyMode m_newPolicy;
    private long m_timeStamp;
    /**
     * Holds the sampling interval in milliseconds for each sensor, or -1 (MILLIS_OF_STOPPED) for a
     * sensor that was not running when the record was made.
     */
    private Map<SensorType, Long> m_sensorsSampleIntervals = new HashMap<>();
    
    
    public PolicyHistoryInfo(){
    	super();
    }
    
    /**
     * Reads newPolicy's live sensor table, so any interval already changed through
     * changeSampleInterval is captured as it stands. A null newPolicy throws NullPointerException.
     */
    public PolicyHistoryInfo(PolicyMode previousPolicyMode, SDKPolicy newPolicy, long timeStamp) {
        m_previousPolicy = previousPolicyMode;
        m_newPolicy = newPolicy.getPolicyMode();
        m_timeStamp = timeStamp;
        Map<SensorType, SingleSensorPolicy> allSensorPolicies = newPolicy.getAllSensorPolicies();
        for (SensorType sensorType : allSensorPolicies.keySet()) {
            // A stopped sensor is stored as -1 whatever interval its entry holds, so readers need
            // the isRunning check repeated here.
            if (allSensorPolicies.get(sensorType).isRunning()) {
                // set SampleInterval
                m_sensorsSampleIntervals.put(sensorType, allSensorPolicies.get(sensorType).getSampleInterval());
            } else {
                // set -1 for Stopped
                m_sensorsSampleIntervals.put(sensorType, PolicyConfig.MILLIS_OF_STOPPED);
            }
        }
        
        // set user identifier (if exists)
        if (ClassFactory.getInstance().resolve(IAuthorizationManager.class) != null 
        		&& ClassFactory.getInstance().resolve(IAuthorizationManager.class).getUserInfo() != null){
        	 // The authorization manager is resolved through ClassFactory and checked for null
        	 // first. When there is no manager or no user info, userId keeps whatever value the
        	 // base class gave it.
        	 userId = ClassFactory.getInstance().resolve(IAuthorizationManager.class).getUserInfo().getIdentifier();
        }
    }
    
  //c'tor: create from DBObject
    public PolicyHistoryInfo(DBPolicyHistoryInfo dbPolicyHistoryInfo){
    	this.m_previousPolicy = dbPolicyHistoryInfo.getPreviousPolicy();
    	this.m_newPolicy = dbPolicyHistoryInfo.getNewPolicy();
    	this.m_timeStamp = dbPolicyHistoryInfo.getTimeStamp();
    	this.objectId = dbPolicyHistoryInfo.getObjectId();
    	// Keeps the map reference returned by the DB object; no copy is made here.
    	this.m_sensorsSampleIntervals = dbPolicyHistoryInfo.getSensorsSampleIntervals();
    	this.modificationTimeInMillis = dbPolicyHistoryInfo.getModificationTimeStamp();
    	this.userId = dbPolicyHistoryInfo.getUserId();
    }

    public PolicyMode getPreviousPolicy() {
        return m_previousPolicy;
    }

    public PolicyMode getNewPolicy() {
        return m_newPolicy;
    }

    public long getTimeStamp() {
        return m_timeStamp;
    }

    public Map<SensorType, Long> getSensorsSampleIntervals() {
        return m_sensorsSampleIntervals;
    }

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		PolicyHistoryInfo that = (PolicyHistoryInfo) o;

		// objectId, userId and modification time are not part of equality, so two records of the
		// same switch stored under different ids compare equal.
		if (m_timeStamp != that.m_timeStamp)
			return false;
		if (m_newPolicy != that.m_newPolicy)
			return false;
		if (m_previousPolicy != that.m_previousPolicy)
			return false;
		return m_sensorsSampleIntervals != null ? m_sensorsSampleIntervals
				.equals(that.m_sensorsSampleIntervals)
				: that.m_sensorsSampleIntervals == null;

	}

    @Override
    public int hashCode() {
        int result = m_previousPolicy != null ? m_previousPolicy.hashCode() : 0;
        result = 31 * result + (m_newPolicy != null ? m_newPolicy.hashCode() : 0);
        // Folds the 64-bit timestamp into 32 bits by XORing its high and low halves. For example,
        // 0x100000002 becomes 1 ^ 2 = 3.
        result = 31 * result + (int) (m_timeStamp ^ (m_timeStamp >>> 32));
        result = 31 * result + (m_sensorsSampleIntervals != null ? m_sensorsSampleIntervals.hashCode() : 0);
        return result;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> stringObjectMap) {
        // A null map leaves the object unchanged, including the base-class fields. Numbers are
        // read as Double and converted to long, and the mode strings must match PolicyMode
        // constant names, otherwise valueOf throws IllegalArgumentException.
        if (stringObjectMap != null) {
            super.initObjectFromMap(stringObjectMap);
            //previous policy
            m_previousPolicy = PolicyMode.valueOf((String) stringObjectMap.get(PREVIOUS_POLICY_FIELD));
            //new policy
            m_newPolicy = PolicyMode.valueOf((String) stringObjectMap.get(NEW_POLICY_FIELD));
            //timestamp
            m_timeStamp = ((Double) stringObjectMap.get(TIMESTAMP_FIELD)).longValue();
            //sensors map
            m_sensorsSampleIntervals = new HashMap<>();
            ArrayList<String> sensorsSampleIntervalsKeys = (ArrayList<String>) stringObjectMap
                        .get(SENSORS_SAMPLE_INTERVALS_KEYS_FIELD);
            ArrayList<Double> sensorsSampleIntervalsValues = (ArrayList<Double>) 
                    stringObjectMap.get(SENSORS_SAMPLE_INTERVALS_VALUES_FIELD);
            // Keys and values are paired by list index, and the loop length comes from the values
            // list. This relies on objectToMap writing both lists in the same order.
            for (int i = 0; i < sensorsSampleIntervalsValues.size(); ++i) {
                m_sensorsSampleIntervals.put(
                		SensorType.valueOf(sensorsSampleIntervalsKeys.get(i)),
                		sensorsSampleIntervalsValues.get(i).longValue());
            }
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        // Timestamp and intervals are written as long. Nulls are skipped only for the two modes,
        // so a null interval map would throw at keySet.
        Map<String, Object> objectMap = super.objectToMap();
        //previous policy
        if (m_previousPolicy != null){
        	objectMap.put(PREVIOUS_POLICY_FIELD, m_previousPolicy.toString());
        }
        //new policy
        if (m_newPolicy != null){
        	objectMap.put(NEW_POLICY_FIELD, m_newPolicy.toString());
        }
        //timestamp
        objectMap.put(TIMESTAMP_FIELD, m_timeStamp);
        //sensors map
        ArrayList<String> sensorsSampleIntervalsKeys = new ArrayList<String>();
        ArrayList<Long> sensorsSampleIntervalsValues = new ArrayList<Long>();
        int i = 0;
        // Both lists are filled in the same iteration, so index i of each refers to the same
        // sensor, whatever order the HashMap yields.
        for (SensorType key : m_sensorsSampleIntervals.keySet()) {
        	sensorsSampleIntervalsKeys.add(key.toString());
        	sensorsSampleIntervalsValues.add(m_sensorsSampleIntervals.get(key));
            i++;
        }
        objectMap.put(SENSORS_SAMPLE_INTERVALS_KEYS_FIELD, sensorsSampleIntervalsKeys);
        objectMap.put(SENSORS_SAMPLE_INTERVALS_VALUES_FIELD, sensorsSampleIntervalsValues);
        return objectMap;
    }
    
    /**
     * Copies the same seven fields that the DBPolicyHistoryInfo constructor reads back, so
     * converting and rebuilding round-trips them. The interval map is passed by reference.
     */
    public DBPolicyHistoryInfo convertPolicyHistoryToDBPolicyHistory(){
    	DBPolicyHistoryInfo dbPolicyHistoryInfo = new DBPolicyHistoryInfo();
    	dbPolicyHistoryInfo.setObjectId(this.objectId);
    	dbPolicyHistoryInfo.setNewPolicy(this.m_newPolicy);
    	dbPolicyHistoryInfo.setPreviousPolicy(this.m_previousPolicy);
    	dbPolicyHistoryInfo.setSensorsSampleIntervals(this.m_sensorsSampleIntervals);
    	dbPolicyHistoryInfo.setTimeStamp(this.m_timeStamp);
    	dbPolicyHistoryInfo.setModificationTimeStamp(this.modificationTimeInMillis);
    	dbPolicyHistoryInfo.setUserId(this.userId);
    	return dbPolicyHistoryInfo;
    }
}
