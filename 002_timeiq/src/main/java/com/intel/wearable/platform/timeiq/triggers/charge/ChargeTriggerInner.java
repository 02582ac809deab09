/*
 * Holds a charge trigger's type and percent threshold on top of the shared trigger data. It
 * converts from the public ChargeTrigger, to and from a string-keyed map for storage, and back
 * into a ChargeTrigger through its builder. Equality and hashing add both fields to the base
 * class's, so two triggers that differ only in threshold are distinct.
 */
package com.intel.wearable.platform.timeiq.triggers.charge;

import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerBuildException;
import com.intel.wearable.platform.timeiq.api.triggers.charge.ChargeTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.charge.ChargeTriggerType;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.triggers.BaseTriggerInner;

import java.util.Map;

public class ChargeTriggerInner extends BaseTriggerInner {

    /**
     * Map keys for the two fields; objectToMap and initObjectFromMap must use the same keys for a
     * saved trigger to load back.
     */
    private static final String CHARGE_TYPE_FIELD = "m_chargeTriggerType";
    private ChargeTriggerType m_chargeTriggerType;
    private int m_percent;
    private static final String PERCENT_FIELD = "m_percent";


    public ChargeTriggerInner(ChargeTrigger chargeTrigger) {
        this(chargeTrigger, ClassFactory.getInstance().resolve(ITSOTimeUtil.class));
    }

    public ChargeTriggerInner(ChargeTrigger chargeTrigger, ITSOTimeUtil tsoTimeUtil) {
        super(chargeTrigger, tsoTimeUtil);
        m_chargeTriggerType = chargeTrigger.getChargeTriggerType();
        m_percent = chargeTrigger.getPercent();
    }

    /**
     * Leaves the type null and the percent 0 until initObjectFromMap fills them.
     */
    public ChargeTriggerInner() {
        super();
    }

    public ChargeTriggerType getChargeTriggerType() {
        return m_chargeTriggerType;
    }

    public int getPercent() {
        return m_percent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o)) return false;

        ChargeTriggerInner that = (ChargeTriggerInner) o;

        if (m_percent != that.m_percent)
            return false;
        // Enum constants are singletons, so identity comparison suffices, and it also treats two
        // null types as equal.
        return m_chargeTriggerType == that.m_chargeTriggerType;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (m_chargeTriggerType != null ? m_chargeTriggerType.hashCode() : 0);
        result = 31 * result + m_percent;
        return result;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> stringObjectMap) {
        if (stringObjectMap != null) {
            super.initObjectFromMap(stringObjectMap);
            // valueOf throws if the stored type name is missing or is not a constant of
            // ChargeTriggerType.
            m_chargeTriggerType = ChargeTriggerType.valueOf((String) stringObjectMap.get(CHARGE_TYPE_FIELD));
            // The stored percent must unbox as a Double, for example 20.0 becomes 20; any fraction
            // is truncated, and another boxed type fails the cast.
            m_percent = (int)((double) stringObjectMap.get(PERCENT_FIELD));
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> objectMap = super.objectToMap();
        // A null type is left out of the map rather than written as null.
        if (m_chargeTriggerType != null) {
            objectMap.put(CHARGE_TYPE_FIELD, m_chargeTriggerType.toString());
        }
        objectMap.put(PERCENT_FIELD,m_percent);
        return objectMap;
    }

    @Override
    public ITrigger createTrigger() {
        // Rebuilds the public trigger from the base data plus the threshold; if build throws, the
        // trace is printed and null is returned.
        ChargeTrigger.ChargeTriggerBuilder chargeTriggerBuilder = new ChargeTrigger.ChargeTriggerBuilder(getChargeTriggerType());
        setBaseData(chargeTriggerBuilder);
        chargeTriggerBuilder.setPercent(getPercent());
        ChargeTrigger chargeTrigger = null;
        try {
            chargeTrigger = chargeTriggerBuilder.build();
        } catch (TriggerBuildException e) {
            e.printStackTrace();
        }
        return  chargeTrigger;
    }
}
