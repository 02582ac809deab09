package com.intel.wearable.platform.timeiq.common.protocol.datatypes.location;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;

/**
 * The Class TSOPosition.
 */
public class TSOPosition {
    /**
     * private data
     */
    private TSOCoordinate coord = null;
    /** accuracy */
    private float accuracy = 0;
    /** time stamp */
    private long timeStamp = 0;

    /**
     * Instantiates a new TSO position.
     * @param coordinate
     *            the coordinate
     * @param accuracy
     *            the accuracy
     * @param timeStamp
     *            the time stamp
     */
    public TSOPosition(final TSOCoordinate coordinate, final float accuracy, final long timeStamp) {
        // The coordinate is stored by reference. accuracy and timeStamp are not validated.
        this.coord = coordinate;
        this.accuracy = accuracy;
        this.timeStamp = timeStamp;
    }

    /**
     * Gets the coordinate.
     * @return the coordinate
     */
    public TSOCoordinate getCoordinate() {
        return this.coord;
    }

    /**
     * Gets the accuracy.
     * @return the accuracy
     */
    public float getAccuracy() {
        return this.accuracy;
    }

    /**
     * Gets the time stamp.
     * @return the time stamp
     */
    public long getTimeStamp() {
        return this.timeStamp;
    }

}
