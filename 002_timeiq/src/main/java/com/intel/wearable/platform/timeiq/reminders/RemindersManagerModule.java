/*
 * Routes reminder operations to one of three type-specific managers (DO, CALL, NOTIFY) and keeps
 * each reminder's trigger registered with the triggers manager under one fixed listener id. Adds
 * wrap the API reminder in a type-specific inner reminder, store it in the matching manager and
 * only then register its trigger. End, remove and snooze change the trigger first and then update
 * the reminder in its manager. When registered triggers fire, onTrigger maps them back to
 * reminders, marks them triggered and posts an ON_REMINDERS_TRIGGERED message holding API
 * snapshots built by createReminder.
 */
package com.intel.wearable.platform.timeiq.reminders;

import com.intel.wearable.platform.timeiq.api.common.messageHandler.MessageType;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderEndReason;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderStatus;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderType;
import com.intel.wearable.platform.timeiq.api.reminders.RemindersResult;
import com.intel.wearable.platform.timeiq.api.reminders.doReminder.DoReminder;
import com.intel.wearable.platform.timeiq.api.reminders.phoneBasedReminder.callReminder.CallReminder;
import com.intel.wearable.platform.timeiq.api.reminders.phoneBasedReminder.notificationReminder.NotificationReminder;
import com.intel.wearable.platform.timeiq.api.reminders.snooze.SnoozeOption;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;
import com.intel.wearable.platform.timeiq.common.factory.CommonClassPool;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.messagehandler.IExternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.MessageImpl;
import com.intel.wearable.platform.timeiq.reminders.doReminder.DoReminderInner;
import com.intel.wearable.platform.timeiq.reminders.doReminder.IDoRemindersManager;
import com.intel.wearable.platform.timeiq.reminders.phoneBasedReminder.callReminder.CallReminderInner;
import com.intel.wearable.platform.timeiq.reminders.phoneBasedReminder.callReminder.ICallRemindersManager;
import com.intel.wearable.platform.timeiq.reminders.phoneBasedReminder.notificationReminder.INotificationRemindersManager;
import com.intel.wearable.platform.timeiq.reminders.phoneBasedReminder.notificationReminder.NotificationReminderInner;
import com.intel.wearable.platform.timeiq.triggers.ITriggerListener;
import com.intel.wearable.platform.timeiq.triggers.ITriggersManager;
import com.intel.wearable.platform.timeiq.triggers.ITriggersManagerInner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Vector;

/**
 * Manager for all reminders inner board.
 * <p/>
 * This class is the implementation of {@link com.intel.wearable.platform.timeiq.reminders.IRemindersManagerModule},
 * providing basic functions for handling the reminders.
 */
public class RemindersManagerModule implements IRemindersManagerModule, ITriggerListener {
    /**
     * Log tag passed to every m_logger.addToLog call in this class.
     */
    private static final String TAG = "TSO " + RemindersManagerModule.class.getSimpleName();

    /**
     * Key used both to register this object as a trigger listener and to own every trigger it
     * adds, so fired triggers come back to onTrigger and removeAllReminders can drop all of them
     * in one call.
     */
    private static final String LISTENER_ID = "Reminders Manager";


    /**
     * Holds the triggers behind every reminder; all trigger add, end and remove calls go here,
     * keyed by trigger id.
     */
    private final ITriggersManagerInner m_triggersManager;
    /**
     * The three type managers below store the inner reminders. Each public operation switches on
     * ReminderType and casts the inner reminder to the matching class, so a reminder must sit in
     * the manager of its own type.
     */
    private final IDoRemindersManager m_doReminderManager;
    private final ICallRemindersManager m_callReminderManager;
    private final INotificationRemindersManager m_notificationReminderManager;

    private final ITSOLogger m_logger;
    /**
     * Receives the ON_REMINDERS_TRIGGERED messages built in onTrigger.
     */
    private final IExternalMessageEngine m_messenger;
    /**
     * Builds the snooze options shown for a reminder and turns a chosen option into a new trigger.
     */
    private final ISnoozeOptionsProvider m_snoozeOptionsProvider;


