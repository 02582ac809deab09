/*
 * Fuses activity-recognition samples, car Bluetooth events and location fixes into a
 * mode-of-transportation estimate and pushes it to the detection module. Each on...Received call
 * only queues or records its input and schedules a zero-delay alarm, and all computation happens
 * in onAlarm. There, queued activities are folded into per-Mot time-weighted moving averages, and
 * a stationary confidence is derived from the speed between location fixes. A 5-second padding
 * alarm keeps running for 90 seconds after the latest activity. Every alarm ends by predicting
 * from the averages, boosting them with a recent location confidence, letting a connected car
 * Bluetooth state force DRIVING, and reporting the result; the previous Mot in m_currMot is kept
 * whenever the confidences are too close to call.
 */
package com.intel.wearable.platform.timeiq.places.modules.motmodule.algs;

import com.intel.wearable.platform.timeiq.common.factory.CommonClassPool;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmListener;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmManager;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.dbobjects.places.mot.Mot;
import com.intel.wearable.platform.timeiq.dbobjects.places.mot.MotInfo;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.GeoUtil;
import com.intel.wearable.platform.timeiq.sensors.datatypes.PlacesActivityType;
import com.intel.wearable.platform.timeiq.sensors.datatypes.activity.ActivitySensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.bluetooth.BluetoothDeviceSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.bluetooth.DeviceConnectionState;
import com.intel.wearable.platform.timeiq.sensors.datatypes.location.LocationBaseSensorData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Vector;

/**
 * Function: MOT (Mode of Transportation) detector for iPhone. Using sensor fusion of the following inputs:
 * 1. Activity Recognition (AR) samples 2. Bluetooth events 3. Location samples Updates the listeners with Mot values
 * predicted from the inputs.
 */
public class MotDetectoriPhone extends MotDetectoriPhoneNaive implements ITSOAlarmListener {

    /**
     * Length of the activity window in milliseconds (90 s); it sizes each WeightedMovingAverage
     * and sets how long padding alarms keep being rescheduled after the latest activity sample.
     */
    public static final int AR_MOVING_WINDOW_SIZE = 1000 * 90;
    private static final String ALARM_ID = "MOT_DETECTOR_ALARM_ID";
    private static final String ALARM_NEW_AR_DATA = "SCHEDULED_MOT_DETECTOR_NEW_AR_DATA";
    private static final String ALARM_PADDING = "SCHEDULED_MOT_DETECTOR_PADDING";
    private static final String ALARM_BT = "SCHEDULED_MOT_DETECTOR_BT";
    private static final String ALARM_NEW_LOC_DATA = "SCHEDULED_MOT_DETECTOR_LOCATION_DATA";
    /**
     * Interval between padding alarms in milliseconds; with the 90 s window this gives up to about
     * 18 padding ticks after a single activity sample.
     */
    public static long TICK_DELAY = 1000 * 5;
    private static final long ZERO_DELAY = 0;
    /**
     * Halves stationary before squaring, so a stationary confidence of 3 becomes 1.5 and then
     * 2.25, while walking at 3 becomes 9.
     */
    private static final Double STATIONARY_FACTOR = 0.5;
    private static final double CONFIDENCE_POWER = 2;
    /**
     * Minimum lead the best Mot needs over the runner-up; a gap of 0.7 or less keeps the current
     * Mot instead of switching.
     */
    private static final double CONFIDENCE_TOLERANCE = 0.7;
    /**
     * One average per Mot value, filled in the constructor so a lookup by any Mot finds an entry.
     */
    private Map<Mot, WeightedMovingAverage> m_movingAverages;
    private static ITSOLogger LOGGER = CommonClassPool.getTSOLogger();
    private final IMotDetectionModule m_motDetectionModule;
    private Vector<ActivitySensorData> m_ARinputQ;
    private Vector<LocationBaseSensorData> m_locationInputList;
    private static String TAG = MotDetectoriPhone.class.getSimpleName();
    /**
     * Last predicted Mot; starts as UNKNOWN and is the fallback whenever a new prediction is not
     * decisive.
     */
    private Mot m_currMot;
    /**
     * Time until which padding alarms keep being rescheduled; set to now plus the window on each
     * activity sample.
     */
    private Long m_tickUntil;
    /**
     * Squared per-Mot confidences of the latest activity sample; they are fed into the averages on
     * every tick until a newer sample replaces them.
     */
    private Map<Mot, Double> m_lastActivityData;
    /**
     * Time of the last feed into the averages; the gap since then is the weight given to
     * m_lastActivityData on the next feed.
     */
    private long m_lastActivityAverageCalcTime;
    private long m_lastDriveTime;
    /**
     * Changed only by Bluetooth events judged to come from a car device.
     */
    DeviceConnectionState m_lastBlueToothState = DeviceConnectionState.UNKNOWN;
    long m_lastBlueToothStateTime = System.currentTimeMillis();
    private static final int TIME_WITHOUT_DRIVING_PRED_MINS = 10; // used to decide if it is relevant to see if we
                                                                  // recently perceived driving in case we got notified
                                                                  // with a BT connected now.
    private static final int[] GOOD_LOCATION_ACCURACIES = { 5, 10, 50, 65 };
    // Location params
    private long LOCATION_SAMPLE_RELEVANCE_TIME_MINS = 2;
    private static final double LOC_STAT_CONFIDENCE_THRESHOLD = 0.95; // above this threshold location boosts
                                                                      // stationary.
    private static final double LOC_DRIVE_CONFIDENCE_THRESHOLD = 0.75; // below 1 minus this threshold location boosts
                                                                       // driving.
    private static final double LOC_STATIONARY_BOOST = 0.7; // we use a small boost vs stationary...
    /**
     * Example with LOC_STATIONARY_BOOST: confidence 0.97 adds 0.7 × 0.97 ≈ 0.68 to stationary,
     * while 0.1 (below 0.25) adds 1.6 × 0.9 = 1.44 to driving; values from 0.25 to 0.95 inclusive
     * boost neither.
     */
    private static final double LOC_DRIVE_BOOST = 1.6; // and boost more vs. driving.
    // Location data
    private double m_lastLocationConfidence = -1d; // last confidence taken from location data
    /**
     * Time of the last valid fix or confidence computation; location boosting applies only within
     * two minutes of it. A confidence of -1 means no usable value.
     */
    private long m_lastLocationConfidenceCalcTime = -1;

