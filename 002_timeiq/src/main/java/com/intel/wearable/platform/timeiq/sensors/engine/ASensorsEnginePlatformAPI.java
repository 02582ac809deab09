/*
 * Keeps two synchronized lists of hardware sensors: the sensors the platform offers and the ones
 * currently active. Subclasses fill the platform list through the policy hook. Callers move
 * sensors in and out of the active list, and each sensor is started, resumed or stopped according
 * to its current state. Type lookups return the first match, and the list getters return copies.
 */
package com.intel.wearable.platform.timeiq.sensors.engine;

import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.SensorStateType;
import com.intel.wearable.platform.timeiq.sensors.hwsensors.AbstractHWSensor;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.policy.SDKPolicy;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public abstract class ASensorsEnginePlatformAPI {
    protected List<AbstractHWSensor> m_activeSensors = new Vector<>();
    protected List<AbstractHWSensor> m_availablePlatformSensors = new Vector<>();

    /**
     * Stops every active sensor and then replaces both lists with new empty ones. Sensors that are
     * only in the available list are not stopped, and afterwards both type lookups return null.
     */
    public void dispose() {
        for (AbstractHWSensor sensor : m_activeSensors) {
            sensor.stopSensor();
        }

        m_activeSensors = new Vector<>();
        m_availablePlatformSensors = new Vector<>();
    }

    /**
     * Abstract hook that takes the SDK policy; nothing in this class calls it.
     */
    protected abstract void initPlatformSensors(SDKPolicy policy);

    public List<AbstractHWSensor> getActiveSensors() {
        List<AbstractHWSensor> clonedList = new ArrayList<>();
        clonedList.addAll(m_activeSensors);
        return clonedList;
    }

    public void addActiveSensor(AbstractHWSensor sensor) {
        // Null and an already listed sensor (checked with equals) are ignored, so a sensor appears
        // at most once.
        if (sensor != null && !m_activeSensors.contains(sensor)) {
            m_activeSensors.add(sensor);
        }
    }

    public void removeActiveSensor(AbstractHWSensor sensor) {
        if (sensor != null && m_activeSensors.contains(sensor)) {
            m_activeSensors.remove(sensor);
        }
    }

    public AbstractHWSensor getActiveSensorByType(SensorType sensorType) {
        // Locks the Vector so other synchronized Vector calls cannot change it during the scan.
        // The first sensor whose type is == to the argument is returned, or null if none matches.
        synchronized (m_activeSensors) {
            for (AbstractHWSensor sensor : m_activeSensors) {
                if (sensor.getSensorType() == sensorType) {
                    return sensor;
                }
            }
        }
        return null;
    }

    public AbstractHWSensor getAvailablePlatformSensorByType(SensorType sensorType) {
        synchronized (m_availablePlatformSensors) {
            for (AbstractHWSensor sensor : m_availablePlatformSensors) {
                if (sensor.getSensorType() == sensorType) {
                    return sensor;
                }
            }
        }
        return null;
    }

    public void stopAndRemoveActiveSensor(AbstractHWSensor sensor) {
        if (sensor != null) {
            // The sensor leaves the list first. Stopping is skipped when it is already Stopped or
            // NotInitiated, so a Paused sensor still gets stopSensor.
            removeActiveSensor(sensor);
            SensorStateType stateType = sensor.getSensorState().getSensorStateType();
            if (!(stateType.equals(SensorStateType.Stopped) || stateType.equals(SensorStateType.NotInitiated))) {
                sensor.stopSensor();
            }
        }
    }

    public void addAndStartActiveSensor(AbstractHWSensor sensor) {
        if (sensor != null) {
            addActiveSensor(sensor);
            SensorStateType stateType = sensor.getSensorState().getSensorStateType();
            // Paused resumes; Stopped or NotInitiated starts; any other state is only listed.
            if (stateType.equals(SensorStateType.Paused)) {
                sensor.resumeSensor();
            } else if (stateType.equals(SensorStateType.Stopped) || stateType.equals(SensorStateType.NotInitiated)) {
                sensor.startSensor();
            }
        }
    }

    public List<AbstractHWSensor> getAllAvailablePlatformSensors() {
        List<AbstractHWSensor> platformSensorsCopy = new ArrayList<>(m_availablePlatformSensors.size());
        platformSensorsCopy.addAll(m_availablePlatformSensors);
        return platformSensorsCopy;
    }

    public List<SensorType> getAllAvailablePlatformSensorsTypes() {
        List<SensorType> sensorTypes = new ArrayList<>();
        // Adds one entry per sensor in list order, so duplicate types are kept.
        for (AbstractHWSensor sensor : m_availablePlatformSensors) {
            sensorTypes.add(sensor.getSensorType());
        }
        return sensorTypes;
    }
}
