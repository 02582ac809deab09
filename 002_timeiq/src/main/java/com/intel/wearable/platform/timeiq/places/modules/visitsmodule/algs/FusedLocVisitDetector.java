package com.intel.wearable.platform.timeiq.places.modules.visitsmodule.algs;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.LOG_LEVEL;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.TSOLoggerPlaces;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.ILocationData;

import java.util.Vector;

/*
 * Wrapper class to the LocationClusterAgent API
 */
public class FusedLocVisitDetector {

	/**
	 * Dense and sparse setups apply the same speed, hysteresis and dwell values and differ only in
	 * the sparse flag.
	 */
	private static final double TRAVEL_SPEED_THRESHOLD = 5.0;
	private static final int WIN_SIZE_TO_TRANSITION_TO_TRAVEL = 2;
	private static final int TIME_TO_TRANSITION_PAUSE_TO_STAY = 3;//minutes, used for variable rate location estimation

	/**
	 * Static fields are initialised before any instance, so the capacity here is 1 even though
	 * numClusterAgents is declared below.
	 */
	Vector <LocationClusterAgent> ca_vec = new Vector<LocationClusterAgent>(numClusterAgents);
	static int numClusterAgents = 1;
	CLUSTER_STATE prevState = CLUSTER_STATE.UNKNOWN;
	private static final String TAG = FusedLocVisitDetector.class.getSimpleName();

	private SlidingWindow accuracySlidingWindow = new SlidingWindow();
	private SlidingWindow samplingIntervalWindow = new SlidingWindow();

	long prevSampleTime=0;
	Boolean sparseTracking = false;

	private final int medianFilterSize = 7;

	/**
	 * Feeds one fix to every cluster agent and maps the cluster state to a visit state. Outliers
	 * return Unknown. Any exception is logged and rethrown as a RuntimeException that carries only
	 * the message.
	 */
	public LocVisitState UpdateLocation(ILocationData fuseLocation){
		
		LocVisitState state = LocVisitState.Unknown;
		
		try{
		double lat = fuseLocation.getLatitude();
	    double lon = fuseLocation.getLongitude();
	    final double alt = fuseLocation.getAltitude();
	    final float acc = fuseLocation.getAccuracy();		
	    double speed = fuseLocation.isHasSpeed() ? fuseLocation.getSpeed() : -1.0;
	    double speedKMH = -1.0;
	    long currentTime = fuseLocation.getTime();  // milliseconds

		double maxPlaceRadiusInMiles = 0.1;
		
		// The agent is created lazily, on the first fix.
		if (ca_vec.size()==0){
			// One cluster agent all the way
			ClusterParameters tmpCluster1 = new ClusterParameters();
	   		LocationClusterAgent tmpClusterAgent = new LocationClusterAgent(0,tmpCluster1);
	   		ca_vec.addElement(tmpClusterAgent);	

	   		SetupClusteringForDenseSampling();
						
		}
		
		// time latitude longitude accuracy average_accuracy
		TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "LocationCluster "+ (currentTime / 1000) + " " + lat + " " + lon + " " + acc + " " + accuracySlidingWindow.Average());
		
		// Check the previous sample time and update the sampling interval sliding window
		if (prevSampleTime!=0){  // Valid check
			// Skipped for the first fix. prevSampleTime only advances on accepted fixes, so an
			// interval can span dropped outliers.
			samplingIntervalWindow.AddElement (currentTime-prevSampleTime);
		}

			for (int index = 0; index < ca_vec.size(); index++){
				LocationClusterAgent ca = ca_vec.get(index);

				// check if it is an outlier, if so drop the sample
				if (acc > 2*accuracySlidingWindow.Average()){
					// Let us not deal with such an accuracy
					state = LocVisitState.Unknown;
				}
				else{
					
					// manage the minimum bounding radius for clustering, has to track acuracy
					maxPlaceRadiusInMiles = ConvertMetersToMiles(3*accuracySlidingWindow.Average());
					maxPlaceRadiusInMiles = Math.max(maxPlaceRadiusInMiles, 0.100);
					ca.SetMaxPlaceRadiusInMiles(maxPlaceRadiusInMiles);
					
					// check sampling interval to decide on switching modes
					if (samplingIntervalWindow.Average() > 90000 && !sparseTracking){  // more than 1.5 minutes
						ca.SetSparseTrackingMode(true);
						sparseTracking = true;
						TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "LocationCluster: Changing to sparse tracking.");
					}
					else if (samplingIntervalWindow.Average() <= 90000 && sparseTracking){
						ca.SetSparseTrackingMode(false);
						sparseTracking = false;
						TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "LocationCluster: Changing to not sparse tracking.");
					}
					
					// make the hysteresis longer for bad data conditions
					if (acc >= 15){
						ca.SetMaxTravelHysteresis();
					}							
					
					//add distance and speed 
					if (fuseLocation.isHasSpeed())
						 ca.AddGPSDataSpeed(lat,lon,accuracySlidingWindow.Average(),speed, (currentTime / 1000));  // with speed
					else
						 ca.AddGPSData(lat,lon,accuracySlidingWindow.Average(), (currentTime / 1000));  // without speed
						 
					TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "ClusterInfo " + ca.DumpCurrentCluster((currentTime / 1000)));
				
				
					//update visit state based on cluster states
					CLUSTER_STATE clstate = ca.GetCurrentClusterState();
					boolean placeChanged = ca.placeHasChanged();
					// STAY with a changed place starts a visit, and STAY otherwise continues it.
					// Leaving STAY ends the visit. All other states stay Unknown.
					if (clstate == CLUSTER_STATE.STAY){
						if (placeChanged){
							state = LocVisitState.VisitStart;
						}
						else{
							state = LocVisitState.VisitOngoing;
						}
					}
					if (clstate != CLUSTER_STATE.STAY && prevState == CLUSTER_STATE.STAY){//transition from stay to anything else
						state = LocVisitState.VisitEnd;
					}
					prevState = clstate;
										
