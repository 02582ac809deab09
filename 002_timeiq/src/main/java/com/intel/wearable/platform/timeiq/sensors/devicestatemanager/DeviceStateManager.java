/*
 * Keeps the device's battery, network, send-data, GPS and time-zone state up to date from BATTERY
 * and DEVICE_STATE sensor samples, and pushes each detected change to registered listeners. The
 * sensors engine calls onDataReceived, and the very first sample also replays the engine's most
 * recent sample of the other kind so the state starts filled in. Each process method compares the
 * incoming value with the stored state info, updates it, and returns the list of DeviceStateType
 * values that changed. A non-empty list is wrapped with a new state-info instance and the time
 * stamp and handed to updateOnChange. The send-data flag depends on both network and battery, so
 * it is recomputed after either changes.
 */
package com.intel.wearable.platform.timeiq.sensors.devicestatemanager;

import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateListener;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateManager;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.BatteryStateInfo;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.ChargeMethod;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.DeviceStateData;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.DeviceStateType;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.LocationServicesStateInfo;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.NetworkStateInfo;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.LOG_LEVEL;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.TSOLoggerPlaces;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.battery.BatteryLeverInfoData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.devicestate.DeviceStateSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.devicestate.GpsState;
import com.intel.wearable.platform.timeiq.sensors.datatypes.devicestate.NetworkState;
import com.intel.wearable.platform.timeiq.sensors.datatypes.devicestate.TimeZoneState;
import com.intel.wearable.platform.timeiq.sensors.datatypes.devicestate.WifiState;
import com.intel.wearable.platform.timeiq.sensors.engine.ISensorDataReceiver;
import com.intel.wearable.platform.timeiq.sensors.engine.SensorsEngine;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.ReceiverSensorsRequest;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.SensorModeRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

/**
 * Monitors battery status, network, TimeZone and GPS availability changes
 */
public class DeviceStateManager implements IDeviceStateManager, ISensorDataReceiver {

    private static final String TAG = DeviceStateManager.class.getSimpleName();
    /**
     * 120 seconds expressed in milliseconds, 120000.
     */
    public static final long WAIT_FOR_FIXED_GPS_MAX = TimeUnit.SECONDS.toMillis(120);


    /**
     * Registered listeners; every add, remove and dispatch also happens under m_lock, so
     * registration and dispatch never interleave.
     */
    private List<IDeviceStateListener> m_deviceStateListeners = new Vector<>();
    /**
     * Static, so a single lock is shared by all instances of this class and serializes listener
     * registration and dispatch across them.
     */
    private static Object m_lock = new Object();

    // time stamp of the most recent sample
    private long m_currentTimeStamp = -1;

    /**
     * Time stamp of the last GPS_FIX, or of the first GPS sample after a reset; -1 means none yet,
     * which processLocationChanges treats as a new starting point.
     */
    private long m_recentGPSFixTimeStamp = -1;

    // true once GPS has been marked unavailable; from then on only a fix makes it available again
    private boolean m_gpsMarkedUnavailable = false;

    //state info
    NetworkStateInfo m_networkStateInfo = new NetworkStateInfo();

    BatteryStateInfo m_batteryStateInfo = new BatteryStateInfo();

    /**
     * Holds only the most recent time-zone id; it is written on each sample carrying one but never
     * compared, so it plays no part in detecting changes.
     */
    TimeZoneState m_timeZoneState = new TimeZoneState();

    LocationServicesStateInfo m_locationServicesStateInfo = new LocationServicesStateInfo();


    /////////////////////////
    //                     //
    //  Listener Methods   //
    //                     //
    /////////////////////////

    @Override
    public void registerListener(IDeviceStateListener deviceStateListener) {
        synchronized (m_lock) {
            // Duplicates are ignored, so a listener registered twice still gets one callback per
            // change.
            if (!m_deviceStateListeners.contains(deviceStateListener)) {
                m_deviceStateListeners.add(deviceStateListener);
            }
        }
    }

