/*
 * Wraps a persisted DetectedPlace together with a transient list of member coordinates, and
 * derives the place's geometry and statistics from those points. The points are never stored with
 * the place. A cluster built from a stored place, or restored from a map, therefore starts with an
 * empty list and needs addPoints before any calc method. postProcessing runs the derivations in
 * dependency order: center, then radius from that center, then the convex-hull envelope, then
 * statistics that read the envelope. isPointInPlace and getAllPlaceVisits test coordinates against
 * the stored envelope, not against the points.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule.djcluster;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.dblayer.DaoFactory;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.ILocationData;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.IVisitEntry;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.ClusterStatistics;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.DetectedPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.SemanticTag;
import com.intel.wearable.platform.timeiq.dbobjects.places.visit.DBVisit;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.places.datatypes.place.IDetectedPlace;
import com.intel.wearable.platform.timeiq.places.datatypes.place.PlaceStatus;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.ConvexHull;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.GeoUtil;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.Polygon;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Holds function to process, re-validate cluster, based on saved information
 *
 */
public class Cluster implements IDetectedPlace {

	/**
	 * Returned as the address of every cluster.
	 */
	private final static String UNKKOWN = "unknown";
	/**
	 * Transient, so Java deserialization leaves it null; addPoint and addPoints recreate the list
	 * in that case, and objectToMap never writes it.
	 */
	private transient List<Coord> points; // point defiine each cluster. can be
											// huge, not stored on DB
	DetectedPlace dbCluster;// most of clister
																		// information,
																		// stored
																		// here

	public Cluster(String objId) {
		super();
		this.points = new ArrayList<Coord>();
		// Wall-clock milliseconds are passed twice, alongside System.nanoTime(), an empty center,
		// empty statistics and the unknown semantic tag.
		long now = new Date().getTime();
		dbCluster = new DetectedPlace(objId, null, new Coord(), System.nanoTime(), new ClusterStatistics(), now, now,
						SemanticTag.PLACE_SEMATIC_UNKOWN);
	}

	/**
	 * Wraps an already stored place; the point list starts empty because points are not persisted.
	 */
	public Cluster(DetectedPlace place) {
		super();
		this.dbCluster = place;
		this.points = new ArrayList<Coord>();
	}

	public Cluster(String placeId, List<Coord> points) {
		this(placeId);
		addPoints(points);
	}

	/**
	 * Appends without removing duplicates; if the list was null it is created sized to the input;
	 * a null argument throws.
	 */
	public void addPoints(List<Coord> points) {
		if (this.points == null) {
			this.points = new ArrayList<Coord>(points.size());
		}
		this.points.addAll(points);
	}

	/**
	 * adds a point to points list
	 * 
	 * @param q the point to add
	 */
	public void addPoint(final Coord q) {
		if (points == null) {
			points = new ArrayList<Coord>();
		}
		points.add(q);
	}

	/**
	 * Returns a copy, so callers may change the result freely; DjClusterAlg relies on this when it
	 * resets a cluster and refills it from a set built from the old points.
	 */
	public List<Coord> getPoints() {
		if (points == null)
			return null;
		List<Coord> ret = new ArrayList<Coord>();
		ret.addAll(points);
		return ret;
	}

	/**
	 * calculates the center of the cluster according to the center of mass
	 */
	public void calcCenter() {
		// Plain arithmetic mean of latitudes and longitudes, e.g. points (10,20) and (12,22) give
		// center (11,21); with no points both divisions are 0/0 and yield NaN.
		double sumLat = 0;
		double sumLon = 0;
		for (Coord p : points) {
			sumLat += p.getLatitude();
			sumLon += p.getLongitude();
		}
		Coord center = new Coord(sumLat / points.size(), sumLon / points.size());
		getDbCluster().setCenter(center);
	}

	/**
	 * calculates the radius of the cluster according to the longest distance
	 */
	public void calcRadius() {
		// Reads the stored center, so calcCenter must run first; the radius is the farthest
		// point's distance from that center.
		Coord center = getDbCluster().getCenter();
		double radius = 0.0;
		for (Coord p : points) {
			Double dist = GeoUtil.calculateDistance(center.getLatitude(), center.getLongitude(), p.getLatitude(), p.getLongitude());
			if (dist > radius) {
				radius = dist;
			}
		}
		// The cast drops the fraction, e.g. 37.9 becomes 37; with no points the radius is 0.
		getDbCluster().setRadius((int) radius);
	}

	@Override
	public Polygon getEnvelope() {
		return new Polygon(getDbCluster().getEnvelope());
	}

