package com.intel.wearable.platform.timeiq.places.engine;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;

/**
 * Static access to the places engine held by the ClassFactory. No engine is built here, so all
 * callers share the one the factory holds; null when no IPlacesEngine is registered.
 */
public class TSOPlacesEngine {

    private TSOPlacesEngine() {
    }

    public static IPlacesEngine getInstance() {
        return ClassFactory.getInstance().tryResolve(IPlacesEngine.class);
    }
}
