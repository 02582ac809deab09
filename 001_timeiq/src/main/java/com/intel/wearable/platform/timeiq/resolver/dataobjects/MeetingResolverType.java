package com.intel.wearable.platform.timeiq.resolver.dataobjects;

/**
 * How a meeting's location was resolved; read back by name.
 */
public enum MeetingResolverType {
}