	void calcEnvelope() {
		// The hull is built from a copy of the points and stored on the place, replacing any
		// earlier envelope that getEnvelope and the point tests read.
		List<Coord> points = getPoints();
		List<Coord> convex_hull = ConvexHull.convex_hull(points);
		Polygon poly = new Polygon(convex_hull);
		getDbCluster().setEnvelope(poly.toDBPolygon());
	}

	/**
	 * @param p the Coord to test if inside of the cluster
	 * @return true if point exists inside clusterhull
	 */
	public boolean isPointInPolygon(final Coord p) {
		// Tests against the envelope saved by calcEnvelope, so points added afterwards count only
		// once the envelope is recalculated.
		Polygon pol = getEnvelope();
		return pol.isPointInPolygin(p);
	}

	/**
	 * @return get the cluster statistics
	 */
	public ClusterStatistics getStats() {
		return getDbCluster().getStats();
	}

	@Override
	public String toString() {
		return "Cluster [id=" + getDbCluster().getObjectId() + ", center=" + getCenter() + ", semantic=" + getSemanticTag().name()
						+ "]";
	}

	/**
	 * Order matters: calcRadius reads the center, and calcStatistics reads the envelope.
	 */
	public void postProcessing(final Map<String, List<ILocationData>> coordLocations) {
		calcCenter();
		calcRadius();
		calcEnvelope();
		calcStatistics(coordLocations);
	}

	/**
	 * evaluate different statistic of the cluster
	 */
	private void calcStatistics(final Map<String, List<ILocationData>> coordLocations) {
		ClusterStatistics stats = getDbCluster().getStats();
		List<Coord> points = getPoints();
		stats.setNumPoints(points.size());
		// Seeded so the first pair replaces both values; with fewer than two hull vertices no pair
		// exists and they stay 0.0 and Integer.MAX_VALUE.
		stats.setMaxDimension(0.0);
		stats.setMinDimension(Integer.MAX_VALUE);

		List<? extends Coord> envelope = getEnvelope().getPoints();
		int numEnvelopePoints = envelope.size();
		// Visits each unordered pair of hull vertices once: n vertices give n(n-1)/2 distances,
		// e.g. 4 vertices give 6.
		for (int i = 0; i < numEnvelopePoints; i++) {
			for (int j = i + 1; j < numEnvelopePoints; j++) {
				Coord p1 = envelope.get(i);
				Coord p2 = envelope.get(j);
				double dist = GeoUtil.calculateDistance(p1, p2);
				if (dist > stats.getMaxDimension()) {
					stats.setMaxDimension(dist);
				}
				if (dist < stats.getMinDimension()) {
					stats.setMinDimension(dist);
				}
			}
		}

		Calendar calendar = Calendar.getInstance();
		int count = 0;
		int totalAccuracy = 0;
		double totalSpeed = 0.0;
		int countSpeed = 0;
		HashSet<String> coordsSet = new HashSet<String>();
		HashSet<Integer> uniqueDaysSet = new HashSet<Integer>();
		for (Coord p : points) {
			String key = coordKey(p.getLatitude(), p.getLongitude());
			// Several points may share one key; each key's readings are counted only once.
			if (coordsSet.contains(key)) {
				continue;
			}
			List<ILocationData> locations = coordLocations.get(key);
			// Points without qualifying readings are skipped, so the averages cover only readings
			// that passed the filter that built the map.
			if (locations == null) {
				continue;
			}
			for (ILocationData location : locations) {
				calendar.setTimeInMillis(location.getTime());
				// Packs day and year into one int, e.g. day 45 of 2020 becomes 45 * 1000 + 2020 =
				// 47020; the set's size is the count of distinct days in the default time zone.
				int day = calendar.get(Calendar.DAY_OF_YEAR) * 1000 + calendar.get(Calendar.YEAR);
				uniqueDaysSet.add(day);
				totalAccuracy += location.getAccuracy();
				double speed = location.getSpeed();
				// Only positive speeds enter the speed average, while every reading enters the
				// accuracy average.
				if (speed > 0.0) {
					countSpeed++;
					totalSpeed += speed;
				}
			}
			count += locations.size();
			coordsSet.add(key);
		}
		// Integer division truncates, e.g. total accuracy 25 over 2 readings stores 12; with no
		// readings the previous averages are left unchanged.
		if (count > 0) {
			stats.setAvgAccuracy(totalAccuracy / count);
		}
		if (countSpeed > 0) {
			stats.setAvgSpeed(totalSpeed / countSpeed);
		}
		stats.setUniqueDays(uniqueDaysSet.size());
	}

	public int getRadius() {
		return getDbCluster().getRadius();
	}

	@Override
	public PlaceStatus getStatus() {
		// Every cluster reports active status.
		return PlaceStatus.PLACE_STATUS_ACTIVE;
	}

