package com.intel.wearable.platform.timeiq.resolver.dataobjects;

/**
 * Extra attribute of a resolved place, persisted by constant name in ResolvedPlaceV1 maps. No
 * code in this tree names a constant.
 */
public enum ResolvedLocationAttribute {
}
