/*
 * A user-defined place known only by its center coordinate. Distances are measured from that
 * point, and no envelope exists.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SourceDataType;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.GeoUtil;

public class ManualSensedPlace extends SensedPlace {

	TSOCoordinate center;
	
	public ManualSensedPlace(TSOCoordinate center, String placeId) {
		super(placeId, SourceDataType.USER_DEFINED);
		this.center = center;
	}

	@Override
	public long distanceToEnvelope(Coord location) {
		// Returns -1 to mean that there is no envelope; hasEnvelpe keeps the false default from
		// SensedPlace.
		return -1;
	}


	@Override
	public long distanceToCenter(Coord location) {
		
		// Wraps the Coord in a TSOCoordinate to pair it with the stored center; the long cast
		// drops the fraction.
		double distanceToCenter = GeoUtil.calculateDistance(this.center, new TSOCoordinate(location.getLatitude(), location.getLongitude()));
		return (long) distanceToCenter;
	}

	@Override
	public TSOCoordinate getCenter() {
		return center;
	}

	@Override
	public String getManaualId() {
		// This is the identifier of the PlaceID given at construction.
		return getPlaceId().getIdentifier();
	}
}
