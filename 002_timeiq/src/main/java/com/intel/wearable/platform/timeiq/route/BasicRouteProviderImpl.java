/*
 * Fetches route timing from the cloud route service: getTTL for a given arrival time and getETA
 * for a given departure time. Each call builds a request and first asks the route cache for a
 * stored answer, using the given origin, destination and time thresholds. Only on a cache miss
 * does it send the request over HTTP. The HTTP outcome is mapped to a ResultData of RouteInfo, and
 * successes are written back to the cache under the same request. getTTL also caches its two
 * reachability errors, so a later lookup can return them without a network call. The short
 * overloads fill in fixed default thresholds.
 */
package com.intel.wearable.platform.timeiq.route;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.factory.CommonClassPool;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.network.http.HttpProviderSettings;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProvider;
import com.intel.wearable.platform.timeiq.internalApi.route.IBasicRouteProvider;
import com.intel.wearable.platform.timeiq.route.cache.IRouteProviderCache;
import com.intel.wearable.platform.timeiq.routeprovider.request.ETARequest;
import com.intel.wearable.platform.timeiq.routeprovider.request.TTLRequest;
import com.intel.wearable.platform.timeiq.routeprovider.response.ETAResponse;
import com.intel.wearable.platform.timeiq.routeprovider.response.TTLResponse;
import com.intel.wearable.platform.timeiq.routeprovider.routing.RouteErrorType;
import com.intel.wearable.platform.timeiq.routeprovider.routing.RouteInfo;

public class BasicRouteProviderImpl implements IBasicRouteProvider
{
	private final ITSOLogger m_logger;
	public static final String TAG = "TSO " + BasicRouteProviderImpl.class.getSimpleName();

	private final IHttpProvider m_httpProvider;
	private final IRouteProviderCache m_routeProviderCache;

	/**
	 * Read from HttpProviderSettings once, when this class is initialized.
	 */
	public static final String TTL_URL = HttpProviderSettings.m_TSOCloudRouteTTLURL;
	public static final String ETA_URL = HttpProviderSettings.m_TSOCloudRouteETAURL;

	/**
	 * Uses the shared ClassFactory instance to resolve the HTTP provider and the route cache.
	 */
	public BasicRouteProviderImpl()
	{
		this( ClassFactory.getInstance() );
	}

	public BasicRouteProviderImpl( ClassFactory classFactory )
	{
		this( CommonClassPool.getTSOLogger(), classFactory.resolve( IHttpProvider.class ),
				classFactory.resolve( IRouteProviderCache.class ) );
	}

	/**
	 * Takes all three collaborators directly instead of resolving them.
	 */
	public BasicRouteProviderImpl( ITSOLogger logger, IHttpProvider httpProvider, IRouteProviderCache routeProviderCache )
	{
		m_logger = logger;
		m_httpProvider = httpProvider;
		m_routeProviderCache = routeProviderCache;
	}

