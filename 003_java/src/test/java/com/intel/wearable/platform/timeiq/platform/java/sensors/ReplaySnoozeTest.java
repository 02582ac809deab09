/*
 * Sends live sensor samples to the platform sensors and checks which snooze options a fired
 * reminder gets and that a snoozed reminder fires again. The class start launches the SDK in
 * memory with a listener that queues each reminder of every ON_REMINDERS_TRIGGERED message, and it
 * registers one Home place that both tests share. next() takes from that queue with a 10 s limit.
 * One test stays home and then drives away, checking the place and motion options and the
 * leave-current-place snooze. The other reports a low battery, snoozes until charging and then
 * starts charging. Both tests draw on one queue, so a reminder one leaves unconsumed would be seen
 * by the next.
 */
package com.intel.wearable.platform.timeiq.platform.java.sensors;

import com.intel.wearable.platform.timeiq.api.common.auth.TSOUserInfo;
import com.intel.wearable.platform.timeiq.api.common.contact.ContactInfo;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessageListener;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.MessageType;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.dbobjects.places.semantic.SemanticKey;
import com.intel.wearable.platform.timeiq.api.places.TSOPlaceBuilder;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.RemindersResult;
import com.intel.wearable.platform.timeiq.api.reminders.doReminder.DoReminder;
import com.intel.wearable.platform.timeiq.api.reminders.phoneBasedReminder.callReminder.CallReminder;
import com.intel.wearable.platform.timeiq.api.reminders.snooze.PlaceSnoozeOption;
import com.intel.wearable.platform.timeiq.api.reminders.snooze.SnoozeOption;
import com.intel.wearable.platform.timeiq.api.reminders.snooze.SnoozeType;
import com.intel.wearable.platform.timeiq.api.triggers.place.PlaceTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.place.PlaceTriggerType;
import com.intel.wearable.platform.timeiq.api.triggers.time.TimeTrigger;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.ChargeMethod;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;
import com.intel.wearable.platform.timeiq.places.repo.PlaceRepo;
import com.intel.wearable.platform.timeiq.platform.java.init.JavaSdkStart;
import com.intel.wearable.platform.timeiq.reminders.RemindersManager;
import com.intel.wearable.platform.timeiq.sensors.datatypes.activity.ActivitySensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.battery.BatteryLeverInfoData;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static com.intel.wearable.platform.timeiq.platform.java.sensors.ReplaySamples.activity;
import static com.intel.wearable.platform.timeiq.platform.java.sensors.ReplaySamples.fused;
import static com.intel.wearable.platform.timeiq.platform.java.sensors.ReplaySamples.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Snooze options that depend on where the user is, how they move and the battery, from replayed samples. */
public class ReplaySnoozeTest {

    /**
     * The Home centre, used both to register the place and as the position of the at-home fixes.
     */
    private static final double HOME_LAT = 32.1000, HOME_LON = 34.8000;
    /**
     * Filled by the SDK message listener and drained by next(). It is static because the listener
     * is installed once for the class.
     */
    private static final BlockingQueue<IReminder> TRIGGERED = new LinkedBlockingQueue<>();
    private static RemindersManager s_reminders;
    private static PlaceID s_home;

    @BeforeClass
    public static void start() {
        // The last argument is the message listener. Reminders are queued in the order the
        // triggered result lists them.
        JavaSdkStart.start(new TSOUserInfo("replay-snooze", "Replay Snooze"), null, JavaSdkStart.Daos.MEMORY, null, new IMessageListener() {
            @Override
            public void onReceive(IMessage message) {
                if (message.getType() == MessageType.ON_REMINDERS_TRIGGERED) {
                    TRIGGERED.addAll(((RemindersResult) message.getData()).getResult());
                }
            }
        });
        s_reminders = new RemindersManager();
        // Registered with the HOME semantic key. Its PlaceID is what the place snooze options must
        // name.
        ResultData<PlaceID> home = new PlaceRepo().addPlace(new TSOPlaceBuilder().setName("Home")
                .setCenter(new TSOCoordinate(HOME_LAT, HOME_LON)).build(), SemanticKey.HOME);
        assertTrue(home.getMessage(), home.isSuccess());
        s_home = home.getData();
    }