					prevSampleTime= currentTime;
					
				}
			}
			
	
			//keep track of last point, for outlier removal
			accuracySlidingWindow.AddElement(acc);

			TSOLoggerPlaces.get().addToLog(LOG_LEVEL.INFO, TAG, "End of UpdateLocation()");
		return state;
		}catch(Exception e) {
			TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "Exception in LocVisitState.UpdateLocation: " + e.getMessage());
			throw new RuntimeException(e.getMessage());
		}
	}

	public void ForceEndCluster(){
		for (int index = 0; index < ca_vec.size(); index++){
			LocationClusterAgent ca = ca_vec.get(index);
			ca.ForceEndCluster();
		}
		// Resetting prevState means the next non-STAY state does not report another VisitEnd.
		prevState = CLUSTER_STATE.UNKNOWN;
	}
	
	// returns the confidence for the location cluster of interest
	public double getCurrentClusterStateConfidence(){
		// With several agents the last agent's value wins. With none the result is 0.0.
		double confValue = 0.0;
		
		for (int index = 0; index < ca_vec.size(); index++){
			LocationClusterAgent ca = ca_vec.get(index);
				confValue = ca.GetClusterStateConfidence();
		}
		return confValue;		
	}
	
	public TSOCoordinate getCurrentVisitCenter(){
		
		// Before the first fix there is no agent, so (0, 0) is returned.
		if (ca_vec.size()==0){
			return new TSOCoordinate(0.0,0.0);
		}
		
		// Assumes that there is only one cluster
		LocationClusterAgent ca = ca_vec.get(0);
		
		double lat = ca.GetCurrentLocation().GetLatitude();
		double lon = ca.GetCurrentLocation().GetLongitude();

		return new TSOCoordinate(lat,lon);
		
	}

	// Return visit radius in meters
	public double getCurrentVisitRadius(){
		
		if (ca_vec.size()==0){
			return 0.0;
		}
		
		// Assumes that there is only one cluster
		LocationClusterAgent ca = ca_vec.get(0);
		
		// The agent radius is treated as miles.
		return ConvertMilesToMeters(ca.GetClusterRadius());
		
	}

	private double ConvertMilesToMeters(double valInMiles){
		return valInMiles*1609.34;
	}

	private double ConvertMetersToMiles(double valInMeters){
		return valInMeters/1609.34;
	}

	// Fixed clustering parameters for dense sampling
	private void SetupClusteringForDenseSampling(){
		
		for (int index = 0; index < ca_vec.size(); index++){
			LocationClusterAgent ca = ca_vec.get(index);
			ca.SetDwellTimeMinutesForVariableLocationSampling(TIME_TO_TRANSITION_PAUSE_TO_STAY);
			ca.SetTravelSpeedThreshold (TRAVEL_SPEED_THRESHOLD);
			ca.SetHysteresisWindow(WIN_SIZE_TO_TRANSITION_TO_TRAVEL);
			ca.SetSparseTrackingMode(false);
		}
	}
	
	private void SetupClusteringForSparseSampling(){
		
		for (int index = 0; index < ca_vec.size(); index++){
			LocationClusterAgent ca = ca_vec.get(index);
			ca.SetDwellTimeMinutesForVariableLocationSampling(TIME_TO_TRANSITION_PAUSE_TO_STAY);
			ca.SetTravelSpeedThreshold (TRAVEL_SPEED_THRESHOLD);
			ca.SetHysteresisWindow(WIN_SIZE_TO_TRANSITION_TO_TRAVEL);
			ca.SetSparseTrackingMode(true);
		}		
	}
	
	public void handleChangedSamplingInterval(long sampleInterval){
		// Sparse setup applies only when the interval is more than 60000 ms. Exactly 60 s counts
		// as dense.
		if (sampleInterval > 60000){  // more than 1 min is sparse sampling
			SetupClusteringForSparseSampling();
		}
		else {
			SetupClusteringForDenseSampling();
		}
	}
}
