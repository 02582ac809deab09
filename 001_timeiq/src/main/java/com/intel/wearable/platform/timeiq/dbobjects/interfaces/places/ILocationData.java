/*
 * Read-only view of one map-convertible location fix: distance, two times, coordinates, altitude,
 * bearings, speed and accuracy, with has-flags telling whether speed, bearing, altitude and
 * accuracy were supplied.
 */
package com.intel.wearable.platform.timeiq.dbobjects.interfaces.places;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

public interface ILocationData extends IMappable {

	float getDistance();

	long getElapsedRealtimeNanos();

	long getTime();

	double getAltitude();

	double getLongitude();

	double getLatitude();

	float getInitialBearing();

	boolean isHasSpeed();

	boolean isHasBearing();

	boolean isHasAltitude();

	boolean isHasAccuracy();

	float getAccuracy();

	float getSpeed();

	float getBearing();

}
