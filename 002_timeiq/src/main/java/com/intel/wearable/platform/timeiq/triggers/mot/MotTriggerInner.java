/*
 * Holds a MOT trigger's MotType and MotTransition on top of the base trigger fields, so the MOT
 * manager and storages can match it against user-state changes. An instance is built either from a
 * public MotTrigger, or empty through the no-arg constructor and then filled by initObjectFromMap.
 * objectToMap writes both enums as their constant names under the same keys that initObjectFromMap
 * reads back. createTrigger rebuilds the public MotTrigger from these fields through its builder.
 */
package com.intel.wearable.platform.timeiq.triggers.mot;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerBuildException;
import com.intel.wearable.platform.timeiq.api.triggers.mot.MotTransition;
import com.intel.wearable.platform.timeiq.api.triggers.mot.MotTrigger;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.triggers.BaseTriggerInner;

import java.util.Map;

/**
 * holds the all parameters of mot trigger.
 */
public class MotTriggerInner extends BaseTriggerInner {
    private MotTransition m_motTransition;
    /**
     * Key under which objectToMap stores the transition name and initObjectFromMap reads it; maps
     * written under an earlier key would no longer be read.
     */
    private static final String MOT_TRANSITION_FIELD = "m_motTransition";
    private MotType m_motType;
    private static final String MOT_TYPE_FIELD = "m_motType";

    /**
     * Leaves both MOT fields null until initObjectFromMap sets them.
     */
    public MotTriggerInner() {
    }

    public MotTriggerInner(MotTrigger motTrigger) {
        // Resolves the time utility through the ClassFactory container and then delegates to the
        // two-argument constructor.
        this(motTrigger, ClassFactory.getInstance().resolve(ITSOTimeUtil.class));
    }

    /**
     * cTor
     *
     * @param motTrigger   mot trigger data
     * @param tsoTimeUtils the time-utils to use
     */
    public MotTriggerInner(MotTrigger motTrigger, ITSOTimeUtil tsoTimeUtils) {
        super(motTrigger, tsoTimeUtils);
        m_motType = motTrigger.getMotType();
        m_motTransition = motTrigger.getMotTransition();
    }

    public MotType getMotType() {
        return m_motType;
    }

    public MotTransition getMotTransition() {
        return m_motTransition;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Base fields are compared first; the two enums are then compared by identity, which is
        // enough because enum constants are singletons.
        if (!super.equals(o)) return false;

        MotTriggerInner that = (MotTriggerInner) o;

        if (m_motTransition != that.m_motTransition) return false;
        return m_motType == that.m_motType;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Uses the same fields as equals, with null mapped to 0, so objects that are equal also
        // hash alike.
        result = 31 * result + (m_motTransition != null ? m_motTransition.hashCode() : 0);
        result = 31 * result + (m_motType != null ? m_motType.hashCode() : 0);
        return result;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> stringObjectMap) {
        if (stringObjectMap != null) {
            // A null map leaves both the base and the MOT fields untouched; otherwise each value
            // is expected to be an enum constant name as objectToMap writes it, e.g. "START" for
            // MotTransition.START.
            super.initObjectFromMap(stringObjectMap);
            m_motType = MotType.valueOf((String) stringObjectMap.get(MOT_TYPE_FIELD));
            m_motTransition = MotTransition.valueOf((String) stringObjectMap.get(MOT_TRANSITION_FIELD));

        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> objectMap = super.objectToMap();
        // Null fields are left out of the map rather than stored as null.
        if (m_motType != null) {
            objectMap.put(MOT_TYPE_FIELD, m_motType.toString());
        }
        if (m_motTransition != null) {
            objectMap.put(MOT_TRANSITION_FIELD, m_motTransition.toString());
        }
        return objectMap;
    }

    @Override
    public ITrigger createTrigger() {
        MotTrigger.MotTriggerBuilder motTriggerBuilder = new MotTrigger.MotTriggerBuilder(getMotType(), getMotTransition());
        // Copies the base trigger data onto the builder before build, so the rebuilt trigger
        // carries both base and MOT fields.
        setBaseData(motTriggerBuilder);
        MotTrigger motTrigger = null;
        try {
            motTrigger = motTriggerBuilder.build();
        } catch (TriggerBuildException e) {
            // A build failure is only printed, so the method then returns null.
            e.printStackTrace();
        }
        return motTrigger;
    }


}
