/*
 * Factory that builds a fresh instance of its class on every request; it can be turned into a
 * SingletonFactory for the same class.
 */
package com.intel.wearable.platform.timeiq.common.ioc;

/**
 * MultiInstanceFactory generate a new instance of pre-register type
 */
public class MultiInstanceFactory extends AObjectFactory
{
    protected final Class m_impType;

    //region Internal
    public MultiInstanceFactory(final Class m_impType)
    {
        this.m_impType = m_impType;
    }
    //endregion Internal

    @Override
    public Object getObject()
    {
        // No caching: each call goes through reflective construction again, so every caller gets a
        // distinct object.
        return constructObject(m_impType);
    }

    @Override
    public AObjectFactory asSingleton()
    {
        // The returned singleton starts empty; it does not reuse any instance this factory made
        // earlier.
        return new SingletonFactory(m_impType);
    }

    @Override
    public AObjectFactory asMultiInstance()
    {
        return this;
    }
}
