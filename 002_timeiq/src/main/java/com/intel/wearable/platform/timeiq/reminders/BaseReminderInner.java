/*
 * Carries one reminder's lifecycle state and converts it to and from a key/value map for the
 * database. A reminder starts New at creation, becomes Registered when stored, Triggered when it
 * fires and Ended when finished, while snooze returns it to Registered with a new trigger. Each
 * state change stamps the current time from the injected ITSOTimeUtil. Only the trigger id is
 * stored, so the trigger object is fetched again from ITriggersManager after loading.
 * getStatusOuter and setBaseData translate the inner state for the outer API.
 */
package com.intel.wearable.platform.timeiq.reminders;

import com.intel.wearable.platform.timeiq.api.reminders.BaseReminder;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderEndReason;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderStatus;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderType;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOBaseDBObject;
import com.intel.wearable.platform.timeiq.triggers.ITriggersManager;

import java.util.Map;

public abstract class BaseReminderInner extends ATSOBaseDBObject implements IReminderInner
{
    /**
     * Source of every timestamp written by this class.
     */
    private ITSOTimeUtil m_tsoTimeUtil;

    /**
     * Not written to the map; rebuilt from m_triggerId when missing.
     */
    private ITrigger m_trigger;

    private String m_userId;
    /**
     * Keys under which each field is written by objectToMap and read by initObjectFromMap;
     * renaming one makes rows stored under the old key lose that field on load.
     */
    private static final String USER_ID_FIELD = "userId";
    private ReminderType m_type;
    private static final String TYPE_FIELD = "m_type";
    private String m_triggerId;
    private static final String TRIGGER_ID_FIELD = "m_triggerId";
    private ReminderStatusInner m_reminderStatus;
    private static final String REMINDER_STATUS_FIELD = "m_reminderStatus";
    private long m_creationTime;
    private static final String CREATION_TIME_FIELD = "m_creationTime";
    /**
     * Long rather than long so that null means the event has not happened; objectToMap skips null
     * values.
     */
    private Long m_registerTime;
    private static final String REGISTER_TIME_FIELD = "m_registerTime";
    private Long m_triggerTime;
    private static final String TRIGGER_TIME_FIELD = "m_triggerTime";
    private Long m_endTime;
    private static final String END_TIME_FIELD = "m_endTime";
    private ReminderEndReason m_reminderEndReason;
    private static final String REMINDER_END_REASON_FIELD = "m_reminderEndReason";
    private Long m_snoozeTime;
    private static final String SNOOZE_TIME_FIELD = "m_snoozeTime";

    protected BaseReminderInner()
    {
        // Resolves the time utility from the ClassFactory container when none is passed in.
        this(ClassFactory.getInstance().resolve(ITSOTimeUtil.class));
    }

    protected BaseReminderInner(ITSOTimeUtil tsoTimeUtil)
    {
        m_tsoTimeUtil = tsoTimeUtil;
    }

    protected BaseReminderInner(String id, ITrigger trigger, ReminderType type, ITSOTimeUtil tsoTimeUtil)
    {
        this(tsoTimeUtil);
        setTrigger(trigger);
        m_type = type;
        setObjectId(id);
        // The creation time is set only here and in initObjectFromMap.
        m_creationTime = m_tsoTimeUtil.getCurrentTimeMillis();
        m_reminderStatus = ReminderStatusInner.New;
    }

    @Override
    public ITrigger getTrigger()
    {
        // The trigger object is fetched by id on first use; if the manager returns null, the next
        // call looks it up again.
        if (m_trigger == null && m_triggerId != null) {
            ITriggersManager triggersManager = ClassFactory.getInstance().resolve(ITriggersManager.class);
            m_trigger = triggersManager.getTrigger(m_triggerId);
        }
        return m_trigger;
    }

    //*************************************************************************
    // IReminderInner implementations

    @Override
    public String getId()
    {
        return getObjectId();
    }

    @Override
    public ReminderType getType()
    {
        return m_type;
    }

    @Override
    public ReminderStatusInner getStatus()
    {
        return m_reminderStatus;
    }

    @Override
    public long getCreationTime()
    {
        return m_creationTime;
    }

    @Override
    public void setRegistered()
    {
        // Called by the memory storage on add, so a reminder added again gets a fresh register
        // time.
        m_registerTime = m_tsoTimeUtil.getCurrentTimeMillis();
        m_reminderStatus = ReminderStatusInner.Registered;
    }

    @Override
    public Long getRegisterTime()
    {
        return m_registerTime;
    }

    @Override
    public void setTriggered()
    {
        m_triggerTime = m_tsoTimeUtil.getCurrentTimeMillis();
        m_reminderStatus = ReminderStatusInner.Triggered;
    }

    @Override
    public Long getTriggeredTime()
    {
        return m_triggerTime;
    }

