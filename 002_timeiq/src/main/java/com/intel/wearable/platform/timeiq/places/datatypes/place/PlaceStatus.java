package com.intel.wearable.platform.timeiq.places.datatypes.place;

/**
 * Status of a detected place.
 */
public enum PlaceStatus {
    PLACE_STATUS_ACTIVE
}
