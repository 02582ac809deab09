/*
 * Decides which platform sensors run. For each sensor type it keeps a rule record: an always-on
 * flag, whether the current policy lets the sensor run, how many receivers want its change
 * updates, and its last known state and sample interval. It also keeps a map from each registered
 * receiver to its request. Adding or removing a request updates those counts and triggers
 * applyStartOrStopOnSensors, which starts or stops each sensor through the platform API. Policy
 * changes arrive from the ResourceManager through onPolicyChange, which refreshes the rules and
 * sample rates before running that same pass. The single instance is built by init, and the
 * constructor sets its init flag last, so no start/stop pass runs during construction; the first
 * one happens on the next registration or policy change.
 */
package com.intel.wearable.platform.timeiq.sensors.engine;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.LOG_LEVEL;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.TSOLoggerPlaces;
import com.intel.wearable.platform.timeiq.common.preferences.IBuildPrefs;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.dbobjects.places.policy.PolicyMode;
import com.intel.wearable.platform.timeiq.internalApi.sensors.ISensorsEngine;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.SensorState;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.SensorStateType;
import com.intel.wearable.platform.timeiq.places.locationprovider.ILocationProvider;
import com.intel.wearable.platform.timeiq.sensors.audit.ISensorRawDataAudit;
import com.intel.wearable.platform.timeiq.sensors.hwsensors.AbstractHWSensor;
import com.intel.wearable.platform.timeiq.sensors.hwsensors.ILocationAwareSensor;
import com.intel.wearable.platform.timeiq.sensors.logger.DBSensorDataFile;
import com.intel.wearable.platform.timeiq.sensors.logger.ISensorDumpFileLogger;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.IPolicyListener;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.ReceiverSensorsDefaultRequest;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.ReceiverSensorsRequest;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.ResourceManager;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.policy.PolicyChangeInfo;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.policy.SDKPolicy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class represents an engine that operates on sensors and activates them and deactivates them according to the following rules:
 * [1] Battery: always listening.<br>
 * [2] Any other sensor is started only while a module (other than the resource manager) is registered,
 *  the current policy allows the sensor to run and at least one receiver requested its change updates;
 *  otherwise it is stopped.
 */

public class SensorsEngine implements ISensorsEngine, IPolicyListener {

    private static final String TAG = SensorsEngine.class.getSimpleName();
    private static SensorsEngine s_instance;
    /**
     * Source of the available and active sensors; every start, stop, pause and resume goes through
     * it.
     */
    private ASensorsEnginePlatformAPI m_sensorsEnginePlatformAPI;
    private SensorStateManager m_sensorStateManager;
    /**
     * Set by each completed start/stop pass and cleared by stopSensors; read through isRunning.
     */
    private boolean m_bIsRunning = false;

    private ILocationProvider m_locationProvider;
    private ResourceManager m_resourceManager;
    /**
     * Holds one request per receiver. A later registration with a different request replaces the
     * stored one. Its keys are also used to decide whether any module is registered.
     */
    private Map<ISensorDataReceiver, ReceiverSensorsRequest> m_receiversToRequestMap = new HashMap<>();
    /**
     * Must be filled before initSensorRulesMap runs, because that method reads it to set each
     * rule's always-on flag.
     */
    private List<SensorType> m_alwaysOnSensors = new ArrayList<>();
    /**
     * initSensorRulesMap puts an entry here for every SensorType, so the lookups by type in the
     * counter and policy methods find an entry once construction has reached that step.
     */
    private Map<SensorType, SensorStatusInfo> m_sensorsRules = new HashMap<>();
    /**
     * While false, applyStartOrStopOnSensors returns at once, so the registrations made in the
     * constructor only update counts.
     */
    private boolean m_bIsInitDone = false;
    IBuildPrefs m_buildPrefs;
    /**
     * While true, the start/stop pass returns early and leaves every sensor as it is. Counts and
     * policy flags are still updated.
     */
    private boolean m_bIsLockedSensors = false;


