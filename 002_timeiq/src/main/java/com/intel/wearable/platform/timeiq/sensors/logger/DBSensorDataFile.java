/*
 * Sensor data receiver that stores each fused-location sample as a FuseSensorData record through
 * the DAO for that class, and deletes all such records when reset. It asks the sensor engine for
 * FUSED and WIFI samples, but only FUSED samples reach the database; every other sensor type falls
 * through the switch untouched. Database errors are logged and swallowed, so a failed write or
 * delete never reaches the caller.
 */
package com.intel.wearable.platform.timeiq.sensors.logger;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.LOG_LEVEL;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.TSOLoggerPlaces;
import com.intel.wearable.platform.timeiq.dblayer.DaoFactory;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.position.FuseSensorData;
import com.intel.wearable.platform.timeiq.sensors.engine.ISensorDataReceiver;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.ReceiverSensorsRequest;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.SensorModeRequest;

/**
 * Receiver for onDataReceive event. Persists fused sensor updates to the data base.
 */
public class DBSensorDataFile implements ISensorDataReceiver {

    @Override
    public <T extends BaseSensorData> void onDataReceived(T data) {
        switch (data.getSensorType()) {
            case FUSED:
                try {
                    IGenericDaoImpl<FuseSensorData> genericDaoImpl = DaoFactory.getDaoBySourceType(FuseSensorData.class);
                    // The cast assumes every FUSED-typed sample is a FuseSensorData; any other
                    // class throws ClassCastException, which the TSODBException handler does not
                    // catch.
                    FuseSensorData fData = (FuseSensorData) data;
                    genericDaoImpl.addObject(fData);
                } catch (TSODBException ex) {
                    // The failed sample is not retried; it is only logged.
                    TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, "DBSensorDataFile", "failed adding fuse sensor data to repository");
                }
                break;
        }
    }

    @Override
    public void onResetReceiver() {
        IGenericDaoImpl<FuseSensorData> genericDaoImpl = DaoFactory.getDaoBySourceType(FuseSensorData.class);
        try {
            // Passes a null user id to the DAO's delete-all call; a TSODBException is logged
            // through the logger resolved from ClassFactory rather than rethrown.
            genericDaoImpl.deleteAllObjectsByUserId(null);
        } catch (TSODBException e) {
            ITSOLogger logger = ClassFactory.getInstance().resolve(ITSOLogger.class);
            logger.addToLog(true, DBSensorDataFile.class.getName(), "Failed to delete Sensor Data for user", e);

        }
    }

    /**
     * Interval changes do not affect persistence, so this is left empty.
     */
    @Override
    public void onSampleIntervalChanged(SensorType sensorType, long sampleInterval) {
    }

    @Override
    public ReceiverSensorsRequest generateReceiverSensorsRequest() {
        ReceiverSensorsRequest receiverSensorsRequest = new ReceiverSensorsRequest();
        // Both FUSED and WIFI are requested with default SensorModeRequest objects, yet
        // onDataReceived stores only FUSED samples, so WIFI samples arrive and are ignored here.
        receiverSensorsRequest.addSensorSingleRequest(SensorType.FUSED, new SensorModeRequest());
        receiverSensorsRequest.addSensorSingleRequest(SensorType.WIFI, new SensorModeRequest());

        return receiverSensorsRequest;

    }

    public void onResumeReceiver() {

    }
}
