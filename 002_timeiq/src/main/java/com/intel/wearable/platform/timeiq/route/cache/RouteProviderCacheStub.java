/*
 * Satisfies the route cache interface without storing anything: every lookup returns null, every
 * add reports false, and cleaning does nothing. Code given this object therefore behaves as if
 * each query misses and must always compute the route itself.
 */
package com.intel.wearable.platform.timeiq.route.cache;

import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.routeprovider.request.ETARequest;
import com.intel.wearable.platform.timeiq.routeprovider.request.TTLRequest;
import com.intel.wearable.platform.timeiq.routeprovider.routing.RouteInfo;

public class RouteProviderCacheStub implements IRouteProviderCache{

    @Override
    public ResultData<RouteInfo> getRouteFromCache(TTLRequest ttlRequest,
                                                   float originCacheRadiusThreshold,
                                                   float destinationCacheRadiusThreshold,
                                                   long timeCacheThresholdMillis) {
        return null;
    }

    @Override
    public ResultData<RouteInfo> getRouteFromCache(ETARequest etaRequest,
                                                   float originCacheRadiusThreshold,
                                                   float destinationCacheRadiusThreshold,
                                                    long timeCacheThresholdMillis) {
        return null;
    }

    @Override
    public boolean addRouteToCache(TTLRequest ttlRequest, ResultData<RouteInfo> routeInfoResultData) {
        // Returning false tells callers the route was not kept, as it would for invalid input to
        // the real cache.
        return false;
    }

    @Override
    public  boolean addRouteToCache(ETARequest etaRequest, ResultData<RouteInfo> routeInfoResultData) {
        return false;
    }

	@Override
	public void cleanCache() {
	}
}
