/*
 * Wraps a detected cluster under a place id chosen by the caller and tagged USER_DEFINED. Distance
 * and WiFi matching still come from ClusterSensedPlace.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SourceDataType;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.DetectedPlace;

public class ManualDetectedSensedPlace extends ClusterSensedPlace {

	TSOCoordinate center;
	
	public ManualDetectedSensedPlace(DetectedPlace cluster, String placeId) {
		super(cluster, placeId, SourceDataType.USER_DEFINED);
	}

}
