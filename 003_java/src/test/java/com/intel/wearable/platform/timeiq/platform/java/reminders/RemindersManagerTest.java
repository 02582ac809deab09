/*
 * Starts the SDK on in-memory daos with no cloud and a message listener that copies the reminders
 * from each ON_REMINDERS_TRIGGERED message into a queue, then drives RemindersManager. The tests
 * cover adding, reading, listing and removing each reminder type; a time trigger firing and the
 * triggered reminder then being ended; and the result codes for refused calls. The package-level
 * helpers inMillis, contact and awaitTriggered are also imported by SnoozeTest.
 */
package com.intel.wearable.platform.timeiq.platform.java.reminders;

import com.intel.wearable.platform.timeiq.api.common.auth.TSOUserInfo;
import com.intel.wearable.platform.timeiq.api.common.contact.ContactInfo;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessageListener;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.MessageType;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderBuildException;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderBuildExceptionType;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderEndReason;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderStatus;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderType;
import com.intel.wearable.platform.timeiq.api.reminders.RemindersResult;
import com.intel.wearable.platform.timeiq.api.reminders.doReminder.DoReminder;
import com.intel.wearable.platform.timeiq.api.reminders.phoneBasedReminder.callReminder.CallReminder;
import com.intel.wearable.platform.timeiq.api.reminders.phoneBasedReminder.notificationReminder.NotificationReminder;
import com.intel.wearable.platform.timeiq.api.triggers.time.TimeTrigger;
import com.intel.wearable.platform.timeiq.platform.java.init.JavaSdkStart;
import com.intel.wearable.platform.timeiq.reminders.RemindersManager;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Reminders through the start (memory daos, no cloud) and the RemindersManager facade. */
public class RemindersManagerTest {

    /**
     * Filled on the SDK's messaging thread and read by the tests; it can hold reminders that the
     * current test is not waiting for, and awaitTriggered drops those.
     */
    private static final BlockingQueue<IReminder> triggered = new LinkedBlockingQueue<>();
    private static RemindersManager reminders;

    @BeforeClass
    public static void startSdk() {
        // The fifth argument is the message listener; the user id differs from the other test
        // classes.
        JavaSdkStart.start(new TSOUserInfo("reminders-user", "Reminders User"), null, JavaSdkStart.Daos.MEMORY, null,
                new IMessageListener() {
                    @Override
                    public void onReceive(IMessage message) {
                        // Other message types are ignored.
                        if (message.getType() == MessageType.ON_REMINDERS_TRIGGERED) {
                            // The message data is cast to RemindersResult, and every reminder in
                            // its result collection is queued.
                            triggered.addAll(((RemindersResult) message.getData()).getResult());
                        }
                    }
                });
        reminders = new RemindersManager();
    }

    /**
     * The trigger time is absolute (now + delay), so the delay counts from this call; build may
     * throw, hence throws Exception.
     */
    static TimeTrigger inMillis(long delay) throws Exception {
        return new TimeTrigger.TimeTriggerBuilder(System.currentTimeMillis() + delay).build();
    }

    /**
     * Returns a new ContactInfo on each call, and the tests compare contacts by name only.
     */
    static ContactInfo contact() {
        return new ContactInfo("c1", "Dana", null, "+1 555 0100");
    }

    /** Waits for the ON_REMINDERS_TRIGGERED message that carries the given reminder. */
    static IReminder awaitTriggered(BlockingQueue<IReminder> queue, String reminderId) throws InterruptedException {
        // A fixed 15 s deadline for the whole wait, not 15 s per reminder received.
        long end = System.currentTimeMillis() + 15000;
        // The time left is recomputed on each pass, so no poll waits past the deadline; for
        // example, if an unrelated reminder arrives after 4 s, the next poll waits at most about
        // 11 s.
        for (long left; (left = end - System.currentTimeMillis()) > 0; ) {
            IReminder reminder = queue.poll(left, TimeUnit.MILLISECONDS);
            // Reminders with other ids are taken off the queue and discarded, not put back; a null
            // from a timed-out poll just leads to the next deadline check.
            if (reminder != null && reminder.getId().equals(reminderId)) {
                return reminder;
            }
        }
        // Null means the reminder did not arrive within 15 s, and callers assert non-null.
        return null;
    }

    private static List<String> ids(ResultData<Collection<IReminder>> result) {
        // Fails with the result's message before the data is read, so a failed list call never
        // reaches the loop.
        assertTrue(result.getMessage(), result.isSuccess());
        List<String> ids = new ArrayList<>();
        for (IReminder reminder : result.getData()) {
            ids.add(reminder.getId());
        }
        return ids;
    }

    /**
     * The failure text carries both the result code and the message.
     */
    private static void assertSuccess(Result result) {
        assertTrue(result.getResultCode() + " " + result.getMessage(), result.isSuccess());
    }