    private static final boolean DEBUG = false;

    /**
     * Starts with UNKNOWN as the current Mot, empty input queues, an uninformative last activity
     * and a last feed time of 0.
     */
    public MotDetectoriPhone(IMotDetectionModule motDetectionModule) {

        // set our internal logger
        LOGGER = CommonClassPool.getTSOLogger();

        m_motDetectionModule = motDetectionModule;
        m_movingAverages = new HashMap<>();
        for (Mot m : Mot.values()) {
            m_movingAverages.put(m, new WeightedMovingAverage(AR_MOVING_WINDOW_SIZE));
        }
        m_ARinputQ = new Vector<ActivitySensorData>();
        m_locationInputList = new Vector<LocationBaseSensorData>();
        m_lastActivityData = createInitialActivityData();
        m_lastActivityAverageCalcTime = 0l;
        m_tickUntil = 0l;
        m_currMot = Mot.UNKNOWN;

    }

    /**
     * Runs a synthetic placeholder sample through getMotDataFromActivity, which seeds every Mot
     * key with zero, so the map covers all Mot values before any real activity arrives.
     */
    private Map<Mot, Double> createInitialActivityData() {
        // Create an uninformative activity to start with. This will quickly be changed by any real activity that
        // appears...
        List<PlacesActivityType> probableActivities = new ArrayList<PlacesActivityType>();
        probableActivities.add(new PlacesActivityType(0, 3, ""));
        probableActivities.add(new PlacesActivityType(0, 7, ""));
        probableActivities.add(new PlacesActivityType(0, 0, ""));
        probableActivities.add(new PlacesActivityType(0, 4, ""));
        ActivitySensorData activitySensorData = new ActivitySensorData("", 0l, probableActivities);
        return getMotDataFromActivity(activitySensorData);
    }

    @Override
    public MotInfo onActivityReceived(ActivitySensorData activitySensorData) {
        LOGGER.addToLog(false, TAG, "MotDetector: Received activity " + activitySensorData);

        // Queued rather than processed here; the alarm drains the queue in arrival order.
        m_ARinputQ.add(activitySensorData);

        // Each sample pushes the padding period to 90 s from now, so ticks go on while samples
        // keep arriving.
        m_tickUntil = ClassFactory.getInstance().resolve(ITSOTimeUtil.class).getCurrentTimeMillis()
                + AR_MOVING_WINDOW_SIZE;
        ClassFactory.getInstance().resolve(ITSOAlarmManager.class)
                .setApproximateAlarm(this, ALARM_NEW_AR_DATA, ALARM_ID, null, ZERO_DELAY);
        return null; // Mot is not predicted immediately, only upon alarm expiration.
    }

