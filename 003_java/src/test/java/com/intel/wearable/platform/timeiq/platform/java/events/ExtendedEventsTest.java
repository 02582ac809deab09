/*
 * Starts the SDK once on in-memory daos with no cloud host, sets a write calendar, and registers
 * an extended-events handler that queues each triggered reminder together with its instance. Each
 * test builds a template of one BE event and three reminders, two of them active, and passes it to
 * the shared ExtendedEventsManager. The test then reads the events engine and RemindersManager for
 * what that instance registered. The manager and the queue are static and shared by every test in
 * the class, so counts are compared before and after rather than as absolutes.
 */
package com.intel.wearable.platform.timeiq.platform.java.events;

import com.intel.wearable.platform.timeiq.api.common.auth.TSOUserInfo;
import com.intel.wearable.platform.timeiq.api.common.contact.ContactInfo;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.events.BeEvent;
import com.intel.wearable.platform.timeiq.api.events.IEvent;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.doReminder.DoReminder;
import com.intel.wearable.platform.timeiq.api.reminders.phoneBasedReminder.notificationReminder.NotificationReminder;
import com.intel.wearable.platform.timeiq.api.route.IRouteData;
import com.intel.wearable.platform.timeiq.common.calendar.CalendarDetailsProvider;
import com.intel.wearable.platform.timeiq.common.utils.time.TimeConversionUtil;
import com.intel.wearable.platform.timeiq.events.EventsEngine;
import com.intel.wearable.platform.timeiq.extended_events.ExtendedEventInstance;
import com.intel.wearable.platform.timeiq.extended_events.ExtendedEventsManager;
import com.intel.wearable.platform.timeiq.extended_events.IExtendedEventsHandler;
import com.intel.wearable.platform.timeiq.extended_events.templates.AReminderTemplate;
import com.intel.wearable.platform.timeiq.extended_events.templates.BeEventTemplate;
import com.intel.wearable.platform.timeiq.extended_events.templates.DoAtTimeBeforeTemplate;
import com.intel.wearable.platform.timeiq.extended_events.templates.ExtendedEventTemplate;
import com.intel.wearable.platform.timeiq.extended_events.templates.NotifyAtTimeOfDayTemplate;
import com.intel.wearable.platform.timeiq.extended_events.templates.eDayOfReminder;
import com.intel.wearable.platform.timeiq.platform.java.init.JavaSdkStart;
import com.intel.wearable.platform.timeiq.reminders.RemindersManager;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Extended-event templates through ExtendedEventsManager, on MEMORY daos without a cloud. */
public class ExtendedEventsTest {

    /**
     * Kept as a long so that sums with System.currentTimeMillis() stay in long arithmetic.
     */
    private static final long MINUTE = 60 * 1000L;
    /**
     * Each element is a pair {instance, triggered reminder}, filled by the handler and drained
     * with timed polls by the first test; a LinkedBlockingQueue lets the two threads share it
     * without further locking.
     */
    private static final BlockingQueue<Object[]> forwardedReminders = new LinkedBlockingQueue<>();
    private static ExtendedEventsManager manager;

    @BeforeClass
    public static void startSdk() {
        // The fourth argument is the cloud host (the place-detection test passes one there) and
        // the fifth is the message listener; both are null, so no cloud and no listener.
        JavaSdkStart.start(new TSOUserInfo("extended-user", "Extended User"), null, JavaSdkStart.Daos.MEMORY, null, null);
        // The BE events of extended events go to the calendar, which needs a write calendar.
        assertTrue(new CalendarDetailsProvider().setWriteCalendar(JavaSdkStart.CALENDAR_ID).isSuccess());
        // Fetched only after the SDK has started and the write calendar is set, so the templates
        // added below have a running SDK and a calendar behind them.
        manager = ExtendedEventsManager.getInstance();
        // Only onRemindersTriggered records anything; BE-event triggers are ignored because no
        // test checks them.
        manager.registerTsoEventsHandler(new IExtendedEventsHandler() {
            @Override
            public void onRemindersTriggered(ExtendedEventInstance instance, IReminder triggeredReminder) {
                // The order matters: index 0 is the instance and index 1 the reminder, which is
                // how the first test reads them back.
                forwardedReminders.add(new Object[]{instance, triggeredReminder});
            }

            @Override
            public void onBeEventTriggered(ExtendedEventInstance instance, IRouteData routeData) {
            }
        });
    }

