package com.intel.wearable.platform.timeiq.places.modules.placesmodule.detection;

import com.intel.wearable.platform.timeiq.common.logger.placeslogger.LOG_LEVEL;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.TSOLoggerPlaces;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.ILocationData;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.DetectedPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.policy.DBPolicyHistoryInfo;
import com.intel.wearable.platform.timeiq.dbobjects.places.visit.DBVisit;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.TemporalsDetectionAlg;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.djcluster.Cluster;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.djcluster.DjClusterAlg;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.djcluster.FusePoint;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.djcluster.GaussianMixtureModel;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.djcluster.GmmAlgo;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.fusefilters.FuseFilter;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.wifi.ApPositioningAlg;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.wifi.PlaceSignatureAlg;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.wifi.RefPoint;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.visit.Visit;
import com.intel.wearable.platform.timeiq.sensors.datatypes.position.FuseSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.wifi.WifiBaseSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.wifi.WifiFingerPrintCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This class runs all Places detection algorithms.
 */
public class PlaceDetector {

    /**
     * Used only as the tag for the places logger.
     */
    private static final String TAG = PlaceDetector.class.getSimpleName();

    public static final int NormalSampleRateMinutes = 5;
    private final int accuracyThreshold = 200; // meters
    private final double speedThreshold = 2; // meter per sec
    private static final int MinPoints = 10;

    public static final int MIN_POINTS_FOR_GMM = 100;
    public static final int MAX_GMM_CLUSTERS = 4;

    private List<Cluster> clusters;

    ApPositioningAlg positioningAlg;

    /**
     * A value below 1 means "not set yet". The first doDetection then picks eps and minPts from
     * the data and stores them, so later runs reuse them.
     */
    private double eps = -1;
    private int minPts = -1;

    private double decayLamda = 0.99;
    /**
     * The local filterByDaysWindow treats any value of 0 or less as no limit.
     */
    private int daysWindow = -1; // no limit

    private boolean detectTemporals = true;