    @Override
    public MotInfo onBluetoothDataReceived(BluetoothDeviceSensorData bluetoothData) {
        LOGGER.addToLog(false, TAG, "MotDetector: Received BT " + bluetoothData);

        // Non-car devices are ignored entirely: no state change and no alarm.
        boolean isCarBtDevice = MotBtHelper.estimatedAsCarBtDevice(bluetoothData.getDeviceInfo());
        if (isCarBtDevice) {
            m_lastBlueToothState = bluetoothData.getDeviceInfo().getState();
            m_lastBlueToothStateTime = ClassFactory.getInstance().resolve(ITSOTimeUtil.class).getCurrentTimeMillis();

            ClassFactory.getInstance().resolve(ITSOAlarmManager.class)
                    .setApproximateAlarm(this, ALARM_BT, ALARM_ID, null, ZERO_DELAY);
        }

        return null; // Mot is not predicted immediately, only upon alarm expiration.
    }

    @Override
    public MotInfo onLocationReceived(LocationBaseSensorData locationData) {
        LOGGER.addToLog(false, TAG, "MotDetector: Received location " + locationData);
        // Fixes with an unlisted accuracy are dropped without scheduling an alarm.
        if (isLocationSampleValid(locationData)) {
            m_locationInputList.add(locationData);
            // Records the fix time so the two-minute relevance check counts from it even before a
            // speed-based confidence exists.
            m_lastLocationConfidenceCalcTime = locationData.getTimeStamp();
            ClassFactory.getInstance().resolve(ITSOAlarmManager.class)
                    .setApproximateAlarm(this, ALARM_NEW_LOC_DATA, ALARM_ID, null, ZERO_DELAY);
        }
        return null;
    }

    @Override
    public void onAlarm(String action, String id, String data) {
        LOGGER.addToLog(false, TAG,
                "Action = " + action + ", Current time = "
                        + ClassFactory.getInstance().resolve(ITSOTimeUtil.class).getCurrentTimeMillis());
        // ALARM_BT and any other action skip these feed steps and only reschedule and predict from
        // the state already held.
        if (action.equals(ALARM_NEW_AR_DATA)) {
            updateActivityMovingAverageWithNewData();
        } else if (action.equals(ALARM_PADDING)) {
            updateActivityMovingAverageWithPadding();
        } else if (action.equals(ALARM_NEW_LOC_DATA)) {
            // Padding first brings the averages up to now, then the location confidence is
            // recomputed.
            updateActivityMovingAverageWithPadding();
            calculateLocationFeatures();
        }
        // Padding is rescheduled only inside the window set by the last activity; after it passes,
        // ticks stop until the next activity, Bluetooth or location input.
        if (ClassFactory.getInstance().resolve(ITSOTimeUtil.class).getCurrentTimeMillis() < m_tickUntil) {
            ClassFactory.getInstance().resolve(ITSOAlarmManager.class)
                    .setApproximateAlarm(this, ALARM_PADDING, ALARM_ID, null, TICK_DELAY);
        }
        // Every alarm, whatever its action, produces and reports a prediction.
        MotInfo predictedMot = predictMotBasedOnAllSources();
        updateListeners(predictedMot);
    }