    /**
     * The order matters. Platform sensors are set up with the current policy before the rules map
     * is built, because building it reads each sensor's state. The rules map must exist before the
     * initial receivers are registered, because adding a request increments counters in it.
     */
    private SensorsEngine(ASensorsEnginePlatformAPI sensorEngineImpl) {
        m_sensorStateManager = SensorStateManager.getInstance();
        m_buildPrefs = ClassFactory.getInstance().resolve(IBuildPrefs.class);

        m_resourceManager = ResourceManager.getInstance();
        registerListenerOnResourceManager(this);

        m_sensorsEnginePlatformAPI = sensorEngineImpl; //dependency injection
        m_sensorsEnginePlatformAPI.initPlatformSensors(m_resourceManager.getCurrentPolicy());

        m_locationProvider = ClassFactory.getInstance().resolve(ILocationProvider.class);

        m_alwaysOnSensors.add(SensorType.BATTERY);
        initSensorRulesMap(m_resourceManager.getCurrentPolicy());

        registerSensorStateManagerAsSensorsListener();
        registerInitialReceivers();
        m_bIsInitDone = true;
    }

    /**
     * Hooks the state manager to every available platform sensor, not only the active ones, so
     * data reaches receivers as soon as a sensor is started.
     */
    private void registerSensorStateManagerAsSensorsListener() {
        List<AbstractHWSensor> allSensors = m_sensorsEnginePlatformAPI.getAllAvailablePlatformSensors();
        for(AbstractHWSensor abstractHWSensor: allSensors){
            m_sensorStateManager.registerSensorListener(abstractHWSensor);
        }

    }

    /**
     * Registers, in order, the raw-data audit on all sensors, the DB sensor data file, the
     * optional dump file logger, the resource manager, and the location provider when it is a
     * receiver. Each goes through registerReceiverOnSpecificSensors, so counts are set, but no
     * sensor is started yet.
     */
    private void registerInitialReceivers() {

        //[1] register to all sensors
        registerReceiverOnAllSensors((ISensorDataReceiver) ClassFactory.getInstance().resolve(ISensorRawDataAudit.class));

        //[2] register the DB sensor data file on its requested sensors
        DBSensorDataFile dbSensorDataFile = new DBSensorDataFile();
        ReceiverSensorsRequest receiverSensorsRequest = dbSensorDataFile.generateReceiverSensorsRequest();
        registerReceiverOnSpecificSensors(dbSensorDataFile, receiverSensorsRequest);

        // The if has no braces, so only the dump file logger registration below depends on this
        // build preference.
        if(m_buildPrefs.getBoolean("LogFilePrefs.DUMP_FILE_LOG"))
            //[1] register to all sensors
            registerReceiverOnAllSensors((ISensorDataReceiver) ClassFactory.getInstance().resolve(ISensorDumpFileLogger.class));

        //[3] register the resource manager
        registerReceiverOnSpecificSensors(m_resourceManager,m_resourceManager.generateReceiverSensorsRequest());

        //[4] register the location provider, if it is a sensor data receiver
        if(m_locationProvider instanceof ISensorDataReceiver){
            ISensorDataReceiver locationProviderAsReceiver = (ISensorDataReceiver) m_locationProvider;
            registerReceiverOnSpecificSensors(locationProviderAsReceiver,locationProviderAsReceiver.generateReceiverSensorsRequest());
        }
    }


    /**
     * Not synchronized. Returns null before init and after dispose.
     */
    public static SensorsEngine getInstance() {
        return s_instance;
    }

    /**
     * Initializes the singleton, only if the instance doesn't exist yet.
     */
    public static  synchronized void init(ASensorsEnginePlatformAPI platformAPI) {
        // Only the first call builds the engine; later calls ignore the platformAPI they pass.
        if (s_instance == null) {
            s_instance = new SensorsEngine(platformAPI);
        }
    }

    /**
     * Only clears the static reference. Sensors and the listener registration on the resource
     * manager are left as they are, and a later init builds a new engine.
     */
    public static synchronized void dispose() {
        s_instance = null;
    }


