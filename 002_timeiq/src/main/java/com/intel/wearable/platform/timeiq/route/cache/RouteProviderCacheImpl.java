/*
 * Caches computed routes in three bounded lists: walking, driving TTL queries and driving ETA
 * queries. Each list has its own static lock. A lookup parses the query time and scans its list
 * from newest to oldest, dropping expired entries along the way. It returns the first entry whose
 * time and both endpoints fall within the caller's thresholds, and moves that hit to the tail.
 * Adding first checks the request and response, then appends the entry to the tail and trims the
 * list once it exceeds its configured size. Routes for other travel modes are neither stored nor
 * found.
 */
package com.intel.wearable.platform.timeiq.route.cache;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.externallibs.ITimeUtil_ISO8601;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.preferences.ISdkDefaultPrefs;
import com.intel.wearable.platform.timeiq.common.utils.geo.TSOCoordinateUtils;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.routeprovider.request.ARequest;
import com.intel.wearable.platform.timeiq.routeprovider.request.ETARequest;
import com.intel.wearable.platform.timeiq.routeprovider.request.TTLRequest;
import com.intel.wearable.platform.timeiq.routeprovider.routing.RouteInfo;

import java.text.ParseException;
import java.util.Iterator;
import java.util.LinkedList;

public class RouteProviderCacheImpl implements IRouteProviderCache {

    /**
     * Only one entry is evicted from the head per overflowing add, and only after all expired
     * entries have been removed first.
     */
    private static final int NUMBER_OF_ITEMS_TO_REMOVE_WHEN_MAXED = 1;
    /**
     * These preference keys are read once, in the constructor, to fix the size cap of each list.
     */
    private static final String WALK_DATA_MAX_SIZE = "RouteProviderCache.INT_WALK_DATA_MAX_SIZE";
    private static final String DRIVE_ETA_DATA_MAX_SIZE = "RouteProviderCache.INT_DRIVE_ETA_DATA_MAX_SIZE";
    private static final String DRIVE_TTL_DATA_MAX_SIZE = "RouteProviderCache.INT_DRIVE_TTL_DATA_MAX_SIZE";
    
    private final int INT_WALK_DATA_MAX_SIZE;
    private final int INT_DRIVE_ETA_DATA_MAX_SIZE;
    private final int INT_DRIVE_TTL_DATA_MAX_SIZE;
    
    /**
     * Each list runs from least recently added or hit at the head to most recently added or hit at
     * the tail, and eviction takes from the head.
     */
    protected LinkedList<RouteCacheData> m_walkData = new LinkedList<RouteCacheData>();
    protected LinkedList<RouteCacheData> m_driveEtaData = new LinkedList<RouteCacheData>();
    protected LinkedList<RouteCacheData> m_driveTtlData = new LinkedList<RouteCacheData>();


    /**
     * The locks are static, so every instance shares them even though each instance owns its
     * lists; a lookup in one instance blocks the same list type in any other instance.
     */
    private static final Object m_walkLock = new Object();
    private static final Object m_driveEtaLock = new Object();
    private static final Object m_driveTtlLock = new Object();

    
    protected final ITimeUtil_ISO8601 m_timeUtil_ISO8601;
    private final ITSOTimeUtil m_tsoTimeUtil;

    /**
     * Resolves all three dependencies through the shared factory instance.
     */
    RouteProviderCacheImpl() {
    	this(ClassFactory.getInstance());
    }
    
    RouteProviderCacheImpl(ClassFactory classFactory) {
    	this(classFactory.resolve(ITimeUtil_ISO8601.class),
        		classFactory.resolve(ITSOTimeUtil.class),
        		classFactory.resolve(ISdkDefaultPrefs.class));
    }

    /**
     * The caps are copied here and never reread, so changing the preferences later does not resize
     * this instance's lists.
     */
    RouteProviderCacheImpl(ITimeUtil_ISO8601 timeUtil_ISO8601, ITSOTimeUtil tsoTimeUtil, ISdkDefaultPrefs sdkDefaultPrefs) {
        m_timeUtil_ISO8601 = timeUtil_ISO8601;
        m_tsoTimeUtil = tsoTimeUtil;
        INT_WALK_DATA_MAX_SIZE = sdkDefaultPrefs.getInt(WALK_DATA_MAX_SIZE);
        INT_DRIVE_ETA_DATA_MAX_SIZE = sdkDefaultPrefs.getInt(DRIVE_ETA_DATA_MAX_SIZE);
        INT_DRIVE_TTL_DATA_MAX_SIZE = sdkDefaultPrefs.getInt(DRIVE_TTL_DATA_MAX_SIZE);
    }
    
