/*
 * Builds a sensor timeline of about 38 minutes once, before all tests, and replays it through an
 * SDK started on memory daos. The places engine and the user-state manager report what they see to
 * listeners, which record it into shared lists. The tests only read those lists and query the
 * engine afterwards, so they do not depend on each other's order. The listeners and the office
 * place at B must be in place before the replay, or callbacks would be missed and the stay at B
 * could not be matched to a place.
 */
package com.intel.wearable.platform.timeiq.platform.java.sensors;

import com.intel.wearable.platform.timeiq.api.common.auth.TSOUserInfo;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.userstate.IUserStateChangeListener;
import com.intel.wearable.platform.timeiq.api.userstate.UserState;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateChanges;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateType;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.IVisitEntry;
import com.intel.wearable.platform.timeiq.dbobjects.places.mot.Mot;
import com.intel.wearable.platform.timeiq.dbobjects.places.mot.MotInfo;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;
import com.intel.wearable.platform.timeiq.places.datatypes.IMotChangeListener;
import com.intel.wearable.platform.timeiq.places.datatypes.visit.IVisitListener;
import com.intel.wearable.platform.timeiq.places.engine.IPlacesEngine;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.IVisitInPlaceListener;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.VisitedPlace;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.VisitedPlaceConfidence;
import com.intel.wearable.platform.timeiq.places.repo.PlaceRepo;
import com.intel.wearable.platform.timeiq.platform.java.init.JavaSdkStart;
import com.intel.wearable.platform.timeiq.sensors.replay.ReplayMode;
import com.intel.wearable.platform.timeiq.userstate.UserStateManager;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import static com.intel.wearable.platform.timeiq.platform.java.sensors.ReplaySamples.activity;
import static com.intel.wearable.platform.timeiq.platform.java.sensors.ReplaySamples.fused;
import static com.intel.wearable.platform.timeiq.platform.java.sensors.ReplaySamples.replay;
import static org.junit.Assert.*;

/**
 * One replayed day fragment on simulated time: still at A, a walk, a drive of 3 km, a walk and a
 * stay at B, where the user has a place. It must give visits, the MOT changes, a visit in the
 * place and the user state that follows them.
 */
public class ReplayVisitsTest {

    /**
     * A and B share a longitude and differ by 0.027 degrees of latitude, which is about 3 km going
     * north.
     */
    static final double A_LAT = 32.1000, A_LON = 34.8000, B_LAT = 32.1270, B_LON = 34.8000;
    /**
     * Copy-on-write lists, so adds from whatever thread delivers a callback do not disturb a test
     * that iterates the list.
     */
    static final List<IVisitEntry> started = new CopyOnWriteArrayList<>(), ended = new CopyOnWriteArrayList<>();
    static final List<Mot> mots = new CopyOnWriteArrayList<>();
    static final List<VisitedPlace> inPlace = new CopyOnWriteArrayList<>();
    /**
     * Each entry pairs the set of changed state types with the new state, which is the pair the
     * last test needs.
     */
    static final List<Map.Entry<UserStateChanges, UserState>> stateChanges = new CopyOnWriteArrayList<>();
    static IPlacesEngine engine;
    static PlaceID office;
    /**
     * Start of the timeline in milliseconds; the tests' time bounds are offsets from it.
     */
    static long t0;

