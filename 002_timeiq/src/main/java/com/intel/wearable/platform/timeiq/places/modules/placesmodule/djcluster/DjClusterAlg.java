/*
 * Groups timestamped points into dense clusters. addPoints indexes them in a quad tree.
 * findClusters then visits each point, weighs its neighbours within eps by an age-based decay, and
 * grows or merges clusters through a shared point-to-cluster map; surviving clusters are merged
 * when one is much larger and close to another, and then renumbered "1" to "n".
 * calcClustersStatistics later groups sensor readings by coordinate key and runs each cluster's
 * postProcessing. merge carries ids over from an earlier run's overlapping clusters. addPoints
 * must precede findClusters, since the tree is null until then.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule.djcluster;

import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.ILocationData;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.GeoUtil;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.quadtree.QuadTree;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.utils.SimpleTimer;
import com.intel.wearable.platform.timeiq.sensors.datatypes.position.FuseSensorData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * cluster points according to density, based on DJ Cluster algorithm
 *
 */
public class DjClusterAlg {

	/**
	 * Radius handed to the quad tree's neighbour search.
	 */
	double eps = 4.0; // cluster radius
	/**
	 * A point needs a decayed neighbour count above this to seed or extend a cluster; fewer points
	 * than this overall yields no clusters.
	 */
	int minPoints = 10; // points in cluster
	/**
	 * Per-day weight: a neighbour d whole days older than the reference time counts as
	 * decayLamda^d.
	 */
	double decayLamda = 0.99;
	QuadTree quadTree;
	List<FusePoint> points;
	private List<Cluster> clusters;
	private boolean verbose = false;

	public DjClusterAlg(double eps, int minPoins) {
		quadTree = null;
		points = new ArrayList<FusePoint>();
		this.eps = eps;
		this.minPoints = minPoins;
	}

	/**
	 * find cluster of points positions, based on the quadtree. This is the DJ-Cluster procedure.
	 * @return clusters of coordinates. each cluster contain list of points in it
	 */
	public List<Cluster> findClusters() {
		if (points == null || points.size() < minPoints) {
			return new ArrayList<Cluster>();
		}
		// Ages are measured back from the last element's time, so the list is expected to end with
		// its newest point.
		long lastDay = points.get(points.size() - 1).getTime();
		int id = 0;
		SimpleTimer timer = new SimpleTimer();

		// Maps each clustered point to its current cluster; merges rewrite entries, so only
		// surviving clusters remain among the values.
		Map<Coord, Cluster> pointClusters = new HashMap<Coord, Cluster>();

		timer.setupTimers(new String[] { "NN", "Near Clusters", "Clusters Merger", "Overall" });

		timer.startTimer("Overall");
		for (Coord p : points) {
			List<Coord> nearsetPoints = quadTree.findNearestPoints(p, eps);
			int surviveDecayingPointsNum = countDecayingPoints(nearsetPoints, lastDay);
			// A decayed count above 300 skips this point: it neither seeds nor joins a cluster
			// here, though it can still be added as another point's neighbour.
			if (surviveDecayingPointsNum > 300) {
				continue;
			}
			timer.stopTimer("NN");
			// Strictly more than minPoints, e.g. with minPoints 10 a count of exactly 10 is not
			// enough.
			if (surviveDecayingPointsNum > minPoints) {
				timer.startTimer("Near Clusters");
				Set<Cluster> usedClusters = new HashSet<Cluster>();
				Cluster cluster = null;
				// The first neighbour already in a cluster decides which cluster is extended; a
				// new cluster is made only when no neighbour has one.
				for (Coord q : nearsetPoints) {
					Cluster Nq = pointClusters.get(q);
					if (Nq != null) {
						cluster = Nq;
						usedClusters.add(Nq);
						break;
					}
				}
				// Ordering by identity hash keeps distinct Coord objects apart even when they are
				// equal as values, so separate points at one position are all kept.
				Set<Coord> uniquePoints = new TreeSet<>(new Comparator<Coord>() {
					@Override
					public int compare(final Coord o1, final Coord o2) {
						return System.identityHashCode(o1) - System.identityHashCode(o2);
					}
				});
				if (cluster == null) {
					// Temporary id; assignClusterId replaces every id at the end.
					cluster = new Cluster(Integer.toString(id++));
				}

				uniquePoints.addAll(cluster.getPoints());
				// Each other cluster reached through a neighbour is absorbed, and each neighbour
				// itself joins.
				for (Coord q : nearsetPoints) {
					Cluster Nq = pointClusters.get(q);
					if (Nq != null && !usedClusters.contains(Nq)) {
						uniquePoints.addAll(Nq.getPoints());
						usedClusters.add(Nq);
					}
					uniquePoints.add(q);
				}

				cluster.resetPoints();
				List<Coord> pointsAsList = new ArrayList<Coord>();
				pointsAsList.addAll(uniquePoints);
				cluster.addPoints(pointsAsList);
				timer.stopTimer("Near Clusters");
				timer.startTimer("Clusters Merger");
				List<Coord> clusterPoints = cluster.getPoints();
				// Re-pointing every member at the surviving cluster removes absorbed clusters from
				// the map's values.
				for (Coord q : clusterPoints) {
					pointClusters.put(q, cluster);
				}
				timer.stopTimer("Clusters Merger");
			}

			timer.stopTimer("Overall");
		}

		timer.stopTimer("Overall");
		clusters = new ArrayList<Cluster>();
		Set<Cluster> clustersSet = new HashSet<Cluster>();
		clustersSet.addAll(pointClusters.values());
		clusters.addAll(clustersSet);
		clusters = filterByBigEatSmall(clusters);
		assignClusterId();

		timer.printStatistics(verbose);

		return clusters;
	}

