/*
 * Pairs a data receiver with its sensor request and answers type and change-update questions by
 * delegating to that request, which a setter can replace.
 */
package com.intel.wearable.platform.timeiq.sensors.engine;

import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.ReceiverSensorsRequest;

public class SensorStateManagerReceiver {

    private final ISensorDataReceiver m_receiver;
    private ReceiverSensorsRequest m_receiverSensorsRequest;

    public SensorStateManagerReceiver(ISensorDataReceiver receiver, ReceiverSensorsRequest receiverSensorsRequest) {
        m_receiver = receiver;
        m_receiverSensorsRequest = receiverSensorsRequest;
    }

    public ISensorDataReceiver getReceiver() {
        return m_receiver;
    }

    public boolean isRegisteredOnSensorType(SensorType sensorType) {
        // True only when the request's registered types contain this type.
        return m_receiverSensorsRequest.getRegisteredSensorTypes().contains(sensorType);
    }

    public ReceiverSensorsRequest getReceiverSensorsRequest() {
        return m_receiverSensorsRequest;
    }

    public void setReceiverSensorsRequest(ReceiverSensorsRequest receiverSensorsRequest) {
        m_receiverSensorsRequest = receiverSensorsRequest;
    }


    public boolean shouldListenToChangeUpdates(SensorType sensorType) {
        return m_receiverSensorsRequest.shouldListenToChangeUpdates(sensorType);
    }
}
