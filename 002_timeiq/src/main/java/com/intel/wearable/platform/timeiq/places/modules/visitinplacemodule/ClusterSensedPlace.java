/*
 * Adapts a DetectedPlace cluster to the SensedPlace contract. Distances from a coordinate are
 * measured to the cluster's envelope polygon or to its center, and the long casts drop the
 * fractional part. WiFi counts use the base-class helpers, which read only the cluster's first
 * reference point.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SourceDataType;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.DetectedPlace;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.GeoUtil;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.Polygon;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.common.WifiScan;

public class ClusterSensedPlace extends SensedPlace {
	DetectedPlace cluster;

	public ClusterSensedPlace(DetectedPlace cluster) {
		// Takes the cluster's own object id with DETECTED as the source, so equality and hashing
		// in SensedPlace follow that cluster id.
		this(cluster, cluster.getObjectId(), SourceDataType.DETECTED);
	}

	public ClusterSensedPlace(DetectedPlace cluster, String id, SourceDataType sourceType) {
		super(id, sourceType);
		this.cluster = cluster;
	}

	@Override
	public long distanceToEnvelope(Coord point) {
		// A new Polygon is built from the envelope on every call, so changes to the cluster are
		// seen at once.
		Polygon envelope = new Polygon(cluster.getEnvelope());
		double distanceFromEnvelope = envelope.distanceFromEnvelope(point);
		return (long) distanceFromEnvelope;
	}

	public DetectedPlace getCluster() {
		return cluster;
	}

	@Override
	public long distanceToCenter(Coord point) {
		double distanceToCenter = GeoUtil.calculateDistance(cluster.getCenter(), point);
		return (long) distanceToCenter;
	}

	@Override
	public boolean hasEnvelpe() {
		return true;
	}

	private String mkid(VisitedPlace vp) {
		return vp.getPlaceId() + "~" + "DETECTED";
	}

    @Override
    public TSOCoordinate getCenter() {
        return new TSOCoordinate(cluster.getCenter().getLatitude(),cluster.getCenter().getLongitude());
    }

    @Override
    public int getWifSignaureNum() {
        // Guards signatureNum, which reads refpoints.get(0) and would fail on an empty list.
        if (cluster.getRefpoints().isEmpty()){
            return 0;
        }
        return signatureNum(cluster.getRefpoints());
    }

    @Override
    public int calcMatchingSignature(WifiScan wifiScan) {
        // Same guard as above, since matchingSignature also reads refpoints.get(0).
        if (cluster.getRefpoints().isEmpty()){
            return 0;
        }
        return matchingSignature(wifiScan,cluster.getRefpoints());
    }

    @Override
    public String getDetectedId() {
        // This is the PlaceID identifier, which for the one-argument constructor is the cluster's
        // object id.
        return getPlaceId().getIdentifier();
    }
}
