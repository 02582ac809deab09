/*
 * Stores a latitude and longitude pair in degrees. It supports ordering, equality, conversion to
 * and from a map, and a flat projection into integer XY values. project and back are inverse
 * formulas that both depend on the same reference longitude. Results come back in degrees, apart
 * from the truncation that project applies.
 */
package com.intel.wearable.platform.timeiq.dbobjects.places.cluster;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

public class Coord implements Comparable<Coord>, IMappable{
	double latitude;
	double longitude;

	public Coord() {
	}

	public Coord(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	// projection onto euclidan cartesian metric based on equirectangular projection
	public XY project(double longref) {
		double latmlat = latitude;
		double lonmlon = longitude;
		long y = (long)(latmlat * 111322);
		long x = (long)((longref + (lonmlon - longref) * Math.cos(latmlat * Math.PI / 180)) * 111322);
		return new XY(x, y);
	}

	/**
	 * Reverses project: latitude comes from y, and that latitude's cosine then undoes the
	 * longitude scaling. Values are only approximately restored, because project truncated to
	 * whole numbers.
	 */
	public static Coord back(XY xy, double longref) {
		double lat = xy.getY() / 111322d;
		double lon = longref + ((xy.getX() / 111322d) - longref) / Math.cos(lat * Math.PI / 180);
		return new Coord(lat, lon);
	}

	public double getLatitude() {
		return this.latitude;
	}

	public double getLongitude() {
		return this.longitude;
	}

	// getX returns the latitude and getY returns the longitude
	public double getX() {return this.latitude;}

	public double getY() {return this.longitude;}

	@Override
	public String toString(){
		NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setMaximumFractionDigits(5);
		return ""+latitude +","+longitude;
	}

	public String fullString(){
		return latitude + "," + longitude;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		long temp;
		temp = Double.doubleToLongBits(latitude);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(longitude);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	/**
	 * Compares the sum of the absolute latitude and longitude differences against eps, in degrees,
	 * with a strict less-than. Example: (0,0) against (0.3,0.4) sums to 0.7, which is close for
	 * eps 1 but not for eps 0.7.
	 */
	public boolean isClose(Coord p, double eps) {
		return (Math.abs((p.getLatitude() - this.getLatitude()) )
				+ Math.abs((p.getLongitude() - this.getLongitude()) )) < eps;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	@Override
	public int compareTo(Coord p) {
		if (this.latitude == p.latitude && this.longitude == p.longitude)
			return 0;
		if (this.latitude == p.latitude)
			return Double.compare(this.longitude, p.longitude);
		return Double.compare(this.latitude, p.latitude);
	}

	/**
	 * Uses primitive ==, so 0.0 and -0.0 count as the same location here, while equals, which uses
	 * Double.compare, treats them as different.
	 */
	public boolean sameLocation(Coord np){
		return this.getLatitude()==np.getLatitude() && this.getLongitude()==np.getLongitude();
	}

	@Override
	public void initObjectFromMap(Map<String, Object> map) {
		// Both entries are cast to Double and unboxed, so each key must be present and hold a
		// Double.
		this.latitude = (Double)map.get("latitude");
		this.longitude = (Double)map.get("longitude");
	}

	@Override
	public Map<String, Object> objectToMap() {
		Map<String, Object> stringObjectMap = new HashMap<>();
		stringObjectMap.put("latitude", this.latitude);
		stringObjectMap.put("longitude", this.longitude);
		return stringObjectMap;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		Coord coord = (Coord) o;

		if (Double.compare(coord.latitude, latitude) != 0)
			return false;
		if (Double.compare(coord.longitude, longitude) != 0)
			return false;

		return true;
	}
}