    /**
     * Resolves every dependency from ClassFactory. The triggers manager is resolved as
     * ITriggersManager and cast, so the registered implementation must also implement
     * ITriggersManagerInner or construction throws ClassCastException.
     */
    public RemindersManagerModule() {
        this(CommonClassPool.getTSOLogger(),
                (ITriggersManagerInner) ClassFactory.getInstance().resolve(ITriggersManager.class),
                ClassFactory.getInstance().resolve(IDoRemindersManager.class),
                ClassFactory.getInstance().resolve(ICallRemindersManager.class),
                ClassFactory.getInstance().resolve(INotificationRemindersManager.class),
                ClassFactory.getInstance().resolve(IExternalMessageEngine.class),
                ClassFactory.getInstance().resolve(ISnoozeOptionsProvider.class));
    }

    /**
     * Injection constructor; none of the arguments is checked for null, and a null triggers
     * manager fails at the listener registration below.
     */
    public RemindersManagerModule(ITSOLogger logger,
                                  ITriggersManagerInner triggersManagerInner,
                                  IDoRemindersManager doReminderManager,
                                  ICallRemindersManager callReminderManager,
                                  INotificationRemindersManager notificationReminderManager,
                                  IExternalMessageEngine messageEngine,
                                  ISnoozeOptionsProvider snoozeOptionsProvider) {

        m_logger = logger;

        m_triggersManager = triggersManagerInner;

        m_doReminderManager = doReminderManager;
        m_callReminderManager = callReminderManager;
        m_notificationReminderManager = notificationReminderManager;

        m_messenger = messageEngine;

        m_snoozeOptionsProvider = snoozeOptionsProvider;

        // Registration comes last so that every manager field is already assigned when a trigger
        // callback reaches onTrigger.
        m_triggersManager.addTriggerListener(LISTENER_ID, this);
    }


    /**
     * Add the reminder to the Reminders Manager Module (will succeed only if the returned result type is SUCCESS)
     *
     * @param reminderToAdd The reminder to added.
     * @return {@link com.intel.wearable.platform.timeiq.api.common.result.Result} of this method (specifies success or the reason of failure)
     */
    @Override
    public Result addReminder(IReminder reminderToAdd) {
        Result result;

        // The checks run in order and the first one that fails decides the code. Only a reminder
        // that is fresh from the API, with status NA and both times still -1, and whose id none of
        // the three managers holds, gets past them.
        if (reminderToAdd == null) {
            result = new Result(ResultCode.GENERAL_NULL_ERROR, "Reminder is null");
        } else if (!reminderToAdd.getStatus().equals(ReminderStatus.NA)) {
            result = new Result(ResultCode.COULD_NOT_ADD_REMINDER, "Can't add reminder with status that is not NA");
        } else if (reminderToAdd.getAddedTime() != -1) {
            result = new Result(ResultCode.COULD_NOT_ADD_REMINDER, "Can't add reminder with added time != -1");
        } else if (reminderToAdd.getTriggeredTime() != -1) {
            result = new Result(ResultCode.COULD_NOT_ADD_REMINDER, "Can't add reminder with triggered time != -1");
        } else if (getReminderInner(reminderToAdd.getId()) != null) {
            result = new Result(ResultCode.REMINDER_ALREADY_ADDED, "This reminder was already added. can't add same reminder twice!");
        } else {
            // For a type that createInnerReminder does not handle this is null, and
            // addReminderInternal then throws instead of returning a Result.
            BaseReminderInner baseReminderInner = createInnerReminder(reminderToAdd);
            result = addReminderInternal(baseReminderInner);
        }

        return result;
    }