    /**
     * Compared with equals after the round trip through the reminders store, so the stored
     * notification must keep an equal contact.
     */
    private static final ContactInfo MOM = new ContactInfo("contact-1", "Mom", null, "+15550100");

    /** A BE template arriving in ten minutes, with two active reminders (do, notify MOM) due after the given delay and one inactive. */
    private static ExtendedEventTemplate template(String subject, long reminderDelay) {
        // The BE event arrives ten minutes from now, and both reminder offsets below are worked
        // out from this arrival.
        long arrival = System.currentTimeMillis() + 10 * MINUTE;
        BeEventTemplate be = new BeEventTemplate(new TSOPlace(32.08, 34.78, "School", "3 Elm St"), arrival, 30 * MINUTE,
                subject, "extended", 0, true, "ui-be");
        // The offset is taken before arrival, so the reminder falls due at arrival − (10 min −
        // delay) = now + delay; for a delay of 2000 that is 598000 ms before arrival, about 2 s
        // from now.
        AReminderTemplate packBag = new DoAtTimeBeforeTemplate(true, "ui-do", 10 * MINUTE - reminderDelay, "pack the bag");
        // The time of day is counted from the start of the arrival's day, so now + delay − that
        // start lands on now + delay on the SAME_DAY.
        AReminderTemplate leaving = new NotifyAtTimeOfDayTemplate(true, "ui-notify", Collections.singletonList(MOM), "leaving now",
                eDayOfReminder.SAME_DAY, System.currentTimeMillis() + reminderDelay - TimeConversionUtil.getTimeAtStartOfDay(arrival));
        // Its first flag is false, and the first test expects only the two active reminders to be
        // registered, so this one must leave no reminder id.
        AReminderTemplate inactive = new NotifyAtTimeOfDayTemplate(false, "ui-notify-off", null, "on my way", eDayOfReminder.SAME_DAY, 0);
        // List order is do, notify, inactive, and the first test reads reminder id 0 as the do
        // reminder and id 1 as the notification; the null in the sixth slot leaves no fixed
        // template id, unlike the Piano test.
        return new ExtendedEventTemplate(subject, be, Arrays.asList(packBag, leaving, inactive), null, false, null, "ui");
    }

    /**
     * Takes the newest instance as the last element of the list, which assumes the addAndRegister
     * just made appended it at the end.
     */
    private static ExtendedEventInstance lastInstance() {
        return manager.getInstances().get(manager.getInstances().size() - 1);
    }

