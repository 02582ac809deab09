package com.intel.wearable.platform.timeiq.places.locationprovider;

import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.protocol.datatypes.location.TSOPosition;

/**
 * Location lookups return a ResultData whose code separates success from failure. Age bounds are
 * in milliseconds and accuracy bounds in meters.
 */
public interface ILocationProvider {

   /**
     * returns last known location of user, and its time.
     */
    ResultData<TSOPosition> getLastKnownLocation();

    /**
     * returns user position of current time
     */
    ResultData<TSOPosition> getUserLocation(long maximumAgeInMillis);

    /**
     * returns user position of current time
     */
    ResultData<TSOPosition> getUserLocation(double minimumAccuracyInMeters, long maximumAgeInMillis);
}