    /**
     * TTL lookups match on the arrival time; a null request yields null rather than a miss result.
     */
    @Override
    public ResultData<RouteInfo> getRouteFromCache(TTLRequest ttlRequest, float originCacheRadiusThreshold, float destinationCacheRadiusThreshold, long timeCacheThresholdMillis) {
        ResultData<RouteInfo> result = null;
        if(ttlRequest != null){
            result = getRouteFromCache(ttlRequest.getOrigin(), ttlRequest.getDestination(), ttlRequest.getArrivalTimeMS(), ttlRequest.getMotType(), true, originCacheRadiusThreshold, destinationCacheRadiusThreshold, timeCacheThresholdMillis);
        }
        return result;
    }

    /**
     * ETA lookups match on the departure time; a null request yields null.
     */
    @Override
    public ResultData<RouteInfo> getRouteFromCache(ETARequest etaRequest, float originCacheRadiusThreshold, float destinationCacheRadiusThreshold, long timeCacheThresholdMillis) {
        ResultData<RouteInfo> result = null;
        if(etaRequest != null){
            result = getRouteFromCache(etaRequest.getOrigin(), etaRequest.getDestination(), etaRequest.getDepartureTimeMS(), etaRequest.getMotType(), false, originCacheRadiusThreshold, destinationCacheRadiusThreshold, timeCacheThresholdMillis);
        }
        return result;
    }

    /**
     * CAR is split by isTtl, but WALK ignores it, so walking TTL and ETA queries share one list. A
     * null or any other mode returns null.
     */
    private ResultData<RouteInfo> getRouteFromCache(TSOCoordinate origin, TSOCoordinate destination, String time, MotType motType, boolean isTtl, float originCacheRadiusThreshold, float destinationCacheRadiusThreshold, long timeCacheThresholdMillis) {
        ResultData<RouteInfo> result = null;
        if(motType != null){
            switch (motType) {
            case CAR:
                if(isTtl){
                    result = getRouteFromCache(m_driveTtlData, m_driveTtlLock, origin, destination, time, originCacheRadiusThreshold, destinationCacheRadiusThreshold, timeCacheThresholdMillis);
                }else{
                    result = getRouteFromCache(m_driveEtaData, m_driveEtaLock, origin, destination, time, originCacheRadiusThreshold, destinationCacheRadiusThreshold, timeCacheThresholdMillis);
                }
                break;
            case WALK:
                result = getRouteFromCache(m_walkData, m_walkLock, origin, destination, time, originCacheRadiusThreshold, destinationCacheRadiusThreshold, timeCacheThresholdMillis);
                break;
            default:
                break;
            }
        }

        return result;
    }
    

