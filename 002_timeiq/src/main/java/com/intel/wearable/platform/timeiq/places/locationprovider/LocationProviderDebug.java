/*
 * Serves a settable fake location or delegates to a real ILocationProvider. While the fake flag is
 * on, which both constructors set, all three getters return the same stored ResultData whatever
 * their arguments. When the flag is off, they forward to the wrapped provider, or return
 * GENERAL_ERROR with null data if there is none.
 */
package com.intel.wearable.platform.timeiq.places.locationprovider;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.protocol.datatypes.location.TSOPosition;

/**
 * this class is used only for debug purposes.
 */
public class LocationProviderDebug implements ILocationProvider {

    private ILocationProvider locationProvider;
    /**
     * Shared answer for every fake-mode getter. It stays null until a setter runs, so until then
     * fake-mode getters return null itself rather than a ResultData.
     */
    private ResultData<TSOPosition> m_positionResultMoc;
    private boolean m_isFakeLocationActive;


    public LocationProviderDebug(){
        this(null);
    }

    public LocationProviderDebug(ILocationProvider locationProvider){
        this.locationProvider = locationProvider;
        setIsFakeLocationActive(true);
    }


    public void setIsFakeLocationActive(boolean isFakeLocationActive){
        m_isFakeLocationActive = isFakeLocationActive;
    }

    private void setCurrentUserLocation(ResultCode resultCode, TSOCoordinate userLocationMoc){
        TSOPosition tsoPosition = null;
        // Uses the same argument order as TSOLocationProviderImplBase (coordinate, accuracy,
        // timestamp), so the fake fix always has accuracy 10 and timestamp 10.
        tsoPosition = new TSOPosition(userLocationMoc, 10, 10);
        m_positionResultMoc = new ResultData<TSOPosition>(resultCode, tsoPosition);
    }

    /**
     * Sets user location for debug purposes
     * @param userLocationMoc
     */
    public void setCurrentUserLocation(TSOCoordinate userLocationMoc){
        setCurrentUserLocation(ResultCode.SUCCESS, userLocationMoc);
    }

    public void setCurrentUserLocationError(ResultCode resultCode){
        // Fake-mode getters then report this code with null data. The fake flag is not changed
        // here.
        m_positionResultMoc = new ResultData<TSOPosition>(resultCode, null);
    }


    @Override
    public ResultData<TSOPosition> getLastKnownLocation() {

        if(m_isFakeLocationActive)
            return m_positionResultMoc;
        else
            if(locationProvider != null)
                return locationProvider.getLastKnownLocation();
        else
            return new ResultData<TSOPosition>(ResultCode.GENERAL_ERROR,null);

    }

    @Override
    public ResultData<TSOPosition> getUserLocation(long maximumAgeInMillis) {

        // In fake mode, maximumAgeInMillis is ignored and the stored result is returned however
        // old it is.
        if(m_isFakeLocationActive)
            return m_positionResultMoc;
        else
            if(locationProvider != null)
                return locationProvider.getUserLocation(maximumAgeInMillis);
        else
            return new ResultData<TSOPosition>(ResultCode.GENERAL_ERROR,null);
    }

    @Override
    public ResultData<TSOPosition> getUserLocation(double minimumAccuracyInMeters, long maximumAgeInMillis) {


        if(m_isFakeLocationActive)
            return m_positionResultMoc;
        else
            if(locationProvider != null)
                return locationProvider.getUserLocation(minimumAccuracyInMeters,maximumAgeInMillis);
        else
            return new ResultData<TSOPosition>(ResultCode.GENERAL_ERROR,null);

    }
}
