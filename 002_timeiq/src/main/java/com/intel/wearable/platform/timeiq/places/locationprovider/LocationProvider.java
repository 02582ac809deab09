/*
 * Looks up whatever ILocationProvider is registered in ClassFactory on every getInstance call.
 */
package com.intel.wearable.platform.timeiq.places.locationprovider;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;

public class LocationProvider {

    public static ILocationProvider getInstance(){
        return ClassFactory.getInstance().resolve(ILocationProvider.class);
    }

}
