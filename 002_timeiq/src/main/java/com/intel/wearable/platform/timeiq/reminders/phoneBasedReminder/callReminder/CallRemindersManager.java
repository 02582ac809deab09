/*
 * Binds the generic reminders manager to call-reminder storage and CallReminderInner; the
 * no-argument constructor resolves the storage from ClassFactory, and the other takes it from the
 * caller.
 */
package com.intel.wearable.platform.timeiq.reminders.phoneBasedReminder.callReminder;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.reminders.ARemindersManager;

public class CallRemindersManager extends ARemindersManager<ICallRemindersStorage, CallReminderInner> implements ICallRemindersManager {

    public CallRemindersManager() {
        this(ClassFactory.getInstance().resolve(ICallRemindersStorage.class));
    }

    public CallRemindersManager(ICallRemindersStorage callRemindersStorage) {
        super(callRemindersStorage);
    }

}