	/**
	 * The three thresholds are passed only to the cache lookup, which uses them to decide whether
	 * a stored route fits this request.
	 */
	@Override
	public ResultData< RouteInfo > getTTL( TSOCoordinate origin, TSOCoordinate destination, String arrivalTime,
			MotType motType, Boolean prioritize, float originCacheRadiusThreshold, float destinationCacheRadiusThreshold, long timeCacheThresholdMillis )
	{
		// The same request object serves as the HTTP payload and as the cache key, for both the
		// lookup and addRouteToCache.
		TTLRequest ttlRequest = new TTLRequest();
		ttlRequest.init( origin, destination, arrivalTime, motType, prioritize );
		m_logger.addToLog( false, TAG, "ttlRequest=" + ttlRequest.toString() );

		String url = TTL_URL;
		// A non-null result is a cache hit and is returned as stored; it may carry TTL_IS_OVERDUE
		// or TTL_CANNOT_REACH_DESTINATION_IN_TIME instead of SUCCESS, because those results are
		// cached below.
		ResultData< RouteInfo > resultRouteInfo = m_routeProviderCache
				.getRouteFromCache( ttlRequest, originCacheRadiusThreshold, destinationCacheRadiusThreshold, timeCacheThresholdMillis );
		if( resultRouteInfo == null )
		{
			ResultData< TTLResponse > httpResponse = m_httpProvider.sendAndReceive( ttlRequest, TTLResponse.class, url );

			// A missing response or a missing result code ends the call at once with
			// NETWORK_HTTP_INTERNAL_ERROR, and nothing is cached.
			if( httpResponse == null || httpResponse.getResultCode() == null )
			{
				resultRouteInfo = new ResultData<>( ResultCode.NETWORK_HTTP_INTERNAL_ERROR, "httpResponse null or empty", null );
				m_logger.addToLog( true, TAG, resultRouteInfo.toString() );
				return resultRouteInfo;
			}

			// Only a successful call with data and no server error counts as success, and it is
			// cached under this request. If the call succeeded but carried no data,
			// NETWORK_HTTP_INTERNAL_ERROR is returned and nothing is cached.
			if( httpResponse.isSuccess() && httpResponse.getData() != null && httpResponse.getData().getError() == null )
			{
				final TTLResponse ttlResponse = httpResponse.getData();
				m_logger.addToLog( false, TAG, "ttlResponse=" + ttlResponse.toString() );
				resultRouteInfo = new ResultData<>( ResultCode.SUCCESS, null, ttlResponse.getRouteInfo() );
				m_routeProviderCache.addRouteToCache( ttlRequest, resultRouteInfo );
				m_logger.addToLog( false, TAG, resultRouteInfo.toString() );
			}
			else if( !httpResponse.isSuccess() )
			{
				// A failed HTTP call passes its own result code and message through, with no route
				// and no cache write.
				resultRouteInfo = new ResultData<>( httpResponse.getResultCode(), httpResponse.getMessage(), null );
				m_logger.addToLog( true, TAG, resultRouteInfo.toString() );
			}
			else if( httpResponse.getData() != null && httpResponse.getData().getError() != null )
			{
				// The server reported an error inside a successful reply; its numeric error id is
				// mapped to a RouteErrorType to choose the result.
				Integer errorEnumId = httpResponse.getData().getError().getErrorEnum();
				RouteErrorType routeErrorType = RouteErrorType.fromId( errorEnumId );
				switch( routeErrorType )
				{
				// The two reachability errors keep the route info the server sent and are cached
				// just like successes.
				case EVENT_IS_OVERDUE:
					resultRouteInfo = new ResultData<>( ResultCode.TTL_IS_OVERDUE, "Event is overdue",
							httpResponse.getData().getRouteInfo() );
					m_routeProviderCache.addRouteToCache( ttlRequest, resultRouteInfo );
					break;
				case EVENT_CANNOT_BE_REACHED_IN_TIME:
					resultRouteInfo = new ResultData<>( ResultCode.TTL_CANNOT_REACH_DESTINATION_IN_TIME,
							"Cannot reach destination in time", httpResponse.getData().getRouteInfo() );
					m_routeProviderCache.addRouteToCache( ttlRequest, resultRouteInfo );
					break;
				// Any other server error becomes GENERAL_SERVER_ERROR with the server's message,
				// no route and no cache write.
				default:
					resultRouteInfo = new ResultData<>( ResultCode.GENERAL_SERVER_ERROR,
							httpResponse.getData().getError().getErrorMessage(), null );
					break;
				}
				m_logger.addToLog( true, TAG, resultRouteInfo.toString() );
			}
			else
			{
				resultRouteInfo = new ResultData<>( ResultCode.NETWORK_HTTP_INTERNAL_ERROR, "httpResponse data empty", null );
				m_logger.addToLog( true, TAG, resultRouteInfo.toString() );
			}
		}
		else
		{
			// Logs the cached route data; the cached result itself is returned unchanged.
			m_logger.addToLog( false, TAG, "RouteInfo (from cache)=" + resultRouteInfo.getData().toString() );
		}

		return resultRouteInfo;
	}