    /**
     * The lock is held across the whole scan and the move to the tail, so no add or trim can
     * interleave with them.
     */
    private ResultData<RouteInfo> getRouteFromCache(LinkedList<RouteCacheData> routeCacheDataCollection,  Object lock, TSOCoordinate origin, TSOCoordinate destination, String timeAsString, float originCacheRadiusThreshold, float destinationCacheRadiusThreshold, long timeCacheThresholdMillis) {
        ResultData<RouteInfo> result = null;
        RouteCacheData routeCacheDataResult = null;
        try {
            synchronized (lock) {
                if (routeCacheDataCollection != null && !routeCacheDataCollection.isEmpty()) {
                    // The time is parsed only when the list is non-empty; a ParseException leaves
                    // the block, releases the lock and ends with null.
                    long time = m_timeUtil_ISO8601.getMillisFromIso(timeAsString);
                    // Newest entries are checked first; expired entries newer than the match are
                    // removed, while those older than it stay until a later scan or trim.
                    Iterator<RouteCacheData> iterator = routeCacheDataCollection.descendingIterator();
                    while (iterator.hasNext()) {
                        RouteCacheData currentRouteCacheData = iterator.next();
                        if(currentRouteCacheData.isExpired()){
                            iterator.remove();
                        }else if(isRouteDataMatch(currentRouteCacheData, origin, destination, time, originCacheRadiusThreshold, destinationCacheRadiusThreshold, timeCacheThresholdMillis)){
                            routeCacheDataResult = currentRouteCacheData;
                            break;
                        }
                    }
                }
                if(routeCacheDataResult != null){
                    // The result code must be updated before the response is read, so the caller
                    // sees the overdue code.
                    changeResultCodeIfNeeded(routeCacheDataResult);
                    result = routeCacheDataResult.getResponse();
                    routeCacheDataResult.setLastUsageTime(m_tsoTimeUtil.getCurrentTimeMillis());
                    //moving the matched object to the end of the list.
                    routeCacheDataCollection.remove(routeCacheDataResult);
                    routeCacheDataCollection.add(routeCacheDataResult);
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The time used is the one parsed when the entry was added, not the request string. The cast
     * depends on isTtl agreeing with the stored request type.
     */
    private boolean isRouteDataMatch(RouteCacheData routeCacheData, TSOCoordinate origin, TSOCoordinate destination, long time, float originCacheRadiusThreshold, float destinationCacheRadiusThreshold, long timeCacheThresholdMillis) {
        boolean result = false;
        long timeFromCache;
        TSOCoordinate originFromCache;
        TSOCoordinate destinationFromCache;
        	
        if(routeCacheData.isTtl()){
            TTLRequest request = (TTLRequest)routeCacheData.getRequest();
            timeFromCache = routeCacheData.getTime();
            originFromCache = request.getOrigin();
            destinationFromCache = request.getDestination();
        }else{
            ETARequest request = (ETARequest) routeCacheData.getRequest();
            timeFromCache = routeCacheData.getTime();
            originFromCache = request.getOrigin();
            destinationFromCache = request.getDestination();
        }
        
    	// The time check runs first, and the && skips the two distance computations whenever it
    	// fails.
    	result = timesAreCloseEnough(time, timeFromCache, timeCacheThresholdMillis)
    			&& locationsAreCloseEnough(origin, originFromCache, originCacheRadiusThreshold)
    			&& locationsAreCloseEnough(destination, destinationFromCache, destinationCacheRadiusThreshold);
        
        return result;

    }

    /**
     * A null distance counts as no match; the radius is inclusive and in meters.
     */
    private boolean locationsAreCloseEnough(TSOCoordinate coordinate1, TSOCoordinate coordinate2, float radiusThreshold) {
        boolean result = false;
        Double haversineDistanceInMeters = TSOCoordinateUtils.getHaversineDistanceInMeters(coordinate1, coordinate2);
        if(haversineDistanceInMeters != null){
            result = haversineDistanceInMeters <= radiusThreshold;
        }
        return result;
    }

    /**
     * Inclusive window: for example, 10:00 against 10:04 with a threshold of 300000 ms gives a
     * difference of 240000, which matches.
     */
    private boolean timesAreCloseEnough(long timeMillis1, long timeMillis2, long timeThresholdMillis) {
        long absTimeDifMillis = Math.abs(timeMillis1 - timeMillis2);
        boolean result = absTimeDifMillis <= timeThresholdMillis;
        return result;
    }

    /**
     * A cached TTL miss becomes TTL_IS_OVERDUE once its requested arrival time is no longer in the
     * future. The new code is stored on the entry, so later hits keep it; an unparsable arrival
     * time leaves the code unchanged.
     */
    private void changeResultCodeIfNeeded(RouteCacheData routeCacheData) {
        if(routeCacheData.isTtl()){
            ResultData<RouteInfo> response = routeCacheData.getResponse();
            if(response.getResultCode() == ResultCode.TTL_CANNOT_REACH_DESTINATION_IN_TIME){
                ARequest request = routeCacheData.getRequest();
                String arrivalTimeMSAsString = ((TTLRequest)request).getArrivalTimeMS();
                try {
                    long arrivalTimeMS = m_timeUtil_ISO8601.getMillisFromIso(arrivalTimeMSAsString);
                    if(!m_tsoTimeUtil.timeIsInTheFuture(arrivalTimeMS)){
                        routeCacheData.setResultCode(ResultCode.TTL_IS_OVERDUE);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns false for invalid data, a null mode or an unparsable arrival time, and true once the
     * entry is built and passed on for storage.
     */
    @Override
    public boolean addRouteToCache(TTLRequest ttlRequest, ResultData<RouteInfo> routeInfoResultData) {
        boolean result = false;
        if(dataIsValidForAddingTtl(ttlRequest, routeInfoResultData)){
            MotType motType = ttlRequest.getMotType();
            if(motType != null){
                try {
                    // The arrival time is parsed to millis once here, so lookups compare longs;
                    // the current time is recorded with the entry.
                    RouteCacheData routeCacheData = new RouteCacheData(m_timeUtil_ISO8601, m_tsoTimeUtil, ttlRequest, m_timeUtil_ISO8601.getMillisFromIso(ttlRequest.getArrivalTimeMS()), routeInfoResultData.getData(), routeInfoResultData.getResultCode(), m_tsoTimeUtil.getCurrentTimeMillis());
                    addRouteToCache(motType, true, routeCacheData);
                    result = true;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    @Override
    public boolean addRouteToCache(ETARequest etaRequest, ResultData<RouteInfo> routeInfoResultData) {
        boolean result = false;
        if(dataIsValidForAddingEta(etaRequest, routeInfoResultData)){
            MotType motType = etaRequest.getMotType();
            if(motType != null){
                try {
                    RouteCacheData routeCacheData = new RouteCacheData(m_timeUtil_ISO8601, m_tsoTimeUtil, etaRequest, m_timeUtil_ISO8601.getMillisFromIso(etaRequest.getDepartureTimeMS()), routeInfoResultData.getData(), routeInfoResultData.getResultCode(), m_tsoTimeUtil.getCurrentTimeMillis());
                    addRouteToCache(motType, false, routeCacheData);
                    result = true;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    private boolean dataIsValidForAddingTtl(TTLRequest ttlRequest, ResultData<RouteInfo> routeInfoResultData) {
        boolean result = false;
        if(ttlRequest != null){
            if(dataIsValidForAdding(ttlRequest.getArrivalTimeMS(), ttlRequest.getOrigin(), ttlRequest.getDestination(), routeInfoResultData)){
                result = true;
            }
        }
        return result;
    }

    private boolean dataIsValidForAddingEta(ETARequest etaRequest, ResultData<RouteInfo> routeInfoResultData) {
        boolean result = false;
        if(etaRequest != null){
            if(dataIsValidForAdding(etaRequest.getDepartureTimeMS(), etaRequest.getOrigin(), etaRequest.getDestination(), routeInfoResultData)){
                result = true;
            }
        }
        return result;
    }

    /**
     * Requires a non-null time, both endpoints, the response, its result code and its route, and
     * the route must not yet be expired. As a result, routes that have already expired never enter
     * a list.
     */
    private boolean dataIsValidForAdding(String time, TSOCoordinate origin, TSOCoordinate destination, ResultData<RouteInfo> routeInfoResultData) {
        boolean result = true;
        if(routeInfoResultData == null){
            result = false;
        }else if(!(time != null && origin != null && destination != null )){
            result = false;
        }else{
            RouteInfo routeInfo = routeInfoResultData.getData();
            if(routeInfoResultData.getResultCode() == null || routeInfo == null || isRouteInfoExpired(routeInfo)){
                result = false;
            }
        }
        return result;
    }

    /**
     * Append and trim happen under the same lock; since each add grows the list by one and a trim
     * removes at least one, a list never stays above its cap. Modes other than CAR and WALK are
     * dropped silently.
     */
    private void addRouteToCache(MotType motType, boolean isTtl, RouteCacheData routeCacheData) {
        switch (motType) {
        case CAR:
            if(isTtl){
                synchronized (m_driveTtlLock) {
                    m_driveTtlData.add(routeCacheData);
                    cleanIfNeeded(m_driveTtlData, INT_DRIVE_TTL_DATA_MAX_SIZE);
                }
            }else{
                synchronized (m_driveEtaLock) {
                    m_driveEtaData.add(routeCacheData);
                    cleanIfNeeded(m_driveEtaData, INT_DRIVE_ETA_DATA_MAX_SIZE);
                }
            }
            break;
        case WALK:
            synchronized (m_walkLock) {
                m_walkData.add(routeCacheData);
                cleanIfNeeded(m_walkData, INT_WALK_DATA_MAX_SIZE);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Does nothing until the list is over its cap. It then removes every expired entry, and only
     * if the list is still too large does it drop the head. For example, with cap 3, adding D to
     * [A,B,C] gives [A,C,D] when B has expired, otherwise [B,C,D].
     */
    private void cleanIfNeeded(LinkedList<RouteCacheData> cache, int maxSize) {
        if(cache.size() > maxSize){
            Iterator<RouteCacheData> iterator = cache.iterator();
            while (iterator.hasNext()) {
                RouteCacheData current = iterator.next();
                if(current.isExpired()){
                    iterator.remove();
                }
            }
            if(cache.size() > maxSize){
                for (int i = 0; i < NUMBER_OF_ITEMS_TO_REMOVE_WHEN_MAXED; i++) {
                    cache.removeFirst();
                }
            }
        }
    }

    /**
     * A null route and a missing expiry time both count as expired.
     */
    boolean isRouteInfoExpired(RouteInfo routeInfo) {
        boolean result = false;
        if(routeInfo == null){
            result = true;
        }else{
            String expireTime = routeInfo.getExpireTime();
            if(expireTime == null){
                result = true;
            }else{
                if(isExpired(expireTime)){
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * An expiry time that cannot be parsed counts as expired, so such a route is refused rather
     * than kept.
     */
    private boolean isExpired(String expireTime) {
        boolean result;
        try {
            long expiredMillisFromIso = m_timeUtil_ISO8601.getMillisFromIso(expireTime);
            result = !m_tsoTimeUtil.timeIsInTheFuture(expiredMillisFromIso);
        } catch (ParseException e) {
            result = true;
            e.printStackTrace();
        }
        return result;
    }

	/**
	 * Each list is cleared under its own lock in turn, so an add that runs between steps can
	 * survive in a list that has already been cleared.
	 */
	@Override
	public void cleanCache() {	
		synchronized (m_walkLock) {
			this.m_walkData.clear();
		}
		         
		synchronized (m_driveEtaLock){
			this.m_driveEtaData.clear();
		}
        
		synchronized (m_driveTtlLock) {
			this.m_driveTtlData.clear();
		}
	}
}
