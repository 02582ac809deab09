package com.intel.wearable.platform.timeiq.api.route;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;

/**
 * <p>API for obtaining route data.</p>
 */
public interface IRouteProvider {


    /**
     * Gets a route that arrives at the given time
     *
     * @param origin        route origin
     * @param destination   route destination
     * @param arrivalTime   arrival time at the destination
     * @param transportType transport mode
     * @return TtlRouteData object representing the route properties
     */
    ResultData<TtlRouteData> getTTL(TSOCoordinate origin, TSOCoordinate destination, long arrivalTime, TransportType transportType);


    /**
     * Gets a route that departs at the given time
     *
     * @param origin        route origin
     * @param destination   route destination
     * @param departureTime departure time from the origin
     * @param transportType transport mode
     * @return EtaRouteData object representing the route properties
     */
    ResultData<EtaRouteData> getETA(TSOCoordinate origin, TSOCoordinate destination, long departureTime, TransportType transportType);
}
