/*
 * Exposes debug queries over state inherited from EventsManager: the alert held for an event, the
 * set of triggered events, and live TTL or ETA routes computed from a position the caller
 * supplies. The TTL and ETA queries share one flow. They resolve the event, read the user's
 * current mode of transport from the user-state manager, and ask the route provider to recommend a
 * mode. Only when that recommendation succeeds do they request the route itself. The lookups
 * report a missing event, alert or position, or a failed recommendation, by returning null or
 * false rather than throwing.
 */
package com.intel.wearable.platform.timeiq.events;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.route.EtaRouteData;
import com.intel.wearable.platform.timeiq.api.route.TtlRouteData;
import com.intel.wearable.platform.timeiq.api.userstate.UserState;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateData;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.protocol.datatypes.location.TSOPosition;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmManager;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.events.audit.EventsAudit;
import com.intel.wearable.platform.timeiq.internalApi.route.IRouteProviderInner;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.ITSOAlertsEngine;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.TSOAlert;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.TSOAlertUpdatedResult;
import com.intel.wearable.platform.timeiq.places.locationprovider.ILocationProvider;
import com.intel.wearable.platform.timeiq.userstate.IUserStateManagerModule;

import java.util.Set;

/**
 * Adds no state of its own; every method reads collaborators and data held by EventsManager.
 */
public class EventsManagerDebug extends EventsManager{

	public EventsManagerDebug() {}

	public EventsManagerDebug(EventsPersistenceUtil eventsPersistenceUtil,
									 IRouteProviderInner routeProvider, EventsAudit eventsAuditManager,
									 ITSOAlertsEngine ttlProvider, ITSOTimeUtil timeUtil,
									 IUserStateManagerModule userStateManager, ITSOAlarmManager alarmEngine,
									 ILocationProvider locationProvider, ITSOLogger logger) {
		super(eventsPersistenceUtil, routeProvider, eventsAuditManager, ttlProvider, timeUtil, userStateManager, alarmEngine, locationProvider, logger);
	}

	//EventsManagerDebug API
	public TSOAlertUpdatedResult getLastKnownTTLForEvent(String eventId)
	{
		TSOAlertUpdatedResult ttl = null;
		// Two-step lookup: event id to its alert, then that alert's id to the last TTL result
		// recorded for it, so an event without an alert yields null.
		TSOAlert alert = alertsData.getAlertByEventId(eventId);
		if (alert != null){
			String alertId = alert.getId();
			ttl = alertsData.getLastTTLForAlert(alertId);
		}
		return ttl;
	}

	// todo add param e.prepare time
	public ResultData<TtlRouteData> getCurrentTTLForEvent(String eventId, TSOPosition userPosition)
	{
		// Stays null when the event, position or coordinate is missing, or when the mode
		// recommendation fails.
		ResultData<TtlRouteData> ttlRouteDataResultData = null;
		ITSOEvent event =  events.getEventById(eventId);
		if (event != null && userPosition != null) {
			TSOCoordinate userPositionCoordinate = userPosition.getCoordinate();
			if (userPositionCoordinate != null) {
				// TTL is measured against the event's arrival time, whereas getCurrentETAForEvent
				// uses the current clock.
				long arrivalTime = event.getArrivalTime();
				TSOCoordinate destination = event.getLocation().getCoordinate();

				// The current mode of transport is optional: a missing user state or mode result
				// leaves it null, and null is then passed on to the route provider.
				UserStateData<MotType> userMotResult = null;
				UserState userState = userStateManager.currentState();
				if (userState !=null){
					userMotResult = userState.getMot();
				}
				MotType currentUserMot = (userMotResult == null) ? null : userMotResult.getData();

				TransportType preferredTransportType = event.getPreferredTransportType();

				// The recommendation weighs the event's preferred transport type against the
				// user's current mode, and its data then selects the route mode for getTTL.
				ResultData<MotType> recommendedMotResult = routeProvider.getMotRecommendationForTTL(userPositionCoordinate, destination, arrivalTime, preferredTransportType, currentUserMot);
				// A failed recommendation yields null, not a failed ResultData, so callers can't
				// tell it apart from a missing event.
				if (recommendedMotResult.isSuccess()) {
					ttlRouteDataResultData = routeProvider.getTTL(userPositionCoordinate, destination, arrivalTime, currentUserMot, recommendedMotResult.getData());
				}
			}
		}
		return ttlRouteDataResultData;
	}

	public ResultData<EtaRouteData> getCurrentETAForEvent(String eventId,TSOPosition userPosition)
	{
		ResultData<EtaRouteData> etaRouteDataResultData = null;
		ITSOEvent event =  events.getEventById(eventId);
		if (event != null && userPosition != null) {
			TSOCoordinate userPositionCoordinate = userPosition.getCoordinate();
			if (userPositionCoordinate != null) {
				// ETA is a leave-now query, so the reference time is the current clock from the
				// time utility rather than the event's arrival time.
				long now = timerUtil.getCurrentTimeMillis();
				TSOCoordinate destination = event.getLocation().getCoordinate();

				UserStateData<MotType> userMotResult = null;
				UserState userState = userStateManager.currentState();
				if (userState !=null){
					userMotResult = userState.getMot();
				}
				MotType currentUserMot = (userMotResult == null) ? null : userMotResult.getData();

				TransportType preferredTransportType = event.getPreferredTransportType();

				// Same recommend-then-route sequence as the TTL query, with now in place of the
				// arrival time.
				ResultData<MotType> recommendedMotResult = routeProvider.getMotRecommendationForETA(userPositionCoordinate, destination, now, preferredTransportType, currentUserMot);
				if (recommendedMotResult.isSuccess()) {
					etaRouteDataResultData = routeProvider.getETA(userPositionCoordinate, destination, now, currentUserMot, recommendedMotResult.getData());
				}
			}
		}
		return etaRouteDataResultData;
	}

	public Set<String> getTriggeredEvents(){
		return alertsData.getEventsTriggered();
	}

	//return true only if there is an active TTLAlert for that event
	public boolean isPendingTtlAlertForEvent(String eventId){
		// An unknown event id and an event with no alert both give false.
		TSOAlert alert  = alertsData.getAlertByEventId(eventId);
		return alert!=null;
	}

}
