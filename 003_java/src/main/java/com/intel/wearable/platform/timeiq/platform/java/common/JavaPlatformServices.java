/*
 * Supplies platform services for plain Java. There is no context object, so init ignores its
 * argument and getContext returns null, and distances come from the haversine helper in
 * TSOCoordinateUtils.
 */
package com.intel.wearable.platform.timeiq.platform.java.common;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import com.intel.wearable.platform.timeiq.common.utils.geo.TSOCoordinateUtils;

/**
 * Platform services data
 * <p/>
 */
public class JavaPlatformServices implements IPlatformServices {
    @Override
    public void init(Object ctx) {
    }

    @Override
    public Object getContext() {
        return null;
    }

    @Override
    public Double getDistanceInMeters(TSOCoordinate loc1, TSOCoordinate loc2) {
        return TSOCoordinateUtils.getHaversineDistanceInMeters(loc1, loc2);
    }
}