    /**
     * Combines three sources in a fixed order, each able to override the one before: the activity
     * averages, then a location boost when a fresh positive confidence exists, then a connected
     * car Bluetooth state. The outcome becomes m_currMot, which later calls fall back to, and a
     * DRIVING result also stamps m_lastDriveTime.
     */
    private MotInfo predictMotBasedOnAllSources() {
        // a. Get AR predicted MOT
        MotInfo predictedMot = getPredictionFromMovingAverage();
        LOGGER.addToLog(false, TAG, "MotDetector: Predicted mot from Moving Average =  " + predictedMot);
        // b. Get location predicted MOT and act accordingly
        StringBuilder locationExplanation = new StringBuilder();
        // Location counts only if its timestamp is under 2 × 60 × 1000 = 120000 ms old and the
        // confidence is positive; the -1 set for a short fix list fails the second test.
        if (ClassFactory.getInstance().resolve(ITSOTimeUtil.class)
                .getCurrentTimeMillis() - m_lastLocationConfidenceCalcTime < LOCATION_SAMPLE_RELEVANCE_TIME_MINS * 60
                        * 1000
                && m_lastLocationConfidence > 0d) {
            LOGGER.addToLog(false, TAG, "Evaluating location confidence " + m_lastLocationConfidence + " taken at "
                    + m_lastLocationConfidenceCalcTime);
            // Last confidence was taken recently related to current time and confidence was calculated
            double stationaryConfidence = getCurrentMovingAverageConfidence(Mot.STATIONARY);
            double drivingConfidence = getCurrentMovingAverageConfidence(Mot.DRIVING);
            double walkingConfidence = getCurrentMovingAverageConfidence(Mot.WALKING);
            double unknownConfidence = getCurrentMovingAverageConfidence(Mot.UNKNOWN);

            // Add to stationary based on last confidence
            if (m_lastLocationConfidence > LOC_STAT_CONFIDENCE_THRESHOLD) {
                stationaryConfidence += LOC_STATIONARY_BOOST * m_lastLocationConfidence;
                LOGGER.addToLog(false, TAG, "Adding location confidence " + m_lastLocationConfidence
                        + " to stationary confidence");

            }
            if (m_lastLocationConfidence < 1 - LOC_DRIVE_CONFIDENCE_THRESHOLD) {
                drivingConfidence += LOC_DRIVE_BOOST * (1 - m_lastLocationConfidence);
                LOGGER.addToLog(false, TAG,
                        "Adding location confidence " + m_lastLocationConfidence + " to driving confidence");

            }
            // Get prediction from the new confidences.
            Map<Mot, Double> updatedConfidences = new HashMap<>();
            // Only these four Mots are passed on, so CYCLING and RUNNING cannot win here, and if
            // m_currMot is one of them an undecided result carries confidence -1.
            updatedConfidences.put(Mot.STATIONARY, stationaryConfidence);
            updatedConfidences.put(Mot.WALKING, walkingConfidence);
            updatedConfidences.put(Mot.DRIVING, drivingConfidence);
            updatedConfidences.put(Mot.UNKNOWN, unknownConfidence);
            predictedMot = getPredictionFromConfidences(updatedConfidences);
            LOGGER.addToLog(false, TAG, "MotDetector: Predicted mot from MA and location =  " + predictedMot);
        }
        // c. See if BT is in the scene
        if (m_lastBlueToothState.equals(DeviceConnectionState.CONNECTED)) {
            if (didARPredictDrivingLately(TIME_WITHOUT_DRIVING_PRED_MINS)) {
                predictedMot = new MotInfo(Mot.DRIVING, 100d,
                        ClassFactory.getInstance().resolve(ITSOTimeUtil.class).getCurrentTimeMillis());
                LOGGER.addToLog(false, TAG, "MotDetector: Changing prediction due to BT =  " + predictedMot);
            } else {
                LOGGER.addToLog(false, TAG,
                        "MotDetector: Not changing prediction due to BT because AR did not predict driving in the last "
                                + TIME_WITHOUT_DRIVING_PRED_MINS + " minutes.");
            }
        }
        m_currMot = predictedMot.getMot();
        if (m_currMot.equals(Mot.DRIVING)) {
            m_lastDriveTime = ClassFactory.getInstance().resolve(ITSOTimeUtil.class).getCurrentTimeMillis();
        }
        return predictedMot;
    }

    /**
     * Update listeners of Mot value
     **/
    private void updateListeners(MotInfo predictedMot) {
        m_motDetectionModule.updateMotValue(predictedMot);
    }

    /**
     * Return true iff location sample has an accuracy that is high enough
     */
    private boolean isLocationSampleValid(LocationBaseSensorData locationData) {
        // Accuracy must equal one of the listed values exactly; 10 passes, while 12 or any value
        // between listed ones fails.
        boolean isValid = false;
        for (int i = 0; i < GOOD_LOCATION_ACCURACIES.length; i++) {
            if (locationData.getLocationData().getAccuracy() == GOOD_LOCATION_ACCURACIES[i]) {
                isValid = true;
                break;
            }
        }
        return isValid;
    }

