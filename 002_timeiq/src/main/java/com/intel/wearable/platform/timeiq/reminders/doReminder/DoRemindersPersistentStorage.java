package com.intel.wearable.platform.timeiq.reminders.doReminder;

import com.intel.wearable.platform.timeiq.reminders.ABaseRemindersPersistentStorage;

/**
 * Hold the do reminders, in persistent layer implementation.
 */
public class DoRemindersPersistentStorage extends ABaseRemindersPersistentStorage<DoReminderInner> implements IDoRemindersStorage {

    /**
     * The record class this storage reads and writes.
     */
    @Override
    public Class<DoReminderInner> getReminderClass() {
        return DoReminderInner.class;
    }
}
