/*
 * Binds the generic reminders manager to do-reminder storage and DoReminderInner; the no-argument
 * constructor resolves the storage from ClassFactory, and the other takes it from the caller.
 */
package com.intel.wearable.platform.timeiq.reminders.doReminder;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.reminders.ARemindersManager;

public class DoRemindersManager extends ARemindersManager<IDoRemindersStorage, DoReminderInner> implements IDoRemindersManager {

    protected DoRemindersManager() {
        this(ClassFactory.getInstance().resolve(IDoRemindersStorage.class));
    }

    protected DoRemindersManager(IDoRemindersStorage doRemindersStorage) {
        super(doRemindersStorage);
    }
}
