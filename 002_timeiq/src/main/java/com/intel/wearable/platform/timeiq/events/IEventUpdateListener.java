package com.intel.wearable.platform.timeiq.events;

import com.intel.wearable.platform.timeiq.api.route.IRouteData;

/**
 * Trigger callback. Implementations must accept a null route, since that parameter is optional.
 */
public interface IEventUpdateListener {

	/**
	 * Called when an event notification should be triggered.
	 *
	 * @param event the updated TSO event that should be triggered
	 * @param triggerType the type of triggered event
	 * @param effectiveRoute the effective route information, if relevant.  OPTIONAL PARAM.
	 */
	void onTriggeredEvent(ITSOEvent event, EventTriggerType triggerType, IRouteData effectiveRoute);

}
