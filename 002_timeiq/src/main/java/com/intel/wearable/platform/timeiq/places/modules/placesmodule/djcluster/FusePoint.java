package com.intel.wearable.platform.timeiq.places.modules.placesmodule.djcluster;

import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;

/**
 * equals coord, but with epoch time
 *
 */
public class FusePoint extends Coord {

	/**
	 * Compared with the last point's time to age points in whole days.
	 */
	private long time; // epoch time, in milliseconds

	public FusePoint(double latitude, double longitude, long time) {
		super(latitude, longitude);
		this.time = time;
	}

	public long getTime() {
		return time;
	}
}
