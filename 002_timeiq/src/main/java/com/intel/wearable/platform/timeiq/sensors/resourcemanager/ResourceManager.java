/*
 * Chooses a power policy mode from battery level, charge method and how long the device has been
 * still, and tells registered listeners when the mode or the high-accuracy location setting
 * changes. Sensor samples arrive through onDataReceived, which updates battery and stillness state
 * and calls decideOnPolicyChange. That method sets still mode and, through changePolicy, persists
 * the previous policy and notifies listeners. Device state and visit callbacks separately toggle
 * high-accuracy sampling. Call init before getInstance, and initialRegistration before visit
 * callbacks, which need the place repository it fetches.
 */
package com.intel.wearable.platform.timeiq.sensors.resourcemanager;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.dbobjects.places.semantic.SemanticKey;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateListener;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateManager;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.ChargeMethod;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.DeviceStateData;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.DeviceStateType;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.LocationServicesStateInfo;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.NetworkStateInfo;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.LOG_LEVEL;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.TSOLoggerPlaces;
import com.intel.wearable.platform.timeiq.dblayer.DaoFactory;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.dbobjects.places.policy.DBPolicyHistoryInfo;
import com.intel.wearable.platform.timeiq.dbobjects.places.policy.PolicyMode;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;
import com.intel.wearable.platform.timeiq.places.engine.IPlacesEngine;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.IVisitInPlaceListener;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.VisitedPlace;
import com.intel.wearable.platform.timeiq.places.repo.IPlaceRepoModule;
import com.intel.wearable.platform.timeiq.sensors.datatypes.PlacesActivityType;
import com.intel.wearable.platform.timeiq.sensors.datatypes.activity.ActivitySensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.battery.BatteryLeverInfoData;
import com.intel.wearable.platform.timeiq.sensors.engine.ISensorDataReceiver;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.policy.PolicyChangeInfo;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.policy.PolicyHistoryInfo;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.policy.SDKPolicy;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

/*
responsible for defining policy, according to battery charge level and still time
 */
public class ResourceManager implements ISensorDataReceiver, IDeviceStateListener, IVisitInPlaceListener {
    private static final String TAG = ResourceManager.class.getSimpleName();
    /**
     * Null until init runs, and null again after dispose.
     */
    private static ResourceManager s_instance;
    private SDKPolicy m_currentPolicy;
    /**
     * Static lock guarding every walk over and change to the listener list; listener callbacks run
     * while it is held.
     */
    private static Object m_lock = new Object();

    private List<IPolicyListener> m_policyListeners = new Vector<>();

    /**
     * Starts true, so the first sample, which sets the still start time, counts as still until an
     * activity sample says otherwise.
     */
    private boolean                       m_isActivityStill = true;
    /**
     * -1 means not currently still; otherwise the sample time when stillness began.
     */
    private long                          m_activityStillStartTimeStamp = -1;
    /**
     * -1 until the first sensor sample arrives; that first sample triggers the one-time setup in
     * onDataReceived.
     */
    private long                          m_currentTimeStamp = -1;
    /**
     * Becomes true only after more than 900000 ms (15 minutes) of continuous stillness.
     */
    private boolean                       m_stillMode = false;

    /**
     * -1 means unknown; decideOnPolicyChange changes nothing while the level is 0 or below.
     */
    private int                           m_batteryLevel = -1;
    private ChargeMethod                  m_chargeMethod;

    /**
     * Whether listeners are told to use high-accuracy location; changed by GPS state, home or work
     * visits, and non-regular policies.
     */
    private boolean m_isLocationHighAccuracySampling = true;
    private long m_stopLocationHighAccuracySampling = -1;
    private final long RETRY_LOCATION_HIGH_ACCURACY_SAMPLE = TimeUnit.SECONDS.toMillis(90);

    private boolean m_isNetworkWifiAvailable = false;

    private IPlaceRepoModule m_placesRepo;

    private ResourceManager() {
        m_currentPolicy = new SDKPolicy(PolicyMode.REGULAR);
    }

    public static ResourceManager getInstance() {
        return s_instance;
    }

    /**
     * Synchronized so concurrent callers create only one instance; later calls keep the existing
     * one.
     */
    public static synchronized void init() {
        if (s_instance == null) {
            s_instance = new ResourceManager();
        }
    }

