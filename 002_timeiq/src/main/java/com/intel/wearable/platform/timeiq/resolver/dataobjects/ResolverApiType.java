package com.intel.wearable.platform.timeiq.resolver.dataobjects;

/**
 * The resolver API a request was made through. No code in this tree names a constant.
 */
public enum ResolverApiType
{
}