    private void calculateLocationFeatures() {
        // Fewer than five fixes sets the confidence to -1, which turns off location boosting.
        if (m_locationInputList.size() < 5) {
            m_lastLocationConfidence = -1;
            return;
        }
        // Removing the oldest fix on each computation slides the window forward, while each valid
        // fix adds one at the end.
        LocationBaseSensorData point1 = m_locationInputList.remove(0);
        LocationBaseSensorData point2 = m_locationInputList.get(m_locationInputList.size() - 1);
        // point1 = oldest point (removed from the list)
        // point2 = last (newest) point.

        double timeDiff = point2.getTimeStamp() - point1.getTimeStamp();
        // Gaps under 1 ms or over 150000 ms (2.5 minutes) leave the previous confidence as it was.
        if (timeDiff < 1 || timeDiff > 150000) {
            return;
        }
        timeDiff = timeDiff / (1000 * 60 * 60); // in hours
        double lat1 = point1.getLocationData().getLatitude();
        double lon1 = point1.getLocationData().getLongitude();
        double lat2 = point2.getLocationData().getLatitude();
        double lon2 = point2.getLocationData().getLongitude();
        double dist = GeoUtil.calculateDistance(lat1, lon1, lat2, lon2) / 1000; // in Km.
        // Speed in km/h: 1 km between fixes 120000 ms apart gives 120000 / 3600000 ≈ 0.0333 h and
        // a velocity of about 30 km/h.
        double velocity = dist / timeDiff;
        // A speed under 0.4 km/h gives 0.3 / (0.3 + about 0.0094) ≈ 0.97, above the 0.95
        // stationary threshold, while 30 km/h gives about 0.035, below the 0.25 driving threshold.
        m_lastLocationConfidence = MotLocationHelperIphone.getStationaryConfidence(velocity);
        // The timestamp moves to now, so the result stays usable for two minutes from this
        // computation.
        m_lastLocationConfidenceCalcTime = ClassFactory.getInstance().resolve(ITSOTimeUtil.class)
                .getCurrentTimeMillis();
    }

    private MotInfo getPredictionFromMovingAverage() {
        Map<Mot, Double> movingAverageValues = new HashMap<>();
        for (Mot m : Mot.values()) {
            movingAverageValues.put(m, getCurrentMovingAverageConfidence(m));
        }
        MotInfo motResult = getPredictionFromConfidences(movingAverageValues);
        return motResult;
    }

    /**
     * Takes the top entry of a descending sort and keeps it only if it leads the second by more
     * than 0.7, is not UNKNOWN and is non-negative; otherwise the current Mot is kept with its own
     * confidence. Example: WALKING 9 and DRIVING 8.5 differ by 0.5, so a current STATIONARY stays.
     * The runner-up lookup needs at least two entries.
     */
    private MotInfo getPredictionFromConfidences(Map<Mot, Double> confidences) {
        double maxConfidence = Double.NEGATIVE_INFINITY;
        double secondBest = Double.NEGATIVE_INFINITY;
        List<Entry<Mot, Double>> sorted = sortByComparator(confidences);
        Mot maxMot = null;
        maxConfidence = sorted.get(0).getValue();
        maxMot = sorted.get(0).getKey();
        secondBest = sorted.get(1).getValue();
        if (maxConfidence - secondBest <= CONFIDENCE_TOLERANCE || maxMot == Mot.UNKNOWN || maxConfidence < 0) {
            if (confidences.containsKey(m_currMot)) {
                maxMot = m_currMot;
                maxConfidence = confidences.get(m_currMot);
            } else {
                // no confidence for the current MOT
                maxConfidence = -1;
            }
        }
        LOGGER.addToLog(false, TAG, "MotModule: Prediction from confidences: " + Arrays.toString(sorted.toArray()));
        long currentTimeMillis = ClassFactory.getInstance().resolve(ITSOTimeUtil.class).getCurrentTimeMillis();
        return new MotInfo(maxMot, maxConfidence, currentTimeMillis);
    }

    private double getCurrentMovingAverageConfidence(Mot mot) {
        double value = m_movingAverages.get(mot).getAverage();
        return value;
    }

    /**
     * For each queued sample, first credits the previous activity with the time elapsed up to now,
     * then makes the sample current; samples after the first in one drain get a gap near zero, so
     * mainly the last carries forward.
     */
    private void updateActivityMovingAverageWithNewData() {
        ActivitySensorData activitySensorData;
        while (m_ARinputQ.size() > 0 && (activitySensorData = m_ARinputQ.remove(0)) != null) {
            long newTimeStamp = ClassFactory.getInstance().resolve(ITSOTimeUtil.class).getCurrentTimeMillis();
            addLastActivityUntilTimestamp(newTimeStamp);
            m_lastActivityData = getMotDataFromActivity(activitySensorData);
        }
    }

    private void updateActivityMovingAverageWithPadding() {
        long newTimeStamp = ClassFactory.getInstance().resolve(ITSOTimeUtil.class).getCurrentTimeMillis();
        addLastActivityUntilTimestamp(newTimeStamp);
    }