    @Override
    public void setEnded(ReminderEndReason endReason)
    {
        // Ending clears neither the trigger nor the trigger time, so both remain readable
        // afterwards.
        m_endTime = m_tsoTimeUtil.getCurrentTimeMillis();
        m_reminderEndReason = endReason;
        m_reminderStatus = ReminderStatusInner.Ended;
    }

    @Override
    public Long getEndTime()
    {
        return m_endTime;
    }

    @Override
    public ReminderEndReason getEndReason()
    {
        return m_reminderEndReason;
    }

    @Override
    public void snooze(ITrigger trigger)
    {
        m_snoozeTime = m_tsoTimeUtil.getCurrentTimeMillis();
        m_reminderStatus = ReminderStatusInner.Registered;
        // Clearing the trigger time makes getTriggeredTime null again, and setBaseData then
        // reports -1 for it.
        m_triggerTime = null;
        setTrigger(trigger);
    }

    @Override
    public boolean isActive()
    {
        // A reminder with no status yet, such as one built by the two constructors that take no
        // id, counts as active.
        return m_reminderStatus == null || m_reminderStatus == ReminderStatusInner.New || m_reminderStatus == ReminderStatusInner.Registered;
    }

    //*************************************************************************
    // Outer impelementation

    /**
     * Get the Reminder status to outer APIs
     *
     * @return
     */
    ReminderStatus getStatusOuter()
    {
        ReminderStatus result = null;
        // Requires a non-null status, since a switch on a null enum throws NullPointerException;
        // Ended and any other value fall to the default and give null.
        switch (m_reminderStatus)
        {
            case New:
                result = ReminderStatus.Active;
                break;

            case Registered:
                result = ReminderStatus.Active;
                break;

            case Triggered:
                result = ReminderStatus.Triggered;
                break;

            default:
        }
        return result;
    }

    //*************************************************************************
    // Implementation

    //region Implementation
    String getTriggerId() {
        return m_triggerId;
    }

    private void setTrigger(ITrigger trigger)
    {
        m_trigger = trigger;
        // Keeps the id in step with the object; a null trigger clears both.
        m_triggerId = trigger == null ? null : trigger.getId();
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        // Requires an exact class match, so instances of two different subclasses never compare
        // equal.
        if (o == null || getClass() != o.getClass()) return false;

        BaseReminderInner that = (BaseReminderInner) o;

        // Only the persisted fields are compared: neither the object id nor the trigger object
        // takes part, and status and times are included, so equality follows the reminder's
        // current state.
        if (m_creationTime != that.m_creationTime) return false;
        if (m_userId != null ? !m_userId.equals(that.m_userId) : that.m_userId != null) return false;
        if (m_type != that.m_type) return false;
        if (m_triggerId != null ? !m_triggerId.equals(that.m_triggerId) : that.m_triggerId != null) return false;
        if (m_reminderStatus != that.m_reminderStatus) return false;
        if (m_registerTime != null ? !m_registerTime.equals(that.m_registerTime) : that.m_registerTime != null)
            return false;
        if (m_triggerTime != null ? !m_triggerTime.equals(that.m_triggerTime) : that.m_triggerTime != null)
            return false;
        if (m_endTime != null ? !m_endTime.equals(that.m_endTime) : that.m_endTime != null) return false;
        if (m_reminderEndReason != that.m_reminderEndReason) return false;
        return m_snoozeTime != null ? m_snoozeTime.equals(that.m_snoozeTime) : that.m_snoozeTime == null;
    }

    @Override
    public int hashCode()
    {
        // Uses the same fields as equals, so equal reminders hash equally; the hash changes
        // whenever the status or a time field changes.
        int result = m_userId != null ? m_userId.hashCode() : 0;
        result = 31 * result + (m_type != null ? m_type.hashCode() : 0);
        result = 31 * result + (m_triggerId != null ? m_triggerId.hashCode() : 0);
        result = 31 * result + (m_reminderStatus != null ? m_reminderStatus.hashCode() : 0);
        // Folds the 64-bit creation time into an int by XORing its upper half into its lower half;
        // for 2^32+1 the halves are 1 and 1, giving (int) 2^32, which is 0.
        result = 31 * result + (int) (m_creationTime ^ (m_creationTime >>> 32));
        result = 31 * result + (m_registerTime != null ? m_registerTime.hashCode() : 0);
        result = 31 * result + (m_triggerTime != null ? m_triggerTime.hashCode() : 0);
        result = 31 * result + (m_endTime != null ? m_endTime.hashCode() : 0);
        result = 31 * result + (m_reminderEndReason != null ? m_reminderEndReason.hashCode() : 0);
        result = 31 * result + (m_snoozeTime != null ? m_snoozeTime.hashCode() : 0);
        return result;
    }
    //endregion

    //region DB implementation

    public String getUserId()
    {
        return m_userId;
    }

