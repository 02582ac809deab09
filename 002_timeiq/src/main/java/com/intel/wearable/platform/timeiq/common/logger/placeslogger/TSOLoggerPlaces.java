/*
 * Gives static access to the ITSOLoggerPlaces implementation that ClassFactory resolves when this
 * class is first loaded.
 */
package com.intel.wearable.platform.timeiq.common.logger.placeslogger;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;

/**
 * Global access for class implementing the ITSOLoggerPlaces interface
  */
public class TSOLoggerPlaces {
    /**
     * Resolved once; later ClassFactory bindings do not change it.
     */
    private static ITSOLoggerPlaces s_logger = ClassFactory.getInstance()
                                                           .resolve(ITSOLoggerPlaces.class);

    public static ITSOLoggerPlaces get() {
        return s_logger;
    }
}
