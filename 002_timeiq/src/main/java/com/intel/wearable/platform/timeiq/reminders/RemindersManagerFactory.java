package com.intel.wearable.platform.timeiq.reminders;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;

public class RemindersManagerFactory {

    /**
     * Get a module that can handle reminders request.
     */
    public static IRemindersManagerModule getRemindersManager() {
        // Resolves a new lookup on every call and returns the bare module, so calls made through
        // it skip the auditing that RemindersManager adds.
        return ClassFactory.getInstance().resolve(IRemindersManagerModule.class);
    }

}
