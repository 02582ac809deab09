/*
 * Location provider that never has a position to give: each request for the last known location
 * writes a debug log line and returns a failure result with no data.
 */
package com.intel.wearable.platform.timeiq.platform.java.sensors.locationprovider;

import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.LOG_LEVEL;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.TSOLoggerPlaces;
import com.intel.wearable.platform.timeiq.common.protocol.datatypes.location.TSOPosition;
import com.intel.wearable.platform.timeiq.places.locationprovider.TSOLocationProviderImplBase;

public class TSOLocationProviderImplNull extends TSOLocationProviderImplBase
{
    /**
     * Tag used for every log line from this class, taken from the simple class name.
     */
    private final static String TAG = TSOLocationProviderImplNull.class.getSimpleName();
    @Override
    public ResultData<TSOPosition> getPlatformLastKnownLocation() {
        TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "Get Last known Location");
        // Callers receive LOCATION_IS_NULL with null data, so they must check the result code
        // before they read the position.
        return new ResultData<>(ResultCode.LOCATION_IS_NULL, null);
    }

}
