/*
 * Both writes and checks a fixed set of places, reminders and user prefs through the public API,
 * and doubles as the child process that the store tests launch. runChild starts this class's main
 * in a new JVM whose working directory is the store folder, passing the dao kind and the phase. A
 * "write" run must come first, and any later "verify" run, in another JVM, can only find the data
 * through what the daos persisted. The exit code, 0 or 1, tells the parent whether the phase
 * passed.
 */
package com.intel.wearable.platform.timeiq.platform.java.store;

import com.intel.wearable.platform.timeiq.api.common.auth.TSOUserInfo;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.dbobjects.places.semantic.SemanticKey;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderStatus;
import com.intel.wearable.platform.timeiq.api.reminders.doReminder.DoReminder;
import com.intel.wearable.platform.timeiq.api.triggers.time.TimeTrigger;
import com.intel.wearable.platform.timeiq.common.calendar.CalendarDetailsProvider;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.preferences.IUserPrefs;
import com.intel.wearable.platform.timeiq.places.repo.PlaceRepo;
import com.intel.wearable.platform.timeiq.platform.java.init.JavaSdkStart;
import com.intel.wearable.platform.timeiq.reminders.RemindersManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * What the store tests persist through the public API (places: one kept under HOME, one removed;
 * reminders: one due far in the future, one triggered then snoozed, one removed; user prefs: a
 * value and the write calendar) and the checks that it is all there. As a main class
 * ("DAOS write|verify") it starts the SDK in a child JVM whose working dir holds the store.
 */
public class StoreChild {

    // The quotes must survive the SQL daos' literals.
    static final String REMINDER_ID = "t-store's reminder";
    /**
     * Like REMINDER_ID, these ids contain a quote on purpose, so storing and reading them
     * exercises the daos' quoting.
     */
    static final String SNOOZED_ID = "t-store's snoozed";
    static final String REMOVED_ID = "t-store's removed";
    static final long DUE = 4102444800000L; // 2100-01-01
    /**
     * A pref key written in the write phase and read back in the verify phase.
     */
    static final String PREF_KEY = "tStore.kept";

    /**
     * args[0] must name a JavaSdkStart.Daos constant. Any phase other than "write" runs verify.
     */
    public static void main(String[] args) {
        try {
            JavaSdkStart.start(new TSOUserInfo("store-user", "Store User"), null, JavaSdkStart.Daos.valueOf(args[0]), null, null);
            if ("write".equals(args[1])) {
                write();
            } else {
                verify();
            }
            // Exits explicitly, so the exit code reaches runChild even if SDK threads are still
            // running.
            System.exit(0);
        } catch (Throwable t) {
            // Every failure, including a failed assertion, prints to System.out, which runChild
            // writes to the log that goes into its failure message, and then exits with 1.
            t.printStackTrace(System.out);
            System.exit(1);
        }
    }

    static void write() throws Exception {
        PlaceRepo placeRepo = new PlaceRepo();
        assertEquals(ResultCode.SUCCESS, placeRepo.addPlace(new TSOPlace(32.1, 34.8, "Home", "1 Main St"), SemanticKey.HOME).getResultCode());
        // Added with no key, so the name "Gone" becomes its key. The verify phase checks that
        // neither the place nor the key survives the removal.
        ResultData<PlaceID> gone = placeRepo.addPlace(new TSOPlace(32.2, 34.9, "Gone", null));
        assertEquals(ResultCode.SUCCESS, gone.getResultCode());
        assertEquals(ResultCode.SUCCESS, placeRepo.removePlace(gone.getData()).getResultCode());

        RemindersManager reminders = new RemindersManager();
        assertTrue(reminders.addReminder(doReminder(REMINDER_ID, DUE, "buy milk")).isSuccess());
        assertTrue(reminders.addReminder(doReminder(REMOVED_ID, DUE, "removed")).isSuccess());
        // A reminder that is added and then removed, so verify can check that a removal persists
        // too.
        assertTrue(reminders.removeReminder(REMOVED_ID).isSuccess());
        // Update: the reminder due now is stored as triggered, then snoozed to a new trigger.
        assertTrue(reminders.addReminder(doReminder(SNOOZED_ID, System.currentTimeMillis() + 300, "call mom")).isSuccess());
        // Polls every 50 ms for up to 30 s until the reminder due in 300 ms reports Triggered.
        // Snoozing needs a triggered reminder.
        long deadline = System.currentTimeMillis() + 30000;
        while (reminders.getReminder(SNOOZED_ID).getData().getStatus() != ReminderStatus.Triggered) {
            assertTrue("the reminder due now did not trigger within 30 s", System.currentTimeMillis() < deadline);
            Thread.sleep(50);
        }
        // The new trigger is DUE + 1, so verify can tell the snoozed trigger apart from
        // REMINDER_ID's trigger at DUE.
        Result snoozed = reminders.snoozeReminderWithTrigger(SNOOZED_ID, new TimeTrigger.TimeTriggerBuilder(DUE + 1).build());
        assertTrue(snoozed.getMessage(), snoozed.isSuccess());

        assertEquals(ResultCode.SUCCESS, ClassFactory.getInstance().resolve(IUserPrefs.class).setString(PREF_KEY, "kept").getResultCode());
        // The write calendar is set to the SDK's own calendar id, which verify expects to read
        // back.
        assertEquals(ResultCode.SUCCESS, new CalendarDetailsProvider().setWriteCalendar(JavaSdkStart.CALENDAR_ID).getResultCode());
    }

