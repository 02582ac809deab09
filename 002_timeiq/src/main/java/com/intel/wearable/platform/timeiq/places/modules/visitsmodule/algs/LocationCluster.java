/*
 * Splits a stream of location fixes into stay, pause, travel and unknown spans. AddPoint is the
 * single entry point. It first fills a fixed-size sliding window of NavPointEx copies. For each
 * later point it picks a state from speed and from how many window points kept a near-constant
 * distance to a running centroid, then slides or restarts the window. CentroidPoint holds the mean
 * position, radius and roaming distance of the points added since its last reset. Thresholds come
 * from ClusterParameters through initCluster, and the setters may override them afterwards.
 * Callers read state, UID, clusterStartTime and the confidence value after each AddPoint.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitsmodule.algs;

import java.util.Date;
import java.util.Vector;
import java.util.logging.Logger;

public class LocationCluster {

	private static Logger ClusterLogger=Logger.getLogger(LocationCluster.class.getName());
    
	/**
	 * Running mean of the points added since the last Reset, kept as sums so each add recomputes
	 * the exact average. Radius and currentRoamingDistance are in miles, while GetDistance works
	 * in raw degrees.
	 */
	public class CentroidPoint {

        double Latitude;
        double Longitude;
        int NumPoints;
        double sumLat;
        double sumLong;
        /**
         * Largest distance in miles from the centroid to either the newest point or the first
         * point; it is never reduced except by Reset.
         */
        double Radius;

		
		/**
		 * Miles from the centroid to the most recently added point; compared against the
		 * in-cluster roaming limit.
		 */
		double currentRoamingDistance;
		
		/**
		 * Copy of the first point added after a Reset, so the radius also tracks how far the mean
		 * has moved from where the cluster began.
		 */
		NavPoint FirstPoint = new NavPoint();

        public CentroidPoint() {
            Reset();
        }

        public void Reset() {
            Latitude = 0;
            Longitude = 0;
            NumPoints = 0;
            sumLat = 0;
            sumLong = 0;
            Radius = 0.0;
            currentRoamingDistance = 0;
            
            FirstPoint.initialize(0, 0);
        }

        public double GetLatitude() {
            return Latitude;
        }

        public double GetLongitude() {
            return Longitude;
        }
        
        public double GetRadius() {
            return Radius;
        }

        /**
         * The radius is measured after the mean moves. For example, a first point and then a
         * second 0.2 miles away put the mean midway, so both distances are 0.1, and Radius and
         * currentRoamingDistance both become 0.1.
         */
        public void AddPoint(NavPoint point) {
        	
			// NumPoints is zero only right after Reset, so this captures the first point of each
			// cluster.
			if (NumPoints < 1)
			{
				FirstPoint.SetLatitude(point.GetLatitude());
				FirstPoint.SetLongitude(point.GetLongitude());
			}
            NumPoints++;
            sumLat += point.GetLatitude();
            sumLong += point.GetLongitude();
            Latitude = sumLat / NumPoints;
            Longitude = sumLong / NumPoints;
            
            NavPoint center = new NavPoint(Latitude, Longitude);
            Radius = Math.max(Radius, Math.max(point.GetDistanceMiles(center),FirstPoint.GetDistanceMiles(center)));
            
            currentRoamingDistance=point.GetDistanceMiles(center);
        }

        /**
         * Plain Euclidean distance in degrees, treating latitude and longitude as flat axes; the
         * window's delta thresholds use these same units.
         */
        public double GetDistance(NavPoint point) {
            double distanceX = point.GetLatitude() - this.Latitude;
            double distanceY = point.GetLongitude() - this.Longitude;

            return Math.sqrt(Math.pow(distanceX, 2) + Math.pow(distanceY, 2));
        }

        /**
         * Turns the degree distance into an arc length on a sphere of radius 6371 km, e.g. 0.01
         * degrees gives 0.01*6371*3.14159/180, about 1.11 km.
         */
        public double GetApproxDistanceInKM(NavPoint point) {
            double r_e = 6371;
            return (GetDistance(point) * r_e * 3.14159) / 180;
        }
    }

    /**
     * Window entry that also stores each point's distance to the centroid and its change from the
     * previous window entry; AddPoint thresholds that change to decide whether the device is
     * staying put.
     */
    public class NavPointEx extends NavPoint {

        private double DistanceTravelled;
        private double DistanceFromCentroid;
        private double DeltaDistanceFromCentroid;

        /**
         * Stamps the empty point with the current wall clock in seconds; it is called only for the
         * firstPoint_p placeholder.
         */
        NavPointEx() {
            initialize(0, 0);
            init();
            Date CheckTime = new Date();
            TimeStamp = CheckTime.getTime() / 1000;

        }

        /**
         * Copies position, speed, altitude and timestamp. Accuracy is not carried over, so
         * AddPoint consults only the incoming point's accuracy.
         */
        NavPointEx(NavPoint point) {
            this.Latitude = point.GetLatitude();
            this.Longitude = point.GetLongitude();
            this.Speed = point.GetSpeed();
            this.Altitude = point.GetAltitude();
            TimeStamp = point.GetTimeStamp();
            init();
        }

        NavPointEx(NavPoint point, long n_TimeStamp) {
            this.Latitude = point.GetLatitude();
            this.Longitude = point.GetLongitude();
            this.Speed = point.GetSpeed();
            this.Altitude = point.GetAltitude();
            this.TimeStamp = n_TimeStamp;

            init();
        }

        void init() {
            DistanceFromCentroid = 0;
            DeltaDistanceFromCentroid = 0.0;
            DistanceTravelled = 0;
        }

    }
    
    
    public int slidingWindowSize; /* Store this many points in our sliding window */
    /**
     * Largest change in centroid distance, in degrees, for a window point to count as stationary.
     */
    private double deltaDistanceThreshold;
    /**
     * Count of stationary window points needed to remain in a cluster; entering one needs two
     * more.
     */
    private int minNumPoints;
    /**
     * Seconds after cluster start beyond which a qualifying point marks PAUSE.
     */
    private double pauseTimeSecs;
    protected double StagnancyTimeMins;      /* How long can we sit in one place before we declare cluster boundary */
 
    
    private double minimumTravelSpeed; /* Minimum travel speed to avoid pause boundary condition */
    private int speedHysteresisWindowSize;
    /**
     * True from a cluster start in AddPoint until the next endCluster; it selects the lower point
     * requirement.
     */
    private boolean inCluster;

    /**
     * Epoch seconds: the wall clock at construction, then the timestamp of the oldest window point
     * each time a cluster starts.
     */
    private long clusterStartTime;

    /**
     * Seconds spanned by the window at cluster start when variable sampling is on, added to the
     * stay threshold; zero otherwise.
     */
    private long slidingWindowDynamicDelta;
    private boolean isVariableSamplingRate;

    
    /**
     * Oldest point at index 0, newest at the end; once full, one point is removed for each one
     * added.
     */
    Vector<NavPointEx> slidingWindow;

    private CentroidPoint centroid;

    private boolean inPause;
    private NavPointEx firstPoint_p;
    
    
    /**
     * Incremented on each cluster start and never decreased, so callers can tell one cluster from
     * the next.
     */
    private long UID;
    private double maximumClusterRadius; /* max cluster radius */
    /**
     * Miles. initCluster sets it equal to maximumClusterRadius until a setter changes it.
     */
    private double maximumInClusterRoamingRadius;

    /**
     * Minutes between consecutive points beyond which the window is discarded and rebuilt.
     */
    private double maximumCorrelationTimeGap; /* Max time before we break correlation between points */

    private double minimumClusterRadiusFeet;
    
    CLUSTER_STATE state;
    /**
     * Recomputed by whichever AddPoint branch sets the state; the formulas are given there.
     */
    private double clusterStateConfValue;
    
    private ClusterParameters params;
    
    
    /**
     * Copies the parameters and then rebuilds the window, centroid and state, so calling it again
     * discards the window and any values set through the setters; UID restarts at 0.
     */
    public void initCluster() {
        setParams();

        slidingWindow = new Vector<NavPointEx>(slidingWindowSize);
        centroid = new CentroidPoint();
        inCluster = false;
        firstPoint_p = new NavPointEx();
        state = CLUSTER_STATE.BEGIN;

        UID = 0;
        maximumInClusterRoamingRadius = maximumClusterRadius;
        slidingWindowDynamicDelta=0;
        isVariableSamplingRate=false;
        
        clusterStateConfValue=1.0;
    }
    

    public void setVariableSamplingRate(boolean isVariable)
    {
    	isVariableSamplingRate=isVariable;
    }
    
    private void setParams() {
    	slidingWindowSize=params.slidingWindowSize;
    	deltaDistanceThreshold=params.deltaDistanceThreshold;
    	minNumPoints=params.minNumPoints;
    	pauseTimeSecs=params.pauseTimeSecs;
    	StagnancyTimeMins=params.StagnancyTimeMins;
		minimumTravelSpeed=params.minimumTravelSpeed;
		speedHysteresisWindowSize=params.speedHysteresisWindowSize;
		maximumClusterRadius=params.maximumClusterRadius;
		maximumCorrelationTimeGap=params.maximumCorrelationTimeGap;
		minimumClusterRadiusFeet=params.minimumClusterRadiusFeet;
	}

	/**
	 * Uses default parameters; clusterStartTime holds the current wall clock in seconds until the
	 * first cluster begins.
	 */
	LocationCluster() {
        params= new ClusterParameters();
        Date CheckTime = new Date();
        clusterStartTime = (long) (CheckTime.getTime() / 1000);
        initCluster();
    }

	LocationCluster(ClusterParameters NewParameters) {
    	params = NewParameters;
        Date CheckTime = new Date();
        clusterStartTime = (long) (CheckTime.getTime() / 1000);
        initCluster();
    }
    /**
     * Sparse mode accepts two stationary points in a five-point window and tolerates 75-minute
     * gaps. Disabling it restores only these four values from the parameters, leaving other setter
     * overrides in place.
     */
    public void SetSparseTrackingMode(boolean enable) {
        if (enable) {
            minNumPoints = 2;
            slidingWindowSize = 5;
            maximumCorrelationTimeGap = 75; // minutes
            minimumClusterRadiusFeet = 0.0;
        } else {
            minNumPoints = params.minNumPoints;
            slidingWindowSize = params.slidingWindowSize;
            maximumCorrelationTimeGap = params.maximumCorrelationTimeGap;
            minimumClusterRadiusFeet = params.minimumClusterRadiusFeet;
        }
    }

    /**
     * Used while the window fills and after a restart. The point joins the centroid before its
     * distance is measured, and the first entry keeps a delta of 0.
     */
    private void addToSlidingWindow(NavPoint newPoint) {

        NavPointEx p = new NavPointEx(newPoint);

        centroid.AddPoint(p);

        p.DistanceFromCentroid = centroid.GetDistance(p);

        slidingWindow.addElement(p);

        if (slidingWindow.size() > 1) {
            int index = slidingWindow.size() - 1;
            slidingWindow.get(index).DeltaDistanceFromCentroid = (slidingWindow.get(index).DistanceFromCentroid - slidingWindow.get(index - 1).DistanceFromCentroid);
        }
    }

    /**
     * Resets the centroid but leaves the state, the window and UID alone; callers set the state
     * themselves.
     */
    public void endCluster() {
        inCluster = false;
        centroid.Reset();
    }

    /**
     * Returns an empty string for any value not listed.
     */
    public String StateToString(CLUSTER_STATE status) {
        String statusStr = new String("");

        switch (status) {
            case BEGIN:
                statusStr = "BEGIN";
                break;
            case PAUSE:
                statusStr = "PAUSE";
                break;
            case STAY:
                statusStr = "STAY";
                break;
            case TRAVEL:
                statusStr = "TRAVEL";
                break;
            case UNKNOWN:
                statusStr = "UNKNOWN";
                break;
        }
        return statusStr;
    }

    /**
     * Unlike endCluster, this also marks the state UNKNOWN; the window and UID are kept.
     */
    public void ForceEndCluster() {
        endCluster();
        state = CLUSTER_STATE.UNKNOWN;
    }

    /**
     * Always returns true. Classification runs only once the window is full, and it sees the
     * window as it was before this point, because sliding or restarting happens afterwards.
     */
    public boolean AddPoint(NavPoint newPoint) {

        /* Fill up sliding window */
        if (slidingWindow.size() < slidingWindowSize) {
            
            addToSlidingWindow(newPoint);
            // Filling points set no state, so the state from construction or from the last restart
            // stays.
            return true;
        } else {

            /* Do we have a travel state? */
            if (newPoint.Speed > minimumTravelSpeed && GetLastN_Speed(newPoint, speedHysteresisWindowSize) > minimumTravelSpeed) {                
            	/* End current cluster */
                endCluster();
                // Travel needs both the point's own speed and the blended recent speed above the
                // threshold. Confidence rises from 0.5 at the threshold and caps at 1 from three
                // times it, e.g. threshold 5 and blended speed 10 give 0.5+0.5*(5/10)=0.75.
                state = CLUSTER_STATE.TRAVEL;
                clusterStateConfValue=0.5 + 0.5*((GetLastN_Speed(newPoint, speedHysteresisWindowSize)-minimumTravelSpeed)/(2*minimumTravelSpeed));
                clusterStateConfValue=Math.min(clusterStateConfValue, 1.0);
            } else {
                /* Count window points whose distance to the centroid barely changed */
                int count = 0;
                // Fixes with accuracy worse than 40 use a fivefold threshold, so noisy fixes count
                // as stationary more easily.
                double actualDeltaDistanceThreshold=deltaDistanceThreshold;
                if(newPoint.Accuracy<=40)
                	actualDeltaDistanceThreshold=deltaDistanceThreshold;
                else	// if the accuracy of the point is poor increase threshold to allow more roaming
                	actualDeltaDistanceThreshold=5*deltaDistanceThreshold;
                
                // Counts the window points, not the new one, whose distance to the centroid
                // changed by less than the threshold.
                for (int ii = 0; ii < slidingWindow.size(); ii++) {
                    if (Math.abs(slidingWindow.get(ii).DeltaDistanceFromCentroid) < actualDeltaDistanceThreshold) {
                        count++;
                    }
                }

                // Entering a cluster needs two more stationary points than staying in one, e.g. 3
                // to stay in but 5 to enter when minNumPoints is 3.
                int minPoints = (inCluster) ? minNumPoints : minNumPoints+2;

                if (count >= minPoints) {
                    if (!inCluster) {
                        inCluster = true;
                        UID++;
                        // The cluster is dated from the oldest window point, so the time spent
                        // filling the window counts toward its duration.
                        clusterStartTime = slidingWindow.get(0).TimeStamp;
                        
                        if(isVariableSamplingRate) // for variable sampling rate we add the time window to the cluser duration
                        	slidingWindowDynamicDelta=Math.abs(newPoint.GetTimeStamp() - clusterStartTime);
                        else
                        	slidingWindowDynamicDelta=0;
                        
                        // The centroid restarts so only points from the cluster onward shape its
                        // mean and radius.
                        centroid.Reset();
                    }
                    
                	// For example, 4 of 5 window points stationary gives 0.8; the branches below
                	// may overwrite it.
                	clusterStateConfValue = ((double)count)/((double)slidingWindow.size());


                    // PAUSE uses the new point's time, while the STAY check below uses the newest
                    // window point, which is still the previous point. When neither this check nor
                    // those below fire, the state from the previous call is kept.
                    if ((newPoint.GetTimeStamp() - clusterStartTime) > pauseTimeSecs) {
                        state = CLUSTER_STATE.PAUSE;
                    }
                	

					// Exceeding either limit ends the cluster as UNKNOWN. Confidence is 0.5 at the
					// limit and grows with the overshoot, e.g. radius 1.5 against a limit of 1
					// gives 0.5+0.5*(0.5/2)=0.625. When both limits are exceeded, the roaming
					// value is assigned last and stands.
					if (centroid.Radius >= maximumClusterRadius || centroid.currentRoamingDistance >= maximumInClusterRoamingRadius) {
						state = CLUSTER_STATE.UNKNOWN;
						
                        // Confidence is higher if centroid is far away from prev in cluster points
                        if (centroid.Radius >= maximumClusterRadius)
                        	clusterStateConfValue=0.5+0.5*((centroid.Radius-maximumClusterRadius)/(2*(maximumClusterRadius)));
                        // Confidence is higher if centroid is far away from current point in cluster
                        if (centroid.currentRoamingDistance >= maximumInClusterRoamingRadius)
    					{
                        	clusterStateConfValue=0.5 + 0.5*((centroid.currentRoamingDistance-maximumInClusterRoamingRadius)/(2*(maximumInClusterRoamingRadius)));
    					}
						endCluster();
					} 
					else if (NavPoint.ToFeet(centroid.GetRadius()) > 0.0) {
                        /* We are in cluster. If we sit in one location long enough, declare a stay */
                        if (GetClusterDuration() >= (StagnancyTimeMins * 60) + slidingWindowDynamicDelta) {

                        	state = CLUSTER_STATE.STAY;
                        	
                        }
                        
                    }

                } else {
                    /* Point not related to cluster */
                    endCluster();
                    // For example, minPoints 5 with only 2 stationary points gives a confidence of
                    // 0.6.
                    state = CLUSTER_STATE.UNKNOWN;
                    clusterStateConfValue = (double)(minPoints-count)/(double)minPoints;


                }
            }
        }

        // Gap in whole minutes between the new point and the newest window point, e.g. 4500
        // seconds gives 75.
        int ElapsedTimeMinutes = (int) Math.abs(newPoint.TimeStamp - slidingWindow.get(slidingWindow.size() - 1).TimeStamp) / 60;
        
        if (ElapsedTimeMinutes >= maximumCorrelationTimeGap) {
            /* Correlation of points broken. Begin again */
            slidingWindow.clear();

            centroid.Reset();
            endCluster();
            // After a restart the window holds only the new point, so it must fill again before
            // any state can change.
            addToSlidingWindow(newPoint);
            
    		// This overrides whatever state the classification above chose.
    		state = CLUSTER_STATE.UNKNOWN;
        	clusterStateConfValue=0.5;
        } else {
            /* Replace oldest point in sliding window with incoming point */
            NavPointEx p = new NavPointEx(newPoint);

            // Dropping the oldest point first keeps the window at full size; the new point's delta
            // is taken against the entry just before it.
            slidingWindow.remove(0);
            slidingWindow.addElement(p);
            

            centroid.AddPoint(p);

            int index = slidingWindow.size() - 1;

            // The distance is measured after the point joins the centroid, matching
            // addToSlidingWindow.
            slidingWindow.get(index).DistanceFromCentroid = centroid.GetDistance(slidingWindow.get(index));

            slidingWindow.get(index).DeltaDistanceFromCentroid = (slidingWindow.get(index).DistanceFromCentroid - slidingWindow.get(index - 1).DistanceFromCentroid);
        }

        return true;
    }

    public double GetClusterStateConfidence()
    {
    	return clusterStateConfValue;
    }
    
    public NavPoint GetLocation() {
        NavPoint location = new NavPoint(centroid.GetLatitude(), centroid.GetLongitude());
        return location;
    }


    /**
     * Seconds from the last cluster start to the newest window point; after endCluster the old
     * start time is still used.
     */
    public int GetClusterDuration() {

        long dtEnd, dtStart;

        dtStart = clusterStartTime;
        dtEnd = slidingWindow.get(slidingWindow.size() - 1).TimeStamp;

        return (int) (dtEnd - dtStart);

    }

    private long GetDuration(long dtStart, long dtEnd) {
        return (dtEnd - dtStart);
    }

    /**
     * Blends the given point's speed with the last winSize-1 window speeds, halving the running
     * value at each step so later points weigh more. For example, p at 10 and window points at 4
     * then 6 give (10+4)/2=7, then (7+6)/2=6.5. A window shorter than requested is used whole.
     */
    public double GetLastN_Speed(NavPoint p, int winSize) {
        double speed_ = p.Speed;

        winSize--;
        if (winSize > slidingWindow.size()) {
            winSize = slidingWindow.size();
        }
       
        for (int ii = slidingWindow.size() - winSize; ii < slidingWindow.size(); ii++) {
            speed_ = (speed_ + slidingWindow.get(ii).Speed) / 2.0;
        }

        return speed_;
    }

    /* Setters */
    public void SetClusterStagnancyTimeMinutes(int min) {
        // Minutes; AddPoint compares cluster seconds against this times 60.
        this.StagnancyTimeMins = min;
    }

    public void SetTravelSpeedThreshold(double speed_) {
        this.minimumTravelSpeed = speed_;
    }

    /**
     * Degrees, as AddPoint compares them; the agent converts meters before calling this.
     */
    public void SetDeltaDistanceThreshold(double delta_) {
        this.deltaDistanceThreshold = delta_;
    }
    
    public void SetMaxClusterRadius(double radius_) {
        this.maximumClusterRadius = radius_;
    }
    
    /**
     * In Cluster Max Radius used to determine roamings within the cluster
     */
    
    public void SetMaxInClusterRoamingRadius(double radius_) {
        this.maximumInClusterRoamingRadius = radius_;
    }
    
    public void SetHysteresisWindow(int win_) {
        this.speedHysteresisWindowSize = win_;
    }

    /* Getters */
    public long GetUID() { 	return this.UID; }
    public long GetclusterStartTime() { 	return this.clusterStartTime; }
    
    public double GetStagnancyTimeMins() { 	return this.StagnancyTimeMins; }

    public CentroidPoint Getcentroid() { 	return this.centroid; }

    public double GetminimumTravelSpeed() { 	return this.minimumTravelSpeed; }
}