    /**
     * The BE event may not be stored by the time addAndRegister returns, so this polls for it.
     */
    private static ResultData<IEvent> waitForEvent(EventsEngine events, String id) throws InterruptedException {
        // A 10 s cap on the wait; if the deadline passes, the last failed result is returned and
        // the caller's assertion on the result code reports it.
        long deadline = System.currentTimeMillis() + 10000;
        ResultData<IEvent> got;
        // The assignment inside the condition means getEvent runs at least once even if the
        // deadline has already passed, and the loop leaves with the latest result.
        while (!(got = events.getEvent(id)).isSuccess() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        return got;
    }

    @Test
    public void templateInstanceAddsItsEventAndRemindersAndTheHandlerGetsTheReminder() throws Exception {
        // A relative count, because other tests add templates to the same singleton.
        int templates = manager.getNumTemplates();
        // A 2000 ms delay puts both active reminders about 2 s out, well inside the 30 s polls
        // below.
        assertTrue(manager.addAndRegister(template("School run", 2000)));
        ExtendedEventInstance instance = lastInstance();
        assertEquals(templates + 1, manager.getNumTemplates());

        ResultData<IEvent> event = waitForEvent(new EventsEngine(), instance.getBeEventId());
        assertEquals(ResultCode.SUCCESS, event.getResultCode());
        assertEquals("School run", event.getData().getSubject());
        assertEquals(30 * MINUTE, event.getData().getDuration());
        assertTrue(((BeEvent) event.getData()).isAddToCalendar());

        // Only the active reminders are registered.
        assertEquals(2, instance.getReminderIds().size());
        ResultData<IReminder> reminder = new RemindersManager().getReminder(instance.getReminderIds().get(0));
        assertEquals(ResultCode.SUCCESS, reminder.getResultCode());
        assertEquals("pack the bag", ((DoReminder) reminder.getData()).getDoAction());
        reminder = new RemindersManager().getReminder(instance.getReminderIds().get(1));
        assertEquals(ResultCode.SUCCESS, reminder.getResultCode());
        assertEquals("leaving now", ((NotificationReminder) reminder.getData()).getNotificationMessage());
        assertEquals(MOM, ((NotificationReminder) reminder.getData()).getContactInfo());

        // The two reminders fall due at the same moment, so their ids are collected into a set and
        // no order is assumed.
        Set<String> forwardedIds = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            Object[] forwarded = forwardedReminders.poll(30, TimeUnit.SECONDS);
            assertNotNull("the handler got " + i + " of 2 triggered reminders", forwarded);
            // Each forwarded pair must belong to this instance, not just carry a matching
            // reminder.
            assertEquals(instance.getId(), ((ExtendedEventInstance) forwarded[0]).getId());
            forwardedIds.add(((IReminder) forwarded[1]).getId());
        }
        // The set of forwarded ids must equal the set of registered ids, so each of the two
        // reminders reaches the handler.
        assertEquals(new HashSet<>(instance.getReminderIds()), forwardedIds);
    }

    @Test
    public void templateAddedAgainUnderItsIdIsUpdatedInPlace() {
        ExtendedEventTemplate base = template("Piano", 2000);
        int templates = manager.getNumTemplates();
        // Both calls carry the same template id, "template-piano"; the second replaces the first,
        // so the count grows by one and the new description "Piano lesson" is listed.
        assertTrue(manager.addOrUpdateTemplate(new ExtendedEventTemplate("Piano", base.getBeEvent(), base.getReminders(), null, false, "template-piano", "ui")));
        assertTrue(manager.addOrUpdateTemplate(new ExtendedEventTemplate("Piano lesson", base.getBeEvent(), base.getReminders(), null, false, "template-piano", "ui")));
        assertEquals(templates + 1, manager.getNumTemplates());
        assertTrue(manager.getTemplateDescriptionList().contains("Piano lesson"));
    }

    @Test
    public void deletedInstanceTakesItsEventAndRemindersAlong() throws Exception {
        // A delay of 10 * MINUTE / 2 = 300000 ms keeps the reminders five minutes out, so they are
        // still pending when the instance is deleted.
        assertTrue(manager.addAndRegister(template("Swimming", 10 * MINUTE / 2)));
        ExtendedEventInstance instance = lastInstance();
        EventsEngine events = new EventsEngine();
        assertEquals(ResultCode.SUCCESS, waitForEvent(events, instance.getBeEventId()).getResultCode());
        // The id is read before the delete, since it is checked afterwards.
        String reminderId = instance.getReminderIds().get(0);

        assertTrue(manager.deleteInstance(instance.getId(), false));
        // Deleting the instance is expected to remove its BE event as well, so the lookup reports
        // ERROR_EVENT_ID_NOT_FOUND.
        assertEquals(ResultCode.ERROR_EVENT_ID_NOT_FOUND, events.getEvent(instance.getBeEventId()).getResultCode());
        assertTrue(!new RemindersManager().getReminder(reminderId).isSuccess());
        assertTrue(!manager.getInstances().contains(instance));
        // A second delete of the same id returns false rather than succeeding again.
        assertTrue(!manager.deleteInstance(instance.getId(), false));
    }
}