    @Test
    public void addGetListAndRemoveEachReminderType() throws Exception {
        // All three reminders are an hour out, so none fires while this test runs.
        DoReminder doReminder = new DoReminder.DoReminderBuilder(inMillis(3600000), "buy milk").build();
        CallReminder callReminder = new CallReminder.CallReminderBuilder(inMillis(3600000), contact()).build();
        NotificationReminder notifyReminder = new NotificationReminder.NotificationReminderBuilder(inMillis(3600000), contact(), "running late").build();
        assertSuccess(reminders.addReminder(doReminder));
        assertSuccess(reminders.addReminder(callReminder));
        assertSuccess(reminders.addReminder(notifyReminder));

        ResultData<IReminder> gotDo = reminders.getReminder(doReminder.getId());
        assertSuccess(gotDo);
        // The reminder is read back from the manager, and its status and added time are set by the
        // add, not by the builder.
        assertEquals(ReminderStatus.Active, gotDo.getData().getStatus());
        assertTrue("added time is set on add", gotDo.getData().getAddedTime() > 0);
        assertEquals("buy milk", ((DoReminder) gotDo.getData()).getDoAction());
        // Compared by trigger id, since the returned reminder need not be the same object as the
        // one added.
        assertEquals(doReminder.getTrigger().getId(), gotDo.getData().getTrigger().getId());
        IReminder gotCall = reminders.getReminder(callReminder.getId()).getData();
        assertEquals(ReminderType.CALL, gotCall.getReminderType());
        assertEquals("Dana", ((CallReminder) gotCall).getContactInfo().getName());
        IReminder gotNotify = reminders.getReminder(notifyReminder.getId()).getData();
        assertEquals("running late", ((NotificationReminder) gotNotify).getNotificationMessage());

        // contains rather than equality, because other tests' reminders can be active in the same
        // store.
        List<String> active = ids(reminders.getReminders(EnumSet.of(ReminderStatus.Active)));
        assertTrue(active.toString(), active.contains(doReminder.getId()) && active.contains(callReminder.getId())
                && active.contains(notifyReminder.getId()));
        // The Triggered list is expected to be empty, since none of these reminders has fired.
        assertTrue(ids(reminders.getReminders(EnumSet.of(ReminderStatus.Triggered))).isEmpty());

        assertSuccess(reminders.removeReminder(callReminder.getId()));
        // After removal the lookup reports REMINDER_NOT_FOUND, but a second remove reports
        // GENERAL_ERROR, so the two calls use different codes for the same missing id.
        assertEquals(ResultCode.REMINDER_NOT_FOUND, reminders.getReminder(callReminder.getId()).getResultCode());
        assertEquals(ResultCode.GENERAL_ERROR, reminders.removeReminder(callReminder.getId()).getResultCode());
        // Removing one reminder leaves the others in place.
        assertSuccess(reminders.getReminder(doReminder.getId()));

        // removeAllReminders is expected to clear both Active and Triggered reminders.
        assertSuccess(reminders.removeAllReminders());
        assertTrue(ids(reminders.getReminders(EnumSet.of(ReminderStatus.Active, ReminderStatus.Triggered))).isEmpty());
        assertEquals(ResultCode.REMINDER_NOT_FOUND, reminders.getReminder(notifyReminder.getId()).getResultCode());
    }

    @Test
    public void dueTimeTriggerFiresThenTheTriggeredReminderEnds() throws Exception {
        // Five seconds out, well inside awaitTriggered's 15 s deadline.
        DoReminder reminder = new DoReminder.DoReminderBuilder(inMillis(5000), "stretch").build();
        assertSuccess(reminders.addReminder(reminder));
        // Ending is only accepted once the reminder has triggered; an active one gives
        // GENERAL_ERROR.
        assertEquals("an active reminder cannot be ended", ResultCode.GENERAL_ERROR,
                reminders.endReminder(reminder.getId(), ReminderEndReason.Done).getResultCode());

        IReminder received = awaitTriggered(triggered, reminder.getId());
        assertNotNull("no ON_REMINDERS_TRIGGERED for the reminder", received);
        // The copy carried in the message is already marked Triggered and has a triggered time
        // set.
        assertEquals(ReminderStatus.Triggered, received.getStatus());
        assertTrue(received.getTriggeredTime() > 0);
        assertTrue(ids(reminders.getReminders(EnumSet.of(ReminderStatus.Triggered))).contains(reminder.getId()));

        // Ending a triggered reminder removes it, so a later get reports REMINDER_NOT_FOUND and a
        // second end, even with another reason, gives GENERAL_ERROR.
        assertSuccess(reminders.endReminder(reminder.getId(), ReminderEndReason.Done));
        assertEquals(ResultCode.REMINDER_NOT_FOUND, reminders.getReminder(reminder.getId()).getResultCode());
        assertEquals(ResultCode.GENERAL_ERROR, reminders.endReminder(reminder.getId(), ReminderEndReason.Dismiss).getResultCode());
    }

    @Test
    public void refusedReminders() throws Exception {
        // A missing trigger is refused by the builder with an exception, not by the manager with a
        // result code.
        try {
            new DoReminder.DoReminderBuilder(null, "no trigger").build();
            fail("a reminder without a trigger was built");
        } catch (ReminderBuildException e) {
            assertEquals(ReminderBuildExceptionType.ReminderMustIncludeATrigger, e.getReminderBuildExceptionType());
        }

        // Null is refused with its own code, GENERAL_NULL_ERROR.
        assertEquals(ResultCode.GENERAL_NULL_ERROR, reminders.addReminder(null).getResultCode());
        DoReminder reminder = new DoReminder.DoReminderBuilder(inMillis(3600000), "twice").build();
        assertSuccess(reminders.addReminder(reminder));
        // Adding the very object again gives REMINDER_ALREADY_ADDED.
        assertEquals(ResultCode.REMINDER_ALREADY_ADDED, reminders.addReminder(reminder).getResultCode());
        // A snapshot read back from the manager carries status Active and an added time.
        IReminder snapshot = reminders.getReminder(reminder.getId()).getData();
        // The snapshot gets a different code, COULD_NOT_ADD_REMINDER, from the re-add of the
        // original object above.
        assertEquals(ResultCode.COULD_NOT_ADD_REMINDER, reminders.addReminder(snapshot).getResultCode());
        // Removed so that it does not stay active in the shared store.
        assertSuccess(reminders.removeReminder(reminder.getId()));
    }
}