	@Override
	public ResultData< RouteInfo > getETA( TSOCoordinate origin, TSOCoordinate destination, String departureTime, MotType motType, Boolean prioritize, float originCacheRadiusThreshold, float destinationCacheRadiusThreshold, long timeCacheThresholdMillis )
	{
		ETARequest etaRequest = new ETARequest();
		etaRequest.init( origin, destination, departureTime, motType, prioritize );
		m_logger.addToLog( false, TAG, "etaRequest = " + etaRequest );

		String url = ETA_URL;
		// Uses the same cache-first lookup as getTTL, with the ETA request as the key.
		ResultData< RouteInfo > resultRouteInfo = m_routeProviderCache.getRouteFromCache( etaRequest, originCacheRadiusThreshold, destinationCacheRadiusThreshold, timeCacheThresholdMillis );
		if( resultRouteInfo == null )
		{
			ResultData< ETAResponse > httpResponse = m_httpProvider.sendAndReceive( etaRequest, ETAResponse.class, url );

			if( httpResponse == null || httpResponse.getResultCode() == null )
			{
				resultRouteInfo = new ResultData<>( ResultCode.NETWORK_HTTP_INTERNAL_ERROR, "httpResponse null or empty", null );
				m_logger.addToLog( true, TAG, resultRouteInfo.toString() );
				return resultRouteInfo;
			}

			// Same success rule as getTTL: a successful call without data returns
			// NETWORK_HTTP_INTERNAL_ERROR.
			if( httpResponse.isSuccess() && httpResponse.getData() != null && httpResponse.getData().getError() == null )
			{
				final ETAResponse etaResponse = httpResponse.getData();
				m_logger.addToLog( false, TAG, "etaResponse=" + etaResponse.toString() );

				resultRouteInfo = new ResultData<>( ResultCode.SUCCESS, null, etaResponse.getRouteInfo() );
				m_routeProviderCache.addRouteToCache( etaRequest, resultRouteInfo );
				m_logger.addToLog( false, TAG, resultRouteInfo.toString() );
			}
			else if( !httpResponse.isSuccess() )
			{
				// A failed HTTP call passes its code and message through, and nothing is cached.
				resultRouteInfo = new ResultData<>( httpResponse.getResultCode(), httpResponse.getMessage(), null );
				m_logger.addToLog( true, TAG, resultRouteInfo.toString() );
			}
			else if( httpResponse.getData() != null && httpResponse.getData().getError() != null )
			{
				// Unlike getTTL, every error the server reports becomes GENERAL_SERVER_ERROR and
				// nothing is cached, so only successful ETA replies enter the cache.
				resultRouteInfo = new ResultData<>( ResultCode.GENERAL_SERVER_ERROR, httpResponse.getData().getError().getErrorMessage(), null );
				m_logger.addToLog( true, TAG, resultRouteInfo.toString() );
			}
			else
			{
				resultRouteInfo = new ResultData<>( ResultCode.NETWORK_HTTP_INTERNAL_ERROR, "httpResponse data empty", null );
				m_logger.addToLog( true, TAG, resultRouteInfo.toString() );
			}
		}
		else
		{
			m_logger.addToLog( false, TAG, "RouteInfo (from cache)=" + resultRouteInfo.getData().toString() );
		}

		return resultRouteInfo;
	}

	/**
	 * Delegates with 250 as the origin threshold, 50 as the destination threshold and
	 * TIME_CACHE_THRESHOLD_MILLIS as the time threshold.
	 */
	@Override
	public ResultData< RouteInfo > getTTL( TSOCoordinate origin, TSOCoordinate destination, String arrivalTime, MotType motType,
			Boolean prioritize )
	{
		// default origin / destination cache radius thresholds
		return getTTL( origin, destination, arrivalTime, motType, prioritize, 250.0F, 50.0F, TIME_CACHE_THRESHOLD_MILLIS );
	}

	/**
	 * Uses the same defaults as the short getTTL: 250, 50 and TIME_CACHE_THRESHOLD_MILLIS.
	 */
	@Override
	public ResultData< RouteInfo > getETA( TSOCoordinate origin, TSOCoordinate destination, String departureTime, MotType motType,
			Boolean prioritize )
	{
		return getETA( origin, destination, departureTime, motType, prioritize, 250.0F, 50.0F, TIME_CACHE_THRESHOLD_MILLIS );
	}
}