	/**
	 * Sums decayLamda^days over the neighbours, with days truncated to whole days; with 0.99, a
	 * neighbour at lastDay adds 1 and one 100 days older adds about 0.366. Each neighbour must be
	 * a FusePoint, which holds when the tree was built by addPoints; the total is truncated to
	 * int.
	 */
	private int countDecayingPoints(final List<Coord> nearsetPoints, final long lastDay) {
		double count = 0.0;
		for (Coord p : nearsetPoints) {
			long time = ((FusePoint) p).getTime();
			long days = (lastDay - time) / 1000 / 60 / 60 / 24;
			double lamdaPowerDays = Math.pow(decayLamda, days);
			count += lamdaPowerDays;
		}
		return (int) count;
	}

	/**
	 * Keeps readings that have a location whose accuracy and speed are both strictly below their
	 * thresholds, groups them by Cluster.coordKey, and passes the same map to every cluster's
	 * postProcessing.
	 */
	public static void calcClustersStatistics(final List<Cluster> clusters, final List<FuseSensorData> allFuseSensorData,
					final int accuracyThreshold, final double speedShreshold) {
		HashMap<String, List<ILocationData>> coordLocations = new HashMap<String, List<ILocationData>>();
		for (FuseSensorData fuse : allFuseSensorData) {
			ILocationData loc = fuse.getLocationData();
			if (loc == null || !(loc.getAccuracy() < accuracyThreshold) || !(loc.getSpeed() < speedShreshold)) {
				continue;
			}
			String key = Cluster.coordKey(loc.getLatitude(), loc.getLongitude());
			if (!coordLocations.containsKey(key)) {
				coordLocations.put(key, new ArrayList<ILocationData>());
			}
			coordLocations.get(key).add(loc);
		}

		for (Cluster cluster : clusters) {
			cluster.postProcessing(coordLocations);
		}
	}

	/**
	 * inits the quadtree with sensory coordinates points
	 * 
	 * @param points list of points to be processed by quadtree
	 */
	public void addPoints(final List<FusePoint> points) {
		// Replaces any previous points and tree; an empty list leaves the new tree unbuilt.
		this.points = points;
		quadTree = new QuadTree();
		if (points.isEmpty()) {
			return;
		}
		quadTree.buildTree(points);
	}

	/**
	 * @return the quadtree after it has been initialized
	 */
	public QuadTree getQuadTree() {
		return quadTree;
	}

	public List<Coord> getBoundingBox() {
		return quadTree.getBoundingBox();
	}

	private double calcDaysRange() {
		long tdiff = points.get(points.size() - 1).getTime() - points.get(0).getTime();
		// The division runs on the long before conversion, so the result is whole days, e.g. 36
		// hours gives 1.0.
		double daysRange = tdiff / 1000 / 60 / 60 / 24;
		return daysRange;
	}

	public double dynamicEpsSelection() {
		// Returns 26 whatever the data.
		return 26;
	}

	/**
	 * Every path returns 7, whatever the sample size.
	 */
	public int dynamicMinPtsSelection() {
		int sampleSize = points.size();
		if (sampleSize < 1) {
			return 7;
		}

		int minPts = (int) (7 + sampleSize / 1000.0);
		minPts = 7;
		return minPts;
	}

	public void initParams(final double eps, final int minPts, final double decayLamda) {
		this.eps = eps;
		this.minPoints = minPts;
		this.decayLamda = decayLamda;
	}

	/**
	 * For each new cluster, collects previous clusters whose centers lie within 1000 distance
	 * units, picks the one with the largest positive radius overlap, and gives the new cluster
	 * that id; the list is changed in place and returned.
	 */
	public static List<Cluster> merge(List<Cluster> clusters, final List<Cluster> prev) {
		for (Cluster c : clusters) {
			List<Cluster> near = new ArrayList<Cluster>();
			for (Cluster p : prev) {
				// The new cluster's center is recomputed from its points, while previous clusters
				// keep their stored center and radius.
				c.calcCenter();
				double dist = GeoUtil.calculateDistance(p.getCenter(), c.getCenter());
				if (dist < 1000) {
					near.add(p);
				}
			}

			if (!near.isEmpty()) {
				Cluster ancestor = null;
				double overlap = 0.0;
				c.calcEnvelope();
				for (Cluster n : near) {
					double radiusOverlap = calcRadiusOverlap(c, n);
					if (radiusOverlap > overlap) {
						ancestor = n;
						overlap = radiusOverlap;
					}
				}
				if (overlap > 0.0) {
					useAncestorId(clusters, c, ancestor);
				}
			}
		}
		return clusters;
	}

