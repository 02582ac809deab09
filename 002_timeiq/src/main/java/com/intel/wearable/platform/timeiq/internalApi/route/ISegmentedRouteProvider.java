/*
 * Declares travel-time and arrival-time queries between two coordinates, starting from a given
 * time and taking separate start and end MotType values. Both queries return a ResultData wrapper:
 * getTTL wraps TtlRouteData and getETA wraps EtaRouteData.
 */
package com.intel.wearable.platform.timeiq.internalApi.route;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.route.EtaRouteData;
import com.intel.wearable.platform.timeiq.api.route.TtlRouteData;

public interface ISegmentedRouteProvider {
    ResultData<TtlRouteData> getTTL(TSOCoordinate start,
                                    TSOCoordinate end,
                                    long initTime,
                                    MotType start_mot,
                                    MotType end_mot);

    ResultData<EtaRouteData> getETA(TSOCoordinate start,
                                    TSOCoordinate end,
                                    long initTime,
                                    MotType start_mot,
                                    MotType end_mot);
}
