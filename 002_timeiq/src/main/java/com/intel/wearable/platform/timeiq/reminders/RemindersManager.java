/*
 * Exposes the public reminders API by forwarding every call to an IRemindersManagerModule and
 * reporting each outcome to an IApiUsageUtil. Each method makes the module call first, passes the
 * returned Result or ResultData to sendAudit, then returns that same object unchanged, so failures
 * are audited as well as successes. Constructors chain from the shared ClassFactory down to the
 * two-argument form, which rejects missing collaborators.
 */
package com.intel.wearable.platform.timeiq.reminders;

import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.IRemindersManager;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderEndReason;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderStatus;
import com.intel.wearable.platform.timeiq.api.reminders.snooze.SnoozeOption;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.apiUsageAudit.IApiUsageUtil;

import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

/**
 * Handles reminders creation, cancellation and query.
 */
public class RemindersManager implements IRemindersManager {

    /**
     * Does all reminder work; set only by the constructor and never null once construction
     * succeeds.
     */
    IRemindersManagerModule remindersManagerModule;
    /**
     * Receives every result produced here, including failures.
     */
    IApiUsageUtil apiUsageUtil;

    public RemindersManager() {
        // Uses the process-wide ClassFactory instance, so both collaborators come from its
        // registrations.
        this(ClassFactory.getInstance());
    }

    public RemindersManager(ClassFactory classFactory) {
        // If either resolve call yields null, the checking constructor below throws instead of
        // leaving a half-built manager.
        this(classFactory.resolve(IRemindersManagerModule.class),
                classFactory.resolve(IApiUsageUtil.class));
    }

    public RemindersManager(IRemindersManagerModule remindersManagerModule, IApiUsageUtil apiUsageUtil) {
        // Failing fast here means no later method has to handle a null collaborator.
        if (remindersManagerModule == null || apiUsageUtil==null){
            throw new IllegalStateException();
        }
        this.remindersManagerModule = remindersManagerModule;
        this.apiUsageUtil = apiUsageUtil;
    }

    @Override
    public Result addReminder(IReminder reminderToAdd) {
        Result res = remindersManagerModule.addReminder(reminderToAdd);
        // Audited whatever the outcome; the result is not inspected or altered.
        apiUsageUtil.sendAudit(res);
        return res;
    }

    @Override
    public Result removeReminder(String reminderId) {
        Result res = remindersManagerModule.removeReminder(reminderId);
        apiUsageUtil.sendAudit(res);
        return res;
    }

    @Override
    public Result removeAllReminders() {
        Result res = remindersManagerModule.removeAllReminders();
        apiUsageUtil.sendAudit(res);
        return res;
    }

    @Override
    public ResultData<List<SnoozeOption>> getSnoozeOptions(String remiderId) {
        ResultData<List<SnoozeOption>> res = remindersManagerModule.getSnoozeOptions(remiderId);
        apiUsageUtil.sendAudit(res);
        return res;
    }

    @Override
    public Result snoozeReminderWithSnoozeOption(String reminderId, SnoozeOption snoozeOption) {
        Result res = remindersManagerModule.snoozeReminderWithSnoozeOption(reminderId, snoozeOption);
        apiUsageUtil.sendAudit(res);
        return res;
    }

    @Override
    public Result snoozeReminderWithTrigger(String reminderId, ITrigger newTrigger) {
        Result res = remindersManagerModule.snoozeReminderWithTrigger(reminderId, newTrigger);
        apiUsageUtil.sendAudit(res);
        return res;
    }

    @Override
    public void onDestroy() {
        remindersManagerModule.onDestroy();
        // The module call gives no outcome, so a fresh success Result is audited once it returns.
        apiUsageUtil.sendAudit(new Result(Result.SUCCESS));
    }

    /**
     * Get a reminder
     */
    @Override
    public ResultData<IReminder> getReminder(String reminderId) {
        ResultData<IReminder> res = remindersManagerModule.getReminder(reminderId);
        apiUsageUtil.sendAudit(res);
        return res;
    }

    /**
     * Get all reminders with a given status(s)
     */
    @Override
    public ResultData<Collection<IReminder>> getReminders(EnumSet<ReminderStatus> reminderStatuses) {
        // The status set is forwarded as given; any filtering by status is left to the module.
        ResultData<Collection<IReminder>> res = remindersManagerModule.getReminders(reminderStatuses);
        apiUsageUtil.sendAudit(res);
        return res;
    }

    /**
     * Mark a reminder as "ended".
     * Such reminders will not be reported back to manager in getAllReminders
     */
    @Override
    public Result endReminder(String reminderId, ReminderEndReason reminderEndReason) {
        // Ending is delegated; this class keeps no reminder state of its own to update.
        Result res = remindersManagerModule.endReminder(reminderId, reminderEndReason);
        apiUsageUtil.sendAudit(res);
        return res;
    }



}
