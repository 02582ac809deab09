package com.intel.wearable.platform.timeiq.platform.java.sensors;

import com.intel.wearable.platform.timeiq.common.externallibs.IJSONUtils;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.time.PlacesTimeFormatUtil;
import com.intel.wearable.platform.timeiq.dbobjects.places.DBLocationData;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.PlacesActivityType;
import com.intel.wearable.platform.timeiq.sensors.datatypes.activity.ActivitySensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.position.FuseSensorData;
import com.intel.wearable.platform.timeiq.sensors.engine.SensorsEngine;
import com.intel.wearable.platform.timeiq.sensors.replay.ISimulateListener;
import com.intel.wearable.platform.timeiq.sensors.replay.ReplayMode;
import com.intel.wearable.platform.timeiq.sensors.replay.SimulatedSensor;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;

/** Sensor samples for the tests: made, sent through the replay sensors, or replayed from a dump file. */
public class ReplaySamples {

    /** A fused fix; a negative speed marks the speed as absent. */
    public static FuseSensorData fused(long t, double lat, double lon, float accuracy, float speed) {
        return new FuseSensorData("replay", t, new DBLocationData(t, lat, lon, accuracy, speed));
    }

    public static ActivitySensorData activity(long t, int type, String name) {
        return new ActivitySensorData("replay", t, Collections.singletonList(new PlacesActivityType(100, type, name)));
    }

    /**
     * Sends the samples through the replay sensors one by one, as SimulatedSensor does with each
     * line of a file (a file replay would start by wiping the user's stored data).
     */
    public static void send(BaseSensorData... samples) throws Exception {
        for (BaseSensorData sample : samples) {
            Future<?> handled = SensorsEngine.getInstance().getPlatformSensorByType(sample.getSensorType()).sendData(sample);
            if (handled != null) {
                handled.get(10, TimeUnit.SECONDS);
            }
        }
    }

    /** Writes the samples as SensorDumpFileLogger does, to a file deleted on exit, and replays them to the end. */
    public static void replay(Collection<? extends BaseSensorData> samples, ReplayMode mode) throws Exception {
        File dir = new File("sample-data/SensorPlaces");
        assertTrue(dir.isDirectory() || dir.mkdirs());
        File file = File.createTempFile("replay-", ".log", dir);
        file.deleteOnExit();
        IJSONUtils json = ClassFactory.getInstance().resolve(IJSONUtils.class);
        try (Writer out = new FileWriter(file)) {
            for (BaseSensorData sample : samples) {
                out.write("/*" + PlacesTimeFormatUtil.convertTimeStampToDateString(sample.getTimeStamp()) + "*/" + json.toJson(sample) + "\n");
            }
        }
        replay(file.getName(), mode);
    }

    /** Replays a dump file of the folder the replay reads from and waits for its end. */
    public static void replay(String dumpFileName, ReplayMode mode) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        SimulatedSensor.getInstance().registerListener(new ISimulateListener() {
            @Override public void onSimulateStarted() { }
            @Override public void onSimulateEnded() { done.countDown(); }
        });
        SimulatedSensor.getInstance().startReplay(new ArrayList<>(Collections.singletonList(dumpFileName)), mode);
        assertTrue("replay did not end within 30 s", done.await(30, TimeUnit.SECONDS));
    }

    /** Polls the condition for up to 15 s; whether it came to hold. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            Thread.sleep(50);
        }
        return true;
    }
}
