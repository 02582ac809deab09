/*
 * Map-convertible record of one policy change: the previous and new PolicyMode, a time stamp, and
 * a Long interval for each SensorType taken from a map.
 */
package com.intel.wearable.platform.timeiq.dbobjects.interfaces.places;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.dbobjects.places.policy.PolicyMode;

import java.util.Map;

public interface IPolicyHistoryInfo extends IMappable {
	public PolicyMode getPreviousPolicy();

	public PolicyMode getNewPolicy();

	public long getTimeStamp();

	public Map<SensorType, Long> getSensorsSampleIntervals();

}