    /**
     * run all detection algo.
     *
     * @param fuseSensorDataHistory sorted sampled FUSE data
     * @param allWifiSensorData     raw wifi data
     * @param allDBVisits           all visits
     * @param prevDetectedPlaces    previous detected places
     * @param policyHistory         all policy history that may contain cluster management policy and policy freeze.
     */
    public void doDetection(List<FuseSensorData> fuseSensorDataHistory,
                            List<WifiBaseSensorData> allWifiSensorData,
                            Collection<DBVisit> allDBVisits,
                            List<Cluster> prevDetectedPlaces,
                            Collection<DBPolicyHistoryInfo> policyHistory) {
        try {
            List<FuseSensorData> allFuseSensorData = ResmapledFuse.applyPolicyChange(fuseSensorDataHistory, policyHistory);

            // The data is thinned to at most one sample per 5 minutes first, so MinPoints (10)
            // counts thinned samples. If there are fewer, clusters keeps its previous value, or
            // null if detection never got this far.
            List<FusePoint> points = locationsToFusePoints(allFuseSensorData, NormalSampleRateMinutes);
            if (points == null || points.size() < MinPoints) // not enough fuse
                // samples.
                return;

            List<Visit> allVisits = converDBVisitToVisit(allDBVisits);

            // DJClusterAlg places
            DjClusterAlg clustersAlg = new DjClusterAlg(eps, minPts);
            clustersAlg.addPoints(points);

            // Dynamic selection reads the points added above, so it must come after addPoints.
            // decayLamda reaches the algorithm only here, so setDecay has no effect once eps is 1
            // or more.
            if (eps < 1) {
                eps = clustersAlg.dynamicEpsSelection();
                minPts = clustersAlg.dynamicMinPtsSelection();
                clustersAlg.initParams(eps, minPts, decayLamda);
            }

            clusters = clustersAlg.findClusters();



            // temporal locations
            if (detectTemporals && allVisits != null) {
                // Temporal detection uses 1-minute density instead of the 5-minute density used
                // for clustering.
                List<FusePoint> temporalPoints = locationsToFusePoints(allFuseSensorData, 1);
                TemporalsDetectionAlg alg = new TemporalsDetectionAlg(allFuseSensorData, temporalPoints, allVisits);
                List<Cluster> temporals = alg.detect(clusters);

                // The list returned by detect replaces the clusters; it is not appended to them.
                clusters = temporals;
            }


            if (prevDetectedPlaces != null) { // merge places
                // Merging comes before the statistics step, so the statistics cover the merged
                // list.
                clusters = DjClusterAlg.merge(clusters, prevDetectedPlaces);
            }

            DjClusterAlg.calcClustersStatistics(clusters, allFuseSensorData, accuracyThreshold, speedThreshold);

            // fine tune large clusters using GMM
            for (int counter = 0; counter < clusters.size(); counter++) {
                Cluster c = clusters.get(counter);
                if (c == null) {
                    continue;
                }
                List<Coord> clusterPoints = c.getPoints();
                // Only clusters with more than MIN_POINTS_FOR_GMM points are refined. Exactly 100
                // points is skipped.
                if (clusterPoints != null && clusterPoints.size() > MIN_POINTS_FOR_GMM) {
                    // A failure here is logged and the original cluster stays in place. The other
                    // clusters are still refined.
                    try {
                        GmmAlgo gmm = new GmmAlgo(c, -1);
                        gmm.findGmmClusters(MAX_GMM_CLUSTERS);
                        GaussianMixtureModel gm = gmm.getGmm();
                        Cluster cTmp = gm.getCluster();
                        if (cTmp != null) {
                            // The refined cluster keeps the semantic tag and object id, so it
                            // stays linked to the same place.
                            cTmp.setSemanticTag(c.getSemanticTag());
                            cTmp.setObjectId(c.getObjectId());
                            clusters.set(counter, cTmp);
                        }
                    } catch (Exception e) {
                        TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "Exception caught while handling a cluster in PlaceDetector.doDetection: ", e);
                    }
                }
            }


            // place signature alg
            PlaceSignatureAlg sigAlg = new PlaceSignatureAlg();
            for (Cluster c : clusters) {
                // Signatures are built from the raw history, not the policy-resampled list.
                sigAlg.calcPlaceSignature(allWifiSensorData, fuseSensorDataHistory, c);
            }


        } catch (Exception e) {
            // Earlier steps may already have replaced clusters before this point. The error is
            // logged and then rethrown unchecked.
            TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "Exception in PlaceDetector.doDetection: ", e);
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * convert db visits to visit
     * @param allDBVisits allDBVisits
     * @return converted visits.
     */
    static public List<Visit> converDBVisitToVisit(Collection<DBVisit> allDBVisits) {
        // Null input gives an empty list, never null.
        List<Visit> allConvertedVisits = new ArrayList<>();
        if (allDBVisits != null) {
            for (DBVisit dbvisit : allDBVisits) {
                Visit visit = new Visit(dbvisit);
                allConvertedVisits.add(visit);
            }
        }
        return allConvertedVisits;
    }

    /**
     * find AP position
     * @param scan WiFi fingerprints
     * @return AP position cluster
     */
    public Cluster findApPosition(List<WifiFingerPrintCollection> scan) {
        Coord apPosition = positioningAlg.findApPosition(scan);
        return findPlaceByFuseSensorData(apPosition);
    }

    /**
     * find a cluster that correspond to the FUSE data point. return null if not found.
     * @param point point to check
     * @return the cluster that satisfies that point
     */
    public Cluster findPlaceByFuseSensorData(Coord point) {
        // clusters must already be set by doDetection. The first cluster whose polygon contains
        // the point is returned, in list order.
        for (Cluster c : clusters) {
            if (c.isPointInPolygon(point)) {
                return c;
            }
        }
        return null;
    }

