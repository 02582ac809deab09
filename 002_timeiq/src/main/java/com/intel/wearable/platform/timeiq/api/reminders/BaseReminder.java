/*
 * Immutable reminder holding an id, type, trigger, status, triggered time and added time. It is
 * normally built through the self-typed BaseReminderBuilder, which supplies a generated id, status
 * NA and -1 times unless setters override them. The constructor copies the values and then rejects
 * a missing or blank id, a null trigger or a null type with ReminderBuildException. Subclass
 * builders pass themselves to the protected builder constructor, and the generic parameter lets
 * chained setters return the subclass builder type.
 */
package com.intel.wearable.platform.timeiq.api.reminders;

import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;
import com.intel.wearable.platform.timeiq.common.utils.uuid.UUIDGenerator;

public class BaseReminder implements IReminder {
    private final String m_id;
    private final ReminderType m_reminderType;

    private final ITrigger m_trigger;

    private final ReminderStatus m_status;

    private final long m_triggeredTime;

    private final long m_addedTime;

    /**
     * Delegates to the field constructor, so builder and direct construction run the same
     * validation.
     */
    protected BaseReminder(BaseReminderBuilder reminderBuilder) throws ReminderBuildException{

        this(reminderBuilder.id,
                reminderBuilder.reminderType,
                reminderBuilder.trigger,
                reminderBuilder.status,
                reminderBuilder.triggeredTime,
                reminderBuilder.addedTime);
    }

    protected BaseReminder(String id,
                           ReminderType reminderType,
                           ITrigger trigger,
                           ReminderStatus status,
                           long triggeredTime,
                           long addedTime) throws ReminderBuildException {

        // Fields are assigned before validation, but nothing escapes on failure because the
        // constructor throws. The checks run in a fixed order: id, then trigger, then type. A
        // reminder missing both id and trigger therefore reports ReminderMustHaveId.
        m_id = id;
        m_reminderType = reminderType;
        m_trigger = trigger;
        m_status = status;
        m_triggeredTime = triggeredTime;
        m_addedTime = addedTime;

        // An id of only whitespace, such as "  ", counts as missing, because it trims to empty.
        if (m_id == null || m_id.trim().isEmpty()) {
            throw new ReminderBuildException(ReminderBuildExceptionType.ReminderMustHaveId);
        }

        if (m_trigger == null) {
            throw new ReminderBuildException(ReminderBuildExceptionType.ReminderMustIncludeATrigger);
        }

        if (m_reminderType == null) {
            throw new ReminderBuildException(ReminderBuildExceptionType.ReminderMustHaveType);
        }
    }

    @Override
    public String getId() {
        return m_id;
    }

    @Override
    public ReminderType getReminderType() {
        return m_reminderType;
    }

    @Override
    public ITrigger getTrigger() {
        return m_trigger;
    }

    @Override
    public ReminderStatus getStatus() {
        return m_status;
    }

    @Override
    public long getTriggeredTime() {
        return m_triggeredTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BaseReminder baseReminder = (BaseReminder) o;

        // All six fields take part, including status and both times. Two reminders with the same
        // id are therefore unequal once one has been triggered or had its status changed.
        if (m_triggeredTime != baseReminder.m_triggeredTime) return false;
        if (m_addedTime != baseReminder.m_addedTime) return false;
        if (m_id != null ? !m_id.equals(baseReminder.m_id) : baseReminder.m_id != null) return false;
        if (m_reminderType != baseReminder.m_reminderType)
            return false;
        if (m_trigger != null ? !m_trigger.equals(baseReminder.m_trigger) : baseReminder.m_trigger != null) return false;
        return !(m_status != null ? !m_status.equals(baseReminder.m_status) : baseReminder.m_status != null);

    }

    @Override
    public int hashCode() {
        int result = m_id != null ? m_id.hashCode() : 0;
        result = 31 * result + (m_reminderType != null ? m_reminderType.hashCode() : 0);
        result = 31 * result + (m_trigger != null ? m_trigger.hashCode() : 0);
        result = 31 * result + (m_status != null ? m_status.hashCode() : 0);
        // Each long is folded into an int by XOR-ing its high and low 32 bits. For example, -1
        // gives 0xFFFFFFFF ^ 0xFFFFFFFF = 0.
        result = 31 * result + (int) (m_triggeredTime ^ (m_triggeredTime >>> 32));
        result = 31 * result + (int) (m_addedTime ^ (m_addedTime >>> 32));
        return result;
    }

    @Override
    public long getAddedTime() {
        return m_addedTime;
    }

    /**
     * T is the concrete builder type, so setters on a subclass builder keep returning that
     * subclass and chaining stays available.
     */
    public static class BaseReminderBuilder<T extends BaseReminderBuilder>{
        private final ReminderType reminderType;
        private final ITrigger trigger;
        private String id;
        private ReminderStatus status;
        private long triggeredTime;
        private long addedTime;

        protected BaseReminderBuilder(ITrigger trigger, ReminderType reminderType){
            this.reminderType = reminderType;
            this.trigger = trigger;
            // The default id is never blank. For example, it looks like "Reminder_CALL : "
            // followed by a generated id, and "Reminder_ : " plus the id when the type is null. A
            // null type still fails later, in the reminder constructor.
            this.id = "Reminder_" + (reminderType != null ? reminderType.name() : "") + " : " + UUIDGenerator.getNewId();
            this.status = ReminderStatus.NA;
            // -1 marks a time that was never set, and it is kept as-is in the built reminder.
            this.triggeredTime = -1;
            this.addedTime = -1;
        }

        /**
         * Passing null or a blank string here replaces the generated id, which makes the later
         * build throw ReminderMustHaveId.
         */
        public T setId(String newId){
            this.id = newId;
            return (T) this;
        }

        public T setStatus(ReminderStatus status) {
            this.status = status;
            return (T) this;
        }

        public T setTriggeredTime(long triggeredTime) {
            this.triggeredTime = triggeredTime;
            return (T) this;
        }

        public T setAddedTime(long addedTime) {
            this.addedTime = addedTime;
            return (T) this;
        }

        public ReminderType getReminderType() {
            return reminderType;
        }

        public ITrigger getTrigger() {
            return trigger;
        }

        public String getId() {
            return id;
        }

        public ReminderStatus getStatus() {
            return status;
        }

        public long getTriggeredTime() {
            return triggeredTime;
        }

        public long getAddedTime() {
            return addedTime;
        }
    }
}
