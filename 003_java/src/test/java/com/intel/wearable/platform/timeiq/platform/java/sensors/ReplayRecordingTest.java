/*
 * Checks that sensor samples pushed through the platform sensors end up in a dump file looked up
 * by the first sample's date string, and that replaying that file delivers equal samples in the
 * same order. The SDK is started once, with in-memory storage, before the test. The samples are
 * sent with ReplaySamples.send, the dump is found in the /SensorPlaces external folder, and a
 * receiver registered on the engine for fused and activity data collects what the replay delivers.
 * The comparison covers each sample, each location's full map form and the activity list.
 */
package com.intel.wearable.platform.timeiq.platform.java.sensors;

import com.intel.wearable.platform.timeiq.api.common.auth.TSOUserInfo;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.common.storage.file.FileStreamManager;
import com.intel.wearable.platform.timeiq.common.utils.time.PlacesTimeFormatUtil;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;
import com.intel.wearable.platform.timeiq.platform.java.init.JavaSdkStart;
import com.intel.wearable.platform.timeiq.sensors.datatypes.PlacesActivityType;
import com.intel.wearable.platform.timeiq.sensors.datatypes.activity.ActivitySensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.location.LocationBaseSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.location.LocationData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.position.FuseSensorData;
import com.intel.wearable.platform.timeiq.sensors.engine.ISensorDataReceiver;
import com.intel.wearable.platform.timeiq.sensors.engine.SensorsEngine;
import com.intel.wearable.platform.timeiq.sensors.replay.ReplayMode;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.ReceiverSensorsRequest;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * What the device's sensors deliver is recorded by the dump logger, and the recorded file replays
 * the same samples.
 */
public class ReplayRecordingTest {

    @BeforeClass
    public static void start() {
        // Starts the SDK for one user with in-memory DAOs, so the sensors and the engine exist
        // before the test sends samples.
        JavaSdkStart.start(new TSOUserInfo("replay-user", "Replay User"), null, JavaSdkStart.Daos.MEMORY, null, null);
    }

    @Test
    public void samplesTheSensorsDeliverAreRecordedAndReplayed() throws Exception {
        // The base time is one minute back, so the samples at t, t+1 s and t+30 s all lie before
        // the current time.
        long t = System.currentTimeMillis() - 60000;
        // The first fix has a speed of -1f and the second 1.5f, so both an absent speed and a
        // present one make the round trip.
        List<BaseSensorData> sent = Arrays.asList(
                new FuseSensorData("java", t, new LocationData(t, 32.4000, 34.9500, 15f, -1f)),
                new ActivitySensorData("java", t + 1000, Collections.singletonList(new PlacesActivityType(90, 2, "on_foot"))),
                new FuseSensorData("java", t + 30000, new LocationData(t + 30000, 32.4010, 34.9510, 8f, 1.5f)));
        // send waits up to 10 s on each sample's handling future, so every sample has been handled
        // before the folder is listed.
        ReplaySamples.send(sent.toArray(new BaseSensorData[0]));
        // The filter is the first sample's timestamp turned into a date string, and the first
        // match is taken as the dump.
        String[] dumps = FileStreamManager.getExternalFolderFilesList("/SensorPlaces", PlacesTimeFormatUtil.convertTimeStampToDateString(t));
        assertNotNull("no dump file named after the first sample", dumps);
        // This is the same relative folder that ReplaySamples reads from and writes to, and the
        // file is removed when the JVM exits.
        new File("sample-data/SensorPlaces", dumps[0]).deleteOnExit();

        // A thread-safe list, since the receiver may add from another thread while the test thread
        // reads the list afterwards.
        final List<BaseSensorData> replayed = new CopyOnWriteArrayList<>();
        final ReceiverSensorsRequest request = new ReceiverSensorsRequest();
        request.addSensorSingleRequest(SensorType.FUSED);
        request.addSensorSingleRequest(SensorType.ACTIVITY);
        SensorsEngine.getInstance().registerReceiverOnSpecificSensors(new ISensorDataReceiver() {
            @Override public <T extends BaseSensorData> void onDataReceived(T data) { replayed.add(data); }
            @Override public void onResetReceiver() { }
            @Override public void onSampleIntervalChanged(SensorType sensorType, long sampleInterval) { }
            // Hands back the same request used for registration, fused and activity only.
            @Override public ReceiverSensorsRequest generateReceiverSensorsRequest() { return request; }
        }, request);
        // replay blocks until the end listener fires, or fails after 30 s, so all deliveries are
        // counted before the asserts.
        ReplaySamples.replay(dumps[0], ReplayMode.INSANE);

        // Equal counts also show that nothing besides the three recorded samples reached this
        // receiver.
        assertEquals(sent.size(), replayed.size());
        for (int i = 0; i < sent.size(); i++) {
            assertEquals(sent.get(i), replayed.get(i));     // type, summary and timestamp
        }
        for (int i : new int[]{0, 2}) {     // every location field: position, accuracy, speed, time...
            assertEquals(((IMappable) ((LocationBaseSensorData) sent.get(i)).getLocationData()).objectToMap(),
                    ((IMappable) ((LocationBaseSensorData) replayed.get(i)).getLocationData()).objectToMap());
        }
        // Compares the probable-activity lists of the recorded and replayed activity sample, the
        // middle one.
        assertEquals(((ActivitySensorData) sent.get(1)).getProbableActivities(), ((ActivitySensorData) replayed.get(1)).getProbableActivities());
    }
}
