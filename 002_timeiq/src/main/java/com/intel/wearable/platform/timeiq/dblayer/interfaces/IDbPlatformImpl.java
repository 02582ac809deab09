package com.intel.wearable.platform.timeiq.dblayer.interfaces;

/**
 * Marker for a platform database handle handed to the daos' create and upgrade commands
 */
public interface IDbPlatformImpl {
}