    /**
     * Stores the reminder in its type manager and only after that registers its trigger. If the
     * trigger cannot be added, the stored reminder is removed again and the failed trigger Result
     * is returned to the caller.
     */
    private Result addReminderInternal(IReminderInner reminderInner) {
        if (reminderInner == null) {
            throw new IllegalArgumentException("reminderInner cannot be null - missing creation of this reminder type");
        }

        boolean success = false;
        ITrigger trigger = reminderInner.getTrigger();

        // A reminder without a trigger is never stored; success stays false and
        // COULD_NOT_ADD_REMINDER is returned.
        if (trigger != null) {
            ReminderType reminderType = reminderInner.getType();
            switch (reminderType) {
                case CALL:
                    success = m_callReminderManager.addReminder((CallReminderInner) reminderInner);
                    break;
                case NOTIFY:
                    success = m_notificationReminderManager.addReminder((NotificationReminderInner) reminderInner);
                    break;
                case DO:
                    success = m_doReminderManager.addReminder((DoReminderInner) reminderInner);
                    break;
                default:
                    //Does nothing
            }
        }

        final Result result;
        if (success) {
            // The trigger is registered under LISTENER_ID so that its firing is reported to
            // onTrigger.
            result = m_triggersManager.addTrigger(reminderInner.getTrigger(), LISTENER_ID);
            if (!result.isSuccess()) {
                // Adding trigger failed, remove the reminder
                removeReminder(reminderInner.getId());
            }
        } else {
            result = new Result(ResultCode.COULD_NOT_ADD_REMINDER, "could not add the reminder with this specific type");
            m_logger.addToLog(true, TAG, "addReminder: could not add reminder to the specific manager!");
        }

        return result;
    }

    /**
     * Wraps the API reminder in the inner class matching getReminderType; the cast expects the
     * object's class to agree with that type. Unknown types yield null.
     */
    private BaseReminderInner createInnerReminder(IReminder reminder) {
        BaseReminderInner reminderInner = null;
        ReminderType reminderType = reminder.getReminderType();

        switch (reminderType) {
            case CALL:
                reminderInner = new CallReminderInner((CallReminder) reminder);
                break;
            case NOTIFY:
                reminderInner = new NotificationReminderInner((NotificationReminder) reminder);
                break;
            case DO:
                reminderInner = new DoReminderInner((DoReminder) reminder);
                break;
            default:
        }
        return reminderInner;
    }


    /**
     * Ends a reminder that is known and neither active nor already Ended; an active one has to
     * leave that state before it can be ended.
     */
    @Override
    public Result endReminder(String reminderId, ReminderEndReason reminderEndReason) {
        Result result;
        if (reminderId == null) {
            result = new Result(ResultCode.GENERAL_NULL_ERROR, "Reminder ID cannot be null");
        } else if (reminderEndReason == null) {
            result = new Result(ResultCode.GENERAL_NULL_ERROR, "Reminder end reason cannot be null");
        } else {
            IReminderInner reminderInner = getReminderInner(reminderId);
            if (reminderInner != null) {
                if (reminderInner.isActive()) {
                    result = new Result(ResultCode.GENERAL_ERROR, "Cannot end an active reminder");
                } else if (reminderInner.getStatus() == ReminderStatusInner.Ended) {
                    // Can't end a reminder that was already ended
                    result = new Result(ResultCode.GENERAL_ERROR, "Cannot end a reminder that was already ended");
                } else if (endReminder(reminderInner, reminderEndReason)) {
                    result = Result.SUCCESS;
                } else {
                    result = new Result(ResultCode.GENERAL_ERROR, "Failed to end the reminder");
                }
            } else {
                result = new Result(ResultCode.GENERAL_ERROR, "Could not find the reminder");
            }
        }

        return result;
    }

