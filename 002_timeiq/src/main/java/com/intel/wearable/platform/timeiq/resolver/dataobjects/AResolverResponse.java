package com.intel.wearable.platform.timeiq.resolver.dataobjects;

/**
 * Common base of the resolver SDK responses (locations and business phone), so the retry loop
 * can handle either one.
 */
public abstract class AResolverResponse
{
}
