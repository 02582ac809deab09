/*
 * Lists the semantic labels a detected place can carry: home, work, unknown.
 */
package com.intel.wearable.platform.timeiq.dbobjects.places.cluster;

/**
 * semantic enumeration type
 */
public enum SemanticTag {
    PLACE_SEMATIC_HOME,
    PLACE_SEMATIC_WORK,
    PLACE_SEMATIC_UNKOWN
}