    /**
     * Package-visible worker for the public endReminder, without its status checks. The trigger is
     * ended first and a failure there is only logged, so the result depends only on the type
     * manager's setReminderAsEnded.
     */
    boolean endReminder(IReminderInner reminder, ReminderEndReason reminderEndReason) {
        boolean success = false;

        if (reminder != null) {

            ReminderType reminderType = reminder.getType();
            ITrigger trigger = reminder.getTrigger();

            if (trigger != null) {
                if (!m_triggersManager.endTrigger(trigger.getId()))
                    m_logger.addToLog(true, TAG, "endReminder: could not end the trigger of the reminder (triggerId=" + trigger
                            .getId() + " reminderId=" + reminder.getId() + ")!");
            }

            switch (reminderType) {
                case CALL:
                    success = m_callReminderManager.setReminderAsEnded((CallReminderInner) reminder, reminderEndReason);
                    break;
                case NOTIFY:
                    success = m_notificationReminderManager.setReminderAsEnded((NotificationReminderInner) reminder, reminderEndReason);
                    break;
                case DO:
                    success = m_doReminderManager.setReminderAsEnded((DoReminderInner) reminder, reminderEndReason);
                    break;
                default:
                    //Does nothing
            }

            if (!success) {
                m_logger.addToLog(true, TAG, "endReminder: could not end reminder from the specific manager (reminderId=" + reminder
                        .getId() + ")!");
            }
        }

        return success;
    }

    /**
     * Removes the trigger and then the reminder. A failed trigger removal is only logged; the
     * Result carries just SUCCESS or GENERAL_ERROR with no message, and an unknown id gives
     * GENERAL_ERROR.
     */
    @Override
    public Result removeReminder(String reminderId) {
        boolean success = false;
        IReminderInner reminderToRemove = getReminderInner(reminderId);

        if (reminderToRemove != null) {

            ReminderType reminderType = reminderToRemove.getType();
            ITrigger trigger = reminderToRemove.getTrigger();

            if (trigger != null) {
                if (!m_triggersManager.removeTrigger(trigger.getId()))
                    m_logger.addToLog(true, TAG, "removeReminder: could not remove the trigger of the reminder (triggerId=" + trigger
                            .getId() + " reminderId=" + reminderToRemove.getId() + ")!");
            }

            switch (reminderType) {
                case CALL:
                    success = m_callReminderManager.removeReminder((CallReminderInner) reminderToRemove);
                    break;
                case NOTIFY:
                    success = m_notificationReminderManager.removeReminder((NotificationReminderInner) reminderToRemove);
                    break;
                case DO:
                    success = m_doReminderManager.removeReminder((DoReminderInner) reminderToRemove);
                    break;
                default:
                    //Does nothing
            }

            if (!success) {
                m_logger.addToLog(true, TAG, "removeReminder: could not remove reminder from the specific manager (triggerId=" + trigger
                        .getId() + " reminderId=" + reminderToRemove.getId() + ")!");
            }
        }

        // success is true only when a reminder was found and its type manager removed it.
        final ResultCode resultCode = success ? ResultCode.SUCCESS : ResultCode.GENERAL_ERROR;
        final Result result = new Result(resultCode);

        return result;
    }


    /**
     * Concatenates the stored inner reminders in DO, CALL, NOTIFY order into a new list, skipping
     * a manager that returns null. Nothing is filtered or converted here.
     */
    Collection<IReminderInner> getAllReminders() {
        Collection<IReminderInner> allInnerReminders = new ArrayList<>();

        Collection<DoReminderInner> doReminders = m_doReminderManager.getAllReminders();
        if (doReminders != null) {
            allInnerReminders.addAll(doReminders);
        }

        Collection<CallReminderInner> callReminders = m_callReminderManager.getAllReminders();
        if (callReminders != null) {
            allInnerReminders.addAll(callReminders);
        }

        Collection<NotificationReminderInner> notificationReminders = m_notificationReminderManager.getAllReminders();
        if (notificationReminders != null) {
            allInnerReminders.addAll(notificationReminders);
        }

        return allInnerReminders;
    }

    @Override
    public ResultData<Collection<IReminder>> getReminders(EnumSet<ReminderStatus> reminderStatuses) {
        Collection<IReminderInner> allInnerReminders = new ArrayList<>();

        Collection<DoReminderInner> doReminders = m_doReminderManager.getReminders(reminderStatuses);
        if (doReminders != null) {
            allInnerReminders.addAll(doReminders);
        }

        Collection<CallReminderInner> callReminders = m_callReminderManager.getReminders(reminderStatuses);
        if (callReminders != null) {
            allInnerReminders.addAll(callReminders);
        }

        Collection<NotificationReminderInner> notificationReminders = m_notificationReminderManager.getReminders(reminderStatuses);
        if (notificationReminders != null) {
            allInnerReminders.addAll(notificationReminders);
        }

        Collection<IReminder> allReminders = getAllRemindersDataFromInner(allInnerReminders);

        ResultData<Collection<IReminder>> resultData = new ResultData<>(ResultCode.SUCCESS, allReminders);
        return resultData;
    }

