/*
 * Merges the basic, segmented and mode-of-transport route interfaces into one type.
 */
package com.intel.wearable.platform.timeiq.internalApi.route;

public interface IRouteProviderInner extends IBasicRouteProvider, ISegmentedRouteProvider, IMotRecommender {
}
