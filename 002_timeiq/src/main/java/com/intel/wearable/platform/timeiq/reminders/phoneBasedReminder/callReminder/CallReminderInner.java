/*
 * Call reminder held as a trigger plus a contact, with no fields of its own, so equality, hashing
 * and map conversion all come from BasePhoneReminderInner. createReminder rebuilds a public
 * CallReminder from the trigger and contact, copying the base data onto the builder before build
 * is called.
 */
package com.intel.wearable.platform.timeiq.reminders.phoneBasedReminder.callReminder;

import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderBuildException;
import com.intel.wearable.platform.timeiq.api.reminders.phoneBasedReminder.callReminder.CallReminder;
import com.intel.wearable.platform.timeiq.api.reminders.phoneBasedReminder.callReminder.CallReminder.CallReminderBuilder;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.reminders.phoneBasedReminder.BasePhoneReminderInner;

public class CallReminderInner extends BasePhoneReminderInner {
    public CallReminderInner() {
        super();
    }

    public CallReminderInner(CallReminder callReminder) {
        // Resolves the time utility from ClassFactory, so callers need only pass the reminder.
        this(callReminder, ClassFactory.getInstance().resolve(ITSOTimeUtil.class));
    }

    public CallReminderInner(CallReminder callReminder, ITSOTimeUtil tsoTimeUtil) {
        super(callReminder, tsoTimeUtil);
    }

    @Override
    public IReminder createReminder() {
        CallReminderBuilder callReminderBuilder = new CallReminderBuilder(this.getTrigger(), this.getContactInfo());
        this.setBaseData(callReminderBuilder);
        CallReminder callReminder = null;
        try {
            // On ReminderBuildException the stack trace is printed and null is returned.
            callReminder = callReminderBuilder.build();
        } catch (ReminderBuildException e) {
            e.printStackTrace();
        }
        return callReminder;
    }
}
