package com.intel.wearable.platform.timeiq.internalApi.route;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;

/**
 * Picks a MotType for a route from start to end at initTime, weighed against the user's transport
 * type and mode of transport. The TTL and ETA variants take identical arguments, so they differ
 * only in what the recommendation is for.
 */
public interface IMotRecommender {

    /**
     * @param start Point of route start
     * @param end Point of route end
     * @param transportType  provide the transport type provided by user to compare with estimation of mot
     * @param initTime describe the time to estimate based on knowledge base
     * @return selectedMot which is the default Mot selected by default base on estimation
     */
    ResultData<MotType> getMotRecommendationForTTL(TSOCoordinate start, TSOCoordinate end,
                                                   long initTime, TransportType transportType,
                                                   MotType modeOfTransport);

    /**
     * @param start Point of route start
     * @param end Point of route end
     * @param transportType  provide the transport type provided by user to compare with estimation of mot
     * @param initTime describe the time to estimate based on knowledge base
     * @return selectedMot which is the default Mot selected by default base on estimation
     */
    ResultData<MotType> getMotRecommendationForETA(TSOCoordinate start, TSOCoordinate end,
                                                   long initTime, TransportType transportType,
                                                   MotType modeOfTransport);

}
