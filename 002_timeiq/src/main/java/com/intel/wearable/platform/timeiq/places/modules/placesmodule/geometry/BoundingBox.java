/*
 * Builds an axis-aligned latitude/longitude box around a set of coordinates and tests whether
 * points lie in such a box. The box is a two-element list, lower corner first and upper corner
 * second, and the membership test reads it in that order.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry;

import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;

import java.util.ArrayList;
import java.util.List;

public class BoundingBox {

	/**
	 * Returns null for an empty list. Otherwise it returns fresh Coord objects seeded from the
	 * first point and widened point by point, so the input points are never modified.
	 */
	public static List<Coord> boundingBox(List<? extends Coord> points){
		if (points.isEmpty()){
			return null;
		}
		Coord bblLeft = new Coord(points.get(0).getLatitude(), points.get(0).getLongitude());
		Coord bbrRight = new Coord(points.get(0).getLatitude(), points.get(0).getLongitude());
		for (Coord p : points){
			if (p.getLatitude() < bblLeft.getLatitude()){
				bblLeft.setLatitude(p.getLatitude());
			}
			if (p.getLongitude() < bblLeft.getLongitude()){
				bblLeft.setLongitude(p.getLongitude());
			}

			if (p.getLatitude() > bbrRight.getLatitude()){
				bbrRight.setLatitude(p.getLatitude());
			}
			if (p.getLongitude() > bbrRight.getLongitude()){
				bbrRight.setLongitude(p.getLongitude());
			}
		}
		List<Coord> bb = new ArrayList<>();
		bb.add(bblLeft);
		bb.add(bbrRight);
		return bb;
	}


	/**
	 * Expects bbox in the order produced by boundingBox: element 0 holds the minimum latitude and
	 * longitude, element 1 the maximum.
	 */
	public static boolean isInBoundingBox(List<? extends Coord> bbox, Coord p){
		return isInBoundingBox(bbox.get(0), bbox.get(1), p);
	}

	public static boolean isInBoundingBox(Coord bbl, Coord bbr, Coord p){

		// All four bounds are inclusive, so points on the edge or corner of the box count as
		// inside.
		boolean isIn =( p.getLatitude() >= bbl.getLatitude() &&
						p.getLatitude() <= bbr.getLatitude() &&
						p.getLongitude() >= bbl.getLongitude() &&
						p.getLongitude() <= bbr.getLongitude());

		return isIn;

	}
}
