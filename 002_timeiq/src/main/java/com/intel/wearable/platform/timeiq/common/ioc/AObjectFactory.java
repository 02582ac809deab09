/*
 * Base for the strategies that hand out an object for a registered type. It builds instances
 * reflectively through a no-argument constructor and lets a subclass convert itself into a
 * singleton or multi-instance strategy. A subclass that does not override a conversion refuses it.
 */
package com.intel.wearable.platform.timeiq.common.ioc;

import java.lang.reflect.Constructor;

/**
 * AObjectFactory defines how a registered type is instantiated on resolution
 */
public abstract class AObjectFactory
{
    public abstract Object getObject();

    //region Protected
    Object constructObject(final Class impType)
    {
        try
        {
            // Finds the no-argument constructor whatever its visibility; setAccessible lets even a
            // private one be called.
            Constructor ctor = impType.getDeclaredConstructor();
            Object obj;
            if (ctor != null)
            {
                ctor.setAccessible(true);
                obj = ctor.newInstance();
            }
            else
            {
                obj = impType.newInstance();
            }
            return obj;
        }
        catch(Exception e)
        {
            // Any reflective failure, such as a missing no-arg constructor or a constructor that
            // throws, reaches the caller as a ClassFactoryResolveException naming the type.
            throw new ClassFactoryResolveException(impType, e);
        }
    }
    //endregion

    public AObjectFactory asSingleton()
    {
        throw new ClassFactoryRegisterException(this.getClass(), SingletonFactory.class);
    }
    public AObjectFactory asMultiInstance()
    {
        throw new ClassFactoryRegisterException(this.getClass(), MultiInstanceFactory.class);
    }
}
