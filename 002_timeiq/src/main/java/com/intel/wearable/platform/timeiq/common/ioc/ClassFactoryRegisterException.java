/*
 * Unchecked error for a registration that cannot be made, either because a factory cannot be
 * converted to another lifetime or because an implementation class is rejected for a registered
 * type.
 */
package com.intel.wearable.platform.timeiq.common.ioc;

/**
 * ClassFactoryRegisterException thrown on wrong conversion or registration of a type
 */
public class ClassFactoryRegisterException extends RuntimeException
{
    /**
     * Conversion form: type is the factory class asked to convert, and factoryClass is the
     * strategy it was asked to become.
     */
    public ClassFactoryRegisterException(final Class type, final Class<? extends AObjectFactory> factoryClass)
    {
        super(String.format(CONVERT_ERROR_TEXT, type.getName(), factoryClass.getName()));
    }
    public ClassFactoryRegisterException(final Class type, final Class<? extends AObjectFactory> factoryClass, final Exception  innerException)
    {
        super(String.format(CONVERT_ERROR_TEXT, type.getName(), factoryClass.getName()), innerException);
    }

    /**
     * Validation form: reason is a short label such as "Interface", "Anonymous", "Inner" or
     * "Abstract", which ClassFactory passes in.
     */
    public ClassFactoryRegisterException(final Class registerType, final Class implementationType, final String reason)
    {
        super(String.format(TYPE_ERROR_TEXT, registerType.getName(), implementationType.getName(), reason));
    }
    public ClassFactoryRegisterException(final Class registerType, final Class implementationType, final String reason, final Exception  innerException)
    {
        super(String.format(TYPE_ERROR_TEXT, registerType.getName(), implementationType.getName(), reason), innerException);
    }

    private static final String CONVERT_ERROR_TEXT = "Cannot convert current registration of %1$s to %2$s";

    /**
     * Uses positional arguments, so the implementation name comes first; an interface imp gives
     * "Class <imp name> is not valid for a registration of type <type name> (Interface)".
     */
    private static final String TYPE_ERROR_TEXT = "Class %2$s is not valid for a registration of type %1$s (%3$s)";
}
