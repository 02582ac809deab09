package com.intel.wearable.platform.timeiq.common.protocol.dataobjects.impl;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.common.protocol.dataobjects.TSOCoordinateDataObj;

/**
 * The Data object factory class.
 */
public class DataObjectFactory {
    /**
     * Gets the TSO coordinate data object from TSO coordinate.
     * @param tsoCoordinate
     *            the TSO coordinate
     * @return the TSO coordinate data object, or null if the original param is null
     */
    public static TSOCoordinateDataObj getTSOCoordinateDataObj(final TSOCoordinate tsoCoordinate) {
        // A null input yields null rather than an exception. Only latitude and longitude are
        // copied into the data object.
        TSOCoordinateDataObj dataObjTSOCoordinate = null;
        if (tsoCoordinate != null) {
            dataObjTSOCoordinate = new TSOCoordinateDataObj(tsoCoordinate.getLatitude(),
                                                            tsoCoordinate.getLongitude());
        }
        return dataObjTSOCoordinate;
    }

}