    @Test
    public void placeAndMotOptionsFollowTheReplayAndLeaveHereRefiresOnLeaving() throws Exception {
        // Fires on arriving at Home. The first batch of samples, all at the Home centre, is what
        // triggers it.
        DoReminder reminder = new DoReminder.DoReminderBuilder(new PlaceTrigger.PlaceTriggerBuilder(PlaceTriggerType.ARRIVE, s_home).build(), "at home").build();
        assertSuccess(s_reminders.addReminder(reminder));

        // Still at home for half an hour: a visit at home, MOT stationary.
        long t = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(2);
        List<BaseSensorData> samples = new ArrayList<>();
        // Thirty one-minute steps starting two hours back, each with a still activity and then a
        // fix at the centre with speed 0. The last step lands 90 minutes before now.
        for (int i = 0; i < 30; i++, t += 60000L) {
            samples.add(activity(t, ActivitySensorData.kStill, "still"));
            samples.add(fused(t, HOME_LAT, HOME_LON, 20f, 0f));
        }
        // send handles the samples one at a time in list order, waiting on each.
        send(samples.toArray(new BaseSensorData[0]));
        // Polling for the arrival also takes it off the queue before the snooze options are read.
        assertEquals(reminder.getId(), next().getId());

        List<SnoozeOption> atHome = options(reminder.getId());
        // LEAVE_CURRENT_PLACE and NEXT_TIME_AT_CURRENT_PLACE both name the place of the current
        // visit, Home.
        SnoozeOption leaveHere = find(atHome, SnoozeType.LEAVE_CURRENT_PLACE);
        assertEquals(s_home, ((PlaceSnoozeOption) leaveHere).getPlaceId());
        assertEquals(s_home, ((PlaceSnoozeOption) find(atHome, SnoozeType.NEXT_TIME_AT_CURRENT_PLACE)).getPlaceId());
        assertNotNull(find(atHome, SnoozeType.FROM_CAR));
        // While stationary at the registered Home, no drive-based, from-place or define-home
        // option may appear.
        assertFalse(has(atHome, SnoozeType.NEXT_DRIVE) || has(atHome, SnoozeType.FROM_PLACE) || has(atHome, SnoozeType.DEFINE_HOME));
        // Snoozes until leaving Home, so the drive below must fire the reminder again.
        assertSuccess(s_reminders.snoozeReminderWithSnoozeOption(reminder.getId(), leaveHere));

        // Drive away at about 50 km/h: the visit at home ends, MOT becomes car.
        samples.clear();
        // The latitude walks north from the Home centre.
        double lat = HOME_LAT;
        // Sixty 10 s steps make 10 minutes. A fix comes every fourth step, that is every 40 s,
        // moved 0.005° north, about 550 m; 550 m / 40 s ≈ 13.75 m/s ≈ 50 km/h, which matches the
        // 14 m/s speed. Fifteen fixes reach about 0.07° (≈7.8 km) north.
        for (int i = 0; i < 60; i++, t += 10000L) {
            samples.add(activity(t, ActivitySensorData.kInVehicle, "in_vehicle"));
            if (i % 4 == 0) {
                samples.add(fused(t, lat, HOME_LON, 20f, 14f));
                lat += 0.005;
            }
        }
        send(samples.toArray(new BaseSensorData[0]));
        // The leave-current-place snooze fires once the fixes carry the user away from Home.
        assertEquals("snoozed to leaving home", reminder.getId(), next().getId());

        List<SnoozeOption> driving = options(reminder.getId());
        // While driving, NEXT_DRIVE is offered and FROM_PLACE names the place just left. Options
        // tied to a current place or to getting out of the car are gone.
        assertNotNull(find(driving, SnoozeType.NEXT_DRIVE));
        assertEquals(s_home, ((PlaceSnoozeOption) find(driving, SnoozeType.FROM_PLACE)).getPlaceId());
        assertFalse(has(driving, SnoozeType.FROM_CAR) || has(driving, SnoozeType.LEAVE_CURRENT_PLACE) || has(driving, SnoozeType.NEXT_TIME_AT_CURRENT_PLACE));
    }

    @Test
    public void whenChargingIsOfferedOnALowBatteryAndRefiresOnCharging() throws Exception {
        // The time trigger is half a second ahead, so next() gets the reminder almost at once.
        CallReminder reminder = new CallReminder.CallReminderBuilder(new TimeTrigger.TimeTriggerBuilder(System.currentTimeMillis() + 500).build(),
                new ContactInfo("c1", "Contact", null, "+100")).build();
        assertSuccess(s_reminders.addReminder(reminder));
        assertEquals(reminder.getId(), next().getId());

        long t = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(10);
        // One battery sample ten minutes back, not charging, at level 15; from it WHEN_CHARGING is
        // expected among the options.
        send(new BatteryLeverInfoData("replay", t, false, ChargeMethod.NA, 15, 3600));
        // If WHEN_CHARGING is missing, find fails and lists the types that were offered.
        SnoozeOption whenCharging = find(options(reminder.getId()), SnoozeType.WHEN_CHARGING);
        assertSuccess(s_reminders.snoozeReminderWithSnoozeOption(reminder.getId(), whenCharging));

        // A minute later the sample reports AC charging, which must fire the snoozed reminder
        // again.
        send(new BatteryLeverInfoData("replay", t + 60000L, true, ChargeMethod.AC, 16, 3900));
        assertEquals("snoozed to charging", reminder.getId(), next().getId());
        // Once the battery is charging, WHEN_CHARGING is no longer offered.
        assertFalse(has(options(reminder.getId()), SnoozeType.WHEN_CHARGING));
    }

    /**
     * Fails with the result's own message, so the reason shows in the test report.
     */
    private static void assertSuccess(Result result) {
        assertTrue(result.getMessage(), result.isSuccess());
    }

    /**
     * Fetches the reminder's snooze options and fails the test if the call does not succeed.
     */
    private static List<SnoozeOption> options(String reminderId) {
        ResultData<List<SnoozeOption>> options = s_reminders.getSnoozeOptions(reminderId);
        assertSuccess(options);
        return options.getData();
    }

    /**
     * Linear scan by type; an empty list gives false.
     */
    private static boolean has(List<SnoozeOption> options, SnoozeType type) {
        for (SnoozeOption option : options) {
            if (option.getType() == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first option of the type. A missing type fails the test, naming what was
     * offered, instead of returning null.
     */
    private static SnoozeOption find(List<SnoozeOption> options, SnoozeType type) {
        for (SnoozeOption option : options) {
            if (option.getType() == type) {
                return option;
            }
        }
        throw new AssertionError(type + " not offered: " + types(options));
    }

    /**
     * Used only to build find's failure message.
     */
    private static List<SnoozeType> types(List<SnoozeOption> options) {
        List<SnoozeType> types = new ArrayList<>();
        for (SnoozeOption option : options) {
            types.add(option.getType());
        }
        return types;
    }

    /**
     * Waits up to 10 s for the next triggered reminder. A null from poll means a timeout and fails
     * the test.
     */
    private static IReminder next() throws InterruptedException {
        IReminder reminder = TRIGGERED.poll(10, TimeUnit.SECONDS);
        assertNotNull("no ON_REMINDERS_TRIGGERED within 10 s", reminder);
        return reminder;
    }
}
