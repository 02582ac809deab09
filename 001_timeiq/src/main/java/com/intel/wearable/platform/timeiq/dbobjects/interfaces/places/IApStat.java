/*
 * Read-only, map-convertible statistics under a string id: lists of RSS integers and BSSID
 * strings, plus median, sigma, sigma-of-squares and variance values.
 */
package com.intel.wearable.platform.timeiq.dbobjects.interfaces.places;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.List;

public interface IApStat extends IMappable {

	List<Integer> getRssStringArray();

	List<String> getBssidStringArray();

	Integer getMedian();

	double getSigmaOfSquares();

	double getSigma();

	double getVariance();

	String getId();
}