    /**
     * Feeds each Mot's current confidence into its average, weighted by the milliseconds since the
     * previous feed, then moves the feed time to now; two feeds in the same millisecond add an
     * element with weight 0.
     */
    private void addLastActivityUntilTimestamp(long newTimeStamp) {
        long timeDiff = newTimeStamp - m_lastActivityAverageCalcTime;
        m_lastActivityAverageCalcTime = newTimeStamp;
        for (Mot m : m_lastActivityData.keySet()) {
            WeightedMovingAverage ma = m_movingAverages.get(m);
            ma.addElement(m_lastActivityData.get(m), timeDiff);
        }
    }

    /**
     * Get confidences values for Mot's from an AR sample.
     * 
     * @param activitySensorData
     * @return mapping of MOT confidence
     */
    private static Map<Mot, Double> getMotDataFromActivity(ActivitySensorData activitySensorData) {
        Map<Mot, Double> activityData = new HashMap<>();

        // Initialize all MOTs with zero
        for (Mot mot : Mot.values()) {
            activityData.put(mot, 0d);
        }
        // Go over AR data it gave and assign values...
        int value;
        // Several entries mapping to one Mot keep only the largest confidence; types outside the
        // mapping collect under UNKNOWN.
        for (PlacesActivityType probableActivity : activitySensorData.getProbableActivities()) {
            value = Integer.valueOf(probableActivity.getConfidence());
            Mot mot = getMotForActivity(probableActivity.getType());
            double oldValue = activityData.get(mot);
            if (value > oldValue) {
                activityData.put(mot, (double) value);
            }
        }

        // If walking and running appear, we take only the one with max confidence.
        Double runningConfidence = activityData.get(Mot.RUNNING);
        // Walking takes running's value when higher, e.g. running 3 over walking 2 sets walking to
        // 3; RUNNING keeps its own entry too.
        if (runningConfidence != null && runningConfidence > activityData.get(Mot.WALKING)) {
            activityData.put(Mot.WALKING, runningConfidence);
        }

        // Lower the value for stationary.
        activityData.put(Mot.STATIONARY, activityData.get(Mot.STATIONARY) * STATIONARY_FACTOR);

        // make the values more decisive
        for (Map.Entry<Mot, Double> entry : activityData.entrySet()) {
            // Squaring widens the gaps: confidences 2 and 3 become 4 and 9.
            entry.setValue(Math.pow(entry.getValue(), CONFIDENCE_POWER));
        }

        return activityData;
    }

    private boolean didARPredictDrivingLately(int timeInMins) {
        // TODO: implement true BT/AR tradeoff considering a history.
        return true;
    }

    /**
     * Returns entries in descending confidence order; equal values keep map iteration order
     * because Collections.sort is stable.
     */
    private static <T> List<Entry<T, Double>> sortByComparator(Map<T, Double> unsortedMap) {

        List<Entry<T, Double>> list = new ArrayList<Entry<T, Double>>(unsortedMap.entrySet());

        // Sorting the list in order to take top confidence...
        Collections.sort(list, new Comparator<Entry<T, Double>>() {
            @Override
            public int compare(Entry<T, Double> o1, Entry<T, Double> o2) {
                return (o2.getValue()).compareTo(o1.getValue());
            }
        });

        return list;
    }

    /**
     * These getters return the fields themselves, so callers see, and can change, the detector's
     * own collections.
     */
    public Map<Mot, WeightedMovingAverage> getMovingAverages() {
        return m_movingAverages;
    }

    public IMotDetectionModule getMotDetectionModule() {
        return m_motDetectionModule;
    }

    public Vector<ActivitySensorData> getARinputQ() {
        return m_ARinputQ;
    }

    public Vector<LocationBaseSensorData> getLocationInputList() {
        return m_locationInputList;
    }

    public Mot getCurrMot() {
        return m_currMot;
    }

    public Long getTickUntil() {
        return m_tickUntil;
    }

    public Map<Mot, Double> getLastActivityData() {
        return m_lastActivityData;
    }

    public long getLastActivityAverageCalcTime() {
        return m_lastActivityAverageCalcTime;
    }

    public long getLastBlueToothStateTime() {
        return m_lastBlueToothStateTime;
    }

    public DeviceConnectionState getLastBlueToothState() {
        return m_lastBlueToothState;
    }

    public long getLastDriveTime() {
        return m_lastDriveTime;
    }

    public double getLastLocationConfidence() {
        return m_lastLocationConfidence;
    }

}