	@Override
	public Coord getCenter() {
		return getDbCluster().getCenter();
	}

	@Override
	public boolean isPointInPlace(final TSOCoordinate point) {
		Coord p = new Coord(point.getLatitude(), point.getLongitude());
		return isPointInPolygon(p);
	}

	public TSOCoordinate getLocation() {
		// Always null; the position is available through getCenter.
		return null;
	}

	@Override
	public String getPlaceId() {
		return getObjectId();
	}

	public String getNormalizedPlaceDescription() {
		return getPlaceDescription();
	}

	@Override
	public String getAddress() {
		return UNKKOWN;
	}

	/**
	 * Returns the tag's enum name, or an empty string when no tag is set.
	 */
	public String getPlaceDescription() {
		SemanticTag tag = getSemanticTag();
		if (tag != null) {
			return tag.name();
		}
		return "";
	}

	@Override
	public long getDiscoveryTime() {
		return getDbCluster().getDiscoveryTime();
	}

	public Vector<IVisitEntry> getAllPlaceVisits() {
		Vector<IVisitEntry> visitsOfPlace = new Vector<IVisitEntry>();
		try {
			// Loads every visit of the owning user and keeps those whose center lies inside this
			// cluster's envelope; on TSODBException the vector is returned as filled so far, which
			// is empty if the lookup itself fails.
			IGenericDaoImpl<DBVisit> visitDao = DaoFactory.getDaoBySourceType(DBVisit.class);
			Collection<DBVisit> allVisits = visitDao.getAllObjectsByUserId(getUserId());
			for (DBVisit visit : allVisits) {
				TSOCoordinate centerCoordinate = visit.getCenterCoordinate();
				if (isPointInPlace(centerCoordinate)) {
					((Vector) visitsOfPlace).add(visit);
				}
			}
		} catch (TSODBException e) {
		}
		return visitsOfPlace;
	}

	@Override
	public SemanticTag getSemanticTag() {
		return getDbCluster().getSemanticTag();
	}

	public void setSemanticTag(SemanticTag tag) {
		getDbCluster().setSemanticTag(tag);
	}

	public String getObjectId() {
		return getDbCluster().getObjectId();
	}

	public void setObjectId(String newId) {
		getDbCluster().setObjectId(newId);
	}

	public DetectedPlace getDbCluster() {
		return dbCluster;
	}

	public void setDbCluster(DetectedPlace dbCluster) {
		this.dbCluster = dbCluster;
	}

	/**
	 * Joins the two doubles' string forms with '~', e.g. (32.1, 34.8) gives "32.1~34.8";
	 * DjClusterAlg.calcClustersStatistics builds its map with the same keys, so coordinates must
	 * match exactly to be found.
	 */
	public static String coordKey(double latitude, double longitude) {
		return latitude + "~" + longitude;
	}

	/**
	 * Empties the list in place; throws if the list is null.
	 */
	public void resetPoints() {
		points.clear();
	}

	public String getUserId() {
		return getDbCluster().getUserId();
	}

	public void setUserId(String userId) {
		getDbCluster().setUserId(userId);
	}

	public static String genenerateId(int index) {
		return String.valueOf(index);
	}

	/**
	 * Reports -1 as the sample count when the point list is null.
	 */
	public String info() {
		return "Cluster [id=" + getDbCluster().getObjectId() + ", center=" + getCenter() + ", semantic=" + getSemanticTag().name()
						+ ", unique days=" + getDbCluster().getStats().getUniqueDays() + ", samples num ="
						+ (points != null ? points.size() : -1) + "]";
	}

	/**
	 * Rebuilds the place from the nested "dbcluster" map that objectToMap writes, and starts with
	 * an empty point list because points are not included.
	 */
	public void initObjectFromMap(Map<String, Object> stringObjectMap) {
		dbCluster = new DetectedPlace();
		dbCluster.initObjectFromMap((Map) stringObjectMap.get("dbcluster"));
		points = new ArrayList<Coord>();
	}

	public Map<String, Object> objectToMap() {
		Map<String, Object> stringObjectMap = new HashMap<String, Object>();
		stringObjectMap.put("dbcluster", dbCluster.objectToMap());
		return stringObjectMap;
	}

	/**
	 * Equality ignores the points, so two clusters wrapping equal places are equal; the HashSets
	 * in DjClusterAlg use this to collapse duplicate values.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof Cluster))
			return false;

		Cluster cluster = (Cluster) o;

		if (dbCluster != null ? !dbCluster.equals(cluster.dbCluster) : cluster.dbCluster != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = 0;
		result = 31 * result + (dbCluster != null ? dbCluster.hashCode() : 0);
		return result;
	}
}
