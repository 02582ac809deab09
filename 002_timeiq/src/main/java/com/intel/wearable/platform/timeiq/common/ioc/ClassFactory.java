package com.intel.wearable.platform.timeiq.common.ioc;

import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * ClassFactory simplify dependency injection by resolve pre-registered interfaces based on their type
 */
public class ClassFactory
{
    //region Singleton
    private static ClassFactory m_instance;
    /**
     * Built eagerly in the static initializer, so getInstance needs no locking.
     */
    static
    {
        m_instance = new ClassFactory();
    }

    public static ClassFactory getInstance()
    {
        return m_instance;
    }
    //endregion Singleton

    protected Map<Class, AObjectFactory> m_map = new HashMap<>();

    /**
     * Objects already resolved stay with their holders; later resolves fail, or return null with
     * tryResolve, until the type is registered again.
     */
    public void clearAll()
    {
        m_map.clear();
    }

    //region Register
    /**
     * Register the type and its implementation (will construct instance of this implementation).
     * By default the implementation will be constructed once as a singleton.
     * @param imp
     * @return RegisteredContext for further setting
     */
    public <I, C extends I> RegisterContext register(final Class<I> type, final Class<C> imp)
    {
        // Nothing is constructed here; the singleton is built on the first resolve.
        return registerInternal(type, imp, null);
    }

    /**
     * Register the type and it pre-instantiated implementation.
     * @param instance
     * @return RegisteredContext for further setting
     */
    public <I, C extends I> RegisterContext register(final Class<I> type, final C instance)
    {
        // The implementation class is taken from the instance, so a null instance throws
        // NullPointerException here. Every resolve returns this same object.
        return registerInternal(type, (Class<C>) instance.getClass(), instance);
    }

    /**
     * Register the type and its implementation (will construct instance of this implementation).
     * By default the implementation will be constructed once as a singleton.
     * The same as calling register(type, type)
     * @param imp
     * @return RegisteredContext for further setting
     */
    public RegisterContext register(final Class imp)
    {
        return registerInternal(imp, imp, null);
    }


    public void unRegister(final Class type)
    {
        unRegisterInternal(type);
    }
    //endregion Register

    //region Resolve
    /**
     * Resolves the requested type to its implementation instance (or null if not found)
     * @param type
     * @param <I>
     * @return
     */
    public <I> I tryResolve(final Class<I> type)
    {
        // Returns null only when nothing is registered or the factory yields null; construction
        // failures still throw.
        return (I) resolveInternal(type, true);
    }

    /**
     * Resolves the requested type to its implementation instance (throws ClassFactoryResolveException if not found)
     * @param type
     * @param <I>
     * @return
     */
    public <I> I resolve(final Class<I> type)
    {
        return (I) resolveInternal(type, false);
    }
   //endregion Resolve

    //region Protected
    /**
     * Internal logic for registering a type
     * @param type
     * @param imp
     * @param instance if null, will create a default factory with the implementation but will not construct the instance
     * @param <I>
     * @param <C>
     * @return
     */
    protected  <I, C extends I> RegisterContext  registerInternal(final Class<I> type, final Class<C> imp, final C instance)
    {
        // Validation runs before the map is touched, so a rejected class leaves any earlier
        // registration intact. Pre-built instances are checked too, so an instance of an anonymous
        // class is refused.
        validateImplementation(type, imp);
        // A null instance means a lazy singleton built from imp; otherwise the given object is
        // returned as is.
        AObjectFactory defaultFactory = (instance == null) ? new SingletonFactory(imp) : new InstanceFactory(instance);
        return registerFactory(type, defaultFactory);
    }

    protected void validateImplementation(final Class type, final Class imp)
    {
        // Each check rejects a class that the no-arg reflective construction could not
        // instantiate.
        if(imp.isInterface())
        {
            throw new ClassFactoryRegisterException(type, imp, "Interface");
        }
        if(imp.isAnonymousClass())
        {
            throw new ClassFactoryRegisterException(type, imp, "Anonymous");
        }
        // A non-static nested class needs an enclosing instance, which the no-arg construction
        // cannot supply.
        if(imp.getEnclosingClass() != null && !Modifier.isStatic(imp.getModifiers()))
        {
            throw new ClassFactoryRegisterException(type, imp, "Inner");
        }
        if (Modifier.isAbstract(imp.getModifiers()))
        {
            throw new ClassFactoryRegisterException(type, imp, "Abstract");
        }
    }

    protected RegisterContext  registerFactory(final Class type, final AObjectFactory factory)
    {
        // Replaces any earlier factory for the type, so the last registration wins.
        m_map.put(type, factory);
        return new RegisterContext(type);
    }

    protected AObjectFactory getRegisteredFactory(final Class type)
    {
        return m_map.get(type);
    }

    protected AObjectFactory unRegisterFactory(final Class type)
    {
        return m_map.remove(type);
    }

    protected Object resolveInternal(final Class type, final boolean optional)
    {
        Object resolved = null;
        AObjectFactory factory = getRegisteredFactory(type);
        if(factory != null)
        {
            try
            {
                resolved = factory.getObject();
            }
            catch(ClassFactoryResolveException cfe)
            {
                // Rethrown unchanged so a resolve failure from the factory is not wrapped twice.
                throw cfe;
            }
            catch(Exception e)
            {
                throw new ClassFactoryResolveException(type, e);
            }
        }
        // Covers both an unregistered type and a registered factory that yields null.
        if(resolved == null && !optional)
        {
            throw new ClassFactoryResolveException(type);
        }
        return resolved;
    }

    protected void unRegisterInternal(final Class type)
    {
        unRegisterFactory(type);
    }
    //endregion Protected

    public class RegisterContext
    {
        /**
         * Registered type whose stored factory these methods convert.
         */
        Class m_type;

        //region Internal
        protected RegisterContext(final Class type)
        {
            m_type = type;
        }
        //endregion Internal

        //region  public methods
        public RegisterContext asSingleton()
        {
            // Replaces the stored factory with its converted form. An unsupported conversion
            // throws ClassFactoryRegisterException. If the type was unregistered in the meantime,
            // this throws NullPointerException.
            return registerFactory(m_type, getRegisteredFactory(m_type).asSingleton());
        }
        public RegisterContext asMultiInstance()
        {
            // Converting a singleton discards any instance it already built.
            return registerFactory(m_type, getRegisteredFactory(m_type).asMultiInstance());
        }
        //endregion public methods
    }
}