    /**
     * Runs in a fresh JVM, so every value it reads has to come from the store written before.
     */
    static void verify() {
        PlaceRepo placeRepo = new PlaceRepo();
        ResultData<PlaceID> homeId = placeRepo.getPlaceId(SemanticKey.HOME);
        assertEquals(ResultCode.SUCCESS, homeId.getResultCode());
        TSOPlace home = placeRepo.getPlace(homeId.getData()).getData();
        assertEquals("Home", home.getName());
        assertEquals("1 Main St", home.getAddress());
        assertEquals(32.1, home.getCoordinate().getLatitude(), 1e-9);
        List<String> names = new ArrayList<>();
        // Collects the names of all places, so the failure message shows the whole list if "Home"
        // is missing or "Gone" is still there.
        for (TSOPlace place : placeRepo.getAllPlaces().getData()) {
            names.add(place.getName());
        }
        assertTrue(names.toString(), names.contains("Home"));
        assertFalse(names.toString(), names.contains("Gone"));
        assertEquals(ResultCode.ERROR_NO_PLACE_FOUND, placeRepo.getPlaceId(new SemanticKey("Gone")).getResultCode());

        RemindersManager reminders = new RemindersManager();
        IReminder reminder = reminders.getReminder(REMINDER_ID).getData();
        // Still Active, with its action and due time intact.
        assertEquals(ReminderStatus.Active, reminder.getStatus());
        assertEquals("buy milk", ((DoReminder) reminder).getDoAction());
        assertEquals(DUE, ((TimeTrigger) reminder.getTrigger()).getTriggerTime());
        IReminder snoozed = reminders.getReminder(SNOOZED_ID).getData();
        // After the snooze it is Active again, carrying the new trigger, not Triggered.
        assertEquals(ReminderStatus.Active, snoozed.getStatus());
        assertEquals(DUE + 1, ((TimeTrigger) snoozed.getTrigger()).getTriggerTime());
        // The removed reminder is gone for good, reported as REMINDER_NOT_FOUND.
        assertEquals(ResultCode.REMINDER_NOT_FOUND, reminders.getReminder(REMOVED_ID).getResultCode());

        assertEquals("kept", ClassFactory.getInstance().resolve(IUserPrefs.class).getString(PREF_KEY));
        assertEquals(JavaSdkStart.CALENDAR_ID, new CalendarDetailsProvider().getWriteCalendar().getData().getCalendarId());
    }

    /**
     * A do-reminder with a fixed id and a time trigger at the given due time.
     */
    private static DoReminder doReminder(String id, long due, String action) throws Exception {
        return new DoReminder.DoReminderBuilder(new TimeTrigger.TimeTriggerBuilder(due).build(), action).setId(id).build();
    }

    /**
     * Runs this main in a child JVM in workDir; fails with its output unless it ends as expected.
     * Returns the end of the output.
     */
    static String runChild(File workDir, String daos, String phase, boolean expectSuccess) throws Exception {
        // Each child gets its own temporary log, removed when the parent JVM exits.
        File log = File.createTempFile("store-child-" + daos + "-" + phase, ".log");
        log.deleteOnExit();
        StringBuilder classPath = new StringBuilder();
        // Class-path entries are made absolute, because the child runs in workDir and relative
        // entries would resolve against that folder.
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            classPath.append(new File(entry).getAbsolutePath()).append(File.pathSeparator);
        }
        // Uses the java binary of the parent's own runtime, with this class as the main class and
        // the dao kind and phase as its arguments.
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", classPath.toString(), StoreChild.class.getName(), daos, phase)
                .directory(workDir).redirectErrorStream(true).redirectOutput(log).start();
        // Waits at most 60 s. On a timeout the child is killed and awaited, so that exitValue
        // below does not throw.
        if (!process.waitFor(60, TimeUnit.SECONDS)) {
            process.destroyForcibly().waitFor();
        }
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        // Keeps only the last 6000 characters, the part where a stack trace ends up.
        text = text.substring(Math.max(0, text.length() - 6000));
        // Fails when the child's success (exit code 0) differs from what was expected. The
        // refused-downgrade case passes false.
        assertEquals(daos + " " + phase + " child ended other than expected:\n" + text, expectSuccess, process.exitValue() == 0);
        return text;
    }
}
