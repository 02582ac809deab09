/*
 * Map-convertible signature giving an average level and a match count per BSSID string, plus the
 * maximum match count.
 */
package com.intel.wearable.platform.timeiq.dbobjects.interfaces.places;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.Map;

public interface IWifiSignature extends IMappable {

	public Map<String, Double> getBssidToAverageLevel();

	public Map<String, Integer> getBssidMatchCount();
	
	int getMaximumMatchCount();


}