    /**
     * Converts each inner reminder through createReminder and silently drops any null snapshot, so
     * the output can be shorter than the input.
     */
    private Collection<IReminder> getAllRemindersDataFromInner(Collection<IReminderInner> innerReminders) {
        Collection<IReminder> allReminders = new ArrayList<>();

        for (IReminderInner reminderInner : innerReminders) {
            IReminder reminderData = getReminderDataFromInner(reminderInner);
            if (reminderData != null) {
                allReminders.add(reminderData);
            }
        }

        return allReminders;
    }

    /**
     * Searches DO, then CALL, then NOTIFY, and returns the first hit, or null when no manager
     * knows the id.
     */
    public IReminderInner getReminderInner(String reminderId) {
        IReminderInner reminder = m_doReminderManager.getReminder(reminderId);
        if (reminder == null) {
            reminder = m_callReminderManager.getReminder(reminderId);
        }
        if (reminder == null) {
            reminder = m_notificationReminderManager.getReminder(reminderId);
        }
        return reminder;
    }

    @Override
    public ResultData<IReminder> getReminder(String reminderId) {
        IReminderInner reminderInner = getReminderInner(reminderId);
        IReminder reminderData = getReminderDataFromInner(reminderInner);
        ResultCode resultCode = reminderData != null ? ResultCode.SUCCESS : ResultCode.REMINDER_NOT_FOUND;

        ResultData<IReminder> resultData = new ResultData<>(resultCode, reminderData);
        return resultData;
    }

    private IReminder getReminderDataFromInner(IReminderInner reminderInner) {
        IReminder reminder = null;
        if (reminderInner != null) {
            reminder = reminderInner.createReminder();
        }

        return reminder;
    }


    /**
     * Drops all triggers owned by LISTENER_ID before clearing the managers, so no stored trigger
     * can still fire for a removed reminder.
     */
    @Override
    public Result removeAllReminders() {
        m_triggersManager.removeAllTriggers(LISTENER_ID);

        boolean success = m_doReminderManager.removeAllReminders();

        // &= does not short-circuit, so every manager is cleared even after an earlier failure.
        // For example, if DO returns false and the others return true, success ends as false and
        // GENERAL_ERROR is returned, yet all three were cleared.
        success &= m_callReminderManager.removeAllReminders();

        success &= m_notificationReminderManager.removeAllReminders();

        final ResultCode resultCode = success ? ResultCode.SUCCESS : ResultCode.GENERAL_ERROR;
        final Result result = new Result(resultCode);

        return result;
    }


    @Override
    public ResultData<List<SnoozeOption>> getSnoozeOptions(String reminderId) {

        ResultData<List<SnoozeOption>> resultData;
        if (reminderId == null) {
            resultData = new ResultData<>(ResultCode.GENERAL_NULL_ERROR, "Reminder ID cannot be null", null);
        } else {
            ResultData<IReminder> reminderResult = getReminder(reminderId);
            if (reminderResult.isSuccess() && reminderResult.getData() != null) {
                try {
                    List<SnoozeOption> options = m_snoozeOptionsProvider.getSnoozeOptions(reminderResult.getData());
                    if (options == null) {
                        //So that we will return a valid list of N items and not null. Better to get empty collection than null, saving NPE and if statement for the caller.
                        options = new ArrayList<>(0);
                    }
                    resultData = new ResultData<>(ResultCode.SUCCESS, options);
                } catch (Exception e) {
                    resultData = new ResultData<>(e);
                }
            } else {
                resultData = new ResultData<>(ResultCode.REMINDER_NOT_FOUND, "Could not find the reminder", null);
            }

        }
        return resultData;
    }

