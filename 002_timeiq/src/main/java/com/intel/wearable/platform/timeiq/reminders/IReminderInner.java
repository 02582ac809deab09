package com.intel.wearable.platform.timeiq.reminders;

import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderEndReason;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderType;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;

/**
 * Inner view of a reminder. It holds the lifecycle state (New, Registered, Triggered, Ended) and
 * its timestamps in milliseconds. Times that have not happened yet are returned as null Long.
 * createReminder builds the object handed to outer APIs.
 */
public interface IReminderInner
{

    /**
     * Create reminder for outer API world
     */
    IReminder createReminder();

    /**
     * BaseReminderInner returns null here when there is no trigger id or the trigger cannot be
     * resolved.
     */
    ITrigger getTrigger();

    /**
     * Get the reminder id
     *
     * @return
     */
    String getId();

    /**
     * Get the reminder type
     *
     * @return
     */
    ReminderType getType();

    /**
     * Get the reminder status.
     *
     * @return
     */
    ReminderStatusInner getStatus();

    /**
     * Get the creation time of the reminder in milliseconds
     *
     * @return
     */
    long getCreationTime();

    /**
     * Set the reminder status to registered
     */
    void setRegistered();

    /**
     * Get the register time of the reminder in milliseconds
     *
     * @return
     */
    Long getRegisterTime();

    /**
     * Set the reminder status to triggered
     */
    void setTriggered();

    /**
     * Get the triggered time of the reminder in milliseconds
     *
     * @return
     */
    Long getTriggeredTime();

    /**
     * Set the reminder status to ended
     *
     * @param endReason
     */
    void setEnded(ReminderEndReason endReason);

    /**
     * Get the ended time of the reminder in milliseconds
     *
     * @return
     */
    Long getEndTime();

    /**
     * Get the ended reason
     *
     * @return
     */
    ReminderEndReason getEndReason();

    /**
     * Snooze a trigger. The reminder should be (in runtime):
     *  <br> 1. status => Registered
     *  <br> 2. snooze time => now
     *  <br> 3. trigger time => null
     * @param trigger snooze trigger
     */
    void snooze(ITrigger trigger);

    /**
     * Get the status of the reminder to check if it is active or not
     *
     * @return the active status of the reminder
     */
    boolean isActive();
}
