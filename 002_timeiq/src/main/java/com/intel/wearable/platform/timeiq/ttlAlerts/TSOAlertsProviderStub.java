/*
 * Keeps alerts in an in-memory list and, when test code calls the trigger or update methods,
 * builds a result for each alert and passes it to the listener given to init. Each result combines
 * the alert with values the setters control: user location and mode, triggered result type, done
 * flag, route segments, route type and aerial distance. Route segments come from setRouteSegments
 * when set, and otherwise from the segmented route provider's getTTL for the alert's destination
 * and arrival time. init must run before any trigger or update call, because those calls use the
 * listener without a null check.
 */
package com.intel.wearable.platform.timeiq.ttlAlerts;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.route.RouteDataType;
import com.intel.wearable.platform.timeiq.api.route.RouteSegment;
import com.intel.wearable.platform.timeiq.api.route.TtlRouteData;
import com.intel.wearable.platform.timeiq.common.factory.CommonClassPool;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.utils.geo.TSOCoordinateUtils;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.internalApi.route.ISegmentedRouteProvider;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.ITSOAlertListener;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.TSOAlert;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.TSOAlertTriggeredResult;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.TSOAlertUpdatedResult;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.TriggeredAlertResultType;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.UpdateAlertResultType;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class TSOAlertsProviderStub implements ITSOAlertProvider {
	protected static final String TAG = "TSO " + TSOAlertsProviderStub.class.getSimpleName();

	/**
	 * Default starting coordinate for route queries, used until setUserLocation replaces it.
	 */
	private final TSOCoordinate USER_LOCATION = new TSOCoordinate(32.3, 34.7);

    private final ITSOTimeUtil m_timeUtil;
	private final ISegmentedRouteProvider m_segmentedRouteProvider;
    private final ITSOLogger m_logger;
    private static final MotType ROUTE_MOT = MotType.CAR;

    private ITSOAlertListener m_listener;

    /**
     * getAllAlerts returns this same Vector, not a copy, so callers see later changes and their
     * own changes reach this provider.
     */
    Vector<TSOAlert> m_alertsList = new Vector<>();

    private TSOCoordinate m_userLocation = USER_LOCATION;
    private TriggeredAlertResultType m_resultType = TriggeredAlertResultType.TimeToLeaveAlert;
    private boolean m_isDone = true;

    private List<RouteSegment> m_segments = null;
    private MotType m_userMot = MotType.STATIONARY;
    private RouteDataType m_routeType = RouteDataType.DRIVE;
    /**
     * A negative value means no override, and getAerialDistanceInMeters then works from the route
     * segments.
     */
    private double m_aerialDistance = -1;

    @SuppressWarnings("unused")
	public TSOAlertsProviderStub() {
		// Resolves the time utility and route provider from ClassFactory and the logger from
		// CommonClassPool.
		this(ClassFactory.getInstance().resolve(ITSOTimeUtil.class), 
        		ClassFactory.getInstance().resolve(ISegmentedRouteProvider.class), CommonClassPool.getTSOLogger());
        
    }

	public TSOAlertsProviderStub(ITSOTimeUtil timeUtil, final ISegmentedRouteProvider segmentedRouteProviderImplDebug, ITSOLogger tsoLogger) {
		m_timeUtil = timeUtil;
		m_segmentedRouteProvider = segmentedRouteProviderImplDebug;
        m_logger = tsoLogger;
	}

	@Override
	public void init(ITSOAlertListener listener) {
		m_listener = listener;
	}

	@Override
	public void addAlert(TSOAlert tsoAlert) {
		m_alertsList.add(tsoAlert);

	}

	@Override
	public List<TSOAlert> getAllAlerts() {
		return m_alertsList;
	}


	@Override
	public TSOAlert getAlertWithId(String alertId) {
		TSOAlert alert = null;

		// A null or empty id returns null without scanning; otherwise the first alert whose id
		// matches is returned.
		if(alertId != null && alertId.length() > 0) {
			for (TSOAlert alertIter : m_alertsList) {
				if(alertIter.getId().equals(alertId)){
					alert =  alertIter;
					break;
				}
			}
		}

		return alert;
	}

	@Override
	public boolean removeAlert(String alertId) {
		boolean res = false;

		if(alertId != null && alertId.length() > 0) {
			for (TSOAlert alertIter : m_alertsList) {
				if(alertIter.getId().equals(alertId)){
					// The break right after remove is needed: continuing the for-each over the
					// Vector after removing from it would make its iterator throw
					// ConcurrentModificationException.
					m_alertsList.remove(alertIter);
					res = true;
					break;
				}
			}
		}
		return res;
	}

	@Override
	public boolean removeAllAlerts() {
		m_alertsList.clear();
		return true;
	}

	@Override
	public void onDestroy() {
		m_alertsList.clear();
	}

    @Override
    public Long getNextReminderTimeDiff(String alertId) {
        // Always null here, so this provider never reports a reminder offset.
        return null;
    }

    public void triggerAllAlerts(){
        // Ids are copied first so the loop does not iterate m_alertsList while listener callbacks
        // run; each id is then looked up again, and an id no longer present is only logged.
        Vector<String> alertsIds = new Vector<>();
        for (TSOAlert alertIter : m_alertsList) {
            alertsIds.add(alertIter.getId());
        }
        for(String idToTrigger : alertsIds){
            triggerAlert(idToTrigger);
        }
    }
    
    public void triggerAlert(String alertId){
        // The current time is read before the lookup and becomes the trigger time of the result.
        long now = m_timeUtil.getCurrentTimeMillis();
        TSOAlert alert = getAlertWithId(alertId);
        if (alert == null) {
            m_logger.addToLog(true, TAG, "no alert with id " + alertId);
            return;
        }
        // Segments given through setRouteSegments take priority; only when they are null is the
        // route provider queried from the current user location and mode, with CAR as the route
        // mode.
        List<RouteSegment> routeSegments = m_segments;
        if(m_segments == null){
            routeSegments = m_segmentedRouteProvider.getTTL(m_userLocation, alert.getAlertDestination().getCoordinate(), alert.getAlertArrivalTime(), m_userMot, ROUTE_MOT).getData().getRouteSegments();
        }
        // Stays -1 when the alert has no reminders; otherwise the first reminder is used, and the
        // same value fills both reminder arguments of the result.
        long reminderTime = -1;
        if(alert.getReminders() != null && alert.getReminders().size() > 0){
            reminderTime = alert.getReminders().get(0);
        }
        TtlRouteData ttlRouteData = new TtlRouteData(m_routeType,  getAerialDistanceInMeters(routeSegments), routeSegments, alert.getAlertArrivalTime(), ROUTE_MOT);
        TSOAlertTriggeredResult result = new TSOAlertTriggeredResult(alert, m_resultType, now, reminderTime, reminderTime, ttlRouteData, m_isDone);
        // Throws NullPointerException if init was never called.
        m_listener.onAlertTriggered(result);
    }
    
    /**
     * Works like triggerAllAlerts, but produces update results instead of triggered results.
     */
    public void updateAllAlerts(){
        Vector<String> alertsIds = new Vector<>();
        for (TSOAlert alertIter : m_alertsList) {
            alertsIds.add(alertIter.getId());
        }
        for(String idToTrigger : alertsIds){
            updateAlert(idToTrigger);
        }
    }

    public void updateAlert(String alertId) {
        long now = m_timeUtil.getCurrentTimeMillis();
        TSOAlert alert = getAlertWithId(alertId);
        if (alert != null) {
            List<RouteSegment> routeSegments = m_segments;
            if (m_segments == null) {
                routeSegments = m_segmentedRouteProvider.getTTL(m_userLocation, alert.getAlertDestination().getCoordinate(), alert.getAlertArrivalTime(), m_userMot, ROUTE_MOT).getData().getRouteSegments();
            }
            TtlRouteData ttlRouteData = new TtlRouteData(
                    m_routeType,
                    getAerialDistanceInMeters(routeSegments),
                    routeSegments,
                    alert.getAlertArrivalTime(),
                    ROUTE_MOT);
            // The fourth argument is now plus 60000 ms, one minute later; for example, now =
            // 1,000,000 gives 1,060,000. The result type is always TtlUpdated, with null and false
            // in the other two slots.
            TSOAlertUpdatedResult result = new TSOAlertUpdatedResult(
                    alert,
                    now,
                    ttlRouteData,
                    (now + 60000L),
                    null,
                    false,
                    UpdateAlertResultType.TtlUpdated);
            m_listener.onAlertUpdated(result);
        } else {
            // Reached only when no alert has the given id.
            m_logger.addToLog(true, TAG, "m_tsoAlertsListener is null");
        }

    }

    /**
     * An override of zero or more wins. Otherwise, with at least one segment, the result is the
     * haversine distance from the first segment's origin to the last segment's destination. With
     * neither, the result is the negative m_aerialDistance, which is -1 by default.
     */
    private double getAerialDistanceInMeters(List<RouteSegment> routeSegments) {
        double aerialDistanceInMeters = 100;

        if (m_aerialDistance >= 0) {
            aerialDistanceInMeters = m_aerialDistance;
        } else if(routeSegments != null && routeSegments.size() >= 1){
            // When there is one segment, the first and last index are the same, so the distance is
            // from its origin to its own destination.
            Object[] routeSegmentsArr = routeSegments.toArray();
            aerialDistanceInMeters = TSOCoordinateUtils.getHaversineDistanceInMeters(((RouteSegment)routeSegmentsArr[0]).getOrigin(), ((RouteSegment)routeSegmentsArr[routeSegmentsArr.length - 1]).getDestination());
        } else {
            aerialDistanceInMeters = m_aerialDistance;
        }

        return aerialDistanceInMeters;
    }

    public void setUserLocation(TSOCoordinate userLocation){
        m_userLocation = userLocation;
    }

    public void setUserMot(MotType mot){
        m_userMot = mot;
    }
    
    public void setResultType(TriggeredAlertResultType resultType){
        m_resultType = resultType;
    }

    public void setIsDone(boolean isDone){
        m_isDone = isDone;
    }
    
    /**
     * Passing null returns to querying the route provider on each trigger or update.
     */
    public void setRouteSegments(List<RouteSegment> segments){
        m_segments = segments;
    }

    public void setRouteType(RouteDataType routeType){
        m_routeType = routeType;
    }
    
    /**
     * A negative value returns to computing the distance from the segments.
     */
    public void setRouteAerialDistance(double aerialDistance){
        m_aerialDistance = aerialDistance;
    }

}
