/*
 * Builds a grid of Wi-Fi reference points over a bounding box. addPoint merges each located scan
 * into the nearest existing RefPoint within `distance`, or creates a new one. filter must run
 * after all points are added: it drops reference points that are left with no AP statistics and
 * builds the BSSID-to-RefPoint index. findRefPoints then uses that index to select candidate
 * reference points for a new scan.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule.wifi;

import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.quadtree.QuadTree;
import com.intel.wearable.platform.timeiq.sensors.datatypes.wifi.AssociatedWifiSpot;
import com.intel.wearable.platform.timeiq.sensors.datatypes.wifi.WifiFingerPrintCollection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ApGrid	{
	public static final int MinElements = 4;
	public static final double MaxError=2.2;
	/**
	 * Search radius for merging, in the same degree units as the Coord values handed to the
	 * quadtree.
	 */
	double distance=0.005;
	QuadTree qtree;
	List<RefPoint> refPointList = new ArrayList<RefPoint>();
	/**
	 * Filled only by fillRefPointMap. An AP id maps to every reference point that kept statistics
	 * for that BSSID.
	 */
	Map <String,List<RefPoint>> accessPointToRefPoint = new HashMap<String,List<RefPoint>>();

	public ApGrid(Coord min, Coord max) {
		qtree = new QuadTree(min, max);
	}

	public void addPoint(Coord p, List<WifiFingerPrintCollection> aps) {
	//1. Find nearest points
		List<Coord> nn = qtree.findNearestPoints(p,distance);
		RefPoint aphat=null;
		// Only RefPoint objects are ever added to qtree here, which is what lets the first hit be
		// cast to RefPoint.
		if(!nn.isEmpty())
			aphat =( RefPoint) nn.get(0); //Take first
		else{
			aphat = new RefPoint(p.getLatitude(), p.getLongitude());
			qtree.addPoint(aphat);
			refPointList.add(aphat);
		}
		aphat.addPoint(p, aps);
		// The RefPoint is updated in the tree after addPoint, because adding samples may change
		// its stored data.
		qtree.updatePoint(aphat);
	}
	
	public void filter( ) {
		List<RefPoint> removeList = new ArrayList<RefPoint>();
		for(RefPoint aphat : refPointList) {
			// Each RefPoint filters its own statistics first. A point whose list comes back null
			// or empty is removed, so it never enters the index.
			aphat.filter();
			if(aphat.getApStat()==null || aphat.getApStat().isEmpty())
				removeList.add(aphat);
		}
		refPointList.removeAll(removeList);
		fillRefPointMap();
	}

	public String print() {
		StringBuilder sb = new StringBuilder();
		sb.append("WifiFingerPrint Grid dump\n");
		for(RefPoint aphat : refPointList) {
			sb.append( aphat.print()+"\n");
		}
		return sb.toString();
	}

	/**
	 * Collects each reference point that shares at least one BSSID with the scan. The set removes
	 * repeats, and the list order follows HashSet iteration, so it is not fixed. The result is
	 * empty until filter has built the index.
	 */
	public List<RefPoint> findRefPoints(List<WifiFingerPrintCollection> aps) {
		Set<RefPoint> refPointsSet = new HashSet<RefPoint>();
		//check which points we need to use
		for(WifiFingerPrintCollection ap : aps){
			for(AssociatedWifiSpot asw : ap.getAssociatedWifiSpots()){
				if(accessPointToRefPoint.containsKey(asw.getBssid())){
					refPointsSet.addAll(accessPointToRefPoint.get(asw.getBssid()));
				}
			}
		}
		
		List<RefPoint> refPoints = new ArrayList<RefPoint>();
		refPoints.addAll(refPointsSet);
		return refPoints;
	}

	/**
	 * Appends to the existing lists without clearing the map first.
	 */
	public void fillRefPointMap(){
		for(RefPoint rf : refPointList){
			for(ApStat stat : rf.getApStat() ){
				String id=stat.getId();
				List<RefPoint> refPoints = accessPointToRefPoint.get(id);
				if(refPoints==null){
					refPoints = new ArrayList<RefPoint>();
					accessPointToRefPoint.put(id, refPoints);
				}
				refPoints.add(rf);
			}
		}
	}

	@Override
	public String toString() {
		return "ApGrid [aphatList=" + refPointList + "]";
	}

	public List<RefPoint> getRefPoints(){
		return refPointList;
	}
}
