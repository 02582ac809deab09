/*
 * Public entry point for TTL and ETA route queries. Each query reads the user's current mot from
 * the user state manager and asks the inner route provider for a recommended mot. It then runs the
 * inner TTL or ETA query with both the current and the recommended mot. Every result, success or
 * failure, is sent to the API usage audit before it is returned.
 */
package com.intel.wearable.platform.timeiq.route;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.route.EtaRouteData;
import com.intel.wearable.platform.timeiq.api.route.IRouteProvider;
import com.intel.wearable.platform.timeiq.api.route.TtlRouteData;
import com.intel.wearable.platform.timeiq.api.userstate.UserState;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateData;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.apiUsageAudit.IApiUsageUtil;
import com.intel.wearable.platform.timeiq.internalApi.route.IRouteProviderInner;
import com.intel.wearable.platform.timeiq.userstate.IUserStateManagerModule;

public class RouteProvider implements IRouteProvider {
    private final IRouteProviderInner m_routeProviderInner;
    private final IUserStateManagerModule m_userStateManager;
    private final IApiUsageUtil m_apiUsageUtil;

    public RouteProvider() {
        this(ClassFactory.getInstance());
    }

    public RouteProvider(ClassFactory classFactory) {
        this(classFactory.resolve(IRouteProviderInner.class),classFactory.resolve(IUserStateManagerModule.class), classFactory.resolve(IApiUsageUtil.class));
    }

    public RouteProvider(IRouteProviderInner routeProviderInner, IUserStateManagerModule userStateManager,IApiUsageUtil apiUsageUtil) {
        this.m_routeProviderInner = routeProviderInner;
        this.m_userStateManager = userStateManager;
        this.m_apiUsageUtil = apiUsageUtil;
    }

    @Override
    public ResultData<TtlRouteData> getTTL(TSOCoordinate origin, TSOCoordinate destination, long arrivalTime, TransportType preferredTransportType) {
        // The current mot may be null; it is passed through both to the recommendation and to the
        // route query.
        final MotType currentUserMot = getCurrentUserMot();

        ResultData<MotType> recommendedMotResult = m_routeProviderInner.getMotRecommendationForTTL(origin,destination, arrivalTime,preferredTransportType,currentUserMot);

        ResultData<TtlRouteData> ttlRouteDataResultData;
        // if the return value is success then mot != null
        if(recommendedMotResult.isSuccess()){
            // The inner query receives the recommended mot carried by the successful
            // recommendation.
            ttlRouteDataResultData = m_routeProviderInner.getTTL(origin,destination, arrivalTime,currentUserMot,recommendedMotResult.getData());
        }else{
            // A failed recommendation becomes GENERAL_ERROR. Its message is kept, but its original
            // result code is lost to the caller.
            ttlRouteDataResultData = new ResultData<>(ResultCode.GENERAL_ERROR,recommendedMotResult.getMessage(),null);
        }

        // The audit runs on both branches, after the result is built.
        m_apiUsageUtil.sendAudit(ttlRouteDataResultData);
        return ttlRouteDataResultData;
    }

    @Override
    public ResultData<EtaRouteData> getETA(TSOCoordinate origin, TSOCoordinate destination, long departureTime, TransportType preferredTransportType) {
        final MotType currentUserMot = getCurrentUserMot();

        ResultData<MotType> recommendedMotResult = m_routeProviderInner.getMotRecommendationForETA(origin,destination, departureTime,preferredTransportType,currentUserMot);

        ResultData<EtaRouteData> etaRouteDataResultData;
        // if the return value is success then mot != null
        if(recommendedMotResult.isSuccess()){
            etaRouteDataResultData = m_routeProviderInner.getETA(origin,destination, departureTime,currentUserMot,recommendedMotResult.getData());
        }else{
            // Same mapping as in getTTL: the recommendation's failure code is replaced by
            // GENERAL_ERROR.
            etaRouteDataResultData = new ResultData<>(ResultCode.GENERAL_ERROR,recommendedMotResult.getMessage(),null);
        }
        m_apiUsageUtil.sendAudit(etaRouteDataResultData);
        return etaRouteDataResultData;
    }


    /**
     * Returns null when there is no current user state or the state has no mot entry. Otherwise it
     * returns the entry's data, which may itself be null.
     */
    private MotType getCurrentUserMot() {
        MotType currentUserMot = null;
        final UserState userState = m_userStateManager.currentState();
        if (userState != null) {
            final UserStateData<MotType> userMotResult = userState.getMot();
            if (userMotResult != null) {
                currentUserMot = userMotResult.getData();
            }
        }
        return currentUserMot;
    }
}
