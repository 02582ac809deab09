/*
 * Keeps a one-entry cache of the user's location (coordinate, accuracy in meters, sample
 * timestamp) and answers location queries from it. onDataReceived fills the cache when the sensors
 * engine delivers FUSED or GPS samples, which generateReceiverSensorsRequest subscribes to. The
 * accuracy-aware getUserLocation also fills it, falling back to the subclass's
 * getPlatformLastKnownLocation when the cached fix is missing or not good enough. The age-only
 * overload reads the cache and never refreshes it. The fields are written both by the sensor
 * callback and by the query methods.
 */
package com.intel.wearable.platform.timeiq.places.locationprovider;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.LOG_LEVEL;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.TSOLoggerPlaces;
import com.intel.wearable.platform.timeiq.common.protocol.datatypes.location.TSOPosition;
import com.intel.wearable.platform.timeiq.common.utils.time.PlacesTimeFormatUtil;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.ILocationData;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.SensorStateType;
import com.intel.wearable.platform.timeiq.sensors.datatypes.location.LocationBaseSensorData;
import com.intel.wearable.platform.timeiq.sensors.engine.ISensorDataReceiver;
import com.intel.wearable.platform.timeiq.sensors.engine.SensorsEngine;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.ReceiverSensorsRequest;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.SensorModeRequest;

import java.util.concurrent.TimeUnit;

/**
 * provides location of user and its time.
 */
public abstract class TSOLocationProviderImplBase implements ILocationProvider,ISensorDataReceiver {
    private static final String TAG = TSOLocationProviderImplBase.class.getSimpleName();
    protected final float GET_LOCATION_MIN_ACCURACY = (30.0f); //in meters
    protected final long GET_LOCATION_MIN_AGE = TimeUnit.MINUTES.toMillis(1);

    /**
     * Epoch milliseconds, since isMatchingAge subtracts it from System.currentTimeMillis. It is 0
     * until the first sample or refresh, which makes an unset cache look decades old.
     */
    protected long m_latestSampleTimeStamp;
    /**
     * In meters, where a smaller value is better, because isMatchingAccuracy accepts anything at
     * or below the requested value.
     */
    protected float m_accuracy;
    /**
     * Null means nothing has been cached yet, and both getUserLocation overloads branch on it.
     */
    protected TSOCoordinate m_tsoCoordinate;
    /**
     * Set by sampleLocation when it starts a one-shot sensor, so the next FUSED callback stops
     * that sensor. It is cleared in onDataReceived and at the start of invokeLocationSampling.
     */
    private boolean m_bInvokedFuseSingleSample = false;
    private boolean m_bInvokedGPSSingleSample = false;

    protected TSOLocationProviderImplBase() {

    }

    /**
     * returns last known location of user, and its time.
     */
    @Override
    public ResultData<TSOPosition> getLastKnownLocation() {

        // Delegates to the subclass. The accuracy-aware getUserLocation uses this as its refresh
        // source.
        return getPlatformLastKnownLocation();
    }

    public abstract ResultData<TSOPosition> getPlatformLastKnownLocation();
    /**
     * returns user position of current time
     */
    @Override
    public ResultData<TSOPosition> getUserLocation(long maximumAgeInMillis) {
        TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "Get Last Location with Max Age: " + maximumAgeInMillis);

        ResultCode resultStatus;
        TSOPosition tsoPosition = null;
        // no argument check!

