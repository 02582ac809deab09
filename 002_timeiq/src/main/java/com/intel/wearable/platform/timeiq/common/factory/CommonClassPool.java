/*
 * Gives static access to the logger that ClassFactory resolves on each call, with nothing cached
 * here.
 */
package com.intel.wearable.platform.timeiq.common.factory;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;

public class CommonClassPool {

    public static ITSOLogger getTSOLogger() {
        // Each call asks the factory again.
        return ClassFactory.getInstance().resolve(ITSOLogger.class);
    }

}
