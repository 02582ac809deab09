/*
 * Decides the user's mode of transport (walking, stationary or driving) from activity-recognition
 * samples, location fixes and Bluetooth connection events. Each onXReceived call first sets m_now
 * to the event's timestamp. Location fixes only refresh the current and previous locations and the
 * estimated speed. Activity samples update running counters and timestamps, run the transition
 * checks for the current MOT, then append the sample to a short history that later samples look
 * back on. A transition is returned as a new MotInfo and kept in m_currentMot, null meaning no
 * change; store() and restore() save and reload all of this state through a MemoryRepository map.
 */
package com.intel.wearable.platform.timeiq.places.modules.motmodule.algs;

import com.intel.wearable.platform.timeiq.common.logger.placeslogger.LOG_LEVEL;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.TSOLoggerPlaces;
import com.intel.wearable.platform.timeiq.dbobjects.places.mot.Mot;
import com.intel.wearable.platform.timeiq.dbobjects.places.mot.MotInfo;
import com.intel.wearable.platform.timeiq.places.modules.persistence.memory.MemoryRepository;
import com.intel.wearable.platform.timeiq.sensors.datatypes.PlacesActivityType;
import com.intel.wearable.platform.timeiq.sensors.datatypes.activity.ActivitySensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.bluetooth.BluetoothDeviceSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.bluetooth.DeviceConnectionState;
import com.intel.wearable.platform.timeiq.sensors.datatypes.location.LocationBaseSensorData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Per-instance detector state lives in the fields below; init() resets it, and store() and
 * restore() mirror each field under a key equal to its name, so a new field has to be added in all
 * three places to survive a restore.
 */
public class MotDetectorV2 implements IMotDetector {

    /**
     * Receives the restored MOT through updateMotValue when restore() keeps the saved state.
     */
    private final IMotDetectionModule m_motDetectionModule;
    /**
     * Map key under which store() writes the wall-clock save time that restore() uses to judge
     * staleness.
     */
    public static final String STORE_TIME = "STORE_TIME";

    // MOT counts members:
    MotInfo m_currentMot = new MotInfo();
    List<ActivitySensorData> m_previousActivitySamples = new ArrayList<>();

    private int m_countStillNotDriving = 0;
    private int m_countWalksNotDriving = 0;
    private int m_countStillOnDrive = 0;
    private int m_countWalkOnDrive = 0;
    /**
     * Time of the last type-0 sample above motChangeThresh; leaving DRIVING for STATIONARY waits
     * until this is old enough.
     */
    private long m_lastDriveDetectionTime = 0;
    private long m_lastHighConfidenceUorT = 0;
    /**
     * Long.MAX_VALUE means no recent pair of following type-0 samples; m_now minus it is negative,
     * which the age checks in enterDriving and enterDriveConditionsMet rely on.
     */
    private long m_lastFollowingInVehicleSamplesTime = Long.MAX_VALUE;
    private long m_now = -1;
    /**
     * Starts far in the past so the option-2 grace window in enterDriving stays closed until a
     * first in-row series is seen, for any window shorter than m_now plus 9999999 ms.
     */
    private long m_lastInRowVehicleSamplesTime = -9999999;
    private int m_inVehicleSamplesInRow = 0;
    private long m_lastDrivingSpeedTime = 0;
    private long m_lastTimeMotChangedToDriving = -1;
    private LocationBaseSensorData m_locInFirstSeriesOf100 = null;
    /**
     * -1 means no run of type-0 samples at confidence 100 is open; otherwise the time of the first
     * sample in the current run, paired with the location then current.
     */
    private long m_timeInFirstSeriesOf100 = -1;
    private long m_lastLocationUpdateTime = -1;
    PlacesActivityType m_lastMostProbableActivity = null;
    List<List<PlacesActivityType>> m_shortTermActivitiesHistory = new ArrayList<>();
    LocationBaseSensorData m_currLoc = null;
    LocationBaseSensorData m_prevLoc = null;
    /**
     * Location when a suspected drive series began; non-null is what
     * inDriveSuspectedActivitySeries tests, and enterDriving measures distance from it.
     */
    LocationBaseSensorData m_LocInFirstSuspectedDriveSample = null;
    /**
     * -1 means no valid speed, either never computed or rejected as above maxAllowedSpeedKMH.
     */
    float m_estimatedSpeed = -1;

    /**
     * 20000 ms: saved state older than 20 seconds at restore time is discarded.
     */
    private static final long MAX_DOWN_TIME = 20000;

    private final int MINUTES_TO_MILLIS = 60 * 1000;
    private final int SECONDS_TO_MILLIS = 1000;
    private static final int ACTIVITY_RECOGNITION_RATE_FAST = 2000;
    private static final int ACTIVITY_RECOGNITION_RATE_CHANGE_DELTA = 2000;

    long m_currLocSampleTime = -1;
    long m_prevLocSampleTime = -1;
    long m_prevSpeedCalcTimeMillis = -1;
    long m_secFromLastSample = -1;
    long m_secFromLastSpeedCalc = -1;

    /**
     * Field initialisers already hold these defaults; init() sets them again so the constructor
     * and a stale restore share one reset path.
     */
    public MotDetectorV2(IMotDetectionModule motDetectionModule) {
        m_motDetectionModule = motDetectionModule;
        init();
    }

    /**
     * Resets every field to the same sentinels as the declarations, replacing the history list
     * rather than clearing it.
     */
    private void init(){
        m_currentMot = new MotInfo();
        m_previousActivitySamples = new ArrayList<>();
        m_countStillNotDriving = 0;
        m_countWalksNotDriving = 0;
        m_countStillOnDrive = 0;
        m_countWalkOnDrive = 0;
        m_lastDriveDetectionTime = 0;
        m_lastHighConfidenceUorT = 0;
        m_lastFollowingInVehicleSamplesTime = Long.MAX_VALUE;
        m_now = -1;
        m_lastInRowVehicleSamplesTime = -9999999;
        m_inVehicleSamplesInRow = 0;
        m_lastDrivingSpeedTime = 0;
        m_lastTimeMotChangedToDriving = -1;
        m_locInFirstSeriesOf100 = null;
        m_timeInFirstSeriesOf100 = -1;
        m_lastLocationUpdateTime = -1;
        m_lastMostProbableActivity = null;
        m_shortTermActivitiesHistory = new ArrayList<>();
        m_currLoc = null;
        m_prevLoc = null;
        m_LocInFirstSuspectedDriveSample = null;
        m_estimatedSpeed = -1;

        m_currLocSampleTime = -1;
        m_prevLocSampleTime = -1;
        m_prevSpeedCalcTimeMillis = -1;
        m_secFromLastSample = -1;
        m_secFromLastSpeedCalc = -1;
    }

