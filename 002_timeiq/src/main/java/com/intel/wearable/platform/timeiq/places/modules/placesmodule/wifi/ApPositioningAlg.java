/*
 * Estimates a position from a Wi-Fi scan by fingerprint matching. preProcess walks two
 * time-ordered streams, fused locations and Wi-Fi scans, and pairs each scan with the closest
 * location fix. It builds an ApGrid over those pairs and filters it. findApPosition then picks
 * candidate reference points and returns their coordinates averaged with a weight based on how
 * closely signal levels match. grid is the only shared state: it is null until preProcess finds at
 * least one pair, and findApPosition returns null until then.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule.wifi;

import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.ILocationData;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.BoundingBox;
import com.intel.wearable.platform.timeiq.sensors.datatypes.position.FuseSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.wifi.AssociatedWifiSpot;
import com.intel.wearable.platform.timeiq.sensors.datatypes.wifi.WifiBaseSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.wifi.WifiFingerPrintCollection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.List;
import java.util.Map;

public class ApPositioningAlg {
	ApGrid grid;
	
	//All fuse data and wifi data must be in ascending order
	public void preProcess(List<FuseSensorData> allFuseSensorData, List<WifiBaseSensorData> allWifiSensorData) {
		// Resetting first means a run that finds no pairs leaves no grid from an earlier call.
		grid=null;
		List<ApPosition> apPositions = attachWifiToLocations(allFuseSensorData,allWifiSensorData);
		if(apPositions==null || apPositions.isEmpty())
			return;
		// The two corner Coords of the box around all pairs bound the quadtree.
		List<Coord> boundingBox = BoundingBox.boundingBox(apPositions);
		grid = new ApGrid(boundingBox.get(0),boundingBox.get(1));
		
		for(ApPosition apPosition: apPositions){
			if(apPosition.getAps()==null) continue;
			List<WifiFingerPrintCollection> aps=apPosition.getAps();
			if(aps.isEmpty()) continue;
			grid.addPoint(apPosition.getPoint(),apPosition.getAps());
		}
	
		// Must follow all addPoint calls, since it prunes empty reference points and builds the
		// lookup index that findRefPoints relies on.
		grid.filter();
	}

	public Coord findApPosition(List<WifiFingerPrintCollection> scan) {
	//1. Find refpoints
		if(grid==null)
			return null;
		List<RefPoint> refPoints = grid.findRefPoints(scan);
		System.out.println("RP: "+refPoints.size());
	//2. findPosition
		Coord position = findPosition(scan, refPoints);
		System.out.println(position);
		return position;
	}


	/**
	 * Merges the two time-sorted streams with one cursor on each. A scan is paired when a fix lies
	 * within 30 s of it. Otherwise the cursor that lags behind in time moves ahead. The loop ends
	 * as soon as neither cursor can move.
	 */
	private List<ApPosition> attachWifiToLocations(List<FuseSensorData> allFuseSensorData, List<WifiBaseSensorData> allWifiSensorData) {
		List<ApPosition> apPositions = new ArrayList<ApPosition>();
		ListIterator<FuseSensorData> fuseDataIterator = allFuseSensorData.listIterator();
		Iterator<WifiBaseSensorData> wifiDataIterator = allWifiSensorData.iterator();
		if( ! fuseDataIterator.hasNext() || ! wifiDataIterator.hasNext())
			return apPositions;

		FuseSensorData currentFuseEntry = fuseDataIterator.next();
		WifiBaseSensorData currentWifiEntry = wifiDataIterator.next();
		boolean advanceFuseIterator, advanceWifiIterator;
		
		do {
			advanceFuseIterator = advanceWifiIterator = false;
			
			ILocationData locationData = currentFuseEntry.getLocationData();
			if(locationData==null){
				advanceFuseIterator = fuseDataIterator.hasNext();
			}
			else{
				// A positive value means the location fix is later than the scan.
				long minimumDiff = locationData.getTime() - currentWifiEntry.getTimeStamp();
				long minimumAbsDiff =Math.abs(minimumDiff);
				
				// Inside the 30 s window, the loop moves forward while the gap keeps shrinking.
				// Example: a scan at 100 s against fixes at 80 s, 95 s and 110 s gives gaps of 20,
				// 5 and 10 s. The fix at 95 s is chosen, and the loop stops at 110 s.
				if(minimumAbsDiff <30*1000){
					//find best fuse
					FuseSensorData bestFuseEntry = currentFuseEntry;
					while(fuseDataIterator.hasNext()){ 
						currentFuseEntry = fuseDataIterator.next();
	//Skip fuse events with null location	
						ILocationData nextLocationData = currentFuseEntry.getLocationData();
						if(nextLocationData==null)
							continue;
						long newDiff = nextLocationData.getTime() - currentWifiEntry.getTimeStamp();
						long newDiffAbs = Math.abs(newDiff);
						if(newDiffAbs > minimumAbsDiff){
							// Steps back so that the fix whose gap grew is read again by the next
							// next() call and can be matched to the following scan.
							fuseDataIterator.previous();
							break;
						}
						minimumAbsDiff = newDiffAbs;
						locationData = nextLocationData;
						bestFuseEntry = currentFuseEntry;
					}
					// The best fix stays current, so the next scan is compared with it first.
					currentFuseEntry = bestFuseEntry;
					
					List<WifiFingerPrintCollection> aps=currentWifiEntry.getWifiData().getWifiFingerPrints();
					apPositions.add(new ApPosition(locationData, aps));
					advanceWifiIterator = wifiDataIterator.hasNext();
				}
				else if(minimumDiff > 0){
					advanceWifiIterator = wifiDataIterator.hasNext();
				}
				else{
					advanceFuseIterator = fuseDataIterator.hasNext();
				}
			}

			if(advanceWifiIterator){
				currentWifiEntry = wifiDataIterator.next();
			}
			if(advanceFuseIterator){
				currentFuseEntry = fuseDataIterator.next();
			}
		}while(advanceWifiIterator || advanceFuseIterator);
		return apPositions;
	}

	/**
	 * Computes a weighted centroid. Each reference point with positive similarity adds its
	 * latitude and longitude times that similarity. Example: weights 0.6 at latitude 10 and 0.2 at
	 * latitude 14 give (6 + 2.8) / 0.8 = 11.
	 */
	private Coord findPosition(List<WifiFingerPrintCollection> scan, List<RefPoint> refPoints) {
	//1. find similarity
		double sigmaLat = 0, sigmaLon = 0, sigmaW = 0;
		for(RefPoint rp : refPoints){
			double sim = findSimlarity(scan, rp);
			if(sim>0){
				sigmaLat+=sim*rp.getLatitude();
				sigmaLon+=sim*rp.getLongitude();
				sigmaW += sim;
			}
		}

		// A total weight near zero means no reference point matched, so null is returned instead
		// of dividing by almost zero.
		if (sigmaW < 1e-6)
			return null;

		Coord point = new Coord(sigmaLat/sigmaW, sigmaLon/sigmaW);
		return point;
	}

	/**
	 * Turns the summed squared differences between scan levels and the stored medians into a
	 * Gaussian score, exp(-sum / 200). Example: differences of 10 and 5 give 125 and exp(-0.625) ≈
	 * 0.54. Because the sum is not averaged, every extra shared AP can only lower the score.
	 */
	private double findSimlarity(List<WifiFingerPrintCollection> scan, RefPoint rp) {
		Map<String,ApStat> rpHash = rp.getHashTable();
		double diffs=0;
		int count=0;
		for(WifiFingerPrintCollection ap: scan){
			for(AssociatedWifiSpot aws: ap.getAssociatedWifiSpots()) {
				if(rpHash.containsKey(aws.getBssid())){
					ApStat apStat = rpHash.get(aws.getBssid());
					double diff = aws.getLevel()-apStat.getMedian();
					diffs+=diff*diff;
					count++;
				}
			}
		}
		// With no BSSID in common, the point gets zero weight and findPosition skips it.
		if(count==0) return 0;
		double sigmaSqr = 100; //This is system parameter take it high (low similarity) for a grid area 
		double sim = Math.exp(-diffs/(2*sigmaSqr));
		return sim;
	}

	public List<RefPoint> getRefPoints() {
		// Null means preProcess has not yet built a grid.
		if(grid == null){
			return null;
		}
		
		return grid.getRefPoints();
	}
}