    /**
     * Checks the static instance, not this object.
     */
    public boolean isInitialized(){
        if (s_instance == null) return false;
        return true;
    }


    /**
     * Acts only on the active sensors; pauseSensors and resumeSensors do not change the rules or
     * the running flag.
     */
    public synchronized void pauseSensors() {
        for (AbstractHWSensor sensor : m_sensorsEnginePlatformAPI.getActiveSensors()) {
            sensor.pauseSensor();
        }
    }

    public synchronized void resumeSensors() {
        for (AbstractHWSensor sensor : m_sensorsEnginePlatformAPI.getActiveSensors()) {
            sensor.resumeSensor();
        }
    }

    /**
     * The start/stop pass calls this for every type it decides to stop, whether or not that type
     * is active. Returns true in every case.
     */
    public synchronized boolean stopAndRemoveSingleSensor(SensorType sensorType) {
        boolean bOk = true;

        AbstractHWSensor activeSensorByType = m_sensorsEnginePlatformAPI.getActiveSensorByType(sensorType);
        m_sensorsEnginePlatformAPI.stopAndRemoveActiveSensor(activeSensorByType);
        return true;
    }

    /**
     * The start/stop pass calls this for every type it decides to start, on each pass. Returns
     * true in every case.
     */
    public synchronized boolean addAndStartSingleSensor(SensorType sensorType) {
        boolean bOk = true;
        AbstractHWSensor availablePlatformSensorByType = m_sensorsEnginePlatformAPI.getAvailablePlatformSensorByType(sensorType);
        m_sensorsEnginePlatformAPI.addAndStartActiveSensor(availablePlatformSensorByType);
        return true;
    }

    public void registerReceiverOnAllSensors(ISensorDataReceiver receiver) {
        // A ReceiverSensorsDefaultRequest is the request used for listening on all sensors.
        registerReceiverOnSpecificSensors(receiver, new ReceiverSensorsDefaultRequest());
    }

