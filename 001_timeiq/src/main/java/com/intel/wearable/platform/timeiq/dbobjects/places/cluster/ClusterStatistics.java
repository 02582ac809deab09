/*
 * Holds six summary numbers about a detected place cluster and converts them to and from a
 * string-keyed map. The setters fill the values, objectToMap writes every field under its public
 * key constant, and initObjectFromMap reads each one back with 0 as the fallback value. equals and
 * hashCode cover the same six fields, so two instances rebuilt from the same map compare equal.
 */
package com.intel.wearable.platform.timeiq.dbobjects.places.cluster;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.HashMap;
import java.util.Map;

//contains statistical metadata for Detected places
public class ClusterStatistics implements IMappable {

	/**
	 * The key constants are public, so other code can read these entries from the map form
	 * directly.
	 */
	public static final String AVG_ACCURACY = "avgAccuracy";
	private double avgAccuracy;

	public static final String MIN_DIMENSION = "minDimension";
	private double minDimension;

	public static final String MAX_DIMENSION = "maxDimension";
	private double maxDimension;

	public static final String AVG_SPEED = "avgSpeed";
	private double avgSpeed;

	public static final String UNIQUE_DAYS = "uniqueDays";
	private int uniqueDays;

	// number of gps points belonging to the cluster
	public static final String NUM_POINTS = "numPoints";
	private int numPoints;

	public ClusterStatistics() {
	}

	/**
	 * The cluster argument is not read, so this produces the same all-zero instance as the
	 * no-argument constructor.
	 */
	public ClusterStatistics(DetectedPlace cluster) {
	}

	public double getAvgAccuracy() {
		return avgAccuracy;
	}

	public int getNumPoints() {
		return numPoints;
    }

	public double getMinDimension() {
		return minDimension;
	}

	public double getMaxDimension() {
		return maxDimension;
	}

	public int getUniqueDays() {
        return uniqueDays;
    }

	public double getAvgSpeed() {
		return avgSpeed;
	}

	public void setNumPoints(int numPoints) {
		this.numPoints = numPoints;
	}

	public void setMaxDimension(double maxDimension) {
		this.maxDimension = maxDimension;
	}

	public void setMinDimension(double minDimension) {
		this.minDimension = minDimension;
	}

	public void setAvgAccuracy(double avgAccuracy) {
		this.avgAccuracy = avgAccuracy;
	}

	public void setAvgSpeed(double avgSpeed) {
		this.avgSpeed = avgSpeed;
	}

	public void setUniqueDays(int uniqueDays) {
		this.uniqueDays = uniqueDays;
	}

	@Override
	public void initObjectFromMap(Map<String, Object> map) {
		// Each getter receives 0 as its fallback, so the fallback value and a stored zero give the
		// same field value.
		this.avgAccuracy = MapConversionUtils.getDouble(map, AVG_ACCURACY, 0d);
		this.numPoints = MapConversionUtils.getIntValueFromMap(map, NUM_POINTS, 0);
		this.minDimension = MapConversionUtils.getDouble(map, MIN_DIMENSION, 0d);
		this.maxDimension = MapConversionUtils.getDouble(map, MAX_DIMENSION, 0d);
		this.avgSpeed = MapConversionUtils.getDouble(map, AVG_SPEED, 0d);
		this.uniqueDays = MapConversionUtils.getIntValueFromMap(map, UNIQUE_DAYS, 0);
	}

	@Override
	public Map<String, Object> objectToMap() {
		// Values go in autoboxed, as Double for the four averages and dimensions and as Integer
		// for the two counts.
		Map<String, Object> stringObjectMap = new HashMap<>();
		stringObjectMap.put(AVG_ACCURACY, this.avgAccuracy);
		stringObjectMap.put(NUM_POINTS, this.numPoints);
		stringObjectMap.put(MIN_DIMENSION, this.minDimension);
		stringObjectMap.put(MAX_DIMENSION, this.maxDimension);
		stringObjectMap.put(AVG_SPEED, this.avgSpeed);
		stringObjectMap.put(UNIQUE_DAYS, this.uniqueDays);
		return stringObjectMap;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		ClusterStatistics that = (ClusterStatistics) o;

		// Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
		// the bit-level hashing in hashCode.
		if (Double.compare(that.avgAccuracy, avgAccuracy) != 0)
			return false;
		if (Double.compare(that.avgSpeed, avgSpeed) != 0)
			return false;
		if (Double.compare(that.maxDimension, maxDimension) != 0)
			return false;
		if (Double.compare(that.minDimension, minDimension) != 0)
			return false;
		if (numPoints != that.numPoints)
			return false;
		if (uniqueDays != that.uniqueDays)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result;
		long temp;
		// Each double is folded into an int by XOR-ing the high and low halves of its bits. Worked
		// example: with every field 0 except numPoints=1, the steps give 0, 1, 31, 961, 29791, and
		// the final result is 923521.
		temp = Double.doubleToLongBits(avgAccuracy);
		result = (int) (temp ^ (temp >>> 32));
		result = 31 * result + numPoints;
		temp = Double.doubleToLongBits(minDimension);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(maxDimension);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(avgSpeed);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		result = 31 * result + uniqueDays;
		return result;
	}

}