        if(m_tsoCoordinate!=null) {// We have coordinates!
            // Only age is checked, and the cached accuracy is returned as is. Example: a sample
            // 45000 ms old succeeds with maximumAgeInMillis 60000 but gives LOCATION_TOO_OLD with
            // 30000.
            if(isMatchingAge(maximumAgeInMillis)){
                tsoPosition = new TSOPosition(m_tsoCoordinate, m_accuracy, m_latestSampleTimeStamp);
                resultStatus = ResultCode.SUCCESS;
            }else {
                resultStatus = ResultCode.LOCATION_TOO_OLD;
            }
        }else {
            // An empty cache and a stale cache both give LOCATION_TOO_OLD with null data.
            resultStatus = ResultCode.LOCATION_TOO_OLD;
        }
        if(tsoPosition != null) {
            TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "Response " + tsoPosition.getCoordinate() + " acc: "+ tsoPosition.getAccuracy() + ", time: " + PlacesTimeFormatUtil.convertTimeStampToDateString(tsoPosition.getTimeStamp()));
        } else {
            TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "Response NULL" );
        }

        return new ResultData<TSOPosition>(resultStatus, tsoPosition);
    }

    /**
     * returns user position of current time
     * param accuracyRequiredInMeters: the accuracy requested in meters
     *
     */
    @Override
    public ResultData<TSOPosition>  getUserLocation(double accuracyRequiredInMeters,long maximumAgeInMillis) {
        TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "Get Last Location with Min Accuracy Age: " + accuracyRequiredInMeters + " Max Age " + maximumAgeInMillis);

        // Stays LOCATION_IS_NULL whenever no fix meets both limits, including after a successful
        // platform refresh that is still too coarse or too old.
        ResultCode resultStatus = ResultCode.LOCATION_IS_NULL;
        TSOPosition tsoPosition = null;
        // no argument check!

        if(m_tsoCoordinate!=null) {// We have coordinates!
            // Both limits must hold. Example: a cached accuracy of 12 m, 20 s old, passes a
            // request for 30 m within 60000 ms. A request for 10 m fails and triggers the refresh
            // below.
            if (isMatchingAccuracy(accuracyRequiredInMeters)&& isMatchingAge(maximumAgeInMillis)) {
                tsoPosition = new TSOPosition(m_tsoCoordinate, m_accuracy, m_latestSampleTimeStamp);
                resultStatus = ResultCode.SUCCESS;
            }
            else { // we need new coordinates
                ResultData<TSOPosition> userLocation = getLastKnownLocation();
                if (userLocation.getResultCode().equals(ResultCode.SUCCESS)) {
                    // The platform fix replaces the cache before it is checked, so even a fix that
                    // fails the limits becomes the cached value for later calls. getData is
                    // assumed non-null whenever the code is SUCCESS.
                    m_tsoCoordinate = userLocation.getData().getCoordinate();
                    m_accuracy = userLocation.getData().getAccuracy();
                    m_latestSampleTimeStamp = userLocation.getData().getTimeStamp();

                    if(isMatchingAccuracy(accuracyRequiredInMeters)&& isMatchingAge(maximumAgeInMillis)) {

                        tsoPosition = new TSOPosition(m_tsoCoordinate, m_accuracy, m_latestSampleTimeStamp);
                        resultStatus = ResultCode.SUCCESS;
                    }
                }
            }
        }else {
            // Same refresh path as above, taken when nothing is cached yet.
            ResultData<TSOPosition> userLocation = getLastKnownLocation();
            if(userLocation.getResultCode().equals(ResultCode.SUCCESS)) {
                m_tsoCoordinate = userLocation.getData().getCoordinate();
                m_accuracy = userLocation.getData().getAccuracy();
                m_latestSampleTimeStamp = userLocation.getData().getTimeStamp();

                if(isMatchingAccuracy(accuracyRequiredInMeters)&& isMatchingAge(maximumAgeInMillis)) {

                    tsoPosition = new TSOPosition(m_tsoCoordinate, m_accuracy, m_latestSampleTimeStamp);
                    resultStatus = ResultCode.SUCCESS;
                }
            }
        }

        if(tsoPosition != null) {
            TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "Response " + tsoPosition.getCoordinate() + " acc: "+ tsoPosition.getAccuracy() + ", time: " + PlacesTimeFormatUtil.convertTimeStampToDateString(tsoPosition.getTimeStamp()));
        } else {
            TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "Response NULL" );
        }

        return new ResultData<TSOPosition>(resultStatus, tsoPosition);

    }

    /**
     * Resets the fused flag, then reads the state of sensorType only to decide whether FUSED must
     * be stopped first. Whichever sensorType is passed, FUSED is the sensor that gets started.
     */
    private boolean invokeLocationSampling(SensorType sensorType) {
        m_bInvokedFuseSingleSample = false;
        boolean isSuccess = false;

        SensorStateType sensorStateType = SensorsEngine.getInstance().getSensorState(sensorType).getSensorStateType();
        //in each case - we want to make sure we invoke a new sample.
        switch (sensorStateType) {
            case NotInitiated:
            case Stopped:
            case Paused:
                isSuccess = sampleLocation(SensorType.FUSED);
                break;
            case Started:
            case Resumed:
            case ERROR:
                // A running or failed FUSED sensor is stopped and removed first, so the
                // add-and-start that follows begins a new single sample.
                SensorsEngine.getInstance().stopAndRemoveSingleSensor(SensorType.FUSED);

                isSuccess = sampleLocation(SensorType.FUSED);
                break;
        }

        return isSuccess;
    }

    private boolean sampleLocation(SensorType sensorType) {
        boolean isSuccess = false;
        // Success means the engine reports Started or Resumed right after the start call. Any
        // other state returns false and leaves the fused flag as invokeLocationSampling reset it.
        SensorsEngine.getInstance().addAndStartSingleSensor(sensorType);
        SensorStateType sensorStateType = SensorsEngine.getInstance().getSensorState(sensorType).getSensorStateType();
        if (sensorStateType.equals(SensorStateType.Started) || sensorStateType.equals(SensorStateType.Resumed)) {
            isSuccess = true;
            m_bInvokedFuseSingleSample = true;
        }
        return isSuccess;
    }

    private boolean isMatchingAccuracy(double accuracyRequiredInMeters) {
        // Example: a cached value of 25 meets a request of 30, while 35 does not.
        return m_accuracy <= accuracyRequiredInMeters;
    }

    private boolean isMatchingAge(double oldestAge) {
        long currentTimeMillis = System.currentTimeMillis();
        long gap = currentTimeMillis - m_latestSampleTimeStamp;
        // The check is inclusive, so a sample exactly at the maximum age still matches. A
        // timestamp in the future gives a negative gap and always matches.
        return (currentTimeMillis - m_latestSampleTimeStamp <= oldestAge);
    }

    @Override
    public <T extends BaseSensorData> void onDataReceived(T data) {
        // Sensor types other than FUSED and GPS match no case and leave the cache untouched.
        SensorType sensorType = data.getSensorType();
        switch (sensorType){
            case FUSED:
                // Stops the one-shot FUSED sensor after its first sample, then continues into the
                // GPS case so the fix is still stored.
                if(m_bInvokedFuseSingleSample) {
                    TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "Stop sensor " + sensorType);
                    SensorsEngine.getInstance().stopAndRemoveSingleSensor(sensorType);
                    m_bInvokedFuseSingleSample = false;
                }
                // falls through to store the location
            case GPS:
                if(m_bInvokedGPSSingleSample) {
                    TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "Stop sensor " + sensorType);
                    SensorsEngine.getInstance().stopAndRemoveSingleSensor(sensorType);
                    m_bInvokedGPSSingleSample = false;
                }
                // The cast assumes FUSED and GPS samples arrive as LocationBaseSensorData. Any
                // other BaseSensorData subclass throws ClassCastException here.
                LocationBaseSensorData locationSensorData = (LocationBaseSensorData) data;
                ILocationData locationData = locationSensorData.getLocationData();

                // All three fields are overwritten together, so the cached accuracy and timestamp
                // stay paired with the stored coordinate.
                m_latestSampleTimeStamp = locationSensorData.getTimeStamp();
                m_accuracy = locationData.getAccuracy();
                m_tsoCoordinate = new TSOCoordinate(locationData.getLatitude(),locationData.getLongitude());
                break;
        }

    }

    @Override
    public void onSampleIntervalChanged(SensorType sensorType, long sampleInterval) {

    }

    @Override
    public void onResetReceiver() {

    }

    @Override
    public ReceiverSensorsRequest generateReceiverSensorsRequest() {
        // Requests exactly the two sensor types that onDataReceived handles, each with a default
        // SensorModeRequest.
        ReceiverSensorsRequest receiverSensorsRequest = new ReceiverSensorsRequest();
        receiverSensorsRequest.addSensorSingleRequest(SensorType.FUSED,new SensorModeRequest());
        receiverSensorsRequest.addSensorSingleRequest(SensorType.GPS,new SensorModeRequest());
        return receiverSensorsRequest;
    }




}
