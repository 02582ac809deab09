/*
 * Starts a CloudServerStub, starts the SDK against its host on in-memory daos, and replays five
 * weekdays of home and work fixes once for the whole class. Tests run in name order, so the local
 * detection test runs before the remote one, which replaces the detected places with the one
 * seeded in the stub. Both tests share the static stub and places engine; each registers a
 * listener, starts detection, waits on a latch, and then checks the detected places, the place
 * repo or the calls the stub received. The stub is stopped after the class.
 */
package com.intel.wearable.platform.timeiq.platform.java.sensors;

import com.intel.wearable.platform.timeiq.api.common.auth.TSOUserInfo;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.dbobjects.places.semantic.SemanticKey;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.common.core.config.SDKPreferences;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.ChargeMethod;
import com.intel.wearable.platform.timeiq.common.externallibs.IJSONUtils;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.dblayer.sync.SyncObject;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.ClusterStatistics;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.DetectedPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.SemanticTag;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;
import com.intel.wearable.platform.timeiq.places.datatypes.place.IDetectedPlace;
import com.intel.wearable.platform.timeiq.places.datatypes.place.IPlaceListener;
import com.intel.wearable.platform.timeiq.places.engine.IPlacesEngine;
import com.intel.wearable.platform.timeiq.places.engine.TSOPlacesEngine;
import com.intel.wearable.platform.timeiq.places.repo.PlaceRepo;
import com.intel.wearable.platform.timeiq.platform.java.init.JavaSdkStart;
import com.intel.wearable.platform.timeiq.protocol.DBOperation;
import com.intel.wearable.platform.timeiq.protocol.request.DaoType;
import com.intel.wearable.platform.timeiq.protocol.request.TSOPlacesWriteRequest;
import com.intel.wearable.platform.timeiq.sensors.datatypes.battery.BatteryLeverInfoData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.devicestate.DeviceStateSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.devicestate.NetworkState;
import com.intel.wearable.platform.timeiq.sensors.replay.ReplayMode;
import com.intel.wearable.platform.timeiq.stubs.CloudServerStub;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.intel.wearable.platform.timeiq.platform.java.sensors.ReplaySamples.fused;
import static com.intel.wearable.platform.timeiq.platform.java.sensors.ReplaySamples.replay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Place detection over several replayed days (home at night, work by day), on the device and,
 * with remote detection on, in the cloud stand-in. Local first: the remote run replaces the
 * detected places with the cloud's.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ReplayPlaceDetectionTest {

    /**
     * The same user id is used to start the SDK, to seed the stub and to read the stub's stored
     * objects, so the three must match.
     */
    private static final String USER = "replay-places";
    /**
     * Home and work are about 0.03° apart in latitude, several kilometres, far wider than the 10 m
     * sampling grid around each point.
     */
    private static final TSOCoordinate HOME = new TSOCoordinate(32.1000, 34.8000);
    private static final TSOCoordinate WORK = new TSOCoordinate(32.0700, 34.7800);
    private static CloudServerStub s_cloud;
    private static IPlacesEngine s_engine;

    @BeforeClass
    public static void start() throws Exception {
        s_cloud = CloudServerStub.start(0);
        // The stub's host is passed as the cloud host, unlike the tests that run without a cloud.
        JavaSdkStart.start(new TSOUserInfo(USER, "Replay Places"), null, JavaSdkStart.Daos.MEMORY, s_cloud.getHost(), null);
        s_engine = TSOPlacesEngine.getInstance();
        // Replayed once in setup, so both tests see the same history.
        replay(weekOfHomeAndWork(), ReplayMode.LUDICROUS);
    }

    @AfterClass
    public static void stop() {
        s_cloud.stop();
    }

    @Test
    public void localDetectionFindsAndTagsHomeAndWork() throws Exception {
        // Remote detection is off here, which the zero call count at the end of the test confirms.
        SDKPreferences.enableRemotePlaceDetection(false);
        final CountDownLatch semanticDone = new CountDownLatch(1);
        IPlaceListener listener = new IPlaceListener() {
            @Override
            public void onDetectionFinished() {
                semanticDone.countDown();
            }
        };
        // Registered before detection starts, so the finish cannot be signalled before anyone is
        // listening.
        s_engine.registerSemanticPlaceDetectionListener(listener);
        s_engine.startPlacesDetection(true);
        assertTrue("no semantic detection within 20 s", semanticDone.await(20, TimeUnit.SECONDS));
        // Unregistered so that this listener does not stay attached for the remote run.
        s_engine.unregisterSemanticPlaceDetectionListener(listener);

        List<IDetectedPlace> places = s_engine.getAllDetectedPlaces();
        // placeAt returns the first place whose area holds the point; the tag names are used as
        // they stand.
        assertEquals(SemanticTag.PLACE_SEMATIC_HOME, placeAt(places, HOME).getSemanticTag());
        assertEquals(SemanticTag.PLACE_SEMATIC_WORK, placeAt(places, WORK).getSemanticTag());
        // The repo may lag behind detection, so assertNear polls it.
        assertNear(HOME, SemanticKey.AUTODETECTED_HOME);
        assertNear(WORK, SemanticKey.AUTODETECTED_WORK);
        assertEquals("remote detection is off", 0, s_cloud.getCallCount("runOnDemandPlaceDetection"));
    }

    @Test
    public void remoteDetectionSyncsAsksTheCloudAndPullsItsPlaces() throws Exception {
        // Seeded before remote detection is enabled, so the stub already holds a place to hand
        // back.
        String cloudPlace = seedCloudDetectedPlace();
        SDKPreferences.enableRemotePlaceDetection(true);
        final CountDownLatch done = new CountDownLatch(1);
        IPlaceListener listener = new IPlaceListener() {
            @Override
            public void onDetectionFinished() {
                done.countDown();
            }
        };
        // Listens for place detection in general, not for the semantic detection the local test
        // waits on.
        s_engine.registerPlaceDetectionListener(listener);
        s_engine.startPlacesDetection(true);
        assertTrue("no remote detection within 20 s", done.await(20, TimeUnit.SECONDS));
        s_engine.unregisterPlaceDetectionListener(listener);

        // Exactly one on-demand detection call reaches the stub.
        assertEquals(1, s_cloud.getCallCount("runOnDemandPlaceDetection"));
        assertFalse("the audit was flushed", s_cloud.getAuditRecords().isEmpty());
        // The replayed visits must have reached the stub under USER before it was asked.
        assertFalse("the replayed visits were synced", s_cloud.getStoredObjects(USER, DaoType.VISIT).isEmpty());
        List<IDetectedPlace> places = s_engine.getAllDetectedPlaces();
        // Only the seeded place remains, so the places found locally in the first test have been
        // replaced.
        assertEquals(1, places.size());
        assertEquals(cloudPlace, places.get(0).getPlaceId());
    }

    /** Stores a detected place for the user in the cloud stand-in, as its place detection would. */
    private static String seedCloudDetectedPlace() throws Exception {
        long now = System.currentTimeMillis();
        // A place at neither home nor work, with an unknown semantic tag, so it cannot be mistaken
        // for a locally found place.
        DetectedPlace place = new DetectedPlace("cloud-place", USER, new Coord(32.0800, 34.7900), now, new ClusterStatistics(), now, now,
                SemanticTag.PLACE_SEMATIC_UNKOWN);
        // Resolved from the SDK's ClassFactory and used to serialise both the place and the
        // request.
        IJSONUtils json = ClassFactory.getInstance().resolve(IJSONUtils.class);
        // A single CREATE sync object of type DETECTED_PLACE, for USER.
        TSOPlacesWriteRequest request = new TSOPlacesWriteRequest(USER, Collections.singletonList(
                new SyncObject(USER, json.toJson(place), DaoType.DETECTED_PLACE, DBOperation.CREATE)));
        // Posted to the stub's tsoClientToMasterSync path under CloudServerStub.CONTEXT.
        HttpURLConnection connection = (HttpURLConnection) new URL(s_cloud.getHost() + CloudServerStub.CONTEXT + "tsoClientToMasterSync").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // Try-with-resources closes the stream, which completes the request body, before the
        // response code is read.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.toJson(request).getBytes(StandardCharsets.UTF_8));
        }
        connection.getResponseCode();   // sends the request and waits for the answer
        // The returned id is compared with the place id of the only detected place after the
        // remote run.
        return place.getObjectId();
    }

    private static IDetectedPlace placeAt(List<IDetectedPlace> places, TSOCoordinate point) {
        for (IDetectedPlace place : places) {
            if (place.isPointInPlace(point)) {
                return place;
            }
        }
        // Thrown as an AssertionError, so a miss fails the test and reports how many places there
        // were.
        throw new AssertionError("no detected place at " + point + " among " + places.size());
    }

    /** The place repo hands out the detected place under the semantic key once it has caught up. */
    private static void assertNear(TSOCoordinate expected, SemanticKey key) throws InterruptedException {
        PlaceRepo repo = new PlaceRepo();
        ResultData<PlaceID> id = repo.getPlaceId(key);
        // Up to 50 polls 100 ms apart, about 5 s, until the repo has an id under the key.
        for (int i = 0; i < 50 && id.getData() == null; i++) {
            Thread.sleep(100);
            id = repo.getPlaceId(key);
        }
        assertNotNull(key + " not in the place repo", id.getData());
        TSOPlace place = repo.getPlace(id.getData()).getData();
        TSOCoordinate center = place.getGeoData().getCenter();
        // A tolerance of 0.001°, about 100 m in latitude, is wide enough for a centre drawn from
        // fixes spread ±0.0001° around the point.
        assertEquals(expected.getLatitude(), center.getLatitude(), 0.001);
        assertEquals(expected.getLongitude(), center.getLongitude(), 0.001);
    }

    /**
     * Monday to Friday of a week at least a week back, in the zone place detection reckons from
     * the longitude (GMT+2 here): at home until 08:00 and from 18:00, at work 09:00 to 17:00, a
     * fix every 20 minutes.
     */
    private static List<BaseSensorData> weekOfHomeAndWork() {
        List<BaseSensorData> samples = new ArrayList<>();
        // Uses GMT+2, the zone the javadoc gives for these longitudes, so the hour boundaries
        // below fall where detection expects them.
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("GMT+2"));
        // Goes back eight days before stepping back to Monday, so that Monday is at least eight
        // days ago; for example, on a Wednesday, minus 8 gives a Tuesday and one step back gives
        // the Monday nine days ago.
        day.add(Calendar.DATE, -8);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        while (day.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            day.add(Calendar.DATE, -1);
        }
        // Wi-Fi and a full battery first: the SDK talks to the cloud only while the network is up.
        samples.add(new DeviceStateSensorData(day.getTimeInMillis() - 60000L, "replay", NetworkState.CONNECTED_WIFI));
        // Both state samples are stamped one minute before the first Monday's midnight, so they
        // come before every fix.
        samples.add(new BatteryLeverInfoData("replay", day.getTimeInMillis() - 60000L, true, ChargeMethod.AC, 95, 4100));
        // Five days from Monday; the calendar moves on one day in the loop's update clause.
        for (int d = 0; d < 5; d++, day.add(Calendar.DATE, 1)) {
            long midnight = day.getTimeInMillis();
            // Steps every 20 minutes, giving 72 slots a day.
            for (int minute = 0; minute < 24 * 60; minute += 20) {
                int hour = minute / 60;
                // Before 08:00 or from 18:00 gives HOME, 09:00 to 16:59 gives WORK, and
                // 08:00–08:59 and 17:00–17:59 are left empty; that makes 42 + 24 = 66 fixes a day
                // and 330 over the five days.
                TSOCoordinate at = hour < 8 || hour >= 18 ? HOME : hour >= 9 && hour < 17 ? WORK : null;
                if (at != null) {
                    // The multiplication by 60000L is done in long.
                    long t = midnight + minute * 60000L;
                    int k = minute / 20;                                // on a 3 x 3 grid, 10 m apart, about the point
                    // k % 3 and k / 3 % 3 each give −1, 0 or +1, times 0.0001° (about 11 m in
                    // latitude), and the pattern repeats every nine slots; for example, minute 100
                    // gives k = 5, so the latitude is offset by +0.0001 and the longitude by 0.
                    double lat = at.getLatitude() + (k % 3 - 1) * 0.0001, lon = at.getLongitude() + (k / 3 % 3 - 1) * 0.0001;
                    // Every fix has accuracy 20.
                    samples.add(fused(t, lat, lon, 20f, 0f));
                }
            }
        }
        return samples;
    }
}
