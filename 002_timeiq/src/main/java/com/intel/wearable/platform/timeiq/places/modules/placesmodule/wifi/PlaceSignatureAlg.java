/*
 * Builds a Wi-Fi signature for one place cluster. It walks the fused fixes in order, and for each
 * fix close to the cluster center and inside its polygon, it adds the nearby Wi-Fi scans to a
 * single RefPoint. It keeps the 20 APs seen most often and writes them as one PlaceRefPoint on the
 * cluster's stored record. Both lists must be sorted by time, because one scan index only moves
 * forward.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule.wifi;

import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.ILocationData;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;
import com.intel.wearable.platform.timeiq.dbobjects.places.wifi.PlaceAp;
import com.intel.wearable.platform.timeiq.dbobjects.places.wifi.PlaceRefPoint;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.djcluster.Cluster;
import com.intel.wearable.platform.timeiq.sensors.datatypes.position.FuseSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.wifi.WifiBaseSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.wifi.WifiFingerPrintCollection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class PlaceSignatureAlg {
	private static final double IN_AREA_LATLON_EPS = 0.003;
	private static final long BETWEEN_LOCATIOND_IN_PLACE_TIME = 5 * 60 * 1000; // 5 minutes
	private static final long TIME_NEAR_LOCATION = 60 * 1000; // 1 minute
	private static final int CUT_WIFI_NUM = 20;
	
	public void calcPlaceSignature(List<WifiBaseSensorData> wifiData,
			List<FuseSensorData> fuseData, Cluster cluster) {
		RefPoint rf = new RefPoint();
		int wi=0;
		ILocationData  prevClusterLoc = null;
		// Scanning stops early once every Wi-Fi scan has been consumed.
		for (int fi=0; fi<fuseData.size() && wi < wifiData.size(); fi++) {
			ILocationData loc = fuseData.get(fi).getLocationData();
			if(loc == null)
				continue;
			// A cheap box test comes before the polygon test, so most far-away fixes are rejected
			// without the polygon check.
			if(isInAreas(cluster.getCenter(), loc.getLatitude(), loc.getLongitude(), IN_AREA_LATLON_EPS)) {
				Coord fuseCoord = new Coord(loc.getLatitude(), loc.getLongitude());
				if(cluster.isPointInPolygon(fuseCoord)) {
					// For the first fix in the cluster, or after a gap of 5 minutes or more, only
					// the minute before the fix is collected. Otherwise the whole span since the
					// previous fix in the cluster is collected, so a continuous stay is covered
					// without gaps.
					if(prevClusterLoc==null || loc.getTime()-prevClusterLoc.getTime()>=BETWEEN_LOCATIOND_IN_PLACE_TIME) {
						wi=collectWifInRange(rf,wifiData,loc.getTime()-TIME_NEAR_LOCATION,loc.getTime(),wi);
					} else {
						wi=collectWifInRange(rf,wifiData,prevClusterLoc.getTime(),loc.getTime(),wi);
					}
					prevClusterLoc=loc;
				}
			}
		}
		Map<String,ApStat> bssidHashTable = rf.getHashTable();
		List<ApStat> highList = new ArrayList<ApStat>(bssidHashTable.values());
		// Sorted by sample count, highest first, so the cut keeps the APs seen most often.
		Collections.sort(highList, new Comparator<ApStat>() {
			public int compare(ApStat o1, ApStat o2) {
				return o2.rssList.size() - o1.rssList.size(); //DESC ORDER
			}
		});
		if(highList.size() > CUT_WIFI_NUM)
			highList = highList.subList(0, CUT_WIFI_NUM);
		
		int maxSeen = 0;
		if(!highList.isEmpty())
			maxSeen = highList.get(0).rssList.size();
		
		List<PlaceAp> apList = new ArrayList<PlaceAp>();
		for(ApStat apStat : highList) {
			int seen = apStat.rssList.size();
			String bssid = apStat.getId();
			
			PlaceAp ap = new PlaceAp();
			ap.setBssid(bssid); ap.setLevel(apStat.getMedian());
			// Seen is a fraction of the top count. Example: 10 samples against a maximum of 40
			// gives 0.25. With no samples at all, it is 0.
			ap.setStderror(apStat.getStdErr()); ap.setSeen(maxSeen > 0 ? (double) seen/maxSeen : 0.0);
			
			apList.add(ap);
		}
		PlaceRefPoint prefPoint = new PlaceRefPoint();
		prefPoint.setAplist(apList);
		
		List<PlaceRefPoint> refPointList = new ArrayList<PlaceRefPoint>();
		refPointList.add(prefPoint);
		
		cluster.getDbCluster().setRefpoints(refPointList);
	}
	
	/**
	 * Adds each scan with a timestamp in [t1, t2] and returns the index of the first scan after
	 * t2. Scans before t1 are passed over and never seen again. Example: scans at 10, 20 and 30 s
	 * with a window of [15, 25] add the scan at 20 s and return 2.
	 */
	private int collectWifInRange(RefPoint rf, List<WifiBaseSensorData> wifiData, long t1, long t2, int wi) {
		if(wi>=wifiData.size())return wi;		
		for( ; wi< wifiData.size(); wi++) {
			long timestamp = wifiData.get(wi).getTimeStamp();
			if(timestamp > t2) break;
			if(timestamp >= t1) {
				WifiBaseSensorData wifiSensor = wifiData.get(wi);
				List<WifiFingerPrintCollection> wifiFingerPrints = wifiSensor.getWifiData().getWifiFingerPrints();
				// Each scan's fingerprints go in at coordinate (0, 0).
				rf.addPoint(new Coord(0, 0), wifiFingerPrints);
			}
		}
		
		return wi;
	}

	/**
	 * Checks the sum of the latitude and longitude differences in degrees against eps, which gives
	 * a diamond-shaped area around the center.
	 */
	public boolean isInAreas(Coord center, double latitude, double longitude, double eps) {
		return Math.abs(center.getLatitude()-latitude)+Math.abs(center.getLongitude()-longitude)<eps;
	}

}