    /**
     * Handles three cases. A new receiver is registered and its request added. The same receiver
     * with an equal request is logged and ignored. The same receiver with a different request is
     * first unregistered and its old counts taken off, then the new request is added. For example,
     * a receiver moved from GPS change updates to WIFI takes GPS from 1 to 0, then WIFI from 0 to
     * 1, with a start/stop pass after each step.
     */
    public void registerReceiverOnSpecificSensors(ISensorDataReceiver receiver, ReceiverSensorsRequest request){

        //check for duplicated registration
        if (m_receiversToRequestMap.containsKey(receiver)) {
            if(request.equals(m_receiversToRequestMap.get(receiver))){
                TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "Duplicated registration");
                return;
            }else{
                //remove old registration
                m_sensorStateManager.unregisterReceiverFromAllSensors(receiver);
                removeRequestFromSensorDataReceiver(receiver, m_receiversToRequestMap.get(receiver));
            }
        }
        m_sensorStateManager.registerReceiverOnSpecificSensors(receiver, request);
        addRequestOfSensorDataReceiver(receiver, request);
    }




    public void unRegisterReceiverFromAllSensors(ISensorDataReceiver receiver) {
        // If the receiver was never registered, the map lookup gives null, so only the map removal
        // runs and no counter changes.
        m_sensorStateManager.unregisterReceiverFromAllSensors(receiver);
        removeRequestFromSensorDataReceiver(receiver, m_receiversToRequestMap.get(receiver));
    }

    public void unRegisterReceiverFromSpecificSensor(ISensorDataReceiver receiver, SensorType sensorType) {
    }

    /**
     * The map entry is removed before the pass runs, so that pass no longer counts this receiver
     * as a module. Counters change only when the request listens to any update, matching the add
     * path so that an add and a remove of the same request cancel out.
     */
    private void removeRequestFromSensorDataReceiver(ISensorDataReceiver receiver, ReceiverSensorsRequest request) {

        m_receiversToRequestMap.remove(receiver);
        if(request != null && request.shouldListenToAnyUpdate()) {
            removeRequestedSensorsToCounterMap(request);
            applyStartOrStopOnSensors();
        }
    }

    private void addRequestOfSensorDataReceiver(ISensorDataReceiver receiver,
                                                ReceiverSensorsRequest request) {
        // The entry is stored before the pass runs, so the new receiver already counts as a module
        // in it.
        m_receiversToRequestMap.put(receiver, request);
        if(request != null && request.shouldListenToAnyUpdate()) {
            addRequestedSensorsToCounterMap(request);
            applyStartOrStopOnSensors();
        }
    }

    /**
     * update receivers count for sensors.
     * only sensors that are registered to changes-updates will be handled
     */
    private void addRequestedSensorsToCounterMap(ReceiverSensorsRequest request) {
        // Example: a request registered for three types, with change updates on only two of them,
        // raises two counters by one each.
        for(SensorType sensorType: request.getRegisteredSensorTypes()){
            if(request.shouldListenToChangeUpdates(sensorType)){
                m_sensorsRules.get(sensorType).addReceiver();
            }
        }
    }

    /**
     * The exact mirror of the add step. It must be given the same request that was added, or the
     * counters no longer match the registered receivers.
     */
    private void removeRequestedSensorsToCounterMap(ReceiverSensorsRequest request) {
        for(SensorType sensorType: request.getRegisteredSensorTypes()){
            if(request.shouldListenToChangeUpdates(sensorType)){
                m_sensorsRules.get(sensorType).removeReceiver();
            }
        }
    }

    /**
     * Starts a sensor when it is always on, or when a module is registered, the policy allows it
     * and its receiver count is above zero; otherwise it stops it. Example: GPS with count 2 under
     * an allowing policy is still stopped if the only receiver listening to updates is the
     * ResourceManager, while BATTERY starts regardless.
     */
    private synchronized void applyStartOrStopOnSensors() {

        if(!m_bIsInitDone) return;
        TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "APPLY START STOP - 1" );
        if(m_bIsLockedSensors) return;
        boolean isStillRunning = false;
        boolean isAnyModuleRegistered = false;
        TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "APPLY START STOP - 2" );
        // The ResourceManager is left out because it registers in the constructor. Counting it
        // would keep sensors running with no module interested.
        for(ISensorDataReceiver sensorDataReceiver: m_receiversToRequestMap.keySet()){
            //make sure it's only listening because of modules (not the resource manager)
            if(m_receiversToRequestMap.get(sensorDataReceiver).shouldListenToAnyUpdate() && !(sensorDataReceiver instanceof ResourceManager)){
                isAnyModuleRegistered = true;
                break;
            }
        }
        TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "APPLY START STOP - 3" );

        StringBuilder strSensorsStarted = new StringBuilder("applyStartOrStopOnSensors started sensors: ");
        //apply start or stop rules
        for (SensorType sensorType : m_sensorsRules.keySet()) {
            SensorStatusInfo sensorStatusInfo = m_sensorsRules.get(sensorType);
            if (sensorStatusInfo.isAlwaysOn() || (isAnyModuleRegistered && sensorStatusInfo.isRunningOnCurrentPolicy()&& sensorStatusInfo.getReceiversCount() > 0)) {
                    TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "APPLY START on " + sensorType );
                    addAndStartSingleSensor(sensorType);
                    isStillRunning = true;
                    strSensorsStarted.append(sensorType + ", " );
            } else {
                TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "APPLY STOP on "  + sensorType);
                stopAndRemoveSingleSensor(sensorType);
            }
            // Stores the sensor's state after the action, so processChangeOnSensor can later
            // compare it with the live state.
            sensorStatusInfo.setSensorStateType(getSensorState(sensorType).getSensorStateType());
        }
        TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, strSensorsStarted.toString() );
        // BATTERY is always on and has a rule entry, so any pass that reaches the loop sets this
        // to true.
        m_bIsRunning = isStillRunning;
    }

    @Override
    public boolean isRunning() {
        return m_bIsRunning;
    }


    @Override
    public SensorState getSensorState(SensorType sensorType) {
        List<AbstractHWSensor> allAvailablePlatformSensors = m_sensorsEnginePlatformAPI.getAllAvailablePlatformSensors();

        for(AbstractHWSensor sensor:allAvailablePlatformSensors){
            if(sensor.getSensorType() == sensorType){
                return sensor.getSensorState();
            }
        }
        return new SensorState(sensorType, SensorStateType.UNKNOWN, (short) 5);
    }

    /**
     * Get the last data that was sampled for that sensor (battery and device state only).
     * @param sensorType
     * @return the recent sample, or null if unavailable
     */
    public BaseSensorData getRecentSampleData(SensorType sensorType) {

        // Only BATTERY and DEVICE_STATE are served. Other types return null even when a sensor for
        // them exists.
        if(sensorType.equals(SensorType.BATTERY) || sensorType.equals(SensorType.DEVICE_STATE)) {
            List<AbstractHWSensor> allAvailablePlatformSensors = m_sensorsEnginePlatformAPI.getAllAvailablePlatformSensors();
            for (AbstractHWSensor sensor : allAvailablePlatformSensors) {
                if (sensor.getSensorType() == sensorType) {
                    return sensor.getRecentSample();
                }
            }
        }
        return null;
    }

    @Override
    public SDKPolicy getSDKPolicy()
    {
        return m_resourceManager.getCurrentPolicy();
    }

    @Override
    public long getSensorSampleIntervalInMillis(SensorType sensorType){
        // Returns the first matching available sensor's interval, or -2 when no available sensor
        // has that type.
        List<AbstractHWSensor> allAvailablePlatformSensors = m_sensorsEnginePlatformAPI.getAllAvailablePlatformSensors();
        for(AbstractHWSensor sensor:allAvailablePlatformSensors){
            if(sensor.getSensorType() == sensorType){
                return sensor.getSampleIntervalInMillis();
            }
        }
        return -2;
    }

    @Override
    public List<SensorState> getAllPlatformSensorStates() {

        // Gives one state per available sensor, in the order the platform API lists them.
        List<SensorState> sensorStates = new ArrayList<>();
        List<AbstractHWSensor> allAvailablePlatformSensors = m_sensorsEnginePlatformAPI.getAllAvailablePlatformSensors();
        for(AbstractHWSensor sensor:allAvailablePlatformSensors){
            sensorStates.add(sensor.getSensorState());
        }
        return sensorStates;
    }


    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Guards the singleton from being copied through clone.
        throw new CloneNotSupportedException("Sensors Engine is a singleTon and cant be cloned!");
    }

    @Override
    public List<SensorType> getAllPlatformSensorsTypes() {
        return m_sensorsEnginePlatformAPI.getAllAvailablePlatformSensorsTypes();
    }

    @Override
    public AbstractHWSensor getPlatformSensorByType(SensorType type) {
        return m_sensorsEnginePlatformAPI.getAvailablePlatformSensorByType(type);
    }

    public void resetReceivers() {
        m_sensorStateManager.resetReceivers();
    }

    public Set<SensorStateManagerReceiver> getReceivers() {
        return m_sensorStateManager.getReceivers();
    }

    public Map<ISensorDataReceiver, ReceiverSensorsRequest> getRegisteredReceiversOnEngine(){
        // Returns the engine's own map, not a copy.
        return m_receiversToRequestMap;
    }

