package com.intel.wearable.platform.timeiq.places.modules.visitsmodule.algs;

/**
 * Mutable holder with public fields. The default constructor sets the values commented below.
 */
public class ClusterParameters {

	public int slidingWindowSize;
	public double deltaDistanceThreshold;
	public int minNumPoints;
	public int pauseTimeSecs;
	public double StagnancyTimeMins;	
	public double minimumTravelSpeed;
	public int speedHysteresisWindowSize;
	public double maximumClusterRadius;
	public double maximumCorrelationTimeGap;
	public double minimumClusterRadiusFeet; 

	public ClusterParameters(){
		slidingWindowSize = 10;
		deltaDistanceThreshold = 0.0001;	// while sliding must be less than this
		minNumPoints = 3;				// Window is at least this big
		pauseTimeSecs = 15;				// time diff between Centroid time and last time to say pause	
		StagnancyTimeMins = 5.0;			// Minutes for the locpattern event
		minimumTravelSpeed = 3.0;			// 3 mph representing walking 
		speedHysteresisWindowSize = 5;
		maximumClusterRadius = 0.5;
		maximumCorrelationTimeGap = 7.5;	// maximum time gap in minutes to correlate previous location visit
		minimumClusterRadiusFeet = 2.0;	// add this to radius to ensure that location is somewhat constant
	}
	
	/**
	 * Arguments follow field declaration order. No ranges are checked.
	 */
	public ClusterParameters(	int NewslidingWindowSize,
							double NewdeltaDistanceThreshold,
							int NewminNumPoints,
							int NewpauseTimeSecs,
							double NewStagnancyTimeMins,
							double NewminimumTravelSpeed,
							int NewspeedHysteresisWindowSize,
							double NewmaximumClusterRadius,
							double NewmaximumCorrelationTimeGap,
							double NewminimumClusterRadiusFeet){

		slidingWindowSize = NewslidingWindowSize;				
		deltaDistanceThreshold = NewdeltaDistanceThreshold;	
		minNumPoints = NewminNumPoints;					
		pauseTimeSecs = NewpauseTimeSecs;					
		StagnancyTimeMins = NewStagnancyTimeMins;						
		minimumTravelSpeed = NewminimumTravelSpeed;					
		speedHysteresisWindowSize = NewspeedHysteresisWindowSize;			
		maximumClusterRadius = NewmaximumClusterRadius;					
		maximumCorrelationTimeGap = NewmaximumCorrelationTimeGap;			
		minimumClusterRadiusFeet = NewminimumClusterRadiusFeet;			  
	}
}