    @Override
    public void unRegisterListener(IDeviceStateListener deviceStateListener) {
        synchronized (m_lock) {
            // The contains check skips iteration when the listener is absent; removal goes through
            // the iterator and stops at the first equals match, which is the only one since
            // registerListener rejects duplicates.
            if (m_deviceStateListeners.contains(deviceStateListener)) {
                Iterator<IDeviceStateListener> deviceStateListenerIterator = m_deviceStateListeners.iterator();
                while (deviceStateListenerIterator.hasNext()) {
                    IDeviceStateListener nextDeviceStateListener = deviceStateListenerIterator.next();
                    if (nextDeviceStateListener.equals(deviceStateListener)) {
                        deviceStateListenerIterator.remove();
                        TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "removing device state listener " +
                                deviceStateListener.getClass().getSimpleName() + " from device state manager");
                        break;
                    }
                }
            }
        }
    }


    //////////////////////////////////////
    //                                  //
    //            Getters               //
    //                                  //
    //////////////////////////////////////

    @Override
    public int getBatteryLevel() {
        // The getters read the stored state and don't query sensors, so values are only as fresh
        // as the last sample processed.
        return m_batteryStateInfo.getBatteryLevel();
    }

    @Override
    public ChargeMethod getChargingMethod() {
        return m_batteryStateInfo.getChargeMethod();
    }

    @Override
    public boolean isSendDataOverNetwork() {
        return m_networkStateInfo.isSendDataOverNetwork();
    }

    @Override
    public boolean isNetworkRoaming() {
        return m_networkStateInfo.isRoaming();
    }

    @Override
    public boolean isNetworkOverWifi() {
        return m_networkStateInfo.isNetworkOverWifi();
    }

    @Override
    public boolean isNetworkAvailable() {
        return m_networkStateInfo.isNetworkAvailable();
    }

    @Override
    public boolean isGPSAvailable(){
        return m_locationServicesStateInfo.isGPSAvailable();
    }

    //////////////////////////////////////////////////////
    //                                                  //
    //                  Callback Methods                //
    //                                                  //
    //////////////////////////////////////////////////////

    @Override
    public <T extends BaseSensorData> void onDataReceived(T data) {
        TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "Got sample: " + data.getSensorType());
        SensorType sensorType = data.getSensorType();

        // -1 means no sample has been processed yet; the check must run before m_currentTimeStamp
        // is overwritten below, so the catch-up happens only once.
        if (m_currentTimeStamp == -1){
            handleMissingFirstSamples(data);
        }

        // Set before the switch because processLocationChanges measures the time since the last
        // fix against this field.
        m_currentTimeStamp = data.getTimeStamp();
        switch (sensorType){
            case BATTERY:
                batteryChangeEffect(data);
                break;
            case DEVICE_STATE:

                // Network is processed first so the send-data flag reflects the new connection
                // before location and time zone are dispatched.
                networkStateEffect((DeviceStateSensorData)data);

                GpsState gpsState = ((DeviceStateSensorData)data).getGpsState();
                List<DeviceStateType> locationChanges = processLocationChanges(gpsState, data.getTimeStamp());

                if (locationChanges != null && !locationChanges.isEmpty()){
                    // Listeners get a new LocationServicesStateInfo built from the current state,
                    // not the field that later samples keep changing.
                    DeviceStateData<LocationServicesStateInfo> deviceStateDataChanged =
                        new DeviceStateData<>(new LocationServicesStateInfo(m_locationServicesStateInfo), data.getTimeStamp());
                    updateOnChange(deviceStateDataChanged, locationChanges);
                }

                TimeZoneState timeZoneState = ((DeviceStateSensorData)data).getTimeZoneState();
                // Any sample with a time-zone id dispatches TIMEZONE, even if the id equals the
                // stored one; listeners receive the sample's own TimeZoneState object.
                if (timeZoneState != null && timeZoneState.getTimeZoneId() != null){
                    //time zone received
                    m_timeZoneState.setTimeZoneId(timeZoneState.getTimeZoneId());
                    DeviceStateData<TimeZoneState> deviceStateDataChanged =
                            new DeviceStateData<>(timeZoneState, data.getTimeStamp());
                    List<DeviceStateType> timeZoneChangesList = new ArrayList<>();
                    timeZoneChangesList.add(DeviceStateType.TIMEZONE);
                    updateOnChange(deviceStateDataChanged, timeZoneChangesList);
                    TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "time zone state updated to " +
                            m_timeZoneState.getTimeZoneId());
                }
                break;

            // Other sensor types only advance m_currentTimeStamp.
            default:

                break;
        }
    }

    /**
     * Collects connection changes and then reevaluates the send-data flag, which depends on wifi;
     * both kinds of change go out in one dispatch. Example: moving from CONNECTED_NON_WIFI to
     * CONNECTED_WIFI at 90% battery with the flag off yields NETWORK_WIFI_AVAILABLE and
     * NETWORK_SEND_DATA together.
     */
    private void networkStateEffect(DeviceStateSensorData data) {
        NetworkState networkState = ((DeviceStateSensorData) data).getNetworkState();
        List<DeviceStateType> networkChanges = processNetworkChanges(networkState);
        networkChanges.addAll(checkSendDataOverNetwork());
        if (networkChanges != null && !networkChanges.isEmpty()) {
            DeviceStateData<NetworkStateInfo> deviceStateDataChanged = new DeviceStateData<>(new NetworkStateInfo(m_networkStateInfo), data.getTimeStamp());
            updateOnChange(deviceStateDataChanged, networkChanges);
        }
    }

    /**
     * Fills in state the first sample doesn't cover by replaying the engine's most recent sample
     * of the other type. A non-battery first sample pulls the last BATTERY sample into
     * batteryChangeEffect. A BATTERY first sample fails the first test and passes the second, so
     * the network part of the last DEVICE_STATE sample runs through networkStateEffect; its GPS
     * and time-zone parts are not applied. If the engine has no such sample, nothing changes.
     */
    private <T extends BaseSensorData>void handleMissingFirstSamples(T data) {

        //check for battery, will generate batteryChangeEffect
        if (!data.getSensorType().equals(SensorType.BATTERY)){
            TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "Patch for battery");
            BatteryLeverInfoData firstBatterySample = null;

            // The cast below requires the engine to hold BATTERY samples as BatteryLeverInfoData.
            BaseSensorData recentSampleData = SensorsEngine.getInstance().getRecentSampleData(SensorType.BATTERY);
            if (recentSampleData != null) {
                firstBatterySample = (BatteryLeverInfoData) recentSampleData;
                TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "Patch for battery, " +
                        "level: " + firstBatterySample.getLevel() + ", charge Mode: " + firstBatterySample.getChargeMethod());
                batteryChangeEffect(firstBatterySample);
            }else {
                TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "Patch for battery, NULL");
            }
        }
        // check for device state - will generate networkStateEffect
        else if (!data.getSensorType().equals(SensorType.DEVICE_STATE)){
            TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "Patch for device state network info ");
            BaseSensorData recentSampleData = SensorsEngine.getInstance().getRecentSampleData(SensorType.DEVICE_STATE);
            if (recentSampleData != null){
                DeviceStateSensorData firstDeviceStateSensorData = (DeviceStateSensorData)recentSampleData;
                firstDeviceStateSensorData.getNetworkState();

                TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "Patch for network state: " +
                        firstDeviceStateSensorData.getNetworkState());
                networkStateEffect(firstDeviceStateSensorData);
            }else{
                TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "Patch for battery, NULL");
            }
        }
    }

    /**
     * Dispatches battery changes, then reevaluates the send-data flag since it depends on battery
     * level and charge method; that check runs only when the battery actually changed. Example:
     * with wifi up and no charger, going from 81 to 80 emits BATTERY_LEVEL and then
     * NETWORK_SEND_DATA turning off.
     */
    private <T extends BaseSensorData>void batteryChangeEffect(T data) {
        List<DeviceStateType> batteryChanges = processBatteryChanges((BatteryLeverInfoData) data);
        if (batteryChanges != null && !batteryChanges.isEmpty()){
            DeviceStateData<BatteryStateInfo> deviceStateDataChanged =
                    new DeviceStateData<>(new BatteryStateInfo(m_batteryStateInfo), data.getTimeStamp());
            updateOnChange(deviceStateDataChanged, batteryChanges);
            List<DeviceStateType> networkChanges = checkSendDataOverNetwork();

            if (networkChanges != null && !networkChanges.isEmpty()){
                DeviceStateData<NetworkStateInfo> deviceStateSendDataChanged =
                    new DeviceStateData<>(new NetworkStateInfo(m_networkStateInfo), data.getTimeStamp());
                updateOnChange(deviceStateSendDataChanged, networkChanges);
            }
        }
    }

    /**
     * Logs the change types, then calls every listener synchronously on the caller's thread while
     * holding m_lock. A listener that registers or unregisters from inside its callback on the
     * same thread would modify the Vector mid-iteration, and the fail-fast iterator would throw.
     */
    private <T extends DeviceStateData>void updateOnChange(T deviceStateDataChanged, List<DeviceStateType> changesList) {
        StringBuilder changes = new StringBuilder("Changes are: ");
        for (DeviceStateType type: changesList){
            changes.append(type + ", ");
        }
        TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "dispatch " + changes.toString());

        synchronized (m_lock){
            for(IDeviceStateListener deviceStateListener : m_deviceStateListeners) {
                deviceStateListener.onDeviceStateChange(deviceStateDataChanged, changesList);
            }
        }
    }


    //////////////////////////////////////////////////
    //                                              //
    //           Process data and update state      //
    //                                              //
    //////////////////////////////////////////////////


    private List<DeviceStateType> processBatteryChanges(BatteryLeverInfoData data) {
        // Compares the sample with the stored battery state, then stores the sample's values
        // whatever the outcome; the list holds BATTERY_CHARGE and/or BATTERY_LEVEL, or is empty
        // when both match.
        List<DeviceStateType> batteryChangesList = new ArrayList<>();
        ChargeMethod curBatteryChargeMethod = data.getChargeMethod();
        int curBatteryLevel = data.getLevel();
        if (curBatteryChargeMethod != m_batteryStateInfo.getChargeMethod()){
            batteryChangesList.add(DeviceStateType.BATTERY_CHARGE);
        }

        if (curBatteryLevel != m_batteryStateInfo.getBatteryLevel()){
            batteryChangesList.add(DeviceStateType.BATTERY_LEVEL);
        }

        m_batteryStateInfo.setBatteryLevel(curBatteryLevel);
        m_batteryStateInfo.setChargeMethod(curBatteryChargeMethod);
        return batteryChangesList;
    }

    /**
     * Maps the reported connection state onto three flags: roaming, available and over wifi. Each
     * case first records which flags will flip by comparing with the old values, then writes the
     * new ones, so a flag that keeps its value reports nothing. Example: from CONNECTED_WIFI to
     * DISCONNECTED yields NETWORK_AVAILABLE and NETWORK_WIFI_AVAILABLE. A null state returns an
     * empty list and changes nothing.
     */
    private List<DeviceStateType> processNetworkChanges(NetworkState networkState) {
        List<DeviceStateType> networkChangesList = new ArrayList<>();
        if (networkState != null) {
            switch (networkState) {
                case DISCONNECTED:
                    if (m_networkStateInfo.isRoaming()){
                        //network not roaming
                        networkChangesList.add(DeviceStateType.NETWORK_ROAMING);
                    }
                    // Written after the comparison above so the old value is the one checked.
                    m_networkStateInfo.setIsRoaming(false);
                    if (m_networkStateInfo.isNetworkAvailable()){
                        //network not available
                        networkChangesList.add(DeviceStateType.NETWORK_AVAILABLE);
                    }
                    if (m_networkStateInfo.isNetworkOverWifi()){
                        //network not over wifi
                        networkChangesList.add(DeviceStateType.NETWORK_WIFI_AVAILABLE);
                    }

                    m_networkStateInfo.setIsNetworkAvailable(false);
                    m_networkStateInfo.setIsNetworkOverWifi(false);
                    break;
                case CONNECTED_NON_WIFI:
                    if (m_networkStateInfo.isRoaming()){
                        //network not roaming
                        networkChangesList.add(DeviceStateType.NETWORK_ROAMING);
                    }
                    m_networkStateInfo.setIsRoaming(false);
                    if (!m_networkStateInfo.isNetworkAvailable()){
                        //network available
                        networkChangesList.add(DeviceStateType.NETWORK_AVAILABLE);
                    }
                    if (m_networkStateInfo.isNetworkOverWifi()){
                        //network not over wifi
                        networkChangesList.add(DeviceStateType.NETWORK_WIFI_AVAILABLE);
                    }

                    m_networkStateInfo.setIsNetworkAvailable(true);
                    m_networkStateInfo.setIsNetworkOverWifi(false);
                    break;
                case CONNECTED_WIFI:
                    if (m_networkStateInfo.isRoaming()){
                        //network not roaming
                        networkChangesList.add(DeviceStateType.NETWORK_ROAMING);
                    }
                    m_networkStateInfo.setIsRoaming(false);
                    if (!m_networkStateInfo.isNetworkAvailable()){
                        //network available
                        networkChangesList.add(DeviceStateType.NETWORK_AVAILABLE);
                    }
                    if (!m_networkStateInfo.isNetworkOverWifi()){
                        //network over wifi
                        networkChangesList.add(DeviceStateType.NETWORK_WIFI_AVAILABLE);
                    }

                    m_networkStateInfo.setIsNetworkAvailable(true);
                    m_networkStateInfo.setIsNetworkOverWifi(true);
                    break;
                case CONNECTED_ROAMING_NON_WIFI:
                    if (!m_networkStateInfo.isRoaming()){
                        //network is roaming
                        networkChangesList.add(DeviceStateType.NETWORK_ROAMING);
                    }

                    if (!m_networkStateInfo.isNetworkAvailable()){
                        //network available
                        networkChangesList.add(DeviceStateType.NETWORK_AVAILABLE);
                    }

                    if (m_networkStateInfo.isNetworkOverWifi()){
                        //network not over wifi
                        networkChangesList.add(DeviceStateType.NETWORK_WIFI_AVAILABLE);
                    }
                    m_networkStateInfo.setIsRoaming(true);
                    m_networkStateInfo.setIsNetworkAvailable(true);
                    m_networkStateInfo.setIsNetworkOverWifi(false);
                    break;
                case CONNECTED_ROAMING_WIFI:
                    if (!m_networkStateInfo.isRoaming()){
                        //network is roaming
                        networkChangesList.add(DeviceStateType.NETWORK_ROAMING);
                    }

                    if (!m_networkStateInfo.isNetworkAvailable()){
                        //network available
                        networkChangesList.add(DeviceStateType.NETWORK_AVAILABLE);
                    }

                    if (!m_networkStateInfo.isNetworkOverWifi()){
                        //network over wifi
                        networkChangesList.add(DeviceStateType.NETWORK_WIFI_AVAILABLE);
                    }

                    m_networkStateInfo.setIsRoaming(true);
                    m_networkStateInfo.setIsNetworkAvailable(true);
                    m_networkStateInfo.setIsNetworkOverWifi(true);
                    break;
                // Unknown states are logged and leave every flag as it was.
                default:
                    TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "unknown Network state");
                    break;
            }
        }
        return networkChangesList;
    }

    /**
     *  send data over network is true when:
     *      1. there is a wifi network, and
     *      2. battery level is above 80%, or
     *      3. battery level is above 60% and device is connected to power source
    */
    private List<DeviceStateType> checkSendDataOverNetwork() {
        // The comparisons are strict: at exactly 80% with ChargeMethod.NA the flag is off, while
        // at 61% with any other charge method and wifi up it is on. A change type is added only
        // when the flag flips.
        List<DeviceStateType> changesList = new ArrayList<>();
        if (m_networkStateInfo.isNetworkAvailable() && m_networkStateInfo.isNetworkOverWifi() &&
            (m_batteryStateInfo.getBatteryLevel() > 80 || (m_batteryStateInfo.getBatteryLevel() > 60 &&
                    m_batteryStateInfo.getChargeMethod() != ChargeMethod.NA))){
            if (!m_networkStateInfo.isSendDataOverNetwork()){
                m_networkStateInfo.setIsSendDataOverNetwork(true);
                changesList.add(DeviceStateType.NETWORK_SEND_DATA);
            }
        }else{
            if (m_networkStateInfo.isSendDataOverNetwork()){
                m_networkStateInfo.setIsSendDataOverNetwork(false);
                changesList.add(DeviceStateType.NETWORK_SEND_DATA);
            }
        }
        return changesList;
    }

    /**
     * Updates the GPS availability from the given GPS state:
     *      1. a GPS fix marks GPS as available again
     *      2. no fix for longer than the fused sample interval plus 20 sec marks GPS as unavailable
     *
     * @param gpsState the reported GPS state, ignored when null
     * @param timeStamp the sample time stamp
     * @return the list of location changes, empty when nothing changed
     */
    private List<DeviceStateType> processLocationChanges(GpsState gpsState, long timeStamp){
        // Example with a fused interval of 60000 ms: the threshold is 80000 ms, and a last fix at
        // 1000 followed by a non-fix sample at 90000 gives 89000 ms, which is over the threshold,
        // so GPS is marked unavailable and the log reports 1 minute after integer division.
        List<DeviceStateType> locationChangesList = new ArrayList<>();

        if (gpsState != null) {

            //first sample
            if (m_recentGPSFixTimeStamp == -1){
                // On the first GPS sample, or the first after GPS was marked unavailable, the
                // clock starts from this sample; availability is set only if GPS was never marked
                // unavailable, and no change type is reported for it.
                m_recentGPSFixTimeStamp = timeStamp;
                if (!m_gpsMarkedUnavailable) {
                    m_locationServicesStateInfo.setGPSAvailable(true);
                }
            }

            if (gpsState == GpsState.GPS_FIX){
                m_recentGPSFixTimeStamp = timeStamp;
                if (!m_locationServicesStateInfo.isGPSAvailable()) {
                    //GPS available again
                    locationChangesList.add(DeviceStateType.LOCATION_SERVICES_GPS_AVAILABLE);
                    m_locationServicesStateInfo.setGPSAvailable(true);
                }
            }
            else {
                //check against the sample interval, because fuse might get GPS less often than expected,
                // so we add 20 sec to the sample rate interval.
                long durationTimeInMillis = m_currentTimeStamp - m_recentGPSFixTimeStamp;
                // m_currentTimeStamp was set to this sample's time in onDataReceived, so the
                // duration above is the gap from the last fix to now.
                long locationIntervalThreshold = TimeUnit.SECONDS.toMillis(20)
                        + SensorsEngine.getInstance().getSDKPolicy().getSampleInterval(SensorType.FUSED);
                // While GPS is already unavailable, no change is reported and the fix time is
                // kept, so the log line repeats on every later sample past the threshold.
                if (durationTimeInMillis > locationIntervalThreshold) {

                    if (m_locationServicesStateInfo.isGPSAvailable()) {
                        //GPS unavailable
                        locationChangesList.add(DeviceStateType.LOCATION_SERVICES_GPS_AVAILABLE);
                        m_locationServicesStateInfo.setGPSAvailable(false);
                        m_gpsMarkedUnavailable = true;
                        // Resetting to -1 makes the next sample restart the clock through the
                        // first-sample branch above.
                        m_recentGPSFixTimeStamp = -1;
                    }
                    long durationInMinutes = durationTimeInMillis / 60000L;
                    TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "Callback: GPS fix is taking too long ("
                            + durationInMinutes + " minutes), Switch to fuse power balance and stop listening to GPS changes");
                }
            }
        }
        return locationChangesList;
    }


    /**
     * Returns true only when DISCONNECTED clears a wifi flag that was set; the flag is cleared on
     * every DISCONNECTED either way, and CONNECTED, SCANNING and HANDSHAKE leave it untouched.
     */
    private boolean processWifiChanges(WifiState wifiState) {
        boolean changedWifiStatus = false;
        if (wifiState != null) {
            switch (wifiState) {
                case DISCONNECTED:
                    if (m_networkStateInfo.isNetworkOverWifi()){
                        changedWifiStatus = true;
                    }
                    m_networkStateInfo.setIsNetworkOverWifi(false);
                    TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "Callback: Netwrok Disconnected (wifi disconnected)");
                    break;

                // these states are ignored
                case CONNECTED:
                case SCANNING:
                case HANDSHAKE:
                    break;

                default:
                    TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "unknown Wifi state");
                    break;
            }
        }
        return changedWifiStatus;
    }

    /**
     * Empty: a reset from the engine leaves the stored state and listeners as they are.
     */
    @Override
    public void onResetReceiver() {

    }

    /**
     * Empty: the GPS timeout reads the fused sample interval from the SDK policy on each sample
     * instead of caching it here.
     */
    @Override
    public void onSampleIntervalChanged(SensorType sensorType, long sampleInterval) {

    }

    /**
     * Asks the engine for the two sensor types onDataReceived handles: BATTERY with a default
     * SensorModeRequest and DEVICE_STATE with one built from 0L.
     */
    @Override
    public ReceiverSensorsRequest generateReceiverSensorsRequest() {
        ReceiverSensorsRequest receiverSensorsRequest = new ReceiverSensorsRequest();
        receiverSensorsRequest.addSensorSingleRequest(SensorType.BATTERY, new SensorModeRequest());
        receiverSensorsRequest.addSensorSingleRequest(SensorType.DEVICE_STATE, new SensorModeRequest(0L));
        return receiverSensorsRequest;
    }
}
