package com.intel.wearable.platform.timeiq.route.cache;

import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.routeprovider.request.ETARequest;
import com.intel.wearable.platform.timeiq.routeprovider.request.TTLRequest;
import com.intel.wearable.platform.timeiq.routeprovider.routing.RouteInfo;

/**
 *  Cache for route provider's routing results.
 */
public interface IRouteProviderCache {
	
	/**
	 * Retrieve TTL routing result from cache, if exist. (looking for a different request, but from close enough pickup/destination, and somewhat earlier pickupTime)
	 * @param request TTL request to check in cache
	 * @param originCacheRadiusThreshold cache radius threshold for origin distance (meters)
	 * @param destinationCacheRadiusThreshold cache radius for destination distance (meters)
	 * @param timeCacheThresholdMillis cache departure/arrival time threshold (milli-secs)
	 * @return routing result from cache (if found), or null
	 */
	public ResultData<RouteInfo> getRouteFromCache(TTLRequest request, float originCacheRadiusThreshold, float destinationCacheRadiusThreshold, long timeCacheThresholdMillis);
	
	/**
	 * Retrieve ETA routing result from cache, if exist. (looking for a different request, but from close enough pickup/destination, and somewhat later departureTime)
	 * @param request ETA request to check in cache
	 * @param originCacheRadiusThreshold cache radius threshold for origin distance (meters)
	 * @param destinationCacheRadiusThreshold cache radius for destination distance (meters)
	 * @param timeCacheThresholdMillis cache departure/arrival time threshold (milli-secs)
	 * @return routing result from cache (if found), or null
	 */
	public ResultData<RouteInfo> getRouteFromCache(ETARequest request, float originCacheRadiusThreshold, float destinationCacheRadiusThreshold, long timeCacheThresholdMillis);

	/**
	 * add the routeInfo to the cache.
	 * @param request TTL routing request
	 * @param response routing result to keep for future requests
	 * @return true, if routing result was added to cache
	 */
	public boolean addRouteToCache(TTLRequest request, ResultData<RouteInfo> response);
	
	/**
	 * add the routeInfo to the cache.
	 * @param request ETA routing request
	 * @param response routing result to keep for future requests
	 * @return true, if routing result was added to cache
	 */
	public boolean addRouteToCache(ETARequest request, ResultData<RouteInfo> response);

	/**
	 * Clean all the cache data
	 */
	public void cleanCache();
}
