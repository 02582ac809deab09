/*
 * Starts the SDK on in-memory daos with no cloud and queues triggered reminders from
 * ON_REMINDERS_TRIGGERED messages, in the same way as RemindersManagerTest, whose helpers it
 * imports. One test lets a do reminder fire, reads its snooze options, snoozes it with a new
 * trigger until it fires again, and then snoozes it with the first option. The other test checks
 * the result codes for snoozing an active reminder, an unknown id and a null trigger.
 */
package com.intel.wearable.platform.timeiq.platform.java.reminders;

import com.intel.wearable.platform.timeiq.api.common.auth.TSOUserInfo;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessageListener;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.MessageType;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderStatus;
import com.intel.wearable.platform.timeiq.api.reminders.RemindersResult;
import com.intel.wearable.platform.timeiq.api.reminders.doReminder.DoReminder;
import com.intel.wearable.platform.timeiq.api.reminders.phoneBasedReminder.callReminder.CallReminder;
import com.intel.wearable.platform.timeiq.api.reminders.snooze.SnoozeOption;
import com.intel.wearable.platform.timeiq.api.reminders.snooze.SnoozeType;
import com.intel.wearable.platform.timeiq.api.reminders.snooze.TimeDelaySnoozeOption;
import com.intel.wearable.platform.timeiq.api.triggers.time.TimeTrigger;
import com.intel.wearable.platform.timeiq.platform.java.init.JavaSdkStart;
import com.intel.wearable.platform.timeiq.reminders.RemindersManager;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import static com.intel.wearable.platform.timeiq.platform.java.reminders.RemindersManagerTest.awaitTriggered;
import static com.intel.wearable.platform.timeiq.platform.java.reminders.RemindersManagerTest.contact;
import static com.intel.wearable.platform.timeiq.platform.java.reminders.RemindersManagerTest.inMillis;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Snoozing reminders through the start (memory daos, no cloud) and the RemindersManager facade. */
public class SnoozeTest {

    /**
     * A queue separate from RemindersManagerTest's, filled only by this class's listener.
     */
    private static final BlockingQueue<IReminder> triggered = new LinkedBlockingQueue<>();
    private static RemindersManager reminders;

    @BeforeClass
    public static void startSdk() {
        JavaSdkStart.start(new TSOUserInfo("snooze-user", "Snooze User"), null, JavaSdkStart.Daos.MEMORY, null,
                new IMessageListener() {
                    @Override
                    public void onReceive(IMessage message) {
                        if (message.getType() == MessageType.ON_REMINDERS_TRIGGERED) {
                            triggered.addAll(((RemindersResult) message.getData()).getResult());
                        }
                    }
                });
        reminders = new RemindersManager();
    }

    private static void assertSuccess(Result result) {
        assertTrue(result.getResultCode() + " " + result.getMessage(), result.isSuccess());
    }

    /**
     * Keeps the order of the options, so index 0 is still the first option.
     */
    private static List<SnoozeType> types(List<SnoozeOption> options) {
        List<SnoozeType> types = new ArrayList<>();
        for (SnoozeOption option : options) {
            types.add(option.getType());
        }
        return types;
    }

