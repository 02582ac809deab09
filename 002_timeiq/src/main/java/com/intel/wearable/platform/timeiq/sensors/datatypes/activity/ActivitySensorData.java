/*
 * Carries an activity reading: the base sensor fields plus a list of probable activities, each a
 * PlacesActivityType. It serializes to the base class's map and adds the list, as a list of
 * per-activity maps, under one key. It rebuilds itself from such a map by letting the base class
 * read its fields and then converting each nested map. The integer constants give names to
 * activity type codes.
 */
package com.intel.wearable.platform.timeiq.sensors.datatypes.activity;

import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.PlacesActivityType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Activity sensor data.
 */
public class ActivitySensorData extends BaseSensorData {

    //Activity type codes
    public static final int kInVehicle = 0;
    public static final int kOnBicycle = 1;
    public static final int kOnFoot = 2;
    public static final int kStill = 3;
    public static final int kUnknown = 4;
    public static final int kTilting = 5;
    public static final int kWalking = 7;
    public static final int kRunning = 8;

    /**
     * objectToMap writes the activity list under this map key, and initObjectFromMap reads it from
     * the same key.
     */
    public static final String PROBABLE_ACTIVITIES_FIELD = "m_probableActivities";

    private List<PlacesActivityType> m_probableActivities;

    /**
     * The no-argument constructor leaves the list null until initObjectFromMap fills it.
     */
    @SuppressWarnings("unused")
    public ActivitySensorData(){
    }

    /**
     * Stores the given list itself rather than a copy, and tags the data with the ACTIVITY sensor
     * type.
     */
    public ActivitySensorData(String platform, long timestamp, List<PlacesActivityType> probableActivities) {
        super(SensorType.ACTIVITY, platform, timestamp);
        m_probableActivities = probableActivities;
    }


    public List<PlacesActivityType> getProbableActivities() {
        return m_probableActivities;
    }

    @Override
    public void initObjectFromMap(Map<String,Object> stringObjectMap){
        if(stringObjectMap != null){
            // The list is replaced before anything is read, so a non-null map always yields a
            // non-null list, and a missing key gives an empty list.
            m_probableActivities = new ArrayList<>();
            super.initObjectFromMap(stringObjectMap);
            @SuppressWarnings("unchecked")
            ArrayList<Map<String, Object>> probableList = (ArrayList<Map<String, Object>>)stringObjectMap.get(PROBABLE_ACTIVITIES_FIELD);
            if(probableList != null){
                for(int i =0; i<probableList.size(); i++){
                    PlacesActivityType placesActivityType = new PlacesActivityType();
                    // Each element is read by a fresh PlacesActivityType, so numbers stored as
                    // Double are truncated to int there.
                    placesActivityType.initObjectFromMap(probableList.get(i));
                    m_probableActivities.add(placesActivityType);
                }
            }
        }
    }

    @Override
    public Map<String, Object> objectToMap(){
        Map<String, Object> superObjectMap = super.objectToMap();
        // A null or empty list writes no entry, and reading such a map back yields an empty list;
        // equals treats a null list and an empty list as different.
        if((m_probableActivities != null) && (!m_probableActivities.isEmpty())){
            ArrayList<Map<String, Object>> list = new ArrayList<>(m_probableActivities.size());
            for(int i=0; i<m_probableActivities.size(); i++){
                PlacesActivityType placesActivityType = m_probableActivities.get(i);
                // Null elements are skipped, so the written list can be shorter than the list held
                // in memory.
                if(placesActivityType != null){
                    list.add(placesActivityType.objectToMap() );
                }
            }
            superObjectMap.put(PROBABLE_ACTIVITIES_FIELD, list);
        }
        return superObjectMap;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ActivitySensorData)) return false;
        // The base sensor fields must match first; then the lists are compared element by element
        // with PlacesActivityType.equals.
        if (!super.equals(o)) return false;

        ActivitySensorData that = (ActivitySensorData) o;

        if (m_probableActivities != null ? !m_probableActivities.equals(that.m_probableActivities) : that.m_probableActivities != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Extends the base hash with the list's hash, matching the fields that equals uses.
        int result = super.hashCode();
        result = 31 * result + (m_probableActivities != null ? m_probableActivities.hashCode() : 0);
        return result;
    }
}
