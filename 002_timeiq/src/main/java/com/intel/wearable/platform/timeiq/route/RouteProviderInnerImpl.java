/*
 * Passes every route query on to one of three collaborators, with arguments and results unchanged.
 * TTL and ETA lookups that take a string time, with or without cache thresholds, go to the basic
 * route provider. Lookups that take a long time plus a user and a route mode of transport go to
 * the segmented route provider. Mode-of-transport recommendations go to the recommender. The
 * collaborators are fixed at construction and the class keeps no other state, so each result,
 * including any null, comes straight from the collaborator.
 */
package com.intel.wearable.platform.timeiq.route;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.route.EtaRouteData;
import com.intel.wearable.platform.timeiq.api.route.TtlRouteData;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.internalApi.route.IBasicRouteProvider;
import com.intel.wearable.platform.timeiq.internalApi.route.IMotRecommender;
import com.intel.wearable.platform.timeiq.internalApi.route.IRouteProviderInner;
import com.intel.wearable.platform.timeiq.internalApi.route.ISegmentedRouteProvider;
import com.intel.wearable.platform.timeiq.routeprovider.routing.RouteInfo;

import java.util.concurrent.TimeUnit;

/**
 * implementation of {@link IRouteProviderInner}
 */
public class RouteProviderInnerImpl implements IRouteProviderInner {
	/**
	 * The float literal is widened to double, so this holds exactly 250.0; LOW_LOCATION_ACCURACY
	 * below is built the same way and holds 1000.0.
	 */
	public static final double USER_LOCATION_ACCURACY = 250.0f;
	/**
	 * Five minutes in milliseconds, 300000; HIGH_LOCATION_MAX_AGE below is three days, 259200000
	 * ms.
	 */
	public static final long USER_LOCATION_MAX_AGE = TimeUnit.MINUTES.toMillis(5);
	public static final double LOW_LOCATION_ACCURACY = 1000.0f;
	public static final long HIGH_LOCATION_MAX_AGE = TimeUnit.DAYS.toMillis(3);
	private final IBasicRouteProvider m_basicRouteProvider;
    private final ISegmentedRouteProvider m_segmentedRouteProvider;
    private final IMotRecommender m_motRecommender;

	/**
	 * Takes its collaborators from the shared ClassFactory instance, through the factory
	 * constructor below.
	 */
	public RouteProviderInnerImpl() {
		this(ClassFactory.getInstance());
	}

	public RouteProviderInnerImpl(ClassFactory classFactory) {
		// Resolves each collaborator interface from the given factory, in the order the
		// three-argument constructor takes them.
		this(classFactory.resolve(IBasicRouteProvider.class), classFactory.resolve(ISegmentedRouteProvider.class), classFactory.resolve(IMotRecommender.class));
	}

	/**
	 * Stores the collaborators as given, with no null check; a null one fails only when a method
	 * that delegates to it is called.
	 */
	public RouteProviderInnerImpl(IBasicRouteProvider basicRouteProvider, ISegmentedRouteProvider segmentedRouteProvider, IMotRecommender motRecommender){
		m_basicRouteProvider = basicRouteProvider;
        m_segmentedRouteProvider = segmentedRouteProvider;
        m_motRecommender = motRecommender;
    }

	@Override
	public ResultData<RouteInfo> getTTL(TSOCoordinate origin, TSOCoordinate destination,
			String arrivalTime, MotType motType, Boolean prioritize,
			float originCacheRadiusThreshold, float destinationCacheRadiusThreshold, long timeCacheThresholdMillis) {
		// The three cache thresholds are passed on as they are; how they limit reuse of earlier
		// results is decided by the basic provider.
		return m_basicRouteProvider.getTTL(origin, destination, arrivalTime, motType, prioritize,
				originCacheRadiusThreshold, destinationCacheRadiusThreshold, timeCacheThresholdMillis);
	}

	@Override
	public ResultData<RouteInfo> getETA(TSOCoordinate origin, TSOCoordinate destination,
			String departureTime, MotType motType, Boolean prioritize,
			float originCacheRadiusThreshold, float destinationCacheRadiusThreshold, long timeCacheThresholdMillis) {
		return m_basicRouteProvider.getETA(origin, destination, departureTime, motType, prioritize,
				originCacheRadiusThreshold, destinationCacheRadiusThreshold, timeCacheThresholdMillis);
	}

	@Override
	public ResultData<RouteInfo> getTTL(TSOCoordinate origin,
			TSOCoordinate destination, String arrivalTime, MotType motType,
			Boolean prioritize) {
		// Same lookup as the thresholded overload above, but no cache thresholds are passed.
		return m_basicRouteProvider.getTTL(origin, destination, arrivalTime, motType, prioritize);
	}

	@Override
	public ResultData<RouteInfo> getETA(TSOCoordinate origin,
			TSOCoordinate destination, String departureTime,
			MotType motType, Boolean prioritize) {
		return m_basicRouteProvider.getETA(origin, destination, departureTime, motType, prioritize);
	}

    @Override
    public ResultData<TtlRouteData> getTTL(TSOCoordinate origin, TSOCoordinate destination, long arrivalTime, MotType userMot, MotType routeMot) {
        // The long-time overloads go to the segmented provider, which returns TtlRouteData or
        // EtaRouteData in place of RouteInfo.
        return m_segmentedRouteProvider.getTTL(origin, destination, arrivalTime, userMot, routeMot);
    }

    @Override
    public ResultData<EtaRouteData> getETA(TSOCoordinate origin, TSOCoordinate destination, long departureTime, MotType userMot, MotType routeMot) {
        return m_segmentedRouteProvider.getETA(origin, destination, departureTime, userMot, routeMot);
    }

    @Override
    public ResultData<MotType> getMotRecommendationForTTL(TSOCoordinate origin, TSOCoordinate destination, long arrivalTime, TransportType preferredTransportType, MotType userMot) {
        // The preferred transport type and the user's current mode are passed on; the
        // recommendation comes back wrapped in ResultData as the recommender builds it.
        return m_motRecommender.getMotRecommendationForTTL(origin, destination, arrivalTime, preferredTransportType, userMot);
    }

    @Override
    public ResultData<MotType> getMotRecommendationForETA(TSOCoordinate origin, TSOCoordinate destination, long departureTime, TransportType preferredTransportType, MotType userMot) {
        return m_motRecommender.getMotRecommendationForETA(origin, destination, departureTime, preferredTransportType, userMot);
    }
}