    public void setUserId(String userId)
    {
        m_userId = userId;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> stringObjectMap)
    {
        // A null map leaves the object unchanged, and any absent key keeps that field's current
        // value.
        if (stringObjectMap != null)
        {
            super.initObjectFromMap(stringObjectMap);

            if (stringObjectMap.containsKey(USER_ID_FIELD))
            {
                m_userId = (String) stringObjectMap.get(USER_ID_FIELD);
            }

            if (stringObjectMap.containsKey(TYPE_FIELD))
            {
                // valueOf throws IllegalArgumentException if the stored name is not a constant of
                // the enum.
                m_type = ReminderType.valueOf((String) stringObjectMap.get(TYPE_FIELD));
            }

            if (stringObjectMap.containsKey(TRIGGER_ID_FIELD))
            {
                m_triggerId = (String) stringObjectMap.get(TRIGGER_ID_FIELD);
            }

            // Runs after the trigger id is read, and also when the id was already set before
            // loading, so the trigger object is refreshed from ITriggersManager whenever an id is
            // present.
            if (m_triggerId != null) {
                ITriggersManager triggersManager = ClassFactory.getInstance().resolve(ITriggersManager.class);
                m_trigger = triggersManager.getTrigger(m_triggerId);
            }

            if (stringObjectMap.containsKey(REMINDER_STATUS_FIELD))
            {
                m_reminderStatus = ReminderStatusInner.valueOf((String) stringObjectMap.get(REMINDER_STATUS_FIELD));
            }

            if (stringObjectMap.containsKey(CREATION_TIME_FIELD))
            {
                Object creationTime = stringObjectMap.get(CREATION_TIME_FIELD);
                // Time values must arrive as Double, or the cast throws ClassCastException;
                // longValue drops any fraction, so 1.5E12 becomes 1500000000000.
                m_creationTime = ((Double)creationTime).longValue();
            }

            if (stringObjectMap.containsKey(REGISTER_TIME_FIELD))
            {
                m_registerTime = ((Double)stringObjectMap.get(REGISTER_TIME_FIELD)).longValue();
            }

            if (stringObjectMap.containsKey(TRIGGER_TIME_FIELD))
            {
                m_triggerTime = ((Double)stringObjectMap.get(TRIGGER_TIME_FIELD)).longValue();
            }

            if (stringObjectMap.containsKey(END_TIME_FIELD))
            {
                m_endTime = ((Double)stringObjectMap.get(END_TIME_FIELD)).longValue();
            }

            if (stringObjectMap.containsKey(REMINDER_END_REASON_FIELD))
            {
                m_reminderEndReason = ReminderEndReason.valueOf((String) stringObjectMap.get(REMINDER_END_REASON_FIELD));
            }

            if (stringObjectMap.containsKey(SNOOZE_TIME_FIELD))
            {
                m_snoozeTime = ((Double)stringObjectMap.get(SNOOZE_TIME_FIELD)).longValue();

            }
        }
    }

    @Override
    public Map<String, Object> objectToMap()
    {
        final Map<String, Object> objectMap = super.objectToMap();

        // Null fields are left out of the map rather than stored as null, which is why
        // initObjectFromMap checks each key.
        if (m_userId != null) objectMap.put(USER_ID_FIELD, m_userId);
        if (m_type != null) objectMap.put(TYPE_FIELD, m_type.toString());
        if (m_triggerId != null) objectMap.put(TRIGGER_ID_FIELD, m_triggerId);
        if (m_reminderStatus != null) objectMap.put(REMINDER_STATUS_FIELD, m_reminderStatus.toString());
        // Creation time is a primitive and is always written, 0 when never set.
        objectMap.put(CREATION_TIME_FIELD, m_creationTime);
        if (m_registerTime != null) objectMap.put(REGISTER_TIME_FIELD, m_registerTime);
        if (m_triggerTime != null) objectMap.put(TRIGGER_TIME_FIELD, m_triggerTime);
        if (m_endTime != null) objectMap.put(END_TIME_FIELD, m_endTime);
        if (m_reminderEndReason != null) objectMap.put(REMINDER_END_REASON_FIELD, m_reminderEndReason.toString());
        if (m_snoozeTime != null) objectMap.put(SNOOZE_TIME_FIELD, m_snoozeTime);

        return objectMap;
    }
    //endregion

    /**
     * Set the data in base class for the IReminder
     */
    protected void setBaseData(BaseReminder.BaseReminderBuilder baseReminderBuilder)
    {
        baseReminderBuilder.setId(getId());
        // Any inactive state, Ended included, is reported as Triggered here.
        baseReminderBuilder.setStatus(isActive() ? ReminderStatus.Active : ReminderStatus.Triggered);
        Long registerTime = getRegisterTime();
        // A missing time is passed as -1.
        baseReminderBuilder.setAddedTime(registerTime == null ? -1 : registerTime);
        Long triggerTime = getTriggeredTime();
        baseReminderBuilder.setTriggeredTime(triggerTime == null ? -1 : triggerTime);
    }
}
