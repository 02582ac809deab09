/*
 * Adapts a semantic detected place to SensedPlace, answering distance, center, id and Wi-Fi
 * signature queries from the wrapped place. The envelope polygon is built once in the constructor
 * and reused for every envelope distance.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.state;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SourceDataType;
import com.intel.wearable.platform.timeiq.dbobjects.places.SemanticDetectedPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.GeoUtil;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.Polygon;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.SensedPlace;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.common.WifiScan;

public class SemanticSensedPlace extends SensedPlace {

	private final SemanticDetectedPlace semanticPlace;
	private final Polygon envelope;

	public SemanticSensedPlace(SemanticDetectedPlace semanticPlace) {
		// The constructor calls methods on semanticPlace, so a null argument throws here.
		super(semanticPlace.getObjectId(), SourceDataType.SEMANTIC_DETECTED);
		this.semanticPlace = semanticPlace;
		this.envelope = new Polygon(this.semanticPlace.getEnvelope());
	}

	@Override
	public long distanceToEnvelope(Coord coord) {
		// The cast drops the fractional part, so 12.9 becomes 12.
		return (long) envelope.distanceFromEnvelope(coord);
	}

	@Override
	public long distanceToCenter(Coord coord) {
		return (long) GeoUtil.calculateDistance(semanticPlace.getCenter(), coord);
	}

	@Override
	public TSOCoordinate getCenter() {
		Coord center = semanticPlace.getCenter();
		// Builds a new TSOCoordinate from the stored center on every call.
		return new TSOCoordinate(center.getLatitude(), center.getLongitude());
	}

	public SemanticDetectedPlace getSemanticPlace() {
		return semanticPlace;
	}

	@Override
	public int getWifSignaureNum() {
		// An empty reference point list answers 0 without calling the shared signature code.
		if(semanticPlace.getRefPointList().isEmpty()){
			return 0;
		}
		return signatureNum(semanticPlace.getRefPointList());
	}

	@Override
	public int calcMatchingSignature(WifiScan wifiScan) {
		// Same empty-list shortcut as the count above, so the scan is not examined when there are
		// no reference points.
		if(semanticPlace.getRefPointList().isEmpty()){
			return 0;
		}
		return matchingSignature(wifiScan, semanticPlace.getRefPointList());
	}

	@Override
	public String getManaualId() {
		return semanticPlace.getManualPlaceId();
	}

	@Override
	public String getDetectedId() {
		if (semanticPlace == null) return null;
		return semanticPlace.getDetectedPlaceId();
	}
}
