package com.intel.wearable.platform.timeiq.dbobjects.places.semantic;

/**
 * How the user answered a detected place; stored by name.
 */
public enum UserPlaceInteractionType {
    Accepted
}