    /**
     * Runs once for the class: the replay is done a single time, and every test asserts on its one
     * outcome.
     */
    @BeforeClass
    public static void replayDay() throws Exception {
        // The fourth argument is null, so there is no cloud host, and the memory daos start each
        // run with an empty store.
        JavaSdkStart.start(new TSOUserInfo("replay-user", "Replay User"), null, JavaSdkStart.Daos.MEMORY, null, null);
        engine = ClassFactory.getInstance().resolve(IPlacesEngine.class);
        // The office is added at B's exact coordinates before the replay, so the stay at B can be
        // recognised as a visit in that place.
        ResultData<PlaceID> added = new PlaceRepo().addPlace(new TSOPlace(B_LAT, B_LON, "Office", "3 km north"));
        assertTrue(added.getMessage(), added.isSuccess());
        office = added.getData();

        // Listeners are registered before the replay so that the first visit and the first MOT
        // change are caught too.
        engine.registerVisitListener(new IVisitListener() {
            @Override public void onVisitStarted(IVisitEntry visit) { started.add(visit); }
            @Override public void onVisitEnded(IVisitEntry visit) { ended.add(visit); }
        });
        engine.registerMotListener(new IMotChangeListener() {
            @Override public void onMotChange(MotInfo newMot) { mots.add(newMot.getMot()); }
        });
        engine.registerVisitedPlaceListener(new IVisitInPlaceListener() {
            @Override public void onVisitInPlaceStart(Collection<VisitedPlace> places) { inPlace.addAll(places); }
            @Override public void onVisitInPlaceEnd(Collection<VisitedPlace> places) { }
        });
        // A user-state listener that records only the changes and the new state; the old state is
        // not needed.
        new UserStateManager().registerForStateChanges(new IUserStateChangeListener() {
            @Override public void onStateChanged(UserState oldState, UserState newState, UserStateChanges changes) { stateChanges.add(new AbstractMap.SimpleEntry<>(changes, newState)); }
        });

        // Three hours in the past, cut to whole seconds: for example, 10:17:42.315 becomes
        // 07:17:42.000, so the whole timeline has ended before the current time.
        t0 = (System.currentTimeMillis() - TimeUnit.HOURS.toMillis(3)) / 1000 * 1000;
        // Samples are keyed by timestamp, and values() iterates in ascending order, so the replay
        // gets one time-sorted stream however the loops fill the map.
        TreeMap<Long, BaseSensorData> samples = new TreeMap<>();
        // Thirty-one fixes, one every 30 s from 0 to 900 s, with a "still" activity every 60 s.
        for (int s = 0; s <= 15 * 60; s += 30) {           // 15 min still at A
            samples.put(t0 + s * 1000L, fused(t0 + s * 1000L, A_LAT + jitter(s), A_LON, 10, -1));
            // The activity is keyed 1 ms after the fix. Sharing the fix's key would let the later
            // put replace the fix, and the extra millisecond keeps the fix first.
            if (s % 60 == 0) samples.put(t0 + s * 1000L + 1, activity(t0 + s * 1000L + 1, 3, "still"));
        }
        long t = t0 + 15 * 60 * 1000L;
        // Five "on_foot" activities, 10 s apart, from 15:10 to 15:50 after t0. No location fix is
        // added during the walk.
        for (int i = 1; i <= 5; i++) samples.put(t + i * 10000L + 1, activity(t + i * 10000L + 1, 2, "on_foot"));
        // The drive starts at exactly 16 minutes, the bound the first test uses for when visit A
        // ends.
        t += 60000;
        for (int s = 0; s <= 6 * 60; s += 10) {             // 6 min drive, 500 m per 30 s
            long ts = t + s * 1000L;
            // A fix only every 30 s (13 fixes), moving linearly from A_LAT at s = 0 to B_LAT at s
            // = 360, with an "in_vehicle" activity every 10 s.
            if (s % 30 == 0) samples.put(ts, fused(ts, A_LAT + (B_LAT - A_LAT) * s / 360.0, A_LON, 10, -1));
            samples.put(ts + 1, activity(ts + 1, 0, "in_vehicle"));
        }
        // Past the drive's last sample plus 10 s, so the second walk starts at 22:10.
        t += 6 * 60 * 1000L + 10000;
        // Six "on_foot" activities, from 22:10 to 23:00, then the stay at B begins at 23:10 and
        // lasts until 38:10.
        for (int i = 0; i < 6; i++) samples.put(t + i * 10000L + 1, activity(t + i * 10000L + 1, 2, "on_foot"));
        t += 60000;
        for (int s = 0; s <= 15 * 60; s += 30) {           // 15 min still at B
            samples.put(t + s * 1000L, fused(t + s * 1000L, B_LAT + jitter(s), B_LON, 10, -1));
            if (s % 60 == 0) samples.put(t + s * 1000L + 1, activity(t + s * 1000L + 1, 3, "still"));
        }
        // Replays the whole stream. The tests assume every callback has been delivered by the time
        // this returns.
        replay(samples.values(), ReplayMode.LUDICROUS);
    }

