/*
 * Factory that builds its class lazily on the first request and then returns that one instance.
 * Creation is guarded by a private lock, and the factory can be converted into a
 * MultiInstanceFactory for the same class.
 */
package com.intel.wearable.platform.timeiq.common.ioc;

/**
 * SingletonFactory keep and return single instance of the pre-register class type
 */
public class SingletonFactory extends AObjectFactory
{
    protected final Class m_impType;
    protected final Object m_lock;
    protected Object m_instance;

    //region Internal
    public SingletonFactory(final Class impType)
    {
        this.m_lock = new Object();
        this.m_impType = impType;
    }
    //endregion Internal

    @Override
    public Object getObject()
    {
        // The lock keeps concurrent first calls from each constructing an instance; only the first
        // caller inside builds it.
        synchronized(m_lock)
        {
            if(m_instance == null)
            {
                // If construction throws, m_instance stays null and the next call tries again.
                m_instance = constructObject(m_impType);
            }
        }
        return m_instance;
    }

    @Override
    public AObjectFactory asSingleton()
    {
        return this;
    }

    @Override
    public AObjectFactory asMultiInstance()
    {
        // The new factory does not keep the cached instance; later requests get new objects.
        return new MultiInstanceFactory(m_impType);
    }
}
