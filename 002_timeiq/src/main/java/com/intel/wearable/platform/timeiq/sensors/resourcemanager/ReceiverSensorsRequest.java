/*
 * Holds one receiver's per-sensor sampling requests in a map keyed by sensor type. Each value is a
 * SensorModeRequest and is never null, because both add methods only store non-null values.
 * Callers build it with the add and remove methods, then read the registered types, one type's
 * request, or whether one or any type wants change updates. Equality and hashing both follow the
 * map's contents, so two requests with the same types and equal mode requests compare equal.
 */
package com.intel.wearable.platform.timeiq.sensors.resourcemanager;

import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ReceiverSensorsRequest {
    /**
     * Package-private, so other classes in this package can reach the map directly.
     */
    Map<SensorType, SensorModeRequest> m_sensorSingleRequests ;

    public ReceiverSensorsRequest(){
        m_sensorSingleRequests = new HashMap<>();
    }

    /**
     * Registers the type with a default request (interval -1, no change updates), replacing any
     * earlier request for the same type.
     */
    public void addSensorSingleRequest(SensorType sensorType){
        m_sensorSingleRequests.put(sensorType,new SensorModeRequest());
    }

    /**
     * A null request is ignored, leaving any existing entry for the type unchanged.
     */
    public void addSensorSingleRequest(SensorType sensorType, SensorModeRequest singleRequest){
        if (singleRequest != null){
            m_sensorSingleRequests.put(sensorType,singleRequest);
        }
    }

    /**
     * Removing a type that is not registered does nothing.
     */
    public void removeSensorSingleRequest(SensorType sensorType){
        if (m_sensorSingleRequests.containsKey(sensorType)){
            m_sensorSingleRequests.remove(sensorType);
        }
    }

    /**
     * Returns the map's live key view, so later adds and removes show through it.
     */
    public Set<SensorType> getRegisteredSensorTypes(){
        return m_sensorSingleRequests.keySet();
    }

    /**
     * Returns null when the type is not registered.
     */
    public SensorModeRequest getSensorModeRequest(SensorType sensorType){
        if (m_sensorSingleRequests.get(sensorType) != null)
            return  m_sensorSingleRequests.get(sensorType);
        else
            return null;
    }

    /**
     * False for an unregistered type; otherwise the stored request's own flag.
     */
    public boolean shouldListenToChangeUpdates(SensorType sensorType){
        boolean res = false;
        if (m_sensorSingleRequests.get(sensorType) != null)
            res = m_sensorSingleRequests.get(sensorType).shouldListenToChangeUpdates();

        return res;
    }

    /**
     * Returns true as soon as one registered request has change updates on; an empty request
     * returns false.
     */
    public boolean shouldListenToAnyUpdate(){
        for (SensorType sensorType : getRegisteredSensorTypes()) {
            if (m_sensorSingleRequests.get(sensorType) != null &&
                    m_sensorSingleRequests.get(sensorType).shouldListenToChangeUpdates())
                return true;
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder("ReceiverSensorsRequest: ");
            for(SensorType sensorType : m_sensorSingleRequests.keySet()){
                SensorModeRequest request = m_sensorSingleRequests.get(sensorType);
                str.append("Request: " +  sensorType + ", "
                        + request.getSampleIntervalInMillis() + ", "
                        + request.shouldListenToChangeUpdates() + "; ");
            }
         return str.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ReceiverSensorsRequest newObject = (ReceiverSensorsRequest) o;
        // Sizes are checked first; with equal sizes, every key of this one being in the other
        // means the key sets are identical.
        if (newObject.getRegisteredSensorTypes().size() != getRegisteredSensorTypes().size()){
            return false;
        }
        else{
            Set<SensorType> newRegisteredSensorTypes = newObject.getRegisteredSensorTypes();
            for(SensorType sensorType : getRegisteredSensorTypes())  {
                if (!newRegisteredSensorTypes.contains(sensorType))
                    return false;
                else{
                    // Values are never null, so this call cannot fail for a registered type.
                    if (!getSensorModeRequest(sensorType).equals(newObject.getSensorModeRequest(sensorType))){
                        return false;
                    }
                }
            }
            return true;
        }
    }

    @Override
    public int hashCode() {
        // Equal objects hold equal maps, so the map's hash keeps hashCode consistent with equals.
        return m_sensorSingleRequests.hashCode();
    }
}
