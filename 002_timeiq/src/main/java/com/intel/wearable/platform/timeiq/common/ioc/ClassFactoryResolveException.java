/*
 * Unchecked error raised when a type cannot be resolved to an object, either because nothing
 * usable is registered or because building the instance failed.
 */
package com.intel.wearable.platform.timeiq.common.ioc;

/**
 * ClassFactory Resolve Exception
 */
public class ClassFactoryResolveException extends RuntimeException
{
    public ClassFactoryResolveException(final Class type)
    {
        super(String.format(ERROR_TEXT, type.getName()));
    }
    /**
     * The inner exception keeps the reflective or construction failure as the cause.
     */
    public ClassFactoryResolveException(final Class type, final Exception  innerException)
    {
        super(String.format(ERROR_TEXT, type.getName()), innerException);
    }

    private static final String ERROR_TEXT = "Unable to resolve class %1$s";
}
