/*
 * Looks up whatever implementation is bound to IResolverModule in the shared ClassFactory, so
 * callers can reach it without holding a reference.
 */
package com.intel.wearable.platform.timeiq.resolver.factory;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.resolver.IResolverModule;

public class ResolverClassPool {

    public static IResolverModule getResolver() {
        return ClassFactory.getInstance().resolve(IResolverModule.class);
    }

}
