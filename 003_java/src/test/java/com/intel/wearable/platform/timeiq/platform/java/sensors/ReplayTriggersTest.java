/*
 * Checks that place, motion and battery triggers of reminders fire when samples are written to a
 * dump file and replayed in LUDICROUS mode. Each test first adds its reminders, then builds a
 * time-ordered list of samples and hands it to ReplaySamples.replay, which returns once the replay
 * ends. next() then takes fired reminders from a queue filled by the SDK message listener that the
 * class start installs. The queue is shared across tests, so each test polls once for every
 * reminder it expects, and the battery test first checks that nothing fired.
 */
package com.intel.wearable.platform.timeiq.platform.java.sensors;

import com.intel.wearable.platform.timeiq.api.common.auth.TSOUserInfo;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessageListener;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.MessageType;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.dbobjects.places.semantic.SemanticKey;
import com.intel.wearable.platform.timeiq.api.places.TSOPlaceBuilder;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.RemindersResult;
import com.intel.wearable.platform.timeiq.api.reminders.doReminder.DoReminder;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;
import com.intel.wearable.platform.timeiq.api.triggers.charge.ChargeTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.charge.ChargeTriggerType;
import com.intel.wearable.platform.timeiq.api.triggers.mot.MotTransition;
import com.intel.wearable.platform.timeiq.api.triggers.mot.MotTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.place.PlaceTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.place.PlaceTriggerType;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.ChargeMethod;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;
import com.intel.wearable.platform.timeiq.places.repo.PlaceRepo;
import com.intel.wearable.platform.timeiq.platform.java.init.JavaSdkStart;
import com.intel.wearable.platform.timeiq.reminders.RemindersManager;
import com.intel.wearable.platform.timeiq.sensors.datatypes.activity.ActivitySensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.battery.BatteryLeverInfoData;
import com.intel.wearable.platform.timeiq.sensors.replay.ReplayMode;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static com.intel.wearable.platform.timeiq.platform.java.sensors.ReplaySamples.activity;
import static com.intel.wearable.platform.timeiq.platform.java.sensors.ReplaySamples.fused;
import static com.intel.wearable.platform.timeiq.platform.java.sensors.ReplaySamples.replay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Place, MOT and charge triggers of reminders fire as a replayed sensor file crosses them. (A
 * replay starts by wiping the user's stored data, so the reminders here live on in memory only.)
 */
public class ReplayTriggersTest {

    /**
     * The Home centre; the place test stays here and 0.02° north of it.
     */
    private static final double HOME_LAT = 32.1000, HOME_LON = 34.8000;
    /**
     * Filled by the message listener and drained by next() and by the battery test's empty check.
     */
    private static final BlockingQueue<IReminder> TRIGGERED = new LinkedBlockingQueue<>();

    @BeforeClass
    public static void start() {
        // Installed once for the class; queues each reminder of every ON_REMINDERS_TRIGGERED
        // message.
        JavaSdkStart.start(new TSOUserInfo("replay-triggers", "Replay Triggers"), null, JavaSdkStart.Daos.MEMORY, null, new IMessageListener() {
            @Override
            public void onReceive(IMessage message) {
                if (message.getType() == MessageType.ON_REMINDERS_TRIGGERED) {
                    TRIGGERED.addAll(((RemindersResult) message.getData()).getResult());
                }
            }
        });
    }

    @Test
    public void placeTriggersFireAsTheReplayArrivesAndLeaves() throws Exception {
        ResultData<PlaceID> home = new PlaceRepo().addPlace(new TSOPlaceBuilder().setName("Home")
                .setCenter(new TSOCoordinate(HOME_LAT, HOME_LON)).build(), SemanticKey.HOME);
        assertTrue(home.getMessage(), home.isSuccess());
        // Two reminders on the same place, one on arriving and one on leaving; the replay must
        // fire them in that order.
        DoReminder arrive = doReminder(new PlaceTrigger.PlaceTriggerBuilder(PlaceTriggerType.ARRIVE, home.getData()).build(), "arrive");
        DoReminder leave = doReminder(new PlaceTrigger.PlaceTriggerBuilder(PlaceTriggerType.LEAVE, home.getData()).build(), "leave");

        // Eighty one-minute fixes from two hours back: 20 minutes away, 40 at home and 20 away
        // again.
        long t = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(2);
        List<BaseSensorData> samples = new ArrayList<>();
        t = stay(samples, t, HOME_LAT + 0.02, HOME_LON, 20);    // elsewhere, 2 km north
        t = stay(samples, t, HOME_LAT, HOME_LON, 40);           // at home
        // Its returned time is ignored, since no stay follows.
        stay(samples, t, HOME_LAT + 0.02, HOME_LON, 20);        // away again
        // replay writes the dump, replays it and blocks until the end is reported, up to 30 s.
        replay(samples, ReplayMode.LUDICROUS);

        // Arrival must precede leaving in the queue.
        assertEquals(arrive.getId(), next().getId());
        assertEquals(leave.getId(), next().getId());
    }

    @Test
    public void motTriggerFiresWhenTheReplayStartsDriving() throws Exception {
        // Fires when the user starts moving by car.
        DoReminder inCar = doReminder(new MotTrigger.MotTriggerBuilder(MotType.CAR, MotTransition.START).build(), "in the car");

        long t = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(1);
        List<BaseSensorData> samples = new ArrayList<>();
        for (int i = 0; i < 6; i++, t += 10000L) {      // still for a minute
            samples.add(activity(t, ActivitySensorData.kStill, "still"));
        }
        double lat = HOME_LAT;
        for (int i = 0; i < 30; i++, t += 10000L) {     // then five minutes in a vehicle at about 50 km/h
            samples.add(activity(t, ActivitySensorData.kInVehicle, "in_vehicle"));
            // A fix on every fourth step, i = 0, 4, …, 28, gives 8 fixes, each with a speed of 14
            // m/s (≈50 km/h).
            if (i % 4 == 0) {
                samples.add(fused(t, lat, HOME_LON, 10f, 14f));
                lat += 0.005;                            // about 550 m each 40 s
            }
        }
        replay(samples, ReplayMode.LUDICROUS);

        // The change from still to vehicle must fire the car-start reminder.
        assertEquals(inCar.getId(), next().getId());
    }

    @Test
    public void batteryLowTriggerFiresOnBatterySamples() throws Exception {
        // The threshold is 20 percent.
        DoReminder low = doReminder(new ChargeTrigger.ChargeTriggerBuilder(ChargeTriggerType.BATTERY_LOW).setPercent(20).build(), "battery low");

        long t = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(1);
        List<BaseSensorData> samples = new ArrayList<>();
        // Levels 50 and 30 are above 20, with the unknown -1 between them, so this first batch
        // must fire nothing.
        samples.add(new BatteryLeverInfoData("replay", t, false, ChargeMethod.NA, 50, 3800));
        // -1 is an unknown level, not an empty battery
        samples.add(new BatteryLeverInfoData("replay", t + 60000L, false, ChargeMethod.NA, -1, 3800));
        samples.add(new BatteryLeverInfoData("replay", t + 120000L, false, ChargeMethod.NA, 30, 3700));
        replay(samples, ReplayMode.LUDICROUS);
        // A 2 s poll must come back empty, so none of 50, -1 or 30 fired the trigger.
        assertNull(TRIGGERED.poll(2, TimeUnit.SECONDS));

        // A second replay with one sample at 18, three minutes after the first, crosses below 20.
        replay(Collections.singletonList(new BatteryLeverInfoData("replay", t + 180000L, false, ChargeMethod.NA, 18, 3600)), ReplayMode.LUDICROUS);

        assertEquals(low.getId(), next().getId());
    }

    /**
     * Uses a new RemindersManager for each reminder, and adding it must succeed.
     */
    private static DoReminder doReminder(ITrigger trigger, String text) throws Exception {
        DoReminder reminder = new DoReminder.DoReminderBuilder(trigger, text).build();
        Result added = new RemindersManager().addReminder(reminder);
        assertTrue(added.getMessage(), added.isSuccess());
        return reminder;
    }

    /** One fused fix a minute at the point for the given minutes; returns the time after them. */
    private static long stay(List<BaseSensorData> samples, long t, double lat, double lon, int minutes) {
        // Adds one fix per minute starting at t. For 20 minutes it returns t + 1,200,000 ms, which
        // is where the next stay starts.
        for (int i = 0; i < minutes; i++, t += 60000L) {
            samples.add(fused(t, lat, lon, 20f, 0f));
        }
        return t;
    }

    private static IReminder next() throws InterruptedException {
        // Waits up to 10 s for the next triggered reminder; a timeout fails the test.
        IReminder reminder = TRIGGERED.poll(10, TimeUnit.SECONDS);
        assertNotNull("no ON_REMINDERS_TRIGGERED within 10 s", reminder);
        return reminder;
    }
}