    /**
     * Flattens the detector state into a map whose keys equal the field names, boxing ints as
     * Integer, longs as Long and the speed as Float; restore() casts back to exactly these types.
     */
    @Override
    public void store() {

        MemoryRepository memoryRepository = MemoryRepository.getInstance();
        Map<String, Object> repoMap = new HashMap<>();
        //created at time
        repoMap.put (STORE_TIME, System.currentTimeMillis());
        repoMap.put ("m_currentMot", m_currentMot);

        // --------------------------------------------
        // Activity Counts (in motion change decision)
        // --------------------------------------------
        repoMap.put ("m_countStillNotDriving", m_countStillNotDriving);
        repoMap.put ("m_countWalksNotDriving", m_countWalksNotDriving);
        repoMap.put ("m_countStillOnDrive", m_countStillOnDrive);
        repoMap.put ("m_countWalkOnDrive", m_countWalkOnDrive);
        repoMap.put ("m_lastDriveDetectionTime", m_lastDriveDetectionTime);
        repoMap.put ("m_lastHighConfidenceUorT", m_lastHighConfidenceUorT);
        repoMap.put ("m_lastFollowingInVehicleSamplesTime", m_lastFollowingInVehicleSamplesTime);
        repoMap.put ("m_lastInRowVehicleSamplesTime", m_lastInRowVehicleSamplesTime);
        repoMap.put ("m_inVehicleSamplesInRow", m_inVehicleSamplesInRow);
        repoMap.put ("m_lastDrivingSpeedTime", m_lastDrivingSpeedTime);
        repoMap.put ("m_lastTimeMotChangedToDriving", m_lastTimeMotChangedToDriving);

        // --------------------------------------------
        // Location based Activity Refinement algorithm
        // --------------------------------------------
        repoMap.put ("m_locInFirstSeriesOf100", m_locInFirstSeriesOf100);
        repoMap.put ("m_timeInFirstSeriesOf100", m_timeInFirstSeriesOf100);
        repoMap.put ("m_lastLocationUpdateTime", m_lastLocationUpdateTime);
        repoMap.put ("m_lastMostProbableActivity", m_lastMostProbableActivity);

        repoMap.put ("m_currLoc", m_currLoc);
        repoMap.put ("m_prevLoc", m_prevLoc);
        repoMap.put ("m_LocInFirstSuspectedDriveSample", m_LocInFirstSuspectedDriveSample);
        repoMap.put ("m_estimatedSpeed", m_estimatedSpeed);

        repoMap.put ("m_currLocSampleTime", m_currLocSampleTime);
        repoMap.put ("m_prevLocSampleTime", m_prevLocSampleTime);
        repoMap.put ("m_prevSpeedCalcTimeMillis", m_prevSpeedCalcTimeMillis);
        repoMap.put ("m_secFromLastSample", m_secFromLastSample);
        repoMap.put ("m_secFromLastSpeedCalc", m_secFromLastSpeedCalc);


        //stores m_shortTermActivitiesHistory separately
        repoMap.put ("activityHistorySize", m_shortTermActivitiesHistory.size());
        // Nested history is flattened: for history [[A,B],[C]] the map gets activityHistorySize=2,
        // historicalActivity0=2, historicalActivity0,0=A, historicalActivity0,1=B,
        // historicalActivity1=1 and historicalActivity1,0=C.
        for (int i=0; i< m_shortTermActivitiesHistory.size(); i++){
            String key = "historicalActivity" + i;
            List<PlacesActivityType> historicalActivity = m_shortTermActivitiesHistory.get(i);
            repoMap.put (key, historicalActivity.size());
            for (int j=0; j< historicalActivity.size(); j++){
                String keyActivity = key + "," + j;
                repoMap.put (keyActivity, historicalActivity.get(j));
            }
        }

        // A failing repository write is logged and swallowed, so store() never throws to its
        // caller.
        try {
            memoryRepository.storeMotModuleMemory(repoMap);
        } catch (Exception ex) {
            TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, "MotDetectionModule", "was unable to store mot model memory", ex);
        }
    }
    /**
     * Each field is overwritten only if its key is present; a missing key leaves the current
     * value, and a value of the wrong boxed type throws ClassCastException, caught and logged
     * below.
     */
    @Override
    public void restore() {

        // Stays 0 when no map or no STORE_TIME key is found, which makes the staleness check below
        // always reset.
        long storeTime = 0L;
        try {
            Map<String, Object> repoMap = MemoryRepository.getInstance().restoreMotModuleMemory();

            if (repoMap != null) {
                if (repoMap.containsKey(STORE_TIME)){
                    storeTime = ((Long) repoMap.get(STORE_TIME)).longValue();
                }
                if (repoMap.containsKey ("m_currentMot")){
                    m_currentMot = (MotInfo) repoMap.get ("m_currentMot");
                }
                if (repoMap.containsKey ("m_countStillNotDriving")){
                    m_countStillNotDriving = ((Integer) repoMap.get ("m_countStillNotDriving")).intValue();
                }
                if (repoMap.containsKey ("m_countWalksNotDriving")){
                    m_countWalksNotDriving = ((Integer)  repoMap.get ("m_countWalksNotDriving")).intValue();
                }
                if (repoMap.containsKey ("m_countStillOnDrive")){
                    m_countStillOnDrive = ((Integer)  repoMap.get ("m_countStillOnDrive")).intValue();
                }
                if (repoMap.containsKey ("m_countWalkOnDrive")){
                    m_countWalkOnDrive = ((Integer)  repoMap.get ("m_countWalkOnDrive")).intValue();
                }
                if (repoMap.containsKey ("m_lastDriveDetectionTime")){
                    m_lastDriveDetectionTime = ((Long)  repoMap.get ("m_lastDriveDetectionTime")).longValue();
                }
                if (repoMap.containsKey ("m_lastHighConfidenceUorT")){
                    m_lastHighConfidenceUorT = ((Long)  repoMap.get ("m_lastHighConfidenceUorT")).longValue();
                }
                if (repoMap.containsKey ("m_lastFollowingInVehicleSamplesTime")){
                    m_lastFollowingInVehicleSamplesTime = ((Long)  repoMap.get ("m_lastFollowingInVehicleSamplesTime")).longValue();
                }
                if (repoMap.containsKey ("m_lastInRowVehicleSamplesTime")){
                    m_lastInRowVehicleSamplesTime = ((Long)  repoMap.get ("m_lastInRowVehicleSamplesTime")).longValue();
                }
                if (repoMap.containsKey ("m_inVehicleSamplesInRow")){
                    m_inVehicleSamplesInRow = ((Integer)  repoMap.get ("m_inVehicleSamplesInRow")).intValue();
                }
                if (repoMap.containsKey ("m_lastDrivingSpeedTime")){
                    m_lastDrivingSpeedTime = ((Long)  repoMap.get ("m_lastDrivingSpeedTime")).longValue();
                }
                if (repoMap.containsKey ("m_lastTimeMotChangedToDriving")){
                    m_lastTimeMotChangedToDriving = ((Long)  repoMap.get ("m_lastTimeMotChangedToDriving")).longValue();
                }
                if (repoMap.containsKey ("m_locInFirstSeriesOf100")){
                    m_locInFirstSeriesOf100 = (LocationBaseSensorData)  repoMap.get ("m_locInFirstSeriesOf100");
                }
                if (repoMap.containsKey ("m_timeInFirstSeriesOf100")){
                    m_timeInFirstSeriesOf100 = ((Long)  repoMap.get ("m_timeInFirstSeriesOf100")).longValue();
                }
                if (repoMap.containsKey ("m_lastLocationUpdateTime")){
                    m_lastLocationUpdateTime = ((Long)  repoMap.get ("m_lastLocationUpdateTime")).longValue();
                }
                if (repoMap.containsKey ("m_lastMostProbableActivity")){
                    m_lastMostProbableActivity = (PlacesActivityType)  repoMap.get ("m_lastMostProbableActivity");
                }
                if (repoMap.containsKey ("m_currLoc")){
                    m_currLoc = (LocationBaseSensorData)  repoMap.get ("m_currLoc");
                }
                if (repoMap.containsKey ("m_prevLoc")){
                    m_prevLoc = (LocationBaseSensorData)  repoMap.get ("m_prevLoc");
                }
                if (repoMap.containsKey ("m_LocInFirstSuspectedDriveSample")){
                    m_LocInFirstSuspectedDriveSample = (LocationBaseSensorData)  repoMap.get ("m_LocInFirstSuspectedDriveSample");
                }
                if (repoMap.containsKey ("m_estimatedSpeed")){
                    m_estimatedSpeed = ((Float)  repoMap.get ("m_estimatedSpeed")).floatValue();
                }
                if (repoMap.containsKey ("m_currLocSampleTime")){
                    m_currLocSampleTime = ((Long)  repoMap.get ("m_currLocSampleTime")).longValue();
                }
                if (repoMap.containsKey ("m_prevLocSampleTime")){
                    m_prevLocSampleTime = ((Long)  repoMap.get ("m_prevLocSampleTime")).longValue();
                }
                if (repoMap.containsKey ("m_prevSpeedCalcTimeMillis")){
                    m_prevSpeedCalcTimeMillis = ((Long)  repoMap.get ("m_prevSpeedCalcTimeMillis")).longValue();
                }
                if (repoMap.containsKey ("m_secFromLastSample")){
                    m_secFromLastSample = ((Long)  repoMap.get ("m_secFromLastSample")).longValue();
                }
                if (repoMap.containsKey ("m_secFromLastSpeedCalc")){
                    m_secFromLastSpeedCalc = ((Long)  repoMap.get ("m_secFromLastSpeedCalc")).longValue();
                }


                // Rebuilds the history in saved order; a missing inner count key yields an empty
                // list for that slot, and a missing entry key adds null.
                int activityHistorySize = 0;
                if (repoMap.containsKey ("activityHistorySize")){
                    activityHistorySize = ((Integer)  repoMap.get ("activityHistorySize")).intValue();
                }
                for (int i=0; i < activityHistorySize; i++){
                    String key = "historicalActivity" + i;
                    int numActivities = 0;
                    if (repoMap.containsKey (key)){
                        numActivities = (Integer) repoMap.get (key);
                    }
                    List<PlacesActivityType> probableActivities = new ArrayList<PlacesActivityType>();
                    for (int j=0; j< numActivities; j++){
                        String keyActivity = key + "," + j;
                        PlacesActivityType placesActivity  = (PlacesActivityType) repoMap.get (keyActivity);
                        probableActivities.add(placesActivity);
                    }
                    m_shortTermActivitiesHistory.add(probableActivities);
                }
            }

        } catch (Exception ex) {
            TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, "MotDetectionModule", "was unable to restore MOT model memory", ex);
        }

        // Example: saved at T and restored at T+15000 keeps the state and republishes
        // m_currentMot; restored at T+25000 exceeds MAX_DOWN_TIME and init() discards everything
        // read above.
        long now = System.currentTimeMillis();
        if (now - storeTime > MAX_DOWN_TIME) {
            init();
        } else {
            m_motDetectionModule.updateMotValue(m_currentMot);
        }
    }

    /**
     * Location never changes the MOT directly; it only feeds speed and distance that later
     * activity samples use.
     */
    @Override
    public MotInfo onLocationReceived(LocationBaseSensorData locationSensorData) {
        m_now = locationSensorData.getTimeStamp();

        m_lastLocationUpdateTime = m_now;

        //and for the last location samples used in drive entry calculation:
        float timeDiff = (m_now - m_prevLocSampleTime + 1)/1000f;
        // The gap is measured from m_prevLocSampleTime plus 1 ms; with the initial -1 it is about
        // m_now/1000 seconds, so early fixes pass.
        if ((m_currLoc == null) || (timeDiff > V2Params.minTimeSecForSetCurrLoc)) {
            setCurrLoc (locationSensorData);
        }

        // Always null: no transition is decided on a location fix.
        return null;
    }

    /**
     * Uses m_now, not the fix's own timestamp, as the sample time, so the caller must set m_now
     * first; a null location changes nothing.
     */
    public synchronized void setCurrLoc (LocationBaseSensorData loc) {

        long currTimeMillis = m_now;

        if (loc == null) {
            return;
        }

        // Integer division truncates, so a 4999 ms gap counts as 4 seconds; the -1 sentinels on
        // first use make both gaps about m_now/1000 seconds.
        m_secFromLastSample = ((currTimeMillis - m_prevLocSampleTime) / 1000);
        m_secFromLastSpeedCalc = ((currTimeMillis - m_prevSpeedCalcTimeMillis) / 1000);

        float minTimeDiff = (float) V2Params.minTimeSecDiffForSpeedCalculation;
        // check time diff betwen last location samples:
        if ((m_currLoc == null) || m_secFromLastSample > minTimeDiff || m_secFromLastSpeedCalc > minTimeDiff) {
            //shift current location into previous:
            m_prevLoc = m_currLoc;
            // Shifts current into previous only when the new fix is far enough in time from the
            // last sample or the last speed calculation; closer fixes are dropped, keeping speed
            // from being computed over tiny intervals.
            m_prevLocSampleTime = m_currLocSampleTime;
            m_currLoc = loc;
            m_currLocSampleTime = currTimeMillis;

            if (m_currLoc != null && m_prevLoc != null) {
                // Speed needs two fixes, so the first shift only fills m_currLoc; the calculation
                // time is recorded even when calculateSpeed returns -1.
                m_estimatedSpeed = calculateSpeed();
                log("m_estimatedSpeed = " + m_estimatedSpeed);
                m_prevSpeedCalcTimeMillis = currTimeMillis;
                // Only a speed above minDriveSpeedKmh stamps m_lastDrivingSpeedTime, which option
                // 3 in enterDriving checks for recency.
                if ((m_estimatedSpeed > V2Params.minDriveSpeedKmh)) {
                    m_lastDrivingSpeedTime = m_now;
                }
            }
        }
    }

    /**
     * Returns km/h between the previous and current fix, or -1 when either is missing or the
     * result exceeds maxAllowedSpeedKMH.
     */
    private float calculateSpeed() {
        if (m_currLoc == null || m_prevLoc == null) return -1;

        float distance = computeDistanceMeter (m_currLoc, m_prevLoc);

        // Adds 1 ms and clamps the interval up to minTimeSecDiffForSpeedCalculation, so fixes
        // taken close together cannot produce an inflated speed.
        float timeDiff = (m_currLocSampleTime - m_prevLocSampleTime + 1)/1000f;
        if (timeDiff < V2Params.minTimeSecDiffForSpeedCalculation) {
            timeDiff = V2Params.minTimeSecDiffForSpeedCalculation;
        }

        // Example: 500 m over 30000 ms gives 30.001 s, about 999.97 m/min, about 1.0 km/min, so
        // about 60 km/h.
        float meterPerMinute = distance / timeDiff * 60f;
        float kmPerMinute = meterPerMinute/1000f;
        float fSpeedKMH = kmPerMinute * 60;
        // Speeds above the cap are reported as -1, which fails every minDriveSpeedKmh comparison
        // rather than triggering a drive.
        if (fSpeedKMH > V2Params.maxAllowedSpeedKMH) {
            return -1f;
        }

        return fSpeedKMH;

    }

    /**
     * Returns the top activity, or the second one when the top has type 4 and a second exists; a
     * null list gives null, and a non-null list must be non-empty because get(0) is read
     * unconditionally.
     */
    PlacesActivityType filterNonRelevantActivities(List<PlacesActivityType> activities){
        PlacesActivityType detectedActivity = null;
        if (activities != null){
            detectedActivity = activities.get(0); // as default
            // skip a top activity of type 4 when there is an alternative
            if (detectedActivity.getType() == 4 && activities.size() > 1){
                detectedActivity = activities.get(1);
            }
        }
        return detectedActivity;
    }

    /**
     * Returns a new MotInfo only when the MOT changes, otherwise null. A result from
     * assignInitialMot can be replaced later in the same call, since the drive-entry check still
     * runs while m_currentMot remains UNKNOWN.
     */
    @Override
    public MotInfo onActivityReceived(ActivitySensorData activityData) {
        MotInfo newMot = null;

        m_now = activityData.getTimeStamp();

        List<PlacesActivityType> probableActivities = activityData.getProbableActivities();
        // The filtered activity drives the counters and drive-entry checks, while several checks
        // below read the raw first entry of the list directly.
        PlacesActivityType mostProbableActivity = filterNonRelevantActivities(probableActivities);
        // Only while UNKNOWN does the top activity alone set the starting MOT; assignInitialMot
        // may return null and leave it UNKNOWN.
        if (m_currentMot.getMot() == Mot.UNKNOWN) {
            newMot = assignInitialMot(activityData.getProbableActivities(), activityData.getTimeStamp());
        }

        // Counters are updated before any decision and against the MOT held before this sample, so
        // this sample already counts toward thresholds checked below.
        updateInternalComputaionParams(m_currentMot.getMot(), activityData.getProbableActivities(), mostProbableActivity);

        // If it's driving, see if it stopped driving
        if (isDriving()) {
            // While driving, only exit to STATIONARY or WALKING is considered; drive entry and the
            // walk/stationary switches are skipped.
            Mot stoppedDrivingMot = getStoppedDrivingMot();
            if (stoppedDrivingMot != null) {
                newMot = new MotInfo(stoppedDrivingMot, activityData.getTimeStamp());
            }
        } else {
            // Drive entry is tried first; a walking/stationary switch is considered only when
            // entry fails, and stationary-to-walking needs the raw top activity to be on_foot
            // above motChangeThresh.
            if (enterDriving(activityData.getProbableActivities(), mostProbableActivity)) {
                newMot = new MotInfo(Mot.DRIVING, activityData.getTimeStamp());
                // Records the switch to DRIVING; shouldTransitWtoS needs more than 2000 ms since
                // this time.
                m_lastTimeMotChangedToDriving = m_now;
            } else if (m_currentMot.getMot() == Mot.WALKING) {
                //transition walking to stationary
                if (shouldTransitWtoS(activityData.getProbableActivities())) {
                    newMot = new MotInfo(Mot.STATIONARY, activityData.getTimeStamp());
                }
            } else if ((m_currentMot.getMot() == Mot.STATIONARY) && (activityData.getProbableActivities().get(0).getConfidence() > V2Params.motChangeThresh) && (activityData.getProbableActivities().get(0).getNameFromType().equalsIgnoreCase("on_foot"))) {
                //transition stationary to walking
                newMot = new MotInfo(Mot.WALKING, activityData.getTimeStamp());
            }
        }

        // Appended only after all decisions, so during the checks the last history entry is the
        // previous sample, not this one.
        updateShortTermHistory (probableActivities);

        // Also set after enterDriving, whose merge options compare the current type with this
        // previous one.
        m_lastMostProbableActivity = mostProbableActivity;

        //privately override decided MOT
        if (newMot != null) {
            // m_currentMot changes only here, so all checks in this call saw the old value.
            m_currentMot = newMot;
        }
        return newMot;
    }

    /**
     * Decides WALKING to STATIONARY from the current raw top activity, the still counter and the
     * last two history entries.
     */
    private boolean shouldTransitWtoS(List<PlacesActivityType> probableActivities){

        boolean currActivityIsStill = probableActivities.get(0).getNameFromType().equalsIgnoreCase("still");
        int currConfidence = probableActivities.get(0).getConfidence();
        boolean currConfidenceOverThresh = probableActivities.get(0).getConfidence() > V2Params.motChangeThresh;

        // Path 1 needs the current sample to be still above motChangeThresh; if
        // stillCountForWalkingToStillTransition were 3, the third such sample in a row triggers,
        // since the counter already includes it.
        if (currConfidenceOverThresh && currActivityIsStill){

            //  1. stilllOverThresh (m_countStillNotDriving)consecutive secs from connection - regular
            if (m_countStillNotDriving >= V2Params.stillCountForWalkingToStillTransition){
                return true;
            }

            //  1.2 stilllTooHighThresh (m_countStillNotDriving) - treat confidenc === 100
            if (currConfidence == 100 && m_countStillNotDriving > V2Params.stillCountForWalkingToStillTransition) {
                return true;
            }
        }

        // This early return protects the size-1 and size-2 indexes below.
        // minimalRequiredHistorySamples must stay at 2 or more, or get() can go out of range.
        if (m_shortTermActivitiesHistory.size() < V2Params.minimalRequiredHistorySamples) {
            // must have min hist data to support it
            return false;
        }

        // With the -1 sentinel this difference is m_now+1, so a MOT that never changed to DRIVING
        // passes the 2000 ms check below.
        long timeFromMotChangeToDriving = m_now - m_lastTimeMotChangedToDriving;
        List<PlacesActivityType> prevActivities = m_shortTermActivitiesHistory.get(m_shortTermActivitiesHistory.size()-1);
        List<PlacesActivityType> prevPrevActivities = m_shortTermActivitiesHistory.get(m_shortTermActivitiesHistory.size()-2);
        // Path 2 needs both earlier samples' top activities to be type 3 at motChangeThresh or
        // more, and only after timeMinutesToWaitBfrDrivingToStationaryChange minutes since the
        // last drive detection.
        boolean bPrevTwoSamplesAreAlsoStill = false;
        long timeToWaitMillis = V2Params.timeMinutesToWaitBfrDrivingToStationaryChange * MINUTES_TO_MILLIS;
        if (m_now - m_lastDriveDetectionTime > timeToWaitMillis && prevActivities != null && prevPrevActivities != null){
            bPrevTwoSamplesAreAlsoStill =  isActivityTypeOverThresh (prevActivities.get(0), 3, V2Params.motChangeThresh) && isActivityTypeOverThresh (prevPrevActivities.get(0), 3, V2Params.motChangeThresh) && ((m_now - m_lastDriveDetectionTime) > timeToWaitMillis);
        }
        // 2. timeFromDrive > motChangeTimeFromDrivingThresh && regularConfidenceCrossedThesh
        if (timeFromMotChangeToDriving > 2000 && currActivityIsStill && (currConfidence > V2Params.motChangeThresh)  &&  bPrevTwoSamplesAreAlsoStill){
            // Path 2 also needs the current sample to be still above motChangeThresh.
            return true;
        }

        return false;
    }

    /**
     * Type 2 maps to WALKING and type 3 to STATIONARY when the raw top confidence exceeds
     * motChangeThresh; any other type, a low confidence or a null list returns null and leaves the
     * MOT unset.
     */
    private MotInfo assignInitialMot(List<PlacesActivityType> probableActivities, long timestamp) {
        MotInfo motInfo = null;

        if (probableActivities != null) {
            PlacesActivityType mostProbableActivity = probableActivities.get(0);
            if (mostProbableActivity.getConfidence() > V2Params.motChangeThresh) {
                switch (mostProbableActivity.getType()) {
                    case 2:
                        motInfo = new MotInfo(Mot.WALKING, timestamp);
                        break;
                    case 3:
                        motInfo = new MotInfo(Mot.STATIONARY, timestamp);
                        break;
                    default:
                        break;
                }
            }
        }

        return motInfo;
    }

    /**
     * Removes the oldest entry only when size already exceeds shortTermHistoryLength, then
     * appends; with a length of 10 the list steadies at 11 entries.
     */
    private void updateShortTermHistory(List<PlacesActivityType> probableActivities){

        if (m_shortTermActivitiesHistory != null) {

            if (m_shortTermActivitiesHistory.size() > V2Params.shortTermHistoryLength) {
                m_shortTermActivitiesHistory.remove(0);
            }

            m_shortTermActivitiesHistory.add (probableActivities);
        }
    }

    /**
     * Connecting to a device MotBtHelper judges to be a car returns DRIVING and disconnecting from
     * one returns STATIONARY; other devices and states return null. Only m_now changes here;
     * m_currentMot and the counters are left alone.
     */
    @Override
    public MotInfo onBluetoothDataReceived(BluetoothDeviceSensorData bluetoothData) {
        MotInfo currMot = null;
        m_now = bluetoothData.getTimeStamp();

        if (bluetoothData.getDeviceInfo().getState() == DeviceConnectionState.CONNECTED) {
            if (MotBtHelper.estimatedAsCarBtDevice(bluetoothData.getDeviceInfo())) {
                currMot = new MotInfo(Mot.DRIVING, bluetoothData.getTimeStamp());

            }
        } else if (bluetoothData.getDeviceInfo().getState() == DeviceConnectionState.DISCONNECTED) {
            if (MotBtHelper.estimatedAsCarBtDevice(bluetoothData.getDeviceInfo())) {
                currMot = new MotInfo(Mot.STATIONARY, bluetoothData.getTimeStamp());
            }
        }

        return currMot;
    }

    private void updateInternalComputaionParams(Mot currentMot, List<PlacesActivityType> probableActivities, PlacesActivityType mostProbableActivity) {

        // Switches on the MOT held before this sample; UNKNOWN and any other value update no
        // counters.
        switch (currentMot) {
            case DRIVING:

                // Still samples outside driving must build up again from zero after a drive.
                m_countStillNotDriving = 0;
                updateActivityRecognitionSampleRate(mostProbableActivity);
                //2. countStillOnDrive
                updateCountStillOnDrive(probableActivities);
                //2.b update countWalksOnDrive:
                updateCountWalkOnDrive(mostProbableActivity);
                break;

            case STATIONARY:
            case WALKING:
                //3. walkingThatIsNotDriving
                updateCountWalkNotDriving(mostProbableActivity);
                //4. stillThatIsNotDriving
                updateCountStillNotDriving(mostProbableActivity);
                break;


            default:
                break;
        }

        //5. 	updateLastDriveDetectionTime
        if (mostProbableActivity.getType() == 0){
            if (mostProbableActivity.getConfidence() > V2Params.motChangeThresh){
                m_lastDriveDetectionTime = m_now;
            }

            // A type-0 sample at exactly 100 opens a run once, keeping the first time and
            // location; a type-0 sample below 100 closes it, while other types leave it as is.
            if (mostProbableActivity.getConfidence() == 100) {
                if (m_timeInFirstSeriesOf100 == -1) {
                    m_locInFirstSeriesOf100 = m_currLoc;
                    m_timeInFirstSeriesOf100 = m_now;
                }
            } else {
                m_timeInFirstSeriesOf100 = -1;
            }
        }

        // Type 5 above motChangeThresh stamps the time that getStoppedDrivingMot must see at least
        // timeMinutesAftrTiltToWaitBfrDrivingToStationaryChange minutes old.
        if (mostProbableActivity.getType() == 5 && mostProbableActivity.getConfidence() > V2Params.motChangeThresh){
            m_lastHighConfidenceUorT = m_now;
        }

    }

    /**
     * Type 2 at countWalksConfidenceThresh or more adds one, a weaker type 2 or a type 5 leaves
     * the count, and any other type resets it.
     */
    private void updateCountWalkOnDrive (PlacesActivityType mostProbableActivity){
        if (mostProbableActivity.getType() == 2) {
            if (isActivityTypeOverThresh (mostProbableActivity, 2, V2Params.countWalksConfidenceThresh)){
                m_countWalkOnDrive++;
            }
        } else if (mostProbableActivity.getType() != 5) {
            m_countWalkOnDrive = 0;
        }
    }

    /**
     * Same as the driving walk counter except that type 5 also resets it.
     */
    private void updateCountWalkNotDriving (PlacesActivityType mostProbableActivity){
        if (mostProbableActivity.getType() == 2) {
            if (isActivityTypeOverThresh (mostProbableActivity, 2, V2Params.countWalksConfidenceThresh)){
                m_countWalksNotDriving++;
            }
        } else {
            m_countWalksNotDriving = 0;
        }
    }

    /**
     * A weak type-3 sample keeps the count; only a different type resets it.
     */
    private void updateCountStillNotDriving (PlacesActivityType mostProbableActivity){

        if (mostProbableActivity.getType() == 3) {
            if (isActivityTypeOverThresh (mostProbableActivity, 3, V2Params.motChangeThresh)){
                m_countStillNotDriving++;
            }
        } else {
            m_countStillNotDriving = 0;
        }
    }

    /**
     * Reads the raw top activity, and unlike the not-driving still counter a weak type-3 sample
     * resets it to zero.
     */
    private void updateCountStillOnDrive (List<PlacesActivityType> probableActivities){
        if (probableActivities.get(0).getType() == 3) {
            if (isActivityTypeOverThresh (probableActivities.get(0), 3, V2Params.motChangeThresh)){
                m_countStillOnDrive++;
            } else {
                m_countStillOnDrive = 0;
            }
        } else {
            m_countStillOnDrive = 0;
        }
    }

    private void updateActivityRecognitionSampleRate (PlacesActivityType mostProbableActivity){

        if (mostProbableActivity == m_lastMostProbableActivity){
        }
    }

    /**
     * The threshold is inclusive (>=), whereas the checks written inline elsewhere use a strict >.
     */
    private boolean isActivityTypeOverThresh (PlacesActivityType currActivity, int activityType, int thresh){

        if (currActivity == null) {
            return false;
        }

        return (currActivity.getType() == activityType && currActivity.getConfidence() >= thresh);
    }

    private boolean isDriving() {
        return m_currentMot.getMot() == Mot.DRIVING;
    }

    /**
     * STATIONARY is tested first and wins when both exits qualify; it needs more than
     * consecutiveStillOnDriveTransitionThreshold still samples plus both timeouts.
     */
    private Mot getStoppedDrivingMot() {

        // The type-5 wait is cast to long after multiplying, so a fractional minute value works,
        // for example 0.5 giving 30000 ms.
        long timeToWaitMillis = V2Params.timeMinutesToWaitBfrDrivingToStationaryChange * MINUTES_TO_MILLIS;
        long timeToWaitMillisAftrTilt = (long)(V2Params.timeMinutesAftrTiltToWaitBfrDrivingToStationaryChange * MINUTES_TO_MILLIS);
        long diffFromLastDrive = m_now - m_lastDriveDetectionTime;
        long diffFromLastTilt = m_now - m_lastHighConfidenceUorT;
        //trasition driving to stationary:
        if ((m_countStillOnDrive > V2Params.consecutiveStillOnDriveTransitionThreshold)

                && ((diffFromLastDrive) > timeToWaitMillis) && (diffFromLastTilt >= timeToWaitMillisAftrTilt)) {
            // timout from last drive activity - criterion 1, and tilt criterian 2:
            return Mot.STATIONARY;
        }

        // WALKING needs more than walkCountForDrivingToWalkingTransition strong walk samples in a
        // row, with type 5 samples in between not breaking the run.
        if (m_countWalkOnDrive > V2Params.walkCountForDrivingToWalkingTransition) {
            return Mot.WALKING;
        }
        return null;

    }

    private void log(String message) {
    }
    /**
     * Returns true when the run of confidence-100 samples shows enough movement or location
     * updates have stopped.
     */
    boolean enterDriveFromSeries100() {
        float distKmFromFirstInSeries = 0;
        boolean bShouldEnterDrive = false;

        // Called only after inSeriesOfVeryHighDriveConfidence has passed, which short-circuits
        // before this method.
        long timeFromFirstInSeries = m_now - m_timeInFirstSeriesOf100;

        if (m_locInFirstSeriesOf100 != null) {
            distKmFromFirstInSeries = computeDistanceMeter (m_locInFirstSeriesOf100, m_currLoc) / 1000f;
        }

        // Example: a run opened 60000 ms ago with 1 km covered gives 60 s, about 0.01667 h, so 60
        // km/h; a missing run location leaves distance and speed at 0.
        float secFromFirstInSeries = timeFromFirstInSeries / 1000f;
        float hoursFromFirstInSeries = secFromFirstInSeries / (60 * 60);
        float secFromLastLocUpdate = (m_now - m_lastLocationUpdateTime) / 1000f;

        float vInSeriesKmh = 0f;

        if (hoursFromFirstInSeries > 0) {
            vInSeriesKmh = distKmFromFirstInSeries / hoursFromFirstInSeries;
        }
        // verify location change refresh conditions
        if (secFromLastLocUpdate > V2Params.minutesThresholdToEnterDriveWithoutLocUpdate * 60 ||
                vInSeriesKmh > V2Params.speedThresholdToEnterDriveFromSeriesOf100) {
            // no location update ut until now - push it
            bShouldEnterDrive = true;
        }

        // True when no location arrived for more than minutesThresholdToEnterDriveWithoutLocUpdate
        // minutes or the run speed exceeds speedThresholdToEnterDriveFromSeriesOf100.
        return bShouldEnterDrive;
    }
    /**
     * Checks options 1, 4 and 2 in that order while a suspected series is open, then option 3 when
     * the top type changed, and finally expires a stale series; any true return means enter
     * DRIVING.
     */
    private boolean enterDriving(List<PlacesActivityType> probableActivities, PlacesActivityType mostProbableActivity) {

        if (probableActivities == null) {
            return false;
        }

        // Distance is taken before the anchor may be set below, and computeDistanceMeter gives -1
        // when either location is missing, which fails every non-negative distance threshold.
        float distMeter = computeDistanceMeter (m_currLoc, m_LocInFirstSuspectedDriveSample);
        log("distMeter =  " + distMeter);


        // The anchor location is kept from the first qualifying pair until the series expires;
        // each later pair only refreshes the time.
        if (followingInVehicleSamples (probableActivities)){
            if (m_LocInFirstSuspectedDriveSample == null) {
                m_LocInFirstSuspectedDriveSample = m_currLoc;
            }
            m_lastFollowingInVehicleSamplesTime = m_now;
        }

        // out of 2 in row drive samples this is the last in row:
        if (inDriveSuspectedActivitySeries(probableActivities)) {

            // drive option 1: speed, distance and recent in-vehicle samples:
            if (enterDriveConditionsMet (1, mostProbableActivity, distMeter)){
                log("D option 1");
                return true;
            }

            // drive option 4:
            if (inSeriesOfVeryHighDriveConfidence (probableActivities, V2Params.numRepetitionsForEnterDrivingWithoutSpeed, V2Params.confidenceForEnterDrivingWithoutSpeed) && enterDriveFromSeries100()){
                log("D option 4");
                return true;
            }

            // drive option 2: in-row vehicle samples and distance:
            boolean bInRowVehicleSamples = inSeriesOfVeryHighDriveConfidence (probableActivities, V2Params.numRepetitionsForEnterDrivingWithoutSpeed, V2Params.confidenceForLastInRowVehicleSamplesTime);

            // Remembers the last in-row series so option 2 can still fire for
            // secAftrDriveSamplesToKeepCheckDriveEnterOption2 seconds after the run breaks.
            if (bInRowVehicleSamples){
                m_lastInRowVehicleSamplesTime = m_now;
            }

            long diffMsec = m_now - m_lastInRowVehicleSamplesTime;
            if (bInRowVehicleSamples || diffMsec < (V2Params.secAftrDriveSamplesToKeepCheckDriveEnterOption2 * 1000)) {
                // A current in-row series uses minDistForDriveEnterFromRowDriveSamples; within the
                // grace window only, the general minDistForDriveEnter applies.
                float distThresh = bInRowVehicleSamples ? V2Params.minDistForDriveEnterFromRowDriveSamples : V2Params.minDistForDriveEnter;
                if (mostProbableActivity.getType() != 2 && distMeter > distThresh) {
                    // The walk-on-drive counter is not updated outside DRIVING, so it is cleared
                    // here to keep earlier walks from triggering an immediate exit to WALKING.
                    m_countWalkOnDrive = 0;
                    log("D option 2");
                    return true;
                }
            }

        }

        // merge options:
        if ((mostProbableActivity != null) && (m_lastMostProbableActivity != null) && (mostProbableActivity.getType() != m_lastMostProbableActivity.getType())) {

            // Runs only when the filtered top type differs from the previous sample's, and only
            // type 0 and type 2 act.
            switch (mostProbableActivity.getType()) {
                case 0:{

                    int driveConfideceThresh = V2Params.driveConfideceThresh;

                    boolean currConfidenceOverThresh = mostProbableActivity.getConfidence() > driveConfideceThresh;
                    PlacesActivityType prevActivity  = filterNonRelevantActivities(probableActivities);
                    boolean prevConfidenceOverThresh = prevActivity != null && prevActivity.getConfidence() > driveConfideceThresh;
                    boolean oneOfLastTwoSamplesCrossedThresh  = currConfidenceOverThresh || prevConfidenceOverThresh;

                    boolean lastTwoSamplesAreDriving = false;

                    if (prevActivity != null) {
                        lastTwoSamplesAreDriving = prevActivity.getType() == 0;
                    }

                    // drive option 3: drive speed detected recently:
                    long secondsFromLastDriveSpeed = (m_now  - m_lastDrivingSpeedTime)/1000;
                    // Option 3 needs a drive speed seen within
                    // timeSecDiffBetweenDriveSpeedAndInVehicleSamples seconds and a distance above
                    // minDistForDriveEnter from the anchor.
                    if (lastTwoSamplesAreDriving
                            && oneOfLastTwoSamplesCrossedThresh
                            && (secondsFromLastDriveSpeed < V2Params.timeSecDiffBetweenDriveSpeedAndInVehicleSamples) && distMeter > V2Params.minDistForDriveEnter) {
                        m_countWalkOnDrive = 0;
                        log("D option 3");
                        return true;
                    }

                    break;
                }

                case 2: {
                    // Changing to type 2 forgets the last driving-speed time, so option 3 cannot
                    // reuse speed measured before the change.
                    m_lastDrivingSpeedTime = 0;
                    break;
                }
                default:
                    break;
            }
        }


        // reset m_lastFollowingInVehicleSamplesTime if exceed drive thresh
        long secondsFromLastInVehicleSamples = (m_now  - m_lastFollowingInVehicleSamplesTime)/1000;
        // With the Long.MAX_VALUE sentinel the difference is negative and nothing resets;
        // otherwise a series older than the limit drops its anchor, closing options 1, 4 and 2
        // until a new pair starts one.
        if (secondsFromLastInVehicleSamples > V2Params.timeSecDiffBetweenDriveSpeedAndInVehicleSamples){
            m_lastFollowingInVehicleSamplesTime = Long.MAX_VALUE;
            m_LocInFirstSuspectedDriveSample = null;
        }

        return false;
    }

    /**
     * Only option 1 is implemented; any other option value returns false.
     */
    private boolean enterDriveConditionsMet (int option, PlacesActivityType mostProbableActivity, float distMeter ) {

        boolean retVal = false;

        long secFromLastInVehicleSamplesTime;

        switch (option) {

            case 1:
                // With the Long.MAX_VALUE sentinel this is negative, so the >= 0 check below
                // rejects option 1 when no series time is recorded.
                secFromLastInVehicleSamplesTime = (m_now  - m_lastFollowingInVehicleSamplesTime)/1000;

                int numWalks = 0;

                // option 1 : MIN SPEED , ^(ACTIVITY WALK) , > mindist , InVehicle Samples thresh
                if ((secFromLastInVehicleSamplesTime > 50) && m_shortTermActivitiesHistory.size()>= 4){
                    // count walks in the last 4 samples:

                    List<PlacesActivityType> prevActivities_1 = m_shortTermActivitiesHistory.get(m_shortTermActivitiesHistory.size()-1);
                    List<PlacesActivityType> prevActivities_2 = m_shortTermActivitiesHistory.get(m_shortTermActivitiesHistory.size()-2);
                    List<PlacesActivityType> prevActivities_3 = m_shortTermActivitiesHistory.get(m_shortTermActivitiesHistory.size()-3);
                    List<PlacesActivityType> prevActivities_4 = m_shortTermActivitiesHistory.get(m_shortTermActivitiesHistory.size()-4);

                    // Walk samples among the last four history entries are counted only when the
                    // series time is over 50 seconds old and four entries exist; otherwise
                    // numWalks stays 0.
                    if (prevActivities_1 != null && prevActivities_2 != null && prevActivities_3 != null && prevActivities_4 != null) {
                        if (prevActivities_1.get(0).getType() == 2) {
                            numWalks++;
                        }
                        if (prevActivities_2.get(0).getType() == 2) {
                            numWalks++;
                        }
                        if (prevActivities_3.get(0).getType() == 2) {
                            numWalks++;
                        }
                        if (prevActivities_4.get(0).getType() == 2) {
                            numWalks++;
                        }
                    }

                }

                // Option 1 needs a valid speed above minDriveSpeedKmh, a non-walking current type,
                // enough distance from the anchor, a series time within the limit, and fewer than
                // numWalksInLastSamplesThatPreventsDriveEntry walks.
                if ((m_estimatedSpeed > V2Params.minDriveSpeedKmh) &&
                            mostProbableActivity.getType() != 2 &&
                            distMeter > V2Params.minDistForDriveEnter &&
                            secFromLastInVehicleSamplesTime <= V2Params.timeSecDiffBetweenDriveSpeedAndInVehicleSamples &&
                            numWalks < V2Params.numWalksInLastSamplesThatPreventsDriveEntry &&
                            secFromLastInVehicleSamplesTime >= 0) {
                        retVal = true;
                }
            break;
        }

        return retVal;

    }

    /**
     * True when the raw top activity of the current sample and of the previous
     * kNumOfSamplesInRow-1 history entries is type 0 at kAverageConfidenceThresh or more.
     */
    private boolean inSeriesOfVeryHighDriveConfidence (List<PlacesActivityType> probableActivities, int kNumOfSamplesInRow, int kAverageConfidenceThresh) {


        // choose just the current sample with the highest probable activity:
        if (probableActivities.get(0).getType() != 0  || probableActivities.get(0).getConfidence() < kAverageConfidenceThresh) {
            return false;
        }

        // check the confidence of each of the previous samples in the series:

        if (m_shortTermActivitiesHistory.size() < (kNumOfSamplesInRow - 1)){
            // Too little history means no series; with kNumOfSamplesInRow of 1 or less only the
            // current sample is checked.
            return false;
        }

        List<PlacesActivityType> prevActivities = null;

        // Example: with kNumOfSamplesInRow of 3 the loop checks the last two history entries,
        // which together with the current sample make three.
        for (int i=0; i< (kNumOfSamplesInRow - 1); i++){
            prevActivities = m_shortTermActivitiesHistory.get(m_shortTermActivitiesHistory.size()-1-i);
            if (prevActivities.get(0).getType() != 0  || prevActivities.get(0).getConfidence() < kAverageConfidenceThresh) {
                return false;
            }
            //else continue loop
        }

        return true;
    }

    /**
     * Returns the great-circle distance in metres using the haversine formula on a sphere of
     * radius 6400000 m, or -1 if either location or its data is null.
     */
    private float computeDistanceMeter (LocationBaseSensorData loc1, LocationBaseSensorData loc2) {

        if ((loc1 == null) || (loc1.getLocationData() == null) || (loc2== null) || (loc2.getLocationData() == null)) {
            return -1;
        }

        double pi = Math.PI;
        double deg_2_rad = pi / 180.0;
        double lat1 = loc1.getLocationData().getLatitude();
        double lat2 = loc2.getLocationData().getLatitude();
        double lon1 = loc1.getLocationData().getLongitude();
        double lon2 = loc2.getLocationData().getLongitude();

        // Absolute differences are fine here because the haversine terms use sin squared, which
        // ignores sign.
        double dlat = Math.abs (lat2-lat1) * deg_2_rad;
        double dlon = Math.abs (lon2-lon1) * deg_2_rad;

        double R = 6400000.0;
        double a = Math.sin (dlat/2) * Math.sin (dlat/2) + Math.cos (lat1 * deg_2_rad)*Math.cos (lat2 * deg_2_rad) * (Math.sin (dlon/2) * Math.sin (dlon/2));
        // Example: 0.01 degrees of latitude is about 0.0001745 rad, and times 6400000 m that is
        // about 1117 m.
        double c = 2 * Math.atan2( Math.sqrt(a), Math.sqrt(1-a) );
        double d = R * c; //distance in meters
        return (float)d;

    }

    /**
     * Depends only on whether an anchor location is set; the activity list is not consulted.
     */
    private boolean inDriveSuspectedActivitySeries(List<PlacesActivityType> probableActivities){
        return m_LocInFirstSuspectedDriveSample != null;
    }

    /**
     * True when the filtered current and previous samples are both type 0 and at least one exceeds
     * driveConfideceThresh; with no history it returns false.
     */
    private boolean followingInVehicleSamples(List<PlacesActivityType> probableActivities) {


        List<PlacesActivityType> currActivities = probableActivities;
        int historySize = m_shortTermActivitiesHistory.size();
        if (historySize < 1){
            return false;
        }
        List<PlacesActivityType> prevActivities = m_shortTermActivitiesHistory.get(m_shortTermActivitiesHistory.size()-1);

        // filter oscillating activity
        PlacesActivityType detectedActivity = currActivities == null ? null : filterNonRelevantActivities(currActivities);
        int detectedActivityConfidence = detectedActivity == null ? 0 : detectedActivity.getConfidence();

        boolean currConfidenceOverThresh = detectedActivity != null && detectedActivityConfidence > V2Params.driveConfideceThresh;
        PlacesActivityType prevActivity = prevActivities == null ? null : filterNonRelevantActivities(prevActivities);

        // Example: if driveConfideceThresh were 70, a previous type-0 sample at 40 and a current
        // one at 80 qualify, while two at 60 do not.
        if (detectedActivity != null && prevActivity != null) {
            boolean prevConfidenceOverThresh = prevActivity.getConfidence() > V2Params.driveConfideceThresh;
            boolean oneOfLastTwoSamplesCrossedThresh = currConfidenceOverThresh || prevConfidenceOverThresh; //if we want both to be over threshold change OR to AND
            boolean lastTwoSamplesAreDriving = prevActivity.getType() == 0 && detectedActivity.getType() == 0;
            return lastTwoSamplesAreDriving && oneOfLastTwoSamplesCrossedThresh;
        } else {
            return false;
        }
    }

    /**
     * Steps a detection interval in milliseconds from fastest toward slowest, allowing each step
     * only after the current interval has elapsed since the last change.
     */
    private static class ThrottleParams {
        private final int m_fastestDetectionRate;
        private final int m_slowestDetectionRate;
        private final int m_detectionRateIncrement;
        private int m_currentDetectionRate;
        private long m_nextTimeToAllowIncreament = 0;

        public ThrottleParams(int fastestDetectionRate,
                              int slowestDetectionRate,
                              int detectionRateIncrement,
                              long now) {
            m_fastestDetectionRate = fastestDetectionRate;
            m_slowestDetectionRate = slowestDetectionRate;
            m_detectionRateIncrement = detectionRateIncrement;
            m_currentDetectionRate = m_fastestDetectionRate;
            setNextAllowedIncrementTime(now);
        }
        public void resetDetectionRateToFastest(long now) {
            m_currentDetectionRate = m_fastestDetectionRate;
            setNextAllowedIncrementTime(now);
        }

        /**
         * Example with 4000, 10000 and 2000: the rate goes 4000, 6000, 8000, 10000 and then stops;
         * the check happens before adding, so a step that does not divide the range can pass the
         * slowest value.
         */
        public boolean incrementDetectionRate(long now) {
            if (m_nextTimeToAllowIncreament > now) {
                return false;
            }
            if (m_currentDetectionRate >= m_slowestDetectionRate) {
                return false;
            }

            m_currentDetectionRate += m_detectionRateIncrement;
            setNextAllowedIncrementTime(now);
            return true;

        }
        /**
         * The next step is allowed one current interval after the given time, so slower rates also
         * change more slowly.
         */
        private void setNextAllowedIncrementTime(long now){
            m_nextTimeToAllowIncreament = now + m_currentDetectionRate;
        }
    }


    /**
     * Static, so these mutable ThrottleParams are shared by every MotDetectorV2 instance; keys are
     * activity types and values are in milliseconds.
     */
    static Map<Integer, ThrottleParams> state2ThrottleParams = new HashMap<>();
    static Map<Integer, ThrottleParams> state2ThrottleParamsInDriving = new HashMap<>();
    /**
     * With -1 as the start time, each entry's first step is allowed at its fastest rate minus 1
     * ms.
     */
    static long dummyTime = -1;
    static {
        // activity type -> throttle rates in milliseconds
        state2ThrottleParams.put(0, new ThrottleParams(4000, 10000, 2000, dummyTime));
        state2ThrottleParams.put(1, new ThrottleParams(4000, 20000, 4000, dummyTime));
        state2ThrottleParams.put(2, new ThrottleParams(4000, 10000, 2000, dummyTime));
        state2ThrottleParams.put(3, new ThrottleParams(10000, 60000, 10000, dummyTime));

        // Entries whose fastest and slowest rates are equal, such as type 4 here, never step,
        // since incrementDetectionRate returns false at the slowest rate.
        state2ThrottleParamsInDriving.put(4, new ThrottleParams(4000, 4000, 0, dummyTime));
        state2ThrottleParamsInDriving.put(0, new ThrottleParams(4000, 20000, 2000, dummyTime));
        state2ThrottleParamsInDriving.put(1, new ThrottleParams(4000, 4000, 4000, dummyTime));
        state2ThrottleParamsInDriving.put(2, new ThrottleParams(2000, 2000, 2000, dummyTime));
        state2ThrottleParamsInDriving.put(3, new ThrottleParams(2000, 6000, 2000, dummyTime));
        state2ThrottleParamsInDriving.put(5, new ThrottleParams(2000, 2000, 0, dummyTime));
    }

}