    @Override
    public Result snoozeReminderWithSnoozeOption(String reminderId, SnoozeOption snoozeOption) {
        Result result;

        if (reminderId == null) {
            result = new Result(ResultCode.GENERAL_NULL_ERROR, "reminderId cannot be null");
        } else if (snoozeOption == null) {
            result = new Result(ResultCode.GENERAL_NULL_ERROR, "snoozeOption cannot be null");
        } else {
            IReminderInner reminderInner = getReminderInner(reminderId);
            if (reminderInner != null) {
                // The provider receives a fresh API snapshot, not the stored inner reminder.
                ITrigger snoozeTrigger = m_snoozeOptionsProvider.getSnoozeTrigger(reminderInner.createReminder(), snoozeOption);
                if (snoozeTrigger == null) {
                    result = new Result(ResultCode.GENERAL_NULL_ERROR, "Failed to create reminder");
                } else {
                    result = snoozeReminderWithTrigger(reminderInner.getId(), snoozeTrigger);
                }
            } else {
                result = new Result(ResultCode.GENERAL_ERROR, "Could not find the reminder");
            }
        }

        return result;
    }

    @Override
    public Result snoozeReminderWithTrigger(String reminderId, ITrigger newTrigger) {
        Result result = null;

        if (reminderId == null) {
            result = new Result(ResultCode.GENERAL_NULL_ERROR, "Reminder ID cannot be null");
        } else if (newTrigger == null) {
            result = new Result(ResultCode.GENERAL_NULL_ERROR, "Trigger cannot be null");
        } else {
            IReminderInner reminderInner = getReminderInner(reminderId);
            if (reminderInner != null) {
                // Active and ended reminders are refused before any trigger is touched, each with
                // its own result code.
                if (reminderInner.isActive()) {
                    result = new Result(ResultCode.REMINDER_IS_ACTIVE, "Cannot snooze an active reminder");
                } else if (reminderInner.getStatus() == ReminderStatusInner.Ended) {
                    // Can't snooze a reminder that was already ended
                    result = new Result(ResultCode.REMINDER_IS_ENDED, "Cannot snooze an ended reminder");
                } else {
                    boolean success = false;
                    ReminderType reminderType = reminderInner.getType();

                    ITrigger oldTrigger = reminderInner.getTrigger();
                    // The old trigger is removed before the manager is asked. If the manager
                    // refuses, it is added back below so the reminder still fires at its earlier
                    // time.
                    m_triggersManager.removeTrigger(oldTrigger.getId());

                    switch (reminderType) {
                        case CALL:
                            success = m_callReminderManager.setReminderAsSnoozed((CallReminderInner) reminderInner, newTrigger);
                            break;
                        case NOTIFY:
                            success = m_notificationReminderManager.setReminderAsSnoozed((NotificationReminderInner) reminderInner, newTrigger);
                            break;
                        case DO:
                            success = m_doReminderManager.setReminderAsSnoozed((DoReminderInner) reminderInner, newTrigger);
                            break;
                        default:
                            result = new Result(ResultCode.GENERAL_ERROR, "Cannot snooze the specific reminder type");
                            break;
                    }

                    if (!success && (result == null)) {
                        // Rollback path: the old trigger is registered again and a GENERAL_ERROR
                        // result is returned.
                        m_triggersManager.addTrigger(oldTrigger, LISTENER_ID);
                        result = new Result(ResultCode.GENERAL_ERROR, "Failed ending the reminder");
                    } else {
                        // Registered under LISTENER_ID so that the snoozed reminder comes back
                        // through onTrigger.
                        result = m_triggersManager.addTrigger(newTrigger, LISTENER_ID);
                    }
                }
            } else {
                result = new Result(ResultCode.GENERAL_ERROR, "Could not find the reminder");
            }
        }

        return result;
    }


    @Override
    public void onDestroy() {
        m_triggersManager.onDestroy();
    }


