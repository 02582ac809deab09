package com.intel.wearable.platform.timeiq.common.ioc;

/**
 * InstanceFactory factory that always returns the same pre-created instance
 */
public class InstanceFactory extends AObjectFactory
{
    protected final Object m_instance;

    //region Internal
    public InstanceFactory(final Object instance)
    {
        m_instance = instance;
    }
    //endregion Internal

    @Override
    public Object getObject()
    {
        return m_instance;
    }

    @Override
    public AObjectFactory asSingleton()
    {
        // The factory already holds one shared object, so the singleton conversion keeps this
        // factory.
        return this;
    }

    @Override
    public AObjectFactory asMultiInstance()
    {
        // No class is kept to build new copies from, so multi-instance is refused.
        throw new ClassFactoryRegisterException(this.getClass(), MultiInstanceFactory.class);
    }
}
