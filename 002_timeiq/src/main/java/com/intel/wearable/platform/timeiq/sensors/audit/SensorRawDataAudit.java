/*
 * Turns each raw sensor sample it receives into an audit record. onDataReceived picks an audit
 * label from the sample's sensor type and passes the sample and label to auditData, which hands
 * both to the injected audit manager. Some samples are dropped without auditing: network samples,
 * device-state samples that carry neither a network state nor a time-zone state, and samples of an
 * unlisted type, which are logged as errors. A receiver reset deletes the user's remote and local
 * master DB objects through the injected DAO helper. Both collaborators are set at construction.
 */
package com.intel.wearable.platform.timeiq.sensors.audit;

import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.platform.timeiq.common.db.IDaoCommonMethods;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.LOG_LEVEL;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.TSOLoggerPlaces;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.devicestate.DeviceStateSensorData;
import com.intel.wearable.platform.timeiq.sensors.engine.ISensorDataReceiver;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.ReceiverSensorsRequest;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.eAuditLabels;

/**
 * Class for handling sensor audit.
 */
public class SensorRawDataAudit implements ISensorDataReceiver, ISensorRawDataAudit{

    private static final String TAG = SensorRawDataAudit.class.getSimpleName();
    /**
     * Every audited sample goes to this manager, so it must be non-null before the first sample
     * that is not skipped arrives.
     */
    IAuditManager m_auditManager;
    IDaoCommonMethods m_daoCommonMethods;

    @SuppressWarnings("unused")
    public SensorRawDataAudit(){
        // Resolves both collaborators from the shared ClassFactory instance.
        this(ClassFactory.getInstance());
    }

    public SensorRawDataAudit(ClassFactory factory){
        this(factory.resolve(IAuditManager.class), factory.resolve(IDaoCommonMethods.class));
    }

    public SensorRawDataAudit(IAuditManager auditManager, IDaoCommonMethods daoCommonMethods){
        m_auditManager = auditManager;
        m_daoCommonMethods =  daoCommonMethods;
    }

    @Override
    public <T extends BaseSensorData> void onDataReceived(T data) {

        // Stays null only on the paths that return early, so auditData is reached only with a
        // label set by one of the cases.
        eAuditLabels label = null;
        SensorType sensorType = data.getSensorType();
        switch (sensorType){
            case DEVICE_STATE:

                // A device-state sample with both the network state and the time-zone state null
                // has nothing to record, so it is dropped.
                if(((DeviceStateSensorData)data).getNetworkState() == null &&
                        ((DeviceStateSensorData)data).getTimeZoneState() == null){
                    return;
                }
                label = eAuditLabels.PLACES_RAW_SENSOR_DATA_DEVICE_STATE;
                break;
            case GPS:
                label = eAuditLabels.PLACES_RAW_SENSOR_DATA_GPS;

                break;
            case FUSED:
                label = eAuditLabels.PLACES_RAW_SENSOR_DATA_FUSED;
                break;
            case WIFI:
                label = eAuditLabels.PLACES_RAW_SENSOR_DATA_WIFI;
                break;
            case ACTIVITY:
                label = eAuditLabels.PLACES_RAW_SENSOR_DATA_ACTIVITY;
                break;
            case BLUETOOTH:
                label = eAuditLabels.PLACES_RAW_SENSOR_DATA_BLUETOOTH;
                break;
            case BATTERY:
                label = eAuditLabels.PLACES_RAW_SENSOR_DATA_BATTERY;
                break;
            case USER_INPUT:
                label = eAuditLabels.PLACES_RAW_SENSOR_DATA_USER_INPUT;
                break;
            case PEDOMETER:
                label = eAuditLabels.PLACES_RAW_SENSOR_DATA_PEDOMETER;
                break;
            // Network samples are never audited.
            case NETWORK:
                return;
            // Sensor types without a case are logged as errors and not audited.
            default:
                TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR , TAG , "Unknown Sensor type " + sensorType);
                return;
        }


        auditData(data, label);
    }

    @Override
    public <T extends BaseSensorData> void auditData(T data,eAuditLabels label){
        m_auditManager.audit(data, label);
    }

    @Override
    public void onResetReceiver () {
        // Remote objects are deleted first. If that call throws, the local delete is skipped
        // because both calls share one try block, and the exception is only logged.
        try {
            m_daoCommonMethods.deleteAllUserRemoteMasterDBObjects();
            m_daoCommonMethods.deleteAllUserLocalMasterDBObjects();
        }
        catch (TSODBException ex){
            TSOLoggerPlaces.get().addToLog( LOG_LEVEL.ERROR, TAG,"Failed to delete DB's ", ex);
        }
    }

    @Override
    public void onSampleIntervalChanged(SensorType sensorType, long newInterval) {}

    /**
     * Always returns null, so this receiver builds no sensor request.
     */
    @Override
    public ReceiverSensorsRequest generateReceiverSensorsRequest() {return null;}
}
