/*
 * Declares platform hooks: initialization with an untyped context object, its getter, and a boxed
 * distance between two coordinates.
 */
package com.intel.wearable.platform.timeiq.common.system;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;

public interface IPlatformServices {
    void init(Object context);
    Object getContext();
    Double getDistanceInMeters(TSOCoordinate locA, TSOCoordinate locB);

}