    @Override
    public void onTrigger(Collection<ITrigger> triggers) {
        if ((triggers != null) && (!triggers.isEmpty())) {
            // Triggers that belong to no stored reminder give no entry, so an empty result means
            // no message is sent.
            Collection<IReminderInner> reminders = getRemindersOfTriggers(triggers);

            if ((reminders != null) && (!reminders.isEmpty())) {
                setRemindersAsTriggered(reminders);

                Collection<IReminder> list = getAllRemindersDataFromInner(reminders);

                if (list != null) {
                    RemindersResult remindersResult = new RemindersResult(list);
                    MessageImpl<MessageType, RemindersResult> msg = new MessageImpl<>(MessageType.ON_REMINDERS_TRIGGERED, remindersResult);
                    m_messenger.addMessage(msg);
                }
            }
        }
    }


    /**
     * Copies the incoming triggers into a new Vector and passes that copy to each manager, then
     * merges their matches in DO, CALL, NOTIFY order.
     */
    private Collection<IReminderInner> getRemindersOfTriggers(Collection<ITrigger> triggersData) {

        Collection<ITrigger> triggers = new Vector<>();
        for (ITrigger trigger : triggersData) {
            triggers.add(trigger);
        }

        Collection<IReminderInner> allReminders = new ArrayList<>(triggers.size());

        Collection<DoReminderInner> doReminders = m_doReminderManager.getRemindersOfTriggers(triggers);
        if (doReminders != null) {
            allReminders.addAll(doReminders);
        }

        Collection<CallReminderInner> callReminders = m_callReminderManager.getRemindersOfTriggers(triggers);
        if (callReminders != null) {
            allReminders.addAll(callReminders);
        }

        Collection<NotificationReminderInner> notificationReminders = m_notificationReminderManager.getRemindersOfTriggers(triggers);
        if (notificationReminders != null) {
            allReminders.addAll(notificationReminders);
        }

        return allReminders;
    }

    /**
     * Marks each reminder in turn and stops at the first failure, returning that failure. An empty
     * collection leaves result null, which becomes SUCCESS.
     */
    private Result setRemindersAsTriggered(Collection<IReminderInner> reminders) {
        Result result = null;

        if (reminders != null) {
            for (IReminderInner reminder : reminders) {
                result = setReminderAsTriggered(reminder);
                if (!result.isSuccess()) {
                    break;
                }
            }
        } else {
            result = new Result(ResultCode.GENERAL_NULL_ERROR, "Reminders cannot be null");
        }

        if (result == null) {
            result = Result.SUCCESS;
        }

        return result;
    }

    /**
     * Package-visible. Starts from SUCCESS and overwrites it on any failure. An unhandled type
     * also ends with the "Failed setting status" result, since success stays false and that check
     * runs after the switch.
     */
    Result setReminderAsTriggered(IReminderInner reminder) {
        Result result = Result.SUCCESS;
        boolean success = false;

        if (reminder != null) {
            ReminderType reminderType = reminder.getType();
            if (reminderType != null) {

                switch (reminderType) {
                    case CALL:
                        success = m_callReminderManager.setReminderAsTriggered((CallReminderInner) reminder);
                        break;
                    case NOTIFY:
                        success = m_notificationReminderManager.setReminderAsTriggered((NotificationReminderInner) reminder);
                        break;
                    case DO:
                        success = m_doReminderManager.setReminderAsTriggered((DoReminderInner) reminder);
                        break;
                    default:
                        result = new Result(ResultCode.GENERAL_ERROR, "Cannot set status for the specific reminder type");
                        break;
                }

                if (!success) {
                    result = new Result(ResultCode.GENERAL_ERROR, "Failed setting status for the reminder");
                }
            } else {
                result = new Result(ResultCode.GENERAL_NULL_ERROR, "Reminder type cannot be null");
            }
        } else {
            result = new Result(ResultCode.GENERAL_NULL_ERROR, "Reminder cannot be null");
        }

        return result;
    }


    /* for debug only */
    public String getListenerIdDebug() {
        // Exposes the listener key so that callers outside this class can match triggers
        // registered by this module.
        return LISTENER_ID;
    }

}
