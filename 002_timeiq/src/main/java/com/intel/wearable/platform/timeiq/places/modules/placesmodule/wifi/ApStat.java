/*
 * Collects signal-level samples for one BSSID and keeps a median and a population standard
 * deviation up to date as each sample arrives. The deviation is worked out from the running sum
 * and sum of squares. objectToMap and initObjectFromMap turn these fields into a map and back,
 * with every number stored as a Double.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule.wifi;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.sensors.datatypes.wifi.AssociatedWifiSpot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApStat implements IMappable{
	List<Integer> rssList = new ArrayList<Integer>();
	Integer median;
	double sigmaOfSquares; // sum of data squares
	double sigma; // sum of data
	double variance = 0;
	private String id;

	/**
	 * The list is re-sorted on every add so that the median stays the middle element.
	 */
	void addAp(AssociatedWifiSpot ap) {
		rssList.add(ap.getLevel());
		id = ap.getBssid();
		updateMedian();
		int rss = ap.getLevel();
		sigmaOfSquares += rss * rss;
		sigma += rss;
		int N = rssList.size();
		// The deviation starts only at three samples. Example: -60, -62 and -64 give 11540/3 - 62²
		// ≈ 2.67, and its square root ≈ 1.63 is stored in variance.
		if(N > 2){
			double var = (sigmaOfSquares/N) - (sigma*sigma)/(N*N);
			if(var > 0)
				variance = Math.sqrt(var);
		}
	}
	public String print(){
		StringBuffer sb = new StringBuffer();
		sb.append("[ n="+rssList.size() +
				",median=" +median+
				",var=" +variance+
				"]\n");
		for(int rss: rssList)
			sb.append(rss+" ");
		
		return sb.toString();
	}
	public double getStdErr(){
		// Standard deviation over the square root of the count. Example: 1.63 / √3 ≈ 0.94.
		return variance/Math.sqrt(getElements());
	}
	
	public int getElements(){
		return rssList.size();
		
	}

	/**
	 * Needs at least one sample. Unboxing a null median throws.
	 */
	public int getMedian() {
		return median ;
	}
	
	private void updateMedian(){
		if(rssList.size()==0){
			median=null;
		}
		else{
			Collections.sort(rssList);
			// For an even count this takes the upper middle. Example: [-70, -60, -50, -40] gives
			// index 2, which is -50.
			median = rssList.get(rssList.size()/2);
		}
	}

	public String getId() {
		return id;
	}

	@Override
	public String toString() {
		return "ApStat [ n="+rssList.size() + ",median=" +median+ ",var=" +variance+ "]";
	}

	@SuppressWarnings("unchecked")
	@Override
	public void initObjectFromMap(Map<String, Object> map) {
		rssList = new ArrayList<Integer>();
		if (map.containsKey("rssStringArray")){
			ArrayList rssArray = (ArrayList)map.get("rssStringArray");
			for(Object rss : rssArray)
				rssList.add(((Double)rss).intValue());
		}
		// The map must hold median, sigma, sigmaOfSquares and variance, or these casts fail. An
		// absent rssStringArray just leaves the list empty.
		median = ((Double)map.get("median")).intValue();
		sigmaOfSquares = (double)map.get("sigmaOfSquares");
		sigma = (double)map.get("sigma");
		variance = (double)map.get("variance");
		id = (String)map.get("id");
	}

	@Override
	public Map<String, Object> objectToMap() {
		Map<String, Object> stringObjectMap = new HashMap<>();
		if (rssList != null) {
			ArrayList<Double> rssStringArray = new ArrayList<>();
			for (int i = 0; i < rssList.size(); i++) {
				rssStringArray.add((double)rssList.get(i));
			}
			stringObjectMap.put("rssStringArray", rssStringArray);
		}
		stringObjectMap.put("median", (double)median);
		stringObjectMap.put("sigma", sigma);
		stringObjectMap.put("sigmaOfSquares", sigmaOfSquares);
		stringObjectMap.put("variance", variance);
		stringObjectMap.put("id", id);
		
		return stringObjectMap;
	}

}
