package com.intel.wearable.platform.timeiq.api.route;

/**
 * <p>The kind of route an {@link IRouteData} describes</p>
 */
public enum RouteDataType {
    AT_DESTINATION,
    AT_DESTINATION_WHILE_DRIVING,
    NEAR_DESTINATION,
    DESTINATION_CLOSE_BY,
    DESTINATION_CLOSE_BY_WHILE_DRIVING,
    WALK,
    DRIVE,
    DRIVE_WHILE_DRIVING,
    TOO_FAR_FOR_WALKING,
    TOO_FAR_FOR_DRIVING
}