    /**
     * convert location list to fuse points, filtered by density and days window.
     * @param fuseLocations    all fuse locations
     * @param minutesBetweenSamples minimum minutes between kept samples
     * @return return filtered locations.
     */
    public List<FusePoint> locationsToFusePoints(List<FuseSensorData> fuseLocations, int minutesBetweenSamples) {
        // Thinning by density comes before the days window.
        List<FuseSensorData> filtered = FuseFilter.filterByDensity(fuseLocations, minutesBetweenSamples);
        filtered = FuseFilter.filterByDaysWindow(filtered, daysWindow);

        List<FusePoint> points = new ArrayList<>();
        for (FuseSensorData fuse : filtered) {
            ILocationData loc = fuse.getLocationData();
            FusePoint p = new FusePoint(loc.getLatitude(), loc.getLongitude(), loc.getTime());
            points.add(p);
        }
        return points;
    }

    /**
     * @return the resolved clusters
     */
    public List<Cluster> getClusters() {
        return clusters;
    }

    /**
     * @return the resolved clusters in DB format. use only if @see getClusters not working for you.
     */
    public List<DetectedPlace> getDBClusters() {
        // One DetectedPlace per cluster, in the same order. An empty list is returned before any
        // clusters are set.
        List<DetectedPlace> detectedPlaces = new ArrayList<>();
        if (clusters != null) {
            for (Cluster c : clusters) {
                detectedPlaces.add(c.getDbCluster());
            }
        }
        return detectedPlaces;
    }

    /**
     * @return reference points
     */
    public List<RefPoint> getRefPoints() {
        if (positioningAlg == null) {
            return new ArrayList<>();
        }
        return positioningAlg.getRefPoints();
    }

    /**
     * set eps
     * @param eps eps
     */
    public void setEps(double eps) {
        this.eps = eps;
    }

    /**
     * set minPts
     * @param minPts minPts
     */
    public void setminPts(int minPts) {
        this.minPts = minPts;
    }

    /**
     * @return get eps
     */
    public double getEps() {
        return eps;
    }

    /**
     * @return get minPts
     */
    public int getminPts() {
        return minPts;
    }

    public List<FuseSensorData> filterByDensity(List<FuseSensorData> fuseLocations, int minutesBetweenSamples) {
        List<FuseSensorData> filtered = new ArrayList<>();
        // Starting at -1 means the first sample with a location is kept.
        long currentTime = -1;

        for (FuseSensorData fuse : fuseLocations) {
            ILocationData locationData = fuse.getLocationData();
            if (locationData == null)
                continue;
            long time = locationData.getTime();
            // A sample is kept only if it is strictly more than the interval after the last kept
            // one. With 5 minutes, samples at 0, 3, 6 and 10 min keep 0 and 6.
            if ((time - currentTime) > minutesBetweenSamples * 60 * 1000) {
                filtered.add(fuse);
                currentTime = time;
            }
        }
        return filtered;
    }

    /**
     * filter by days window.
     * @param fuseLocations fuse samples
     * @param daysWindow daysWindow
     * @return  filtered samples
     */
    public List<FuseSensorData> filterByDaysWindow(List<FuseSensorData> fuseLocations, int daysWindow) {
        // The same list instance is returned, unfiltered.
        if (daysWindow <= 0) {
            return fuseLocations;
        }
        List<FuseSensorData> filtered = new ArrayList<>();
        // The window is measured back from the last element, so the list must be sorted by time
        // and non-empty.
        long lastSampleDate = fuseLocations.get(fuseLocations.size() - 1).getLocationData().getTime();

        for (FuseSensorData fuse : fuseLocations) {
            ILocationData locationData = fuse.getLocationData();
            long time = locationData.getTime();
            // 24L keeps the product in long. For 7 days, samples less than 604,800,000 ms before
            // the last one are kept.
            if ((lastSampleDate - time) < daysWindow * 24L * 60 * 60 * 1000) {
                filtered.add(fuse);
            }
        }
        return filtered;
    }

    /**
     * set decay var
     * @param decay rate 0 to 1.
     */
    public void setDecay(double decay) {
        decayLamda = decay;
    }

    /**
     * set days window
     * @param daysWindow days
     */
    public void setDaysWindow(int daysWindow) {
        this.daysWindow = daysWindow;
    }

    /**
     * @return decay rate
     */
    public double getDecayLamda() {
        return decayLamda;
    }

    /**
     * @return days window
     */
    public int getDaysWindow() {
        return daysWindow;
    }
}
