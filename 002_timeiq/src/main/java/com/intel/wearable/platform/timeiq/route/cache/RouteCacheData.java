package com.intel.wearable.platform.timeiq.route.cache;

import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.externallibs.ITimeUtil_ISO8601;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.routeprovider.request.ARequest;
import com.intel.wearable.platform.timeiq.routeprovider.request.ETARequest;
import com.intel.wearable.platform.timeiq.routeprovider.request.TTLRequest;
import com.intel.wearable.platform.timeiq.routeprovider.routing.RouteInfo;

import java.text.ParseException;

/**
 * Data for cached ETA/TTL routing request.
 */
class RouteCacheData {
	private final ITSOTimeUtil tsoTimeUtil;
	private final ARequest request;
	private final long time;  // pickup time for TTL, departure time for ETA
	private final boolean isTtl;
	private final RouteInfo response;
	private final Long expirationTime; // as milli-secs from epoch
	private ResultCode resultCode;
	private ResultData<RouteInfo> result;
	private long lastUsageTime;
	
	/**
	 * Construct a RouteCacheData entry for TTL Request.
	 * @param request TTL routing request
	 * @param time pickup time in milli-secs from epoch
	 * @param response TTL routing result
	 * @param resultCode result code
	 */
	RouteCacheData(ITimeUtil_ISO8601 timeUtil_iso8601, ITSOTimeUtil tsoTimeUtil, TTLRequest request, long time, RouteInfo response, ResultCode resultCode, long lastUsageTime) throws ParseException {
		this(timeUtil_iso8601, tsoTimeUtil, request, time, true, response, resultCode, lastUsageTime);
	}
	
	/**
	 * Construct a RouteCacheData entry for ETA Request.
	 * @param request ETA routing request
	 * @param time departure time in milli-secs from epoch
	 * @param response ETA routing result
	 * @param resultCode result code
	 */
	RouteCacheData(ITimeUtil_ISO8601 timeUtil_iso8601, ITSOTimeUtil tsoTimeUtil, ETARequest request, long time, RouteInfo response, ResultCode resultCode, long lastUsageTime) throws ParseException {
		this(timeUtil_iso8601, tsoTimeUtil, request, time, false, response, resultCode, lastUsageTime);
	}
	
	/**
	 * The expiration is parsed once, here. A malformed ISO expire time throws ParseException, so
	 * no entry is created.
	 */
	private RouteCacheData(ITimeUtil_ISO8601 timeUtil_iso8601, ITSOTimeUtil tsoTimeUtil, ARequest request, long time, boolean isTtl, RouteInfo response, ResultCode resultCode, long lastUsageTime) throws ParseException {
		this.tsoTimeUtil = tsoTimeUtil;
		this.request = request;
		this.time = time;
		this.isTtl = isTtl;
		this.response = response;
		this.resultCode = resultCode;
		this.lastUsageTime = lastUsageTime;
		// expirationTime stays null when there is no response or no expire time.
		this.expirationTime = (response!=null && response.getExpireTime()!=null) ? timeUtil_iso8601.getMillisFromIso(response.getExpireTime()) : null;
	}

	ARequest getRequest() {
		return request;
	}

	long getTime() {
		return time;
	}

	boolean isTtl() {
		return isTtl;
	}

	/**
	 * Built lazily and reused, so callers get the same instance until setResultCode replaces it.
	 */
	ResultData<RouteInfo> getResponse() {
		if (result==null) {
			result = new ResultData<RouteInfo>(resultCode, response);
		}
		return result;
	}
	
	void setResultCode(ResultCode resultCode) {
		this.resultCode = resultCode;
		// Rebuilt eagerly so the next getResponse reflects the new code.
		result = new ResultData<RouteInfo>(resultCode, response);
	}

	long getLastUsageTime() {
		return lastUsageTime;
	}

	/**
	 * The only mutable timing field; the owning cache updates it on use.
	 */
	void setLastUsageTime(long lastUsageTime) {
		this.lastUsageTime = lastUsageTime;
	}

	/**
	 * An entry with no expiration counts as expired at once. The strict less-than means an entry
	 * expiring at exactly the current millisecond is still valid.
	 */
	boolean isExpired() {
		return (expirationTime==null || expirationTime < tsoTimeUtil.getCurrentTimeMillis());
	}
	
	Long getExpirationTime() {
		return expirationTime;
	}
}
