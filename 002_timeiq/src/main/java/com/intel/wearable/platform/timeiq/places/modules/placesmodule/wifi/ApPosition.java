/*
 * Couples one fused location fix with the Wi-Fi fingerprints captured near it. The Coord
 * superclass takes its latitude and longitude from the fix once, at construction.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule.wifi;

import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.ILocationData;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;
import com.intel.wearable.platform.timeiq.sensors.datatypes.location.LocationData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.wifi.WifiFingerPrintCollection;

import java.util.List;

public class ApPosition extends Coord {
	ILocationData location;
	List<WifiFingerPrintCollection> aps;
	
	public ApPosition(ILocationData loc, List<WifiFingerPrintCollection> aps1) {
		super(loc.getLatitude(),loc.getLongitude());
		location=loc; aps=aps1;
	}

	public ILocationData getLocation() {
		return location;
	}

	/**
	 * Replaces only the stored fix. The inherited coordinates keep their original values, while
	 * getPoint reads the new fix.
	 */
	public void setLocation(LocationData location) {
		this.location = location;
	}

	public List<WifiFingerPrintCollection> getAps() {
		return aps;
	}

	/**
	 * Builds a fresh Coord from the current fix instead of returning this object's inherited
	 * coordinates.
	 */
	public Coord getPoint() {
		return new Coord(location.getLatitude(), location.getLongitude());
	}
}