///////////////////////////////////////////////////////////////////////////////////////////////////////////////
////                                      Policy + Resource Manager                                      //////
//////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onPolicyChange(PolicyChangeInfo policyChangeInfo) {

        // For each SensorType, uses the active sensor or falls back to the available one.
        // processChangeOnSensor refreshes the rule, and when the interval changed, the new rate is
        // pushed to the sensor (if one exists) and to the state manager. A single pass then
        // applies the refreshed run flags. Example: GPS going from 60000 to 10000 ms returns true
        // and pushes 10000; an unchanged interval only updates the run flag.
        SDKPolicy previousPolicy = policyChangeInfo.getPreviousPolicy();
        SDKPolicy newPolicy = policyChangeInfo.getNewPolicy();

        TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG,TAG,"Policy changed from " + previousPolicy.getPolicyMode() + " to "+ newPolicy.getPolicyMode());

        for(SensorType sensorType: SensorType.values()) {
            AbstractHWSensor activeSensorByType = m_sensorsEnginePlatformAPI.getActiveSensorByType(sensorType);
            // fall back to the available platform sensor when it is not active
            AbstractHWSensor sensor = (activeSensorByType != null) ? activeSensorByType : m_sensorsEnginePlatformAPI.getAvailablePlatformSensorByType(sensorType);
            // Runs even when no sensor object exists, because it is the step that updates the
            // rule's run flag.
            if (processChangeOnSensor(sensorType, newPolicy)) {
                long sampleInterval = policyChangeInfo.getNewPolicy().getSampleInterval(sensorType);
                if (sensor != null) {
                    sensor.changeSampleRate(sampleInterval);
                }
                m_sensorStateManager.updateOnNewPolicy(sensorType,sampleInterval);
            }
        }
        applyStartOrStopOnSensors();
    }

    @Override
    public void onLocationSampleChange(boolean isHighAccuracySample) {
        for(SensorType sensorType: SensorType.values()) {
            AbstractHWSensor activeSensorByType = m_sensorsEnginePlatformAPI.getActiveSensorByType(sensorType);
            // fall back to the available platform sensor when it is not active
            AbstractHWSensor sensor = (activeSensorByType != null) ? activeSensorByType : m_sensorsEnginePlatformAPI.getAvailablePlatformSensorByType(sensorType);
            if (sensor instanceof ILocationAwareSensor) {
                ((ILocationAwareSensor) sensor).onChangeLocationAccuracySample(isHighAccuracySample);
            }
        }
    }

    /**
     * USER_INPUT and NA return before any change, so their rules keep the run flag and interval
     * set at rules init. For the other types, a live state that differs from the stored one is
     * only logged. The method returns true only when the sample interval differs from the stored
     * one.
     */
    private boolean processChangeOnSensor(SensorType sensorType, SDKPolicy newPolicy) {
        boolean changeStatus = false;

        if(sensorType == SensorType.USER_INPUT ||sensorType == SensorType.NA)
            return  changeStatus;

       SensorStatusInfo sensorStatusInfo = m_sensorsRules.get(sensorType);
        long newSampleInterval = newPolicy.getSampleInterval(sensorType);
        boolean shouldRunOnNewPolicy = newPolicy.isRunning(sensorType);

        if (getSensorState(sensorType).getSensorStateType() != sensorStatusInfo.getSensorStateType()) {
            TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "Sensor " + sensorType + " should be " + sensorStatusInfo.getSensorStateType()
                    + ", yet it's " + getSensorState(sensorType).getSensorStateType());
        }
        // The run flag is always refreshed. The interval is refreshed only when it changes.
        m_sensorsRules.get(sensorType).setRunningOnCurrentPolicy(shouldRunOnNewPolicy);
        // The run flag is set on every call, while the stored interval is replaced only inside
        // this branch.
        if (!(sensorStatusInfo.getSampleInterval() == newSampleInterval)) {
            TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "Sensor reviewed: " + sensorType + ", State " + getSensorState(sensorType).getSensorStateType() +
                    " current: " + sensorStatusInfo.getSampleInterval() + " new: " + newSampleInterval);
            m_sensorsRules.get(sensorType).setSampleInterval(newSampleInterval);
            changeStatus = true;
        }else{
            TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "Sensor type : " + sensorType + " no change");
        }
        return  changeStatus;
    }

    public void registerListenerOnResourceManager(IPolicyListener policyListener) {
        m_resourceManager.registerListener(policyListener);
    }
    public void unRegisterListenerOnResourceManager(IPolicyListener policyListener) {
        m_resourceManager.unRegisterListener(policyListener);
    }


    /**
     * Removes the ResourceManager's registration, forces the REGULAR policy, then drops the
     * request of every receiver that listens to any update. Those receivers are collected first
     * because removal deletes map entries, and doing that while iterating keySet would throw
     * ConcurrentModificationException. They stay registered in the state manager; only their
     * requests and counts go, so later passes see no module and leave only always-on sensors
     * running.
     */
    public void startSurvey(){

        TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "Survey mode is on");
        unRegisterReceiverFromAllSensors(m_resourceManager);
        forcePolicyChange(PolicyMode.REGULAR);

        List<ISensorDataReceiver> removeShouldCareModules =  new ArrayList<ISensorDataReceiver>();

        for(ISensorDataReceiver sensorDataReceiver: m_receiversToRequestMap.keySet()){
            if(m_receiversToRequestMap.get(sensorDataReceiver).shouldListenToAnyUpdate()){
                removeShouldCareModules.add(sensorDataReceiver);
            }
        }

        for (int i = 0; i < removeShouldCareModules.size(); i++) {
            ISensorDataReceiver receiver = removeShouldCareModules.get(i);
            removeRequestFromSensorDataReceiver(receiver,m_receiversToRequestMap.get(receiver));
        }
    }

    /**
     * Re-registers only the ResourceManager. Receivers whose requests were dropped by startSurvey
     * are not added back here.
     */
    public void stopSurvey(){
        TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "Survey mode is off");
        registerReceiverOnSpecificSensors(m_resourceManager,m_resourceManager.generateReceiverSensorsRequest());
        forcePolicyChange(PolicyMode.REGULAR);
        applyStartOrStopOnSensors();
    }

    public void forcePolicyChange(PolicyMode forcedPolicy){
        // Hands a new SDKPolicy built from the mode to the resource manager.
        m_resourceManager.forcePolicyChange(new SDKPolicy(forcedPolicy));
    }

    public void reApplyResourceManagerRequest(){
        // Adds the ResourceManager request's counts again without touching the receiver map or
        // running a pass, so each call raises the same counters once more.
        addRequestedSensorsToCounterMap(m_resourceManager.generateReceiverSensorsRequest());
    }


    /**
     * Rebuilds every entry with a receiver count of 0, a run flag and interval from the given
     * policy, and the sensor's current state. Called from stopSensors, it resets the counts even
     * though the receivers remain in the map.
     */
    private void initSensorRulesMap(SDKPolicy currentPolicy) {
        TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "-----------------------------------Sensors RULES INIT" );
        for (SensorType sensorType : SensorType.values()) {
            boolean alwaysOn = false;
            if (m_alwaysOnSensors.contains(sensorType)) {
                alwaysOn = true;
            }

            boolean isRunning = currentPolicy.isRunning(sensorType);
            long sampleInterval = currentPolicy.getSampleInterval(sensorType);
            SensorStateType sensorStateType = getSensorState(sensorType).getSensorStateType();
            m_sensorsRules.put(sensorType, new SensorStatusInfo(alwaysOn, sensorStateType,
                    isRunning, 0, sampleInterval));
        }
    }


    /**
     * Does nothing unless the last pass left sensors running. It calls stopSensor on each active
     * sensor directly instead of going through stopAndRemoveActiveSensor, then resets the rules.
     */
    public synchronized void stopSensors(){
        if (m_bIsRunning) {

            for (AbstractHWSensor sensor : m_sensorsEnginePlatformAPI.getActiveSensors()) {
                sensor.stopSensor();
            }
            initSensorRulesMap(getSDKPolicy());
            m_bIsRunning = false;
        }
    }

    /**
     * Adds the sensor to the active set without starting it, unlike addAndStartSingleSensor.
     */
    public void addSingleSensor(SensorType sensorType) {

        AbstractHWSensor availablePlatformSensorByType = m_sensorsEnginePlatformAPI.getAvailablePlatformSensorByType(sensorType);
        m_sensorsEnginePlatformAPI.addActiveSensor(availablePlatformSensorByType);
    }

    public void lockSensorsForStart() {
        m_bIsLockedSensors = true;
    }

    /**
     * Unlocking runs no pass itself; sensors change on the next registration, removal or policy
     * change.
     */
    public void unLockSensorsForStart() {
        m_bIsLockedSensors = false;
    }
}