    /**
     * Registers for visit events and caches the place repository that both visit callbacks look up
     * semantic keys in.
     */
    public void initialRegistration() {
        TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "Initial Registrations to VIP & Places Repo");
        ClassFactory.getInstance().resolve(IPlacesEngine.class).registerVisitedPlaceListener(this);
        m_placesRepo = ClassFactory.getInstance().resolve(IPlaceRepoModule.class);
    }

    /**
     * Only clears the static reference; listener registrations held by other objects are
     * untouched.
     */
    public static synchronized void dispose() {
        s_instance = null;
    }

    public SDKPolicy getCurrentPolicy() {
        return m_currentPolicy;
    }

    @Override
    public void onDataReceived(BaseSensorData data) {

        SensorType sensorType = data.getSensorType();

        //init of current time
        if (m_currentTimeStamp == -1){
            // First sample: start the still period now, record the initial policy, read battery
            // and charge state, and decide at once if the battery level is known.
            m_currentTimeStamp = data.getTimeStamp();
            m_activityStillStartTimeStamp = data.getTimeStamp();
            // Previous and current policy are the same object here, so the history row records the
            // starting mode.
            persistPolicyHistory(m_currentPolicy);
            m_batteryLevel = ClassFactory.getInstance().resolve(IDeviceStateManager.class).getBatteryLevel();
            m_chargeMethod = ClassFactory.getInstance().resolve(IDeviceStateManager.class).getChargingMethod();
            if (m_batteryLevel != -1){
                decideOnPolicyChange();
            }
        }
        //update the real timestamp
        m_currentTimeStamp = data.getTimeStamp();

        boolean isNewData = false;
        switch (sensorType){
            case BATTERY:
                isNewData = true;
                m_chargeMethod = ((BatteryLeverInfoData)data).getChargeMethod();
                m_batteryLevel = ((BatteryLeverInfoData) data).getLevel();
                break;
            case ACTIVITY:
                isNewData = true;
                // One confidence slot per activity type 0 to 5; types of 6 or more are skipped,
                // absent types stay 0, and a repeated type keeps its last confidence.
                int[] actions = new int[6];
                List<PlacesActivityType> probableActivities = ((ActivitySensorData)data).getProbableActivities();
                int stillAndUnknown;
                for
                    (PlacesActivityType placesActivityType : probableActivities) {

                    if (placesActivityType.getType() < actions.length){
                        actions[placesActivityType.getType()] = placesActivityType.getConfidence();
                    }
                }
                //sum of confidence of activity types 3 and 4
                stillAndUnknown = actions[3] + actions[4];
                //types 3 & 4 are on top or type 5 is with confidence 100
                if ((stillAndUnknown > 50 || actions[5] == 100)){
                    // Example: type 3 at 40 and type 4 at 20 sum to 60, above 50, so the device
                    // counts as still; 30 and 20 sum to exactly 50 and do not.
                    m_isActivityStill = true;
                    // Keeps the earliest start, so the still period measures continuous stillness
                    // across samples.
                    if (m_activityStillStartTimeStamp == -1){
                        m_activityStillStartTimeStamp = data.getTimeStamp();
                    }
                }
                else{
                    m_isActivityStill = false;
                    // Any non-still sample resets the period, so still mode must be earned again
                    // from the start.
                    m_activityStillStartTimeStamp = -1;
                }
                break;
            case FUSED:
                // Fused samples re-evaluate the policy only while not yet in still mode and once
                // the still period has passed 900000 ms, so still mode can begin without waiting
                // for a new activity sample.
                if (!m_stillMode && (m_currentTimeStamp - m_activityStillStartTimeStamp) > 900000L) {
                    isNewData = true;
                }
                break;
            default:
                break;
        }

        //according to data received define new policy
        if (isNewData) {
            decideOnPolicyChange();
        }
    }

    /**
     * Battery bands: 1 to 5 gives POWER_CRITICAL; 6 to 20 gives STATIC when still and on AC, else
     * POWER_SAVE; above 20 gives STATIC when still, else REGULAR; 0 or -1 leaves the policy as it
     * is. Example: level 15, still, charging on AC gives STATIC.
     */
    private void decideOnPolicyChange() {
        defineStillMode();
        //battery is too low
        if (m_batteryLevel > 0 && m_batteryLevel <= 5){
            changePolicy(new SDKPolicy(PolicyMode.POWER_CRITICAL));
        }
        //battery is low
        else if (m_batteryLevel > 5 && m_batteryLevel <= 20){
            //check if static and charging!
            if (m_stillMode && m_chargeMethod.equals(ChargeMethod.AC)) {
                changePolicy(new SDKPolicy(PolicyMode.STATIC));
            }
            else{
                changePolicy(new SDKPolicy((PolicyMode.POWER_SAVE)));
            }
        }
        //battery level is normal (not critical or low)
        else if (m_batteryLevel > 20){
            if (m_stillMode){
                changePolicy(new SDKPolicy(PolicyMode.STATIC));
            }
            else{
                changePolicy(new SDKPolicy(PolicyMode.REGULAR));
            }
        }
    }

    private void defineStillMode() {
        if (m_isActivityStill){
            // Example: still since 1,000,000 and now 1,900,001 gives 900,001 ms, just over the
            // limit, so still mode turns on.
            if (!m_stillMode && ((m_currentTimeStamp - m_activityStillStartTimeStamp) > 900000L)){
                m_stillMode = true;
            }
        }
        else{
            // Still mode ends at once on the first non-still activity sample.
            if (m_stillMode){
                m_stillMode = false;
            }
        }
    }

    private void changePolicy(SDKPolicy newPolicy){

        // Only a different mode counts; a policy with the same mode is dropped without logging,
        // persisting or notifying.
        if (!m_currentPolicy.getPolicyMode().equals(newPolicy.getPolicyMode())) {

            TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "New policy: " + newPolicy.getPolicyMode());

            //change the policy
            SDKPolicy   previousPolicy = m_currentPolicy;
            // The field must be updated before handlePolicyChange, which reads it as the new
            // policy for the history row and the listener message.
            m_currentPolicy = newPolicy;

            handlePolicyChange(previousPolicy);

            // Any non-regular mode turns high-accuracy location back on if a visit had turned it
            // off, and tells listeners.
            if (!m_currentPolicy.getPolicyMode().equals(PolicyMode.REGULAR) && !m_isLocationHighAccuracySampling) {
                m_isLocationHighAccuracySampling = true;
                dispatchLocationAccuracyLevelChange();
            }
        }
    }

    /**
     * Persists first, then notifies each listener in registration order with the old policy, new
     * policy and latest sample time.
     */
    private void handlePolicyChange(SDKPolicy previousPolicy){
        //persist policy history
        persistPolicyHistory(previousPolicy);

        //notify listeners
        PolicyChangeInfo policyChangeInfo = new PolicyChangeInfo(previousPolicy, m_currentPolicy, this.m_currentTimeStamp);

        synchronized (m_lock) {
            for (IPolicyListener policyListener : m_policyListeners) {
                policyListener.onPolicyChange(policyChangeInfo);
            }
        }
    }

    private void persistPolicyHistory(SDKPolicy previousPolicy){
        // Records the given previous mode together with the current policy and the latest sample
        // time.
        PolicyHistoryInfo policyHistoryInfo = new PolicyHistoryInfo(previousPolicy.getPolicyMode(), m_currentPolicy, m_currentTimeStamp);

        try {
            IGenericDaoImpl<DBPolicyHistoryInfo> policyHistoryDao = DaoFactory.getDaoBySourceType(DBPolicyHistoryInfo.class);
            policyHistoryDao.addObject(policyHistoryInfo.convertPolicyHistoryToDBPolicyHistory());
        } catch (TSODBException ex) {
            // Database failures are only logged, so the policy change still goes ahead without its
            // history row.
            TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, "PolicyStoreInfo", "failed adding Policy history to repository");
        }
    }

    /**
     * Unlike changePolicy, applies even when the mode is unchanged and leaves the high-accuracy
     * location setting alone.
     */
    public void forcePolicyChange (SDKPolicy newPolicy){
        TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "FORCED New policy: " + newPolicy.getPolicyMode());
        //change the policy
        SDKPolicy   previousPolicy = m_currentPolicy;
        m_currentPolicy = newPolicy;

        handlePolicyChange(previousPolicy);
    }


    @Override
    public void onResetReceiver() {
    }

    @Override
    public void onSampleIntervalChanged(SensorType sensorType, long sampleInterval) {
        TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "Publish to receivers completed");
    }

    public void registerListener(IPolicyListener policyListener) {
        synchronized (m_lock) {
            // No duplicate check: a listener registered twice is notified twice.
            m_policyListeners.add(policyListener);
        }
    }

    public void unRegisterListener(IPolicyListener policyListener) {
        synchronized (m_lock) {
            Iterator<IPolicyListener> policyListenersIterator = m_policyListeners.iterator();

            while (policyListenersIterator.hasNext()) {
                IPolicyListener nextPolicyListener = policyListenersIterator.next();
                // Only the first equal entry is removed, so a listener added twice needs two
                // calls.
                if (!nextPolicyListener.equals(policyListener)) {
                    continue;
                }
                policyListenersIterator.remove();
                TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "removing policy listener " +
                        policyListener.getClass().getSimpleName() +" from resource manager");
                break;
            }
        }
    }

    //check if the change requested by receiver is approved

    public boolean isValidChangeRequest(SensorType sensorType, SensorModeRequest sensorModeRequest){
        // Delegates to the current policy, so the same request can be approved or refused after a
        // policy switch.
        return m_currentPolicy.validateChangeSampleInterval(sensorType, sensorModeRequest.getSampleIntervalInMillis());

    }

    /**
     * Activity and battery use the current policy's intervals and, through the interval
     * constructor, ask for change updates; fused gets the default request without them.
     */
    @Override
    public ReceiverSensorsRequest generateReceiverSensorsRequest(){
        ReceiverSensorsRequest receiverSensorsRequest = new ReceiverSensorsRequest();

        //activity is requested with the sample interval defined by the current policy
        receiverSensorsRequest.addSensorSingleRequest(SensorType.ACTIVITY, new SensorModeRequest(m_currentPolicy.getSampleInterval(SensorType.ACTIVITY)));
        //battery is requested with the sample interval defined by the current policy
        receiverSensorsRequest.addSensorSingleRequest(SensorType.BATTERY, new SensorModeRequest(m_currentPolicy.getSampleInterval(SensorType.BATTERY)));
        //fused is requested with the default request
        receiverSensorsRequest.addSensorSingleRequest(SensorType.FUSED, new SensorModeRequest());
        return receiverSensorsRequest;
    }

    @Override
    public <T extends DeviceStateData> void onDeviceStateChange(T deviceStateData, List<DeviceStateType> deviceStateTypeChanges) {
        if (deviceStateTypeChanges.contains(DeviceStateType.LOCATION_SERVICES_GPS_AVAILABLE)) {
            // GPS availability sets high-accuracy sampling directly; only a loss of GPS is
            // dispatched, and its time is recorded.
            m_isLocationHighAccuracySampling = ((LocationServicesStateInfo)(deviceStateData.getData())).isGPSAvailable();

            if (!m_isLocationHighAccuracySampling) {
                m_stopLocationHighAccuracySampling = deviceStateData.getTimeStamp();
                dispatchLocationAccuracyLevelChange();
            }
        }
        if (deviceStateTypeChanges.contains(DeviceStateType.NETWORK_WIFI_AVAILABLE)){

            // Stored from the network state whenever Wi-Fi availability is among the reported
            // changes.
            m_isNetworkWifiAvailable = ((NetworkStateInfo)(deviceStateData.getData())).isNetworkOverWifi();
        }
    }

    private void dispatchLocationAccuracyLevelChange(){

        // Each listener gets the flag's current value, read under the lock.
        synchronized (m_lock) {
            for (IPolicyListener policyListener : m_policyListeners) {
                policyListener.onLocationSampleChange(m_isLocationHighAccuracySampling);
            }
        }
    }

    @Override
    public void onVisitInPlaceStart(Collection<VisitedPlace> visits) {

        TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "Resource manager shouldn't listen to VIP Start at this stage!!!!!!!!!!");

        // High accuracy is turned off here only under the REGULAR policy and only when it is
        // currently on.
        if (m_currentPolicy.getPolicyMode().equals(PolicyMode.REGULAR)) {
            if (m_isLocationHighAccuracySampling) {

                for (VisitedPlace visitedPlace : visits) {

                    PlaceID placeId = visitedPlace.getPlaceId();
                    visitedPlace.getConfidence();

                    // Relies on initialRegistration having set the repository.
                    SemanticKey semanticKey = m_placesRepo.getSemanticKey(placeId);
                    // Each relevant visit in the batch sets the flag off and dispatches, so a
                    // batch with two home or work visits notifies twice.
                    if (isRelevantVip(semanticKey)) {
                        m_isLocationHighAccuracySampling = false;
                        dispatchLocationAccuracyLevelChange();
                    }
                    TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "START VisitedPlace Place ID: " + placeId + " and Sematinc key: " + semanticKey);
                }
            }
        }
    }

    @Override
    public void onVisitInPlaceEnd(Collection<VisitedPlace> visits) {

        TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "Resource manager shouldn't listen to VIP End at this stage!!!!!!!!!!");

        // Turned back on at the end of a relevant visit whatever the current policy is.
        if (!m_isLocationHighAccuracySampling){
            for (VisitedPlace visitedPlace : visits) {

                PlaceID placeId = visitedPlace.getPlaceId();
                visitedPlace.getConfidence();

                SemanticKey semanticKey = m_placesRepo.getSemanticKey(placeId);
                if (isRelevantVip(semanticKey)) {
                    m_isLocationHighAccuracySampling = true;
                    dispatchLocationAccuracyLevelChange();
                }
                TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "END VisitedPlace Place ID: " + placeId + " and Sematinc key: " + semanticKey);
            }
        }
    }

    private boolean isRelevantVip(SemanticKey semanticKey){
        // Places with no semantic key never affect sampling.
        if (semanticKey == null){
            return false;
        }

        if (semanticKey.equals(SemanticKey.HOME)     || semanticKey.equals(SemanticKey.AUTODETECTED_HOME) ||
            semanticKey.equals(SemanticKey.WORK)     || semanticKey.equals(SemanticKey.AUTODETECTED_WORK)){
            return true;
        }

        return false;
    }
}
