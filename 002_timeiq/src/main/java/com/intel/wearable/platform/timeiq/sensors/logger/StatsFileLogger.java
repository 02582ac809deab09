/*
 * Turns sensor samples, policy changes, visit and MOT changes, device-state changes and HTTP
 * traffic into CSV rows. The rows go to up to four stats files: sensors, policy, device state and
 * network consumption. The constructor registers with each engine or manager only when build prefs
 * enable a file type that needs it. onDataReceived is the main path: each sample updates the
 * battery, counter and timestamp state and writes one sensors row. When the policy changes or
 * charging flips, appendPolicyStats summarises the period into a policy row and resets the
 * counters. The listener callbacks only update the shared policy, MOT, visit and location-mode
 * fields that later rows print. writeToStatsFile opens each file on its first write and puts the
 * header line first, and closeStatsFiles closes them all when the receiver is reset.
 */
package com.intel.wearable.platform.timeiq.sensors.logger;

import com.intel.wearable.platform.timeiq.api.common.auth.TSOUserInfo;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateListener;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateManager;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.BatteryStateInfo;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.ChargeMethod;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.DeviceStateData;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.DeviceStateType;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.LocationServicesStateInfo;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.NetworkStateInfo;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.LOG_LEVEL;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.TSOLoggerPlaces;
import com.intel.wearable.platform.timeiq.common.network.http.HttpSentDataInfo;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProvider;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpSentDataListener;
import com.intel.wearable.platform.timeiq.common.preferences.IBuildPrefs;
import com.intel.wearable.platform.timeiq.common.storage.file.FileStreamManager;
import com.intel.wearable.platform.timeiq.common.utils.time.DateFormatType;
import com.intel.wearable.platform.timeiq.common.utils.time.PlacesTimeFormatUtil;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.IVisitEntry;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.dbobjects.places.mot.Mot;
import com.intel.wearable.platform.timeiq.dbobjects.places.mot.MotInfo;
import com.intel.wearable.platform.timeiq.dbobjects.places.policy.PolicyMode;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;
import com.intel.wearable.platform.timeiq.places.datatypes.IMotChangeListener;
import com.intel.wearable.platform.timeiq.places.datatypes.visit.IVisitListener;
import com.intel.wearable.platform.timeiq.places.engine.IPlacesEngine;
import com.intel.wearable.platform.timeiq.places.engine.TSOPlacesEngine;
import com.intel.wearable.platform.timeiq.sensors.datatypes.PlacesActivityType;
import com.intel.wearable.platform.timeiq.sensors.datatypes.activity.ActivitySensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.battery.BatteryLeverInfoData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.bluetooth.BluetoothDeviceSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.devicestate.DeviceStateSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.devicestate.GpsState;
import com.intel.wearable.platform.timeiq.sensors.datatypes.devicestate.NetworkState;
import com.intel.wearable.platform.timeiq.sensors.datatypes.devicestate.TimeZoneState;
import com.intel.wearable.platform.timeiq.sensors.datatypes.devicestate.WifiState;
import com.intel.wearable.platform.timeiq.sensors.datatypes.location.LocationBaseSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.network.NetworkConsumptionData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.position.FuseSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.userinput.UserInputSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.wifi.WifiBaseSensorData;
import com.intel.wearable.platform.timeiq.sensors.engine.ISensorDataReceiver;
import com.intel.wearable.platform.timeiq.sensors.engine.SensorsEngine;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.IPolicyListener;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.ReceiverSensorsRequest;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.SensorModeRequest;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.policy.PolicyChangeInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatsFileLogger implements ISensorDataReceiver, IPolicyListener, IVisitListener,
        IMotChangeListener, IDeviceStateListener, IHttpSentDataListener, IStatsFileLogger {

    private static final String TAG = StatsFileLogger.class.getSimpleName();

    /**
     * Visit column value between onVisitStarted and onVisitEnded.
     */
    private static final String VISIT_ONGOING = "ONGOING";

    /**
     * Visit column value at start and after onVisitEnded.
     */
    private static final String VISIT_UNKNOWN = "UNKNOWN";

    /**
     * Columns after SampleInterval hold whatever the per-sensor switch in onDataReceived appends,
     * so their meaning varies by sensor. A BATTERY row, for example, puts level&method under Info
     * and, when not charging, a per-hour figure under Accuracy.
     */
    private static final String SENSORS_STATS_TITLE_LINE = "User_Identifier,User_Name,Date,Time,Policy,Mot,Visit,BatteryLevel,BatteryCharge,Sensor,GapFromLastSample,SampleInterval,Info,Accuracy\n";
    /**
     * The 18 columns must stay in the same order as the appends in appendPolicyStats, which writes
     * exactly 18 fields per row.
     */
    private static final String POLICY_STATS_TITLE_LINE = "User_Identifier,User_Name,POLICY,Start,End,Duration_Minutes,Battery_Consuption_All,Battery_Consuption_HOURLY,Charging,Activity,Fuse,Wif,battery,Activity_HOURLY,Fuse_HOURLY,Wifi_HOURLY,Fuse_ACC_Avg,Wifi_SCANS_Avg\n";
    /**
     * DeviceStateChanges holds the changed types joined by " ~ ". Description holds the values
     * read for the types that onDeviceStateChange recognises.
     */
    private static final String DEVICE_STATE_TITLE_LINE = "User_Identifier,User_Name,Date,Time,DeviceStateChanges,Description\n";

    /**
     * Two row shapes share this header. NETWORK sensor rows fill the first
     * Transmitted/Received/Duration and leave the next five columns empty. Buffered HTTP rows
     * leave those three empty and fill URL through Request_Dao_Type.
     */
    private static final String NETWORK_TITLE_LINE = "User_Identifier,User_Name,Date,Time,Transmitted,Received,Duration,URL,Transmitted,Received,Response_code,Request_Dao_Type,ChargingMethod,BatteryLevel,NetworkAvailable,NetworkOverWifi\n";

    /**
     * initStatParams fills this with one manager per StatsFileType. A manager's null file name
     * marks a file that has not been written to yet.
     */
    private Map<StatsFileType,FileStreamManager> m_statsFileStreamsList = new HashMap<>();

    /**
     * Time of the latest sample. appendPolicyStats also uses it as the end time of a policy
     * period.
     */
    long m_currentTimeStamp;
    /**
     * Taken once at construction and prefixed to every stats file name, so all files of one logger
     * share the same date prefix.
     */
    long m_statsFileNameTimeStamp;
    /**
     * Printed in every sensors row and replaced by onPolicyChange.
     */
    PolicyMode m_policyMode;
    /**
     * Last sample time per sensor. A value of -1 means no sample yet, which makes the next gap
     * fall back to the nominal interval.
     */
    private Map<SensorType,Long> m_sensorsRecentTimeStamp = new HashMap<>();
    /**
     * Replaced by getCurrentMot at construction and by onMotChange afterwards.
     */
    private Mot m_mot = Mot.UNKNOWN;
    private String m_visit;
    /**
     * -1 means unknown. While it is -1, onDataReceived asks the device state manager on each
     * sample.
     */
    int m_batteryLevel;
    /**
     * Charging state used for the sensors column, the policy label and the transition checks in
     * the BATTERY case.
     */
    boolean m_batteryCharging;


    /**
     * Samples per sensor since the current policy period began. appendPolicyStats reads it and
     * resetStatsMembers zeroes it.
     */
    private Map<SensorType,Integer> m_sensorsSampleCounter = new HashMap<>();

    /**
     * -1 until the first sample of a period arrives. While it is -1, appendPolicyStats writes
     * nothing.
     */
    private long m_startTimeStampCurPolicy;
    /**
     * Summed FUSED accuracy and Wi-Fi fingerprint counts for the period, divided by the sample
     * counts to get the averages.
     */
    private long m_fuseAccSum;
    private long m_WifiFingerPrintsSum;
    /**
     * Battery level when the period started, used to compute consumption.
     */
    private int m_batteryLevelStart;
    /**
     * Updated by onLocationSampleChange and only used to label FUSED rows.
     */
    private boolean m_isHighAccuracySample = true;
    /**
     * Buffer for HTTP records until a flush. It also serves as the lock for every read and clear
     * of itself.
     */
    private List<HttpSentDataInfo> m_httpSentDataInfoList = new ArrayList<>();
    private IHttpProvider m_httpProvider;

    /**
     * Kept as "UNKNOWN" when the authorization manager returns no user info.
     */
    String m_userIdentifier = "UNKNOWN";
    String m_userName = "UNKNOWN";

    private SensorsEngine m_sensorsEngine;
    private IPlacesEngine m_placesEngine;
    private IDeviceStateManager m_deviceStateManager;
    private IAuthorizationManager m_authorizationManager;
    private IBuildPrefs m_buildPrefs = null;

    /**
     * Resolves every dependency from the global ClassFactory instance.
     */
    protected StatsFileLogger() {
        this(ClassFactory.getInstance());
    }

    /**
     * Takes the sensors and places engines from their singletons and the remaining services from
     * the given factory.
     */
    protected StatsFileLogger(ClassFactory factory) {
        this(
                SensorsEngine.getInstance(),
                TSOPlacesEngine.getInstance(),
                factory.resolve(IAuthorizationManager.class),
                factory.resolve(IHttpProvider.class),
                factory.resolve(IDeviceStateManager.class),
                factory.resolve(IBuildPrefs.class)
        );
    }

    /**
     * Assignment order matters. Build prefs and the authorization manager must be set before
     * initStatParams and any getLogBuildSettings call, and the sensors engine must be set before
     * the policy mode is read from it.
     */
    public StatsFileLogger(SensorsEngine sensorsEngine, IPlacesEngine placesEngine,
                           IAuthorizationManager authorizationManager, IHttpProvider httpProvider,
                           IDeviceStateManager deviceStateManager, IBuildPrefs buildPrefs) {
        m_statsFileNameTimeStamp = System.currentTimeMillis();
        m_authorizationManager = authorizationManager;
        m_buildPrefs = buildPrefs;

        // Runs before any registration so the maps, defaults and user fields exist before a
        // callback can arrive.
        initStatParams();


        m_sensorsEngine = sensorsEngine;
        // Initial policy mode for sensors rows, taken from the engine's current SDK policy.
        m_policyMode = m_sensorsEngine.getSDKPolicy().getPolicyMode();
        // Sensor samples feed three file types: sensors rows, policy counts and battery
        // transitions, and NETWORK rows. The receiver is registered if any of them is enabled.
        if ((getLogBuildSettings(StatsFileType.SENSORS)) || (getLogBuildSettings(StatsFileType.POLICY)) || (getLogBuildSettings(StatsFileType.NETWORK_CONSUMPTION)))
            m_sensorsEngine.registerReceiverOnSpecificSensors(this, generateReceiverSensorsRequest());

        m_placesEngine = placesEngine;
        // Visit and MOT appear only in sensors rows, so these listeners depend on the sensors
        // setting alone.
        if (getLogBuildSettings(StatsFileType.SENSORS)) {
            try {
                m_placesEngine.registerVisitListener(this);
                m_placesEngine.registerMotListener(this);
                m_mot = getCurrentMot();
            } catch (Exception ex) {
                TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "Modules are probably still null at this stage, retry ", ex);
            }
        }

        // Policy changes only produce policy rows, so the resource manager listener depends on the
        // policy setting.
        if (getLogBuildSettings(StatsFileType.POLICY)) {
            m_sensorsEngine.registerListenerOnResourceManager(this);
        }

        m_httpProvider = httpProvider;
        // HTTP send callbacks feed only the network consumption file.
        if (getLogBuildSettings(StatsFileType.NETWORK_CONSUMPTION)) {
            m_httpProvider.registerListener(this);
        }

        m_deviceStateManager = deviceStateManager;
        // Device state changes feed only the device state file.
        if (getLogBuildSettings(StatsFileType.DEVICE_STATE)) {
            m_deviceStateManager.registerListener(this);
        }
    }

    /**
     * Seeds per-run defaults. m_batteryLevel is set to -1 before resetStatsMembers so that the
     * period's start level also begins as -1.
     */
    private void initStatParams() {
        for (SensorType sensorType : SensorType.values()) {
            m_sensorsRecentTimeStamp.put(sensorType, -1L);
        }
        m_visit = VISIT_UNKNOWN;
        m_batteryLevel = -1;
        resetStatsMembers();

        // Every type gets a manager, so the map lookups in writeToStatsFile and closeStatsFiles
        // find one for each enum value.
        for (StatsFileType statsFileType : StatsFileType.values()) {
            m_statsFileStreamsList.put(statsFileType, new FileStreamManager());
        }

        //build user name/identifier.

        TSOUserInfo userId = m_authorizationManager.getUserInfo();
        // The identifier has spaces removed and the name has spaces turned into underscores, so "a
        // b" becomes "ab" and "a_b" respectively.
        if (userId != null) {
            m_userIdentifier = userId.getIdentifier();
            m_userIdentifier = m_userIdentifier.replace(" ","");
            m_userName = userId.getUserName();
            m_userName = m_userName.replace(" ","_");
        }

    }

    /**
     * Starts a new policy period. Counts and sums go to zero and the start time goes to -1, so the
     * next sample sets it. The start level carries over the last known level, or -1 if unknown.
     * With a level of 80, for example, the new period starts at 80.
     */
    private void resetStatsMembers() {

        for (SensorType sensorType : SensorType.values()) {
            m_sensorsSampleCounter.put(sensorType, 0);
        }
        m_startTimeStampCurPolicy = -1;
        m_batteryLevelStart = m_batteryLevel > -1 ? m_batteryLevel : -1;
        m_fuseAccSum = 0;
        m_WifiFingerPrintsSum = 0;
    }

    /**
     * Maps the places engine's MotType onto Mot. It returns null when the result code is not
     * SUCCESS or the type has no case, and that null prints as "null" in sensors rows.
     */
    private Mot getCurrentMot() {
        Mot mot = null;
        ResultData<MotType> currentMOT = m_placesEngine.getCurrentMOT();
        if (currentMOT.getResultCode().equals(ResultCode.SUCCESS)) {
            MotType data = currentMOT.getData();
            switch (data) {
                case CAR:
                    mot = Mot.DRIVING;
                    break;
                case WALK:
                    mot = Mot.WALKING;
                    break;
                case PUBLIC_TRANSPORT:
                    mot = Mot.BUS;
                    break;
                case STATIONARY:
                    mot = Mot.STATIONARY;
                    break;
            }
        }
        return mot;
    }

    /**
     * Builds one sensors row per sample. The row holds the user, date and time, then the policy,
     * MOT, visit and battery state, then the sensor, its gap and its interval, then the per-sensor
     * columns. Along the way it updates the counters, sums and battery fields that
     * appendPolicyStats consumes.
     */
    @Override
    public void onDataReceived(BaseSensorData data) {
        m_currentTimeStamp = data.getTimeStamp();

        //batteryCharge - assure value via deviceStateManager
        if (!m_batteryCharging) {
            m_batteryCharging = m_deviceStateManager.getChargingMethod() != null && !m_deviceStateManager.getChargingMethod().equals(ChargeMethod.NA);
        }
        //battery level
        if (m_batteryLevel == -1) {
            m_batteryLevel = m_deviceStateManager.getBatteryLevel();
        }
        StringBuilder statsLine = new StringBuilder();
        String userIdenLine = m_userIdentifier + "," + m_userName + ",";
        statsLine.append(userIdenLine);
        // Each space in the trimmed date string becomes a comma, splitting the value into the Date
        // and Time columns.
        statsLine.append(PlacesTimeFormatUtil.convertTimeStampToDateString(m_currentTimeStamp, DateFormatType.TRIMMED).replace(" ", ","));
        statsLine.append("," + m_policyMode +
                "," + m_mot +
                "," + m_visit +
                "," + m_batteryLevel +
                "," + (m_batteryCharging ? "true" : "false"));


        SensorType sensorType = data.getSensorType();


        // The first sample after a reset marks the start of the policy period, whatever its sensor
        // type.
        if(m_startTimeStampCurPolicy == -1) {
            m_startTimeStampCurPolicy = data.getTimeStamp();
        }

        // Every SensorType was seeded with 0, so the lookup finds a value before it is unboxed and
        // incremented.
        Integer previousCounter = m_sensorsSampleCounter.get(sensorType);
        m_sensorsSampleCounter.put(sensorType, ++previousCounter);

        // Truncated to whole seconds, so an interval of 90500 ms gives 90.
        long sensorSampleIntervalInSeconds = m_sensorsEngine.getSensorSampleIntervalInMillis(sensorType) / 1000;

        long gapInSecondsFromLastSample;
        // The first sample of a sensor has no predecessor, so the nominal interval stands in as
        // its gap. Later gaps are truncated seconds: samples at 1000000 and 1061999 ms give 61.
        if (m_sensorsRecentTimeStamp.get(sensorType).equals(-1l)) {
            gapInSecondsFromLastSample = sensorSampleIntervalInSeconds;
            m_sensorsRecentTimeStamp.put(sensorType, m_currentTimeStamp);
        } else {
            gapInSecondsFromLastSample = (m_currentTimeStamp - m_sensorsRecentTimeStamp.get(sensorType)) / 1000l;
            m_sensorsRecentTimeStamp.put(sensorType, m_currentTimeStamp);
        }

        statsLine.append(
                "," + sensorType +
                        "," + gapInSecondsFromLastSample +
                        "," + sensorSampleIntervalInSeconds);

        // Each case casts the sample to the data class matching its sensor type and appends that
        // sensor's extra columns.
        switch (sensorType) {
            case BATTERY: {
                // Level and start level are updated before any transition check. The policy row
                // written on a charging flip therefore uses this sample's level and time, and it
                // carries the charging label of the state that just ended.
                BatteryLeverInfoData batteryLeverInfoData = (BatteryLeverInfoData) data;
                m_batteryLevel = batteryLeverInfoData.getLevel();
                if(m_batteryLevelStart == -1) {
                    m_batteryLevelStart = m_batteryLevel;
                }
                ChargeMethod chargeMethod = (ChargeMethod)batteryLeverInfoData.getChargeMethod();
                // Charging is true if either the charge method is anything other than NA or the
                // data reports charging.
                boolean isCharging = !chargeMethod.equals(ChargeMethod.NA) || batteryLeverInfoData.isCharging();
                if(isCharging && !m_batteryCharging){
                    appendPolicyStats(m_policyMode);
                    m_batteryCharging = true;

                }else if(!isCharging && m_batteryCharging){
                    appendPolicyStats(m_policyMode);
                    m_batteryCharging = false;
                }

                // Written as level&method, for example "55&NA".
                statsLine.append("," + m_batteryLevel + "&" + chargeMethod);

                if(chargeMethod.equals(ChargeMethod.NA)) {
                    // The value is 3600 divided by the gap in seconds, so a 360 s gap gives 10. A
                    // zero gap gives 100 instead of dividing by zero.
                    int hourlyConsumption = gapInSecondsFromLastSample != 0 ? (int) (3600 / gapInSecondsFromLastSample) : 100;
                    statsLine.append(","+hourlyConsumption);
                }

                break;
            }
            case ACTIVITY: {
                ActivitySensorData activitySensorData = (ActivitySensorData) data;
                // Only the first entry of the probable-activities list is written.
                statsLine.append("," + ((PlacesActivityType) activitySensorData.getProbableActivities().get(0)).getNameFromType());
                break;
            }
            case GPS: {
                LocationBaseSensorData gpsLocationSensorData = (LocationBaseSensorData) data;
                statsLine.append("," + gpsLocationSensorData.getLocationData().getAccuracy());
                break;
            }
            // Writes accuracy and the current location-mode label, and adds the accuracy to the
            // sum that becomes Fuse_ACC_Avg.
            case FUSED: {
                LocationBaseSensorData fusedLocationSensorData = (LocationBaseSensorData) data;
                statsLine.append("," + fusedLocationSensorData.getLocationData().getAccuracy());
                statsLine.append("," + (m_isHighAccuracySample ? "High_ACC" : "Power_Balance"));
                m_fuseAccSum += ((FuseSensorData) data).getLocationData().getAccuracy();
                break;
            }
            case BLUETOOTH: {
                BluetoothDeviceSensorData bluetoothData = (BluetoothDeviceSensorData) data;
                statsLine.append("," + bluetoothData.getDeviceInfo().getState());
                break;
            }
            case WIFI: {
                WifiBaseSensorData wifiBaseSensorData = (WifiBaseSensorData) data;
                // The fingerprint count is written and also added to the sum that becomes
                // Wifi_SCANS_Avg.
                statsLine.append("," + wifiBaseSensorData.getWifiData().getWifiFingerPrints().size());
                m_WifiFingerPrintsSum += ((WifiBaseSensorData) data).getWifiData().getWifiFingerPrints().size();
                break;
            }
            case USER_INPUT: {
                UserInputSensorData userInputSensorData = (UserInputSensorData) data;
                statsLine.append("," + userInputSensorData.getUserInfoData().getUserInputType());
                break;
            }
            case DEVICE_STATE: {
                DeviceStateSensorData deviceStateSensorData = (DeviceStateSensorData) data;
                NetworkState networkState = deviceStateSensorData.getNetworkState();
                WifiState wifiState = deviceStateSensorData.getWifiState();
                GpsState gpsState = deviceStateSensorData.getGpsState();
                // Only the first non-null state is reported, checked in the order network, Wi-Fi,
                // GPS. A sample with both network and Wi-Fi state reports only the network one.
                String info = networkState != null ? "networkState~" + networkState :
                        wifiState != null ? "wifiState~" + wifiState :
                                gpsState != null ? "gpsState: " + gpsState : "unknown state";

                statsLine.append("," + info);
                break;
            }
            case NETWORK: {
                // Buffered HTTP rows are flushed under the buffer's lock before this NETWORK row
                // is written.
                synchronized (m_httpSentDataInfoList) {
                    writeCachedHttpSentData();
                }
                NetworkConsumptionData networkConsumptionData = (NetworkConsumptionData) data;
                statsLine.append("," + networkConsumptionData.getTransmittedDataSize() + "~" +
                                networkConsumptionData.getReceivedDataSize());

                StringBuilder networkConsumptionStr = new StringBuilder();
                networkConsumptionStr.append(userIdenLine);
                // The default date string has "_" replaced by "," to fill the Date and Time
                // columns.
                networkConsumptionStr.append(PlacesTimeFormatUtil.convertTimeStampToDateString(data.getTimeStamp()).replace("_", ",") + ",");
                networkConsumptionStr.append(networkConsumptionData.getTransmittedDataSize() + ",");
                networkConsumptionStr.append(networkConsumptionData.getReceivedDataSize() + ",");
                networkConsumptionStr.append(networkConsumptionData.getTransmissionTime() + ",");
                // Five empty fields skip the columns used only by HTTP rows.
                networkConsumptionStr.append(",,,,,");
                // Charge method, battery level and network availability are read live from the
                // device state manager, not taken from the sample.
                networkConsumptionStr.append(m_deviceStateManager.getChargingMethod() + ",");
                networkConsumptionStr.append(m_deviceStateManager.getBatteryLevel() + ",");
                networkConsumptionStr.append((m_deviceStateManager.isNetworkAvailable() ? "Yes" : "No") + ",");
                networkConsumptionStr.append((m_deviceStateManager.isNetworkOverWifi() ? "Yes" : "No") + ",");
                writeToStatsFile(StatsFileType.NETWORK_CONSUMPTION,networkConsumptionStr.toString() + "\n");
                break;
            }
            // An unlisted type is logged, and its row is still written below without extra
            // columns.
            default: {
                TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "Unknown Sensor type " + sensorType);
            }
        }

        // Every sample produces a sensors row. writeToStatsFile drops it when the sensors file is
        // disabled.
        writeToStatsFile(StatsFileType.SENSORS, statsLine.toString() + "\n"); //write to stat file


    }

    @Override
    public void onResetReceiver() {
        closeStatsFiles();
    }

    @Override
    public void onSampleIntervalChanged(SensorType sensorType, long sampleInterval) {

    }

    @Override
    public ReceiverSensorsRequest generateReceiverSensorsRequest() {
        ReceiverSensorsRequest receiverSensorsRequest = new ReceiverSensorsRequest();
        boolean sensorStatsSettings = getLogBuildSettings(StatsFileType.SENSORS);
        boolean policyStatsSettings = getLogBuildSettings(StatsFileType.POLICY);
        boolean networkStatsSettings = getLogBuildSettings(StatsFileType.NETWORK_CONSUMPTION);

        if (sensorStatsSettings) {
            receiverSensorsRequest.addSensorSingleRequest(SensorType.FUSED, new SensorModeRequest());
            receiverSensorsRequest.addSensorSingleRequest(SensorType.ACTIVITY, new SensorModeRequest());
            receiverSensorsRequest.addSensorSingleRequest(SensorType.GPS, new SensorModeRequest());
            receiverSensorsRequest.addSensorSingleRequest(SensorType.FUSED, new SensorModeRequest());
            receiverSensorsRequest.addSensorSingleRequest(SensorType.BLUETOOTH, new SensorModeRequest());
            receiverSensorsRequest.addSensorSingleRequest(SensorType.WIFI, new SensorModeRequest());
            receiverSensorsRequest.addSensorSingleRequest(SensorType.USER_INPUT, new SensorModeRequest());
            receiverSensorsRequest.addSensorSingleRequest(SensorType.DEVICE_STATE, new SensorModeRequest());
            receiverSensorsRequest.addSensorSingleRequest(SensorType.BATTERY, new SensorModeRequest());
        }

        if(policyStatsSettings && !sensorStatsSettings){
            //policy included inside sensors logging
            receiverSensorsRequest.addSensorSingleRequest(SensorType.BATTERY, new SensorModeRequest());
        }

        if (networkStatsSettings) {
            //network usage sampling every 10 min
            receiverSensorsRequest.addSensorSingleRequest(SensorType.NETWORK, new SensorModeRequest(1000 * 60 * 10));
        }

        return receiverSensorsRequest;
    }

    /**
     * stats files private logic
     */

    @Override
    synchronized public void writeToStatsFile(StatsFileType statsFileType, String msg) {
        if (!getLogBuildSettings(statsFileType)) {
            return;
        }

        String statsFileName = getStatsFileName(statsFileType);
        if (statsFileName == null) {
            TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "No Stats file name for : " + statsFileType + " - IGNORE MSG!");
            return;
        }

        FileStreamManager fileStreamManager = m_statsFileStreamsList.get(statsFileType);
        if (fileStreamManager == null) {
            TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "No fileStreamManager for : " + statsFileType + " - IGNORE MSG!");
            return;
        }

        if (fileStreamManager.getFileName() == null) {
            fileStreamManager.setDirName("/SensorPlaces");
            fileStreamManager.setFileName(PlacesTimeFormatUtil.convertTimeStampToDateString(m_statsFileNameTimeStamp) + statsFileName);
            try {
                fileStreamManager.write(getTitleLine(statsFileType));
            } catch (IOException e) {
                TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "failed to write to stats title line", e);
            }
        }

        try {
            fileStreamManager.write(msg);
        } catch (Exception e) {
            TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "failed to write to stats file", e);
        }
    }

    /**
     * Both the global stat-files switch and the per-type key must be true. Any exception from the
     * prefs lookup is logged and treated as disabled.
     */
    private boolean getLogBuildSettings(StatsFileType statsFileType) {
        try{
            if(!m_buildPrefs.getBoolean("LogFilePrefs.ENABLE_STAT_FILES"))
                return false;

            switch (statsFileType) {
                case SENSORS:
                    return m_buildPrefs.getBoolean("LogFilePrefs.StatFilePrefs.SENSORS_STATS");
                case POLICY:
                    return m_buildPrefs.getBoolean("LogFilePrefs.StatFilePrefs.POLICY_STATS");
                case DEVICE_STATE:
                    return m_buildPrefs.getBoolean("LogFilePrefs.StatFilePrefs.DEVICE_STATE_STATS");
                case NETWORK_CONSUMPTION:
                    return m_buildPrefs.getBoolean("LogFilePrefs.StatFilePrefs.NETWORK_CONSUMPTION_STATS");
                default:
                    return false;

            }
        } catch (Exception ex) {
            TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG,"Failed to retrieve settings for "+statsFileType,ex);
            return false;
        }

    }

    /**
     * Header written once, as the first line of each file.
     */
    private String getTitleLine(StatsFileType statsFileType) {
        switch (statsFileType) {
            case SENSORS:
                return SENSORS_STATS_TITLE_LINE;
            case POLICY:
                return POLICY_STATS_TITLE_LINE;
            case DEVICE_STATE:
                return DEVICE_STATE_TITLE_LINE;
            case NETWORK_CONSUMPTION:
                return NETWORK_TITLE_LINE;
            default:
                return "NO_TITLE,";
        }
    }

    /**
     * The per-type suffix is appended to the date prefix. A null result makes writeToStatsFile
     * drop the message.
     */
    private String getStatsFileName(StatsFileType statsFileType) {
        switch (statsFileType) {
            case SENSORS:
                return "_V5.60_sensorStats.csv";
            case POLICY:
                return "_V5.60_policyStats.csv";
            case DEVICE_STATE:
                return "_V5.60_deviceState.csv";
            case NETWORK_CONSUMPTION:
                return "_V5.60_networkConsumption.csv";
            default:
                return null;
        }
    }

    @Override
    synchronized public void closeStatsFiles() {
        for (StatsFileType statsFileType : StatsFileType.values()) {
            try {
                m_statsFileStreamsList.get(statsFileType).closeOutputStream();
            } catch (Exception e) {
                TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "failed to close stats file for " + statsFileType, e);
                e.printStackTrace();
            }
        }
    }


    /**
     * policy stats logic
     */

    @Override
    public void onPolicyChange(PolicyChangeInfo policyChangeInfo)
    {
        // The row for the policy that just ended is written before m_policyMode switches, so it
        // carries the old mode and the counts gathered under it.
        appendPolicyStats(policyChangeInfo.getPreviousPolicy().getPolicyMode());
        //update
        m_policyMode = policyChangeInfo.getNewPolicy().getPolicyMode();
    }

    @Override
    public void onLocationSampleChange(boolean isHighAccuracySample)
    {
        // Only changes the label on later FUSED rows.
        m_isHighAccuracySample = isHighAccuracySample;
    }


    /**
     * Summarises the period from m_startTimeStampCurPolicy to m_currentTimeStamp and then resets
     * the period. Example: 10:00 to 11:30 gives 90 minutes. A battery going from 80 to 71 gives a
     * gap of 9 and 9 / 1.5 = 6.0 per hour, and 45 activity samples give 30.0 per hour.
     */
    private void appendPolicyStats(PolicyMode previousPolicyMode)
    {
        if(m_startTimeStampCurPolicy == -1){
            return;
        }

        // Integer division truncates, so 119999 ms counts as 1 minute.
        long durationInMinutes = (m_currentTimeStamp - m_startTimeStampCurPolicy) / (1000 * 60);
        StringBuilder stats = new StringBuilder();
        String userIden = m_userIdentifier+","+m_userName+",";
        stats.append(userIden);
        stats.append((m_batteryCharging?previousPolicyMode + "_CHARGE":previousPolicyMode) + ",");            //policy part1
        // Spaces become "~" so each timestamp stays in a single CSV column.
        stats.append(PlacesTimeFormatUtil.convertTimeStampToDateString(m_startTimeStampCurPolicy).replace(" ","~")+",");        //policy part2
        stats.append(PlacesTimeFormatUtil.convertTimeStampToDateString(m_currentTimeStamp).replace(" ","~")+",");
        stats.append(durationInMinutes + ",");

        // A start level of -1 with a positive current level yields 0. Otherwise the gap is start
        // minus current, which is negative when the battery gained charge.
        int gapBattery = (m_batteryLevelStart == -1 && m_batteryLevel>0) ? 0 : (m_batteryLevelStart - m_batteryLevel);
        stats.append(gapBattery + ",");     //battery consumption part1
        // A zero duration or zero gap yields 0 instead of dividing.
        float gapBatteryPerHourPercentage = ((gapBattery != 0) && durationInMinutes != 0) ?
                (gapBattery) / ((float) durationInMinutes / 60f) : 0;
        stats.append(gapBatteryPerHourPercentage + ",");     //battery consumption part2
        stats.append((m_batteryCharging?"yes":"no")+",");


        int countActivity       = m_sensorsSampleCounter.get(SensorType.ACTIVITY);
        int countFuse           = m_sensorsSampleCounter.get(SensorType.FUSED);
        int countWifi           = m_sensorsSampleCounter.get(SensorType.WIFI);
        int countBattery           = m_sensorsSampleCounter.get(SensorType.BATTERY);
        stats.append(countActivity + ",");
        stats.append(countFuse + ",");
        stats.append(countWifi + ",");
        stats.append(countBattery + ",");

        float activitySamplesPerHour = ((countActivity != 0) && durationInMinutes != 0) ?
                (float) countActivity / ((float) durationInMinutes / 60f) : 0;
        stats.append(activitySamplesPerHour+ ",");
        float fuseSamplesPerHour = ((countFuse != 0) && durationInMinutes != 0) ?
                (float) countFuse / ((float) durationInMinutes / 60f) : 0;
        stats.append(fuseSamplesPerHour+ ",");
        float wifiSamplesPerHour = ((countWifi != 0) && durationInMinutes != 0) ?
                (float) countWifi / ((float) durationInMinutes / 60f) : 0;
        stats.append(wifiSamplesPerHour+ ",");
        // The division is done in long arithmetic before conversion to float, so a sum of 95 over
        // 10 samples gives 9.0.
        float fuseAccAvg = (countFuse == 0) ? 0 : m_fuseAccSum / countFuse;
        float wifiFingerPrintsAvg = (countWifi == 0) ? 0 : m_WifiFingerPrintsSum / countWifi;
        stats.append(fuseAccAvg + ",");
        stats.append(wifiFingerPrintsAvg);      //without "," - end of line

        TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "STATS LOGGER:" + stats.toString());
        writeToStatsFile(StatsFileType.POLICY, stats.toString() + "\n");

        // Resets counters for the next period. Its start time is set by the next sample
        // onDataReceived handles.
        resetStatsMembers();

    }


    /**
     * Mot logic
     */
    @Override
    public void onMotChange(MotInfo newMot) {
        // The new MOT appears in sensors rows from the next sample on.
        m_mot = newMot.getMot();
    }


    /**
     * visit logic
     */
    @Override
    public void onVisitStarted(IVisitEntry visit) {
        TSOLoggerPlaces.get().addToLog(LOG_LEVEL.INFO, TAG, "VISIT LISTENER: Start of onVisitStarted()");
        // The visit column reads ONGOING until onVisitEnded.
        m_visit = VISIT_ONGOING;
        TSOLoggerPlaces.get().addToLog(LOG_LEVEL.INFO, TAG, "VISIT LISTENER: End of onVisitStarted()");
    }

    @Override
    public void onVisitEnded(IVisitEntry visit) {
        TSOLoggerPlaces.get().addToLog(LOG_LEVEL.INFO, TAG, "VISIT LISTENER: Start of onVisitEnded()");
        // The visit column reverts to UNKNOWN.
        m_visit = VISIT_UNKNOWN;
        TSOLoggerPlaces.get().addToLog(LOG_LEVEL.INFO, TAG, "VISIT LISTENER: End of onVisitEnded()");
    }

    @Override
    public <T extends DeviceStateData> void onDeviceStateChange(T deviceStateData, List<DeviceStateType> deviceStateTypeChanges) {
        StringBuilder str = new StringBuilder();
        String userIden = m_userIdentifier+","+m_userName+",";
        str.append(userIden);
        str.append(PlacesTimeFormatUtil.convertTimeStampToDateString(deviceStateData.getTimeStamp()).replace("_",",") + ",");
        //build description iterative
        for (DeviceStateType deviceStateType : deviceStateTypeChanges) {
            str.append(deviceStateType + " ~ ");
        }
        str.append(",");
        if (deviceStateTypeChanges.contains(DeviceStateType.BATTERY_CHARGE)) {
            ChargeMethod chargeMethod = ((BatteryStateInfo) deviceStateData.getData()).getChargeMethod();
            str.append("chargeMethod " + chargeMethod + " ~ ");
        }
        if (deviceStateTypeChanges.contains(DeviceStateType.BATTERY_LEVEL)) {
            int batteryLevel = ((BatteryStateInfo) deviceStateData.getData()).getBatteryLevel();
            str.append("batteryLevel " + batteryLevel + " ~ ");
        }
        if (deviceStateTypeChanges.contains(DeviceStateType.NETWORK_SEND_DATA)) {
            boolean sendDataOn = ((NetworkStateInfo) deviceStateData.getData()).isSendDataOverNetwork();
            str.append("SendDataOverNetwork " + sendDataOn + " ~ ");
        }
        if (deviceStateTypeChanges.contains(DeviceStateType.NETWORK_ROAMING)) {
            boolean roaming = ((NetworkStateInfo) deviceStateData.getData()).isRoaming();
            str.append("roaming " + roaming + " ~ ");
        }
        if (deviceStateTypeChanges.contains(DeviceStateType.NETWORK_WIFI_AVAILABLE)) {
            boolean wifiAvailable = ((NetworkStateInfo) deviceStateData.getData()).isNetworkOverWifi();
            str.append("wifiAvailable " + wifiAvailable + " ~ ");
        }
        if (deviceStateTypeChanges.contains(DeviceStateType.NETWORK_AVAILABLE)) {
            boolean networkAvailable = ((NetworkStateInfo) deviceStateData.getData()).isNetworkAvailable();
            str.append("networkAvailable " + networkAvailable + " ~ ");
        }
        if (deviceStateTypeChanges.contains(DeviceStateType.LOCATION_SERVICES_GPS_AVAILABLE)) {
            boolean gpsAvailable = ((LocationServicesStateInfo) deviceStateData.getData()).isGPSAvailable();
            str.append("gpsAvailable " + gpsAvailable + " ~ ");
        }
        if (deviceStateTypeChanges.contains(DeviceStateType.PHONE_AIRPLANE_MODE)) {

        }
        if (deviceStateTypeChanges.contains(DeviceStateType.TIMEZONE)) {
            String timeZoneStateId = ((TimeZoneState) deviceStateData.getData()).getTimeZoneId();
            str.append("timeZoneStateId " + timeZoneStateId + " ~ ");
        }

        writeToStatsFile(StatsFileType.DEVICE_STATE, str.toString() + "\n");
    }


    @Override
    public void onDataSentViaHttp(HttpSentDataInfo httpSentDataInfo) {
        synchronized (m_httpSentDataInfoList) {
            m_httpSentDataInfoList.add(httpSentDataInfo);
            if (m_httpSentDataInfoList.size() > 5) {
                writeCachedHttpSentData();
            }
        }
    }

    /**
     * Callers must hold the lock on m_httpSentDataInfoList. All buffered records are written in
     * one call and the buffer is then cleared. Charge, battery and network columns reflect the
     * state at flush time, not at send time.
     */
    private void writeCachedHttpSentData() {
        StringBuilder str = new StringBuilder();
        for (HttpSentDataInfo sentData : m_httpSentDataInfoList) {
            String userIden = m_userIdentifier+","+m_userName+",";
            str.append(userIden);
            // After the date and time, ",,,," leaves the Transmitted, Received and Duration
            // columns empty, since those belong to NETWORK sample rows.
            str.append(PlacesTimeFormatUtil.convertTimeStampToDateString(sentData.getTimeStamp()).replace("_",",") + ",,,,");
            str.append(sentData.getUrl() + ",");
            str.append(sentData.getTransmittedDataSize() + ",");
            str.append(sentData.getReceivedDataSize() + ",");
            // Commas in the result code become underscores so the row keeps its column count.
            str.append(sentData.getResultCode().replace(",", "_") + ",");
            str.append(sentData.getExtraData() + ",");

            str.append(m_deviceStateManager.getChargingMethod() + ",");
            str.append(m_deviceStateManager.getBatteryLevel() + ",");
            str.append((m_deviceStateManager.isNetworkAvailable() ? "Yes" : "No") + ",");
            str.append((m_deviceStateManager.isNetworkOverWifi() ? "Yes" : "No") + ",");
            str.append("\n");
        }
        writeToStatsFile(StatsFileType.NETWORK_CONSUMPTION, str.toString());
        m_httpSentDataInfoList.clear();
    }


}
