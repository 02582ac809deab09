package com.intel.wearable.platform.timeiq.places.modules.placesmodule;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.djcluster.Cluster;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.djcluster.DjClusterAlg;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.djcluster.FusePoint;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.GeoUtil;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.visit.Visit;
import com.intel.wearable.platform.timeiq.sensors.datatypes.position.FuseSensorData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Finds short-lived clusters in fuse points and adds those that don't overlap the enduring
 * clusters.
 */
public class TemporalsDetectionAlg {
	
	private List<FuseSensorData> fuseData;
	private List<FusePoint> points;
	private List<Visit> visits;
	
	public TemporalsDetectionAlg(List<FuseSensorData> fuseData, List<FusePoint> points, List<Visit> visits) {
		this.fuseData = fuseData;
		this.points = points;
		this.visits = visits;
	}
	
	/**
	 * returns the default clustering parameters
	 */
	private ClusteringParameters selectClusteringParameters() {
		return new ClusteringParameters();
	}
	
	/**
	 * The order matters: filterByVisits computes cluster centers, and the size filter and merge
	 * run on the result.
	 */
	public List<Cluster> detect(List<Cluster> centralClusters) {
		ClusteringParameters params = selectClusteringParameters();
		// create DJ cluster object
		DjClusterAlg clustersAlg = new DjClusterAlg(params.getEps(), params.getMinPoint());
		clustersAlg.addPoints(points);

		// find clusters in fuse point list
		List<Cluster> temporal1 = clustersAlg.findClusters();

		List<Cluster> temporal2 = filterByVisits(temporal1, visits);
		List<Cluster> temporal3 = filterUreasnoabalySmall(temporal2);
		List<Cluster> temporalClusters = temporal3;
		// merge new clusters with central
		List<Cluster> merged = merge(temporalClusters, centralClusters);
		return merged;
	}

	/**
	 * go over clusters and remove them if they do not have more than 3 points, or not have a valid envelope, or a valid radius
	 * @param clusters
	 * @return
	 */
	private List<Cluster> filterUreasnoabalySmall(List<Cluster> clusters){
		List<Cluster> survived = new ArrayList<>();
		for (Cluster cluster : clusters) {
			// Needs strictly more than 3 points, a non-null envelope and a positive radius.
			if (cluster.getPoints().size()>3){
				if (cluster.getEnvelope()!=null){
					if (cluster.getRadius()>0){ //checks that there are enough points and it can make envelope
						survived.add(cluster);
					}
				}
			}
		}
		return survived;
	}

	/**
	 * merge the temporal clusters with enduring clusters
	 * @param temporalClusters
	 * @param enduringCLusters
     * @return the enduringClusters + distinctTemporal
     */
	public static List<Cluster> merge(List<Cluster> temporalClusters, List<Cluster> enduringCLusters) {
		// find overlap between new clusters and exist known clusters and put all of them in deleteSet
		Set<Cluster> deleteSet = new HashSet<>();
		// Any temporal cluster overlapping any enduring cluster is dropped. Enduring clusters are
		// always kept.
		for (Cluster e : enduringCLusters) {
			for (Cluster t : temporalClusters) {
				double radiusOverlap = DjClusterAlg.calcRadiusOverlap(e, t);
				if (radiusOverlap > 0)  {
					deleteSet.add(t);
				}
			}
		}

		List<Cluster> distinctTemporal = new ArrayList<>();
		distinctTemporal.addAll(temporalClusters);
		distinctTemporal.removeAll(deleteSet);

		//update id's
		int id = findNonUsedIdRange(enduringCLusters);
		for (Cluster t : distinctTemporal) {
			String objectId = Integer.toString(id++);
			t.setObjectId(objectId); // setting new id for distinctTemporal
		}

		//merge enduringCLusters + distinctTemporal
		List<Cluster> merged = new ArrayList<>();
		merged.addAll(enduringCLusters);
		merged.addAll(distinctTemporal);
		return merged;
	}

	/**
	 * returns max(ids in the cluster list) + 1
	 * @param clusters
	 * @return
     */
	private static int findNonUsedIdRange(List<Cluster> clusters) {
		int maxId = -1;
		for (Cluster c : clusters) {
			String placeId = c.getPlaceId();
			try {
				int id = Integer.parseInt(placeId);
				if (id > maxId) {
					maxId = id;
				}
			} catch (NumberFormatException e) {

			}
		}
		return maxId + 1;
	}

	/**
	 * exclude clusters if they are not close to any visit
	 * @param clusters
	 * @param visits
     * @return
     */
	private List<Cluster> filterByVisits(List<Cluster> clusters, List<Visit> visits) { 
		List<Cluster> survived = new ArrayList<>();
		for(Cluster cluster : clusters) {
			// The center must be calculated before getCenter is read. A cluster survives only if
			// some visit is strictly under 50 m away. With no visits, nothing survives.
			cluster.calcCenter();
			for(Visit visit : visits) {
				TSOCoordinate centerCoordinate = visit.getCenterCoordinate();
				double distance = GeoUtil.calculateDistance(cluster.getCenter(), new Coord(centerCoordinate.getLatitude(),centerCoordinate.getLongitude()));
				if (distance < 50) {
					survived.add(cluster);
					break;
				}
			}
		}
		
		return survived;
	}
}