    @Test
    public void aStayAMoveAndAStayGiveTwoVisits() {
        // Visits at A and at B have started, but only A has ended, because the replay stops while
        // the user is still at B.
        assertEquals(2, started.size());
        assertEquals(1, ended.size());
        IVisitEntry atA = started.get(0), atB = started.get(1);
        // Start and end callbacks refer to the same visit through its object id.
        assertEquals(atA.getObjectId(), ended.get(0).getObjectId());
        assertNear(A_LAT, A_LON, atA.getCenterCoordinate().getLatitude(), atA.getCenterCoordinate().getLongitude());
        assertNear(B_LAT, B_LON, atB.getCenterCoordinate().getLatitude(), atB.getCenterCoordinate().getLongitude());
        // A ends once the drive has begun (16 min after the start), not before the user left.
        assertTrue(atA.getEndTime() > t0 + 15 * 60000L && atA.getEndTime() < t0 + 17 * 60000L);
        assertTrue(atB.getStartTime() > atA.getEndTime());

        // The engine's history lists the visits in start order, A first. The current visit is
        // still the open one at B.
        List<IVisitEntry> all = engine.getAllVisits();
        assertEquals(2, all.size());
        assertEquals(atA.getObjectId(), all.get(0).getObjectId());
        assertEquals(atB.getObjectId(), engine.getCurrentVisit().getObjectId());
    }

    @Test
    public void walkingAndDrivingChangeTheMot() {
        // Each change is recorded as it happens: the stay, the walk, the drive, the walk, and the
        // stay. The engine's current MOT then reports MotType rather than Mot.
        assertEquals(Arrays.asList(Mot.STATIONARY, Mot.WALKING, Mot.DRIVING, Mot.WALKING, Mot.STATIONARY), mots);
        ResultData<MotType> current = engine.getCurrentMOT();
        assertEquals(ResultCode.SUCCESS, current.getResultCode());
        assertEquals(MotType.STATIONARY, current.getData());
    }

    @Test
    public void aStayAtAPlaceIsAVisitInThatPlace() {
        // Only B has a place, so the stay at A gives no visit in a place.
        assertEquals(1, inPlace.size());
        VisitedPlace visit = inPlace.get(0);
        assertEquals(office.getIdentifier(), visit.getPlaceId().getIdentifier());
        assertEquals(VisitedPlaceConfidence.High, visit.getConfidence());
        // The visit in the office is reported only after the drive has begun, not during the stay
        // at A.
        assertTrue(visit.getTimeStamp() > t0 + 16 * 60000L);
        Collection<VisitedPlace> current = engine.getCurrentVisitsInPlace();
        assertEquals(1, current.size());
        assertEquals(office.getIdentifier(), current.iterator().next().getPlaceId().getIdentifier());
    }

    @Test
    public void theUserStateFollowsTheVisitAndTheMot() {
        List<MotType> motStates = new ArrayList<>();
        boolean officeVisit = false;
        // Walks every recorded change in order. Only changes that flag MOT add to the MOT
        // sequence, so the five values come from five MOT changes.
        for (Map.Entry<UserStateChanges, UserState> change : stateChanges) {
            UserState newState = change.getValue();
            // A MOT change whose new state carries no MOT is skipped rather than recorded as null.
            if (change.getKey().isChanged(UserStateType.MOT) && newState.getMot() != null) {
                motStates.add(newState.getMot().getData());
            }
            if (change.getKey().isChanged(UserStateType.VISIT)) {
                // Because of the OR, one VISIT change that includes the office is enough, and
                // later changes cannot clear the flag.
                officeVisit |= newState.getVisits().getData().semanticContains(office);
            }
        }
        assertTrue("no VISIT change into the office: " + stateChanges.size() + " changes", officeVisit);
        assertEquals(Arrays.asList(MotType.STATIONARY, MotType.WALK, MotType.CAR, MotType.WALK, MotType.STATIONARY), motStates);

        // A fresh UserStateManager still reports the state built during the replay, with the
        // office visit and standing still.
        UserState state = new UserStateManager().getCurrentState().getData();
        assertTrue(state.getVisits().getData().semanticContains(office));
        assertEquals(MotType.STATIONARY, state.getMot().getData());
    }

    /**
     * Compares both coordinates within 0.0005 degrees of the expected point.
     */
    static void assertNear(double lat, double lon, double actualLat, double actualLon) {
        assertEquals(lat, actualLat, 0.0005);   // about 50 m
        assertEquals(lon, actualLon, 0.0005);
    }

    /**
     * Gives one of five steps between -0.00004 and +0.00004 degrees of latitude, well within the
     * 0.0005 tolerance of assertNear.
     */
    static double jitter(int s) {
        return ((s * 7919) % 5 - 2) * 0.00002;
    }
}
