/*
 * Holds a battery reading made of a charging flag, a charge method, a level and a voltage, on top
 * of the base sensor fields, and tags it with the BATTERY sensor type. It converts to and from a
 * string-keyed map using the field-name constants, with the charge method stored as its enum name.
 * isConnected derives the plug state from the charge method alone, independent of the charging
 * flag.
 */
package com.intel.wearable.platform.timeiq.sensors.datatypes.battery;

import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.ChargeMethod;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;

import java.util.Map;

/**
 * Data for Battery provider.
 */
public class BatteryLeverInfoData extends BaseSensorData{

    /**
     * objectToMap writes these map keys and initObjectFromMap reads them, so the two methods must
     * stay in step.
     */
    public static final String IS_CHARGING_FIELD = "m_isCharging";
    public static final String CHARGE_METHOD_FIELD = "m_chargeMethod";
    public static final String LEVEL_FIELD = "m_level";
    public static final String VOLTAGE_FIELD = "m_voltage";

    private boolean m_isCharging;
    private ChargeMethod m_chargeMethod;
    private int m_level;
    private int m_voltage;

    @SuppressWarnings("unused")
    public BatteryLeverInfoData(){
    }

    public BatteryLeverInfoData(String platform, long timestamp, boolean isCharging, ChargeMethod chargeMethod, int level, int voltage) {
        super(SensorType.BATTERY, platform, timestamp);
        m_isCharging = isCharging;
        m_chargeMethod = chargeMethod;
        m_level = level;
        m_voltage = voltage;
    }

    public boolean isCharging() {
        return m_isCharging;
    }

    /**
     * Returns true for any non-null charge method other than NA. For example, a null method or NA
     * gives false even when isCharging is true.
     */
    public boolean isConnected(){
        if(m_chargeMethod !=null && !m_chargeMethod.equals(ChargeMethod.NA)){
            return true;
        }
        return false;
    }
    public ChargeMethod getChargeMethod() {
        return m_chargeMethod;
    }

    public int getLevel() {
        return m_level;
    }

    public int getVoltage() {
        return m_voltage;
    }

    @Override
    public void initObjectFromMap(Map<String,Object> stringObjectMap){
        if(stringObjectMap != null){
            super.initObjectFromMap(stringObjectMap);
            // The charging flag and the charge method are required. A missing charging entry fails
            // on unboxing with a NullPointerException, and valueOf throws on a null or unknown
            // method name.
            m_isCharging = (Boolean)stringObjectMap.get(IS_CHARGING_FIELD);
            m_chargeMethod = ChargeMethod.valueOf((String) stringObjectMap.get(CHARGE_METHOD_FIELD));
            // Level and voltage accept an Integer or a Double, and a Double such as 87.6 is
            // truncated to 87. A missing entry keeps the previous value.
            if(stringObjectMap.get(LEVEL_FIELD) instanceof Integer){
                m_level = (Integer)stringObjectMap.get(LEVEL_FIELD);
            }
            else if(stringObjectMap.get(LEVEL_FIELD) instanceof Double){
                m_level = ((Double)stringObjectMap.get(LEVEL_FIELD)).intValue();
            }
            if(stringObjectMap.get(VOLTAGE_FIELD) instanceof Integer){
                m_voltage = (Integer)stringObjectMap.get(VOLTAGE_FIELD);
            }
            else if(stringObjectMap.get(VOLTAGE_FIELD) instanceof Double){
                m_voltage = ((Double)stringObjectMap.get(VOLTAGE_FIELD)).intValue();
            }
        }
    }

    @Override
    public Map<String, Object> objectToMap(){
        Map<String, Object> objectMap = super.objectToMap();
        objectMap.put(VOLTAGE_FIELD, m_voltage);
        objectMap.put(LEVEL_FIELD, m_level);
        // The charge method must be non-null here because toString is called on it. It is written
        // as the enum name that valueOf reads back.
        objectMap.put(CHARGE_METHOD_FIELD, m_chargeMethod.toString());
        objectMap.put(IS_CHARGING_FIELD, m_isCharging);
        return objectMap;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BatteryLeverInfoData)) return false;
        if (!super.equals(o)) return false;

        BatteryLeverInfoData that = (BatteryLeverInfoData) o;

        if (m_isCharging != that.m_isCharging) return false;
        if (m_level != that.m_level) return false;
        if (m_voltage != that.m_voltage) return false;
        // Enum values are compared by identity, which is exact for enum constants.
        if (m_chargeMethod != that.m_chargeMethod) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the base hash with the four fields that equals compares, with a null charge
        // method counting as 0.
        int result = super.hashCode();
        result = 31 * result + (m_isCharging ? 1 : 0);
        result = 31 * result + (m_chargeMethod != null ? m_chargeMethod.hashCode() : 0);
        result = 31 * result + m_level;
        result = 31 * result + m_voltage;
        return result;
    }
}
