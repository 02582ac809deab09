package com.intel.wearable.platform.timeiq.reminders.phoneBasedReminder.callReminder;

import com.intel.wearable.platform.timeiq.reminders.ABaseRemindersPersistentStorage;

/**
 * Hold the call reminders, in persistent layer implementation.
 */
public class CallRemindersPersistentStorage extends ABaseRemindersPersistentStorage<CallReminderInner> implements ICallRemindersStorage {

    /**
     * The record class this storage reads and writes.
     */
    @Override
    public Class<CallReminderInner> getReminderClass() {
        return CallReminderInner.class;
    }
}
