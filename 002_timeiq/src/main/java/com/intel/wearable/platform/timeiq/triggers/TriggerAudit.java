package com.intel.wearable.platform.timeiq.triggers;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;

import java.util.Map;

/**
 * Represents an ITriggerInner for auditing purposes
 */
public class TriggerAudit implements IMappable {
    /**
     * "Removed" is not a TriggerStatusInner name, so a removed audit map cannot be read back
     * through BaseTriggerInner without valueOf throwing.
     */
    private static String TRIGGER_REMOVED_STATUS = "Removed";
    private static String TRIGGER_REMOVED_TIME_FIELD = "m_removeTime";

    private final ITSOTimeUtil m_timeUtil;
    private Map<String, Object> m_map;

    /**
     * Basic ctor
     */
    public TriggerAudit(ITSOTimeUtil timeUtil) {
        m_timeUtil = timeUtil;
    }

    /**
     * Basic ctor
     *
     * @param triggerInner - the trigger to audit
     */
    public TriggerAudit(ITriggerInner triggerInner) {
        this(ClassFactory.getInstance().resolve(ITSOTimeUtil.class));
        // The trigger must be a BaseTriggerInner. Any other ITriggerInner throws
        // ClassCastException here.
        m_map = ((BaseTriggerInner) triggerInner).objectToMap();
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // Stores the given map itself, not a copy, so setRemoved writes into the caller's map.
        m_map = map;
    }

    @Override
    public Map<String, Object> objectToMap() {
        return m_map;
    }

    /**
     * set removed status
     */
    public void setRemoved() {
        //set the trigger status to removed
        m_map.put(BaseTriggerInner.TRIGGER_STATUS_FIELD, TRIGGER_REMOVED_STATUS);

        //set the removal time
        m_map.put(TRIGGER_REMOVED_TIME_FIELD, m_timeUtil.getCurrentTimeMillis());
    }
}