	/**
	 * geometrical score based on distance from center to radius
	 * @return relation of distance between centers lower than radiuses
	 */
	public static double calcRadiusOverlap(final Cluster c1, final Cluster c2) {
		// Example: centers 50 apart with radii 60 and 40 give 1 - 50/100 = 0.5, and centers 100 or
		// more apart give 0; the 1e-6 keeps the division defined when both radii are 0.
		double dist = GeoUtil.calculateDistance(c1.getCenter(), c2.getCenter());
		double overlap = 1.0 - dist / (c1.getRadius() + c2.getRadius() + 1e-6);
		if (overlap > 1.0) {
			overlap = 1.0;
		}
		if (overlap < 0.0) {
			overlap = 0.0;
		}
		return overlap;
	}

	/**
	 * gives the current cluster the id of the overlapping old cluster, renumbering any other cluster that holds this id
	 */
	private static void useAncestorId(final List<Cluster> clusters, Cluster current, final Cluster prev) {
		String placeId = prev.getPlaceId();
		// Starts above both the list size and the largest numeric id so new ids do not clash; ids
		// that are not numbers are ignored.
		int runningIndex = clusters.size() + 1;
		for (Cluster c : clusters) {
			try {
				int id = Integer.parseInt(c.getObjectId());
				if (id >= runningIndex) {
					runningIndex = id + 1;
				}
			} catch (NumberFormatException e) {

			}
		}
		for (Cluster c : clusters) {
			// Another cluster holding placeId gets a fresh number; the loop body runs at most
			// once, because runningIndex exceeds every numeric id present. Example: ids 1, 2, 3
			// with prev id 2 and current 3 turn cluster 2 into 4 and current into 2.
			while (c.getPlaceId().equals(placeId) && c != current) {
				c.setObjectId(Cluster.genenerateId(runningIndex));
				runningIndex++;
			}
		}
		current.setObjectId(placeId);
	}

	/**
	 * repeatedly merges a small cluster into a much bigger (by number of points) cluster whose envelope is close,
	 * until no more merges happen
	 */
	private List<Cluster> filterByBigEatSmall(final List<Cluster> clusters) {
		HashSet<Cluster> deletedClusters = new HashSet<Cluster>();
		// closeEnvelopes reads centers and radii, so they are computed first.
		for (Cluster c : clusters) {
			c.calcCenter();
			c.calcRadius();
		}
		boolean hadFiltered = true;
		// Repeats full pair scans until a pass removes nothing; an absorbing cluster's center and
		// radius are not recomputed, so later checks use its earlier geometry.
		while (hadFiltered) {
			hadFiltered = false;
			for (int i = 0; i < clusters.size() - 1; i++) {
				for (int j = i + 1; j < clusters.size(); j++) {
					Cluster c1 = clusters.get(i);
					Cluster c2 = clusters.get(j);
					if (deletedClusters.contains(c1) || deletedClusters.contains(c2)) {
					} else {
						Cluster merged = bigEatSmall(c1, c2);
						if (merged != null) {
							// The loser is only marked during the pass and removed afterwards, so
							// list indices stay valid while scanning.
							deletedClusters.add(merged == c1 ? c2 : c1);
						}
					}
				}
			}
			hadFiltered = !deletedClusters.isEmpty();
			for (Cluster c : deletedClusters) {
				clusters.remove(c);
			}
			deletedClusters.clear();
		}
		return clusters;
	}

	private Cluster bigEatSmall(final Cluster c1, final Cluster c2) {
		Cluster big = null;
		Cluster small = null;
		// The big cluster needs more than three times the other's points, e.g. 31 against 10
		// qualifies but 30 does not; clusters of similar size never merge.
		if (c1.getPoints().size() > c2.getPoints().size() * 3) {
			big = c1;
			small = c2;
		} else if (c2.getPoints().size() > c1.getPoints().size() * 3) {
			big = c2;
			small = c1;
		} else {
			return null;
		}
		if (closeEnvelopes(big, small)) {
			// Points are appended, so both clusters hold the small one's points until it is
			// removed from the list.
			big.addPoints(small.getPoints());
			return big;
		}
		return null;
	}

	private void assignClusterId() {
		// Ids become "1" to "n" in list order, replacing the temporary ids.
		for (int i = 1; i <= clusters.size(); i++) {
			clusters.get(i - 1).setObjectId(Cluster.genenerateId(i));
		}
	}

	/**
	 * check if the envelopes of the clusters are close enough to decide, if one of them, "eat" the other, or not.
	 */
	private boolean closeEnvelopes(final Cluster c1, final Cluster c2) {
		// Works from centers and radii alone: centers more than 500 apart are never close;
		// otherwise close means under 1.2 times the summed radii, e.g. radii 100 and 50 allow up
		// to 180.
		double centerDistances = GeoUtil.calculateDistance(c1.getCenter(), c2.getCenter());
		if (centerDistances > 500) {
			return false;
		}
		double sumOfRadiuses = c1.getRadius() + c2.getRadius();
		return centerDistances < sumOfRadiuses * 1.2;
	}
}