    @Test
    public void triggeredReminderSnoozedWithTriggerFiresAgainAndThenWithAnOption() throws Exception {
        // 300 ms out, so it fires almost at once; snoozing needs a reminder that has already
        // triggered.
        DoReminder reminder = new DoReminder.DoReminderBuilder(inMillis(300), "water the plants").build();
        assertSuccess(reminders.addReminder(reminder));
        assertNotNull("first firing", awaitTriggered(triggered, reminder.getId()));

        ResultData<List<SnoozeOption>> options = reminders.getSnoozeOptions(reminder.getId());
        assertSuccess(options);
        // Do reminders: 30 minutes first, then a time range; home and work are not defined yet.
        SnoozeOption first = options.getData().get(0);
        // The cast assumes the first option is a time delay; if it were not, the
        // ClassCastException would fail the test.
        assertEquals(30, ((TimeDelaySnoozeOption) first).getDelayMinutes());
        List<SnoozeType> types = types(options.getData());
        // Only membership is checked; apart from the first option, the order of the options is not
        // asserted.
        assertTrue(types.toString(), types.contains(SnoozeType.TIME_RANGE)
                && types.contains(SnoozeType.DEFINE_HOME) && types.contains(SnoozeType.DEFINE_WORK));

        // Kept in a variable so that its id can be compared with the rescheduled reminder and with
        // the reminder that fires next.
        TimeTrigger again = inMillis(5000);
        assertSuccess(reminders.snoozeReminderWithTrigger(reminder.getId(), again));
        IReminder snoozed = reminders.getReminder(reminder.getId()).getData();
        // After a snooze the reminder is Active again, its triggered time is reset to -1, and the
        // given trigger replaces the old one.
        assertEquals(ReminderStatus.Active, snoozed.getStatus());
        assertEquals(-1, snoozed.getTriggeredTime());
        assertEquals(again.getId(), snoozed.getTrigger().getId());
        IReminder fired = awaitTriggered(triggered, reminder.getId());
        assertNotNull("no second firing after the snooze", fired);
        // The second firing carries the snooze trigger, not the original one.
        assertEquals(again.getId(), fired.getTrigger().getId());

        // The new trigger time is bracketed between before + 30 min and now + 30 min; for example,
        // if the call takes 40 ms, the trigger must lie in [before + 1800000, before + 1800040].
        long before = System.currentTimeMillis();
        assertSuccess(reminders.snoozeReminderWithSnoozeOption(reminder.getId(), first));
        TimeTrigger delayed = (TimeTrigger) reminders.getReminder(reminder.getId()).getData().getTrigger();
        assertTrue("snoozed for 30 minutes", delayed.getTriggerTime() >= before + 30 * 60000
                && delayed.getTriggerTime() <= System.currentTimeMillis() + 30 * 60000);
        // Removed so that the 30-minute trigger does not stay active in the shared store.
        assertSuccess(reminders.removeReminder(reminder.getId()));
    }

    @Test
    public void snoozeRefusals() throws Exception {
        // An hour out, so it stays Active throughout the test.
        CallReminder active = new CallReminder.CallReminderBuilder(inMillis(3600000), contact()).build();
        assertSuccess(reminders.addReminder(active));
        // Snooze options are returned even for an active reminder; a call reminder lists 15
        // minutes first, where a do reminder lists 30.
        ResultData<List<SnoozeOption>> options = reminders.getSnoozeOptions(active.getId());
        assertSuccess(options);
        assertEquals("call reminders: 15 minutes first", 15, ((TimeDelaySnoozeOption) options.getData().get(0)).getDelayMinutes());

        // Both snooze paths refuse an active reminder with REMINDER_IS_ACTIVE.
        assertEquals(ResultCode.REMINDER_IS_ACTIVE,
                reminders.snoozeReminderWithSnoozeOption(active.getId(), options.getData().get(0)).getResultCode());
        assertEquals(ResultCode.REMINDER_IS_ACTIVE,
                reminders.snoozeReminderWithTrigger(active.getId(), inMillis(60000)).getResultCode());

        // For an unknown id, the options call reports REMINDER_NOT_FOUND while the trigger snooze
        // reports GENERAL_ERROR.
        assertEquals(ResultCode.REMINDER_NOT_FOUND, reminders.getSnoozeOptions("no-such-reminder").getResultCode());
        assertEquals(ResultCode.GENERAL_ERROR, reminders.snoozeReminderWithTrigger("no-such-reminder", inMillis(60000)).getResultCode());
        // A null trigger on an existing but active reminder gives GENERAL_NULL_ERROR rather than
        // REMINDER_IS_ACTIVE, so the null check is expected to come first.
        assertEquals(ResultCode.GENERAL_NULL_ERROR, reminders.snoozeReminderWithTrigger(active.getId(), null).getResultCode());
        assertSuccess(reminders.removeReminder(active.getId()));
    }
}
