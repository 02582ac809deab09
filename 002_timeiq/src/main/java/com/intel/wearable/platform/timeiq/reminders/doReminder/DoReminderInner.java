/*
 * Holds a do-reminder, which is a trigger plus a free-text action, in the internal form used for
 * storing and comparing, and converts it both ways. It is built either from a public DoReminder or
 * empty and then filled by initObjectFromMap. objectToMap extends the base class map with the
 * action, and createReminder rebuilds a public DoReminder through its builder.
 */
package com.intel.wearable.platform.timeiq.reminders.doReminder;

import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderBuildException;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderType;
import com.intel.wearable.platform.timeiq.api.reminders.doReminder.DoReminder;
import com.intel.wearable.platform.timeiq.api.reminders.doReminder.DoReminder.DoReminderBuilder;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.reminders.BaseReminderInner;

import java.util.Map;

public class DoReminderInner extends BaseReminderInner {
    private String m_doAction;
    /**
     * Map key for the action; objectToMap and initObjectFromMap must agree on this string or
     * stored maps will not read back.
     */
    private static final String DO_ACTION_FIELD = "m_doAction";

    public DoReminderInner() {
    }

    public DoReminderInner(DoReminder doReminder) {
        this(doReminder, ClassFactory.getInstance().resolve(ITSOTimeUtil.class));
    }

    public DoReminderInner(DoReminder doReminder, ITSOTimeUtil tsoTimeUtil) {
        super(doReminder.getId(), doReminder.getTrigger(), ReminderType.DO, tsoTimeUtil);
        m_doAction = doReminder.getDoAction();
    }

    public String getDoAction() {
        return m_doAction;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // getClass is compared rather than instanceof, so an instance of another class never
        // equals this one even with the same fields.
        if (!super.equals(o)) return false;

        DoReminderInner that = (DoReminderInner) o;

        return m_doAction != null ? m_doAction.equals(that.m_doAction) : that.m_doAction == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Mixes the action into the base hash, e.g. a base hash of 7 with a null action gives
        // 31*7+0 = 217.
        result = 31 * result + (m_doAction != null ? m_doAction.hashCode() : 0);
        return result;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> stringObjectMap) {
        if (stringObjectMap == null) {
            return;
        }
        super.initObjectFromMap(stringObjectMap);
        // An absent key keeps whatever action the object already held.
        if (stringObjectMap.containsKey(DO_ACTION_FIELD)) {
            m_doAction = (String) stringObjectMap.get(DO_ACTION_FIELD);
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> objectMap = super.objectToMap();
        // A null action is left out of the map rather than stored as a null value.
        if (m_doAction != null) {
            objectMap.put(DO_ACTION_FIELD, m_doAction);
        }
        return objectMap;
    }

    @Override
    public IReminder createReminder() {
        DoReminderBuilder doReminderBuilder = new DoReminderBuilder(this.getTrigger(), this.getDoAction());
        this.setBaseData(doReminderBuilder);
        DoReminder doReminder = null;
        try {
            // If build throws, the stack trace is printed and null is returned.
            doReminder = doReminderBuilder.build();
        } catch (ReminderBuildException e) {
            e.printStackTrace();
        }
        return doReminder;
    }
}
