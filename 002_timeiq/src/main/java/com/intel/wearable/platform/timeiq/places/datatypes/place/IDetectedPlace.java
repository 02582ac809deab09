/*
 * Read-only view of a place found by detection: its status, centre and envelope geometry, a
 * point-membership test, identifier, address, discovery time and semantic tag, so callers can work
 * with any detected place through one type.
 */
package com.intel.wearable.platform.timeiq.places.datatypes.place;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.SemanticTag;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.Polygon;

/**
 * Interface for any place detected by the SDK
 */
public interface IDetectedPlace {

    PlaceStatus getStatus();
    Coord getCenter();
    boolean isPointInPlace(TSOCoordinate coord);

    String getPlaceId();
    String getAddress();
    long getDiscoveryTime();

    Polygon getEnvelope();

    SemanticTag getSemanticTag();
}
