/*
 * Holds one network sensor sample on top of the base sensor fields: bytes transmitted, bytes
 * received and a transmission time. The full constructor tags the sample as SensorType.NETWORK.
 * objectToMap writes the three counts under the public key constants, and initObjectFromMap reads
 * them back under the same keys, so both sides must agree on those strings. Equality and hashing
 * combine the base fields with all three counts.
 */
package com.intel.wearable.platform.timeiq.sensors.datatypes.network;

import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;

import java.util.Map;

public class NetworkConsumptionData extends BaseSensorData {
    public static final String TRANSMITTED_DATA_SIZE = "m_transmittedDataSize";
    public static final String RECEIVED_DATA_SIZE = "m_receivedDataSize";
    public static final String TRANSMISSION_TIME = "m_transmissionTime";

    private long m_transmittedDataSize;
    private long m_receivedDataSize;
    private long m_transmissionTime;

    /**
     * Leaves all three counts at zero until initObjectFromMap fills them.
     */
    public NetworkConsumptionData() {
        super();
    }

    public NetworkConsumptionData(String summary, long timeStamp, long transmittedDataSize, long receivedDataSize,
                                  long transmissionTime) {
        super(SensorType.NETWORK, summary, timeStamp);

        m_transmittedDataSize = transmittedDataSize;
        m_receivedDataSize = receivedDataSize;
        m_transmissionTime = transmissionTime;
    }

    public long getTransmittedDataSize() {
        return m_transmittedDataSize;
    }

    public long getReceivedDataSize() {
        return m_receivedDataSize;
    }

    public long getTransmissionTime() {
        return m_transmissionTime;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> stringObjectMap) {
        super.initObjectFromMap(stringObjectMap);

        // Each value must be stored as a Double; any other numeric type fails the cast with
        // ClassCastException. A missing key keeps the current value, which is zero on a fresh
        // object. longValue truncates, so 1500.9 becomes 1500.
        Double transmittedDataSize = (Double) stringObjectMap.get(TRANSMITTED_DATA_SIZE);
        if (transmittedDataSize!=null){
            m_transmittedDataSize = transmittedDataSize.longValue();
        }

        Double receivedDataSize = (Double) stringObjectMap.get(RECEIVED_DATA_SIZE);
        if (receivedDataSize!=null){
            m_receivedDataSize = receivedDataSize.longValue();
        }

        Double transmissionTime = (Double) stringObjectMap.get(TRANSMISSION_TIME);
        if (transmissionTime!=null){
            m_transmissionTime = transmissionTime.longValue();
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> objectMap = super.objectToMap();

        // The counts go into the map as boxed Long values.
        objectMap.put(TRANSMITTED_DATA_SIZE, m_transmittedDataSize);
        objectMap.put(RECEIVED_DATA_SIZE, m_receivedDataSize);
        objectMap.put(TRANSMISSION_TIME, m_transmissionTime);

        return objectMap;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NetworkConsumptionData)) return false;
        if (!super.equals(o)) return false;

        NetworkConsumptionData that = (NetworkConsumptionData) o;

        if (m_receivedDataSize != that.m_receivedDataSize) return false;
        if (m_transmissionTime != that.m_transmissionTime) return false;
        if (m_transmittedDataSize != that.m_transmittedDataSize) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Each 64-bit count is folded to 32 bits by XOR-ing its high half into its low half. For
        // example, 0x100000001 ^ 0x1 gives 0x100000000, which casts to int 0.
        result = 31 * result + (int) (m_transmittedDataSize ^ (m_transmittedDataSize >>> 32));
        result = 31 * result + (int) (m_receivedDataSize ^ (m_receivedDataSize >>> 32));
        result = 31 * result + (int) (m_transmissionTime ^ (m_transmissionTime >>> 32));
        return result;
    }
}
