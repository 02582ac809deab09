/*
 * Read-only, map-convertible point with a modification stamp, IApStat entries under string keys,
 * latitude and longitude sums, and a point count.
 */
package com.intel.wearable.platform.timeiq.dbobjects.interfaces.places;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.Map;

public interface IRefPoint extends IMappable {

	public long getModificationTimeStamp();
	
	public Map<String, IApStat> getHashTable();

	public double getSumlat();

	public double getSumlong();

	public int getnPoints();



}
