/*
 * A synced stored record of a visit: start, end and last-sample times, an IWifiSignature,
 * accuracy, center and radius, latitude and longitude sums with a fuse sample count, and a fused
 * location. getUserId restates the inherited method.
 */
package com.intel.wearable.platform.timeiq.dbobjects.interfaces.places;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSyncDbObject;

public interface IVisitEntry extends ITSOSyncDbObject {

	public IWifiSignature getSignature();

	public long getEndTime();

	public long getStartTime();

	public float getAccuracy();

	public long getLastSampleTime();

	public double getSumlong();

	public double getSumlat();

	public int getFuseSamplesNum();

	public String getUserId();

	public TSOCoordinate getCenterCoordinate();
	
	public double getRadius();

	public ILocationData getFuseLocation();
}
