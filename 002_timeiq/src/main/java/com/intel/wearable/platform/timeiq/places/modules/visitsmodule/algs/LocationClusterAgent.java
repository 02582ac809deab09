/*
 * Wraps one LocationCluster and feeds it GPS fixes. When no speed is given, it derives each fix's
 * speed from the previous fix, and it converts caller units (meters, minutes, meters per second)
 * into the units the cluster compares. After each fix it keeps that fix as the previous one and
 * tracks how much stay time accrued since the fix before, which the duration getters report. Other
 * methods read back the state, cluster UID, location and confidence, or format a state line with a
 * running count per state. Setters forward to the cluster and take effect from the next fix.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitsmodule.algs;

public class LocationClusterAgent {

    private int ClusterAgentID;
    private LocationCluster _locClusterp;
    private NavPoint _prevPointp;
    /**
     * Per-state counts of DumpCurrentCluster calls, used only in its output.
     */
    private int beginCnt, stayCnt, pauseCnt, travelCnt, unknownCnt;
    /**
     * Stay time reported at the previous fix and its growth since then, both in seconds.
     */
    private int _prevTotalDuration, _durationSinceLastVisit;
    /**
     * True when the last fix added no stay time, so the duration getter reports the total instead.
     */
    private boolean NEW_CLUSTER;
    private long _preClusterID;
    /**
     * Set only by the four-argument AddGPSData.
     */
    private double distanceToPrePointKM, speedFromLastPointMPH;

    public LocationClusterAgent(int NewID, ClusterParameters newClusterParams) {

        ClusterAgentID = NewID;
        _locClusterp = new LocationCluster(newClusterParams);
        _prevPointp = new NavPoint();

        unknownCnt = 0;
        travelCnt = 0;
        pauseCnt = 0;
        stayCnt = 0;
        beginCnt = 0;
        _prevTotalDuration = 0;
        NEW_CLUSTER = true;
        _preClusterID = 0;
    }

    /**
     * ID -1 marks an agent built with default parameters.
     */
    public LocationClusterAgent() {

        ClusterAgentID = -1;
        _locClusterp = new LocationCluster();
        _prevPointp = new NavPoint();

        unknownCnt = 0;
        travelCnt = 0;
        pauseCnt = 0;
        stayCnt = 0;
        beginCnt = 0;
        _prevTotalDuration = 0;
        NEW_CLUSTER = true;
        _preClusterID = 0;
    }

    /**
     * For example, 5 minutes with a 30-second interval gives ceil((300+300)/60)=10 minutes.
     */
    public void SetDwellTimeMinutes(double minutes, int samplingInterval) {

        // factor in sampling interval to dwell time
        int DwellTime = (int) Math.ceil(((minutes * 60) + (10 * samplingInterval)) / 60);

        SetClusterStagnancyTimeMinutes(DwellTime);
    }

    /**
     * Variable mode also makes the cluster add the window's time span to this threshold.
     */
    public void SetDwellTimeMinutesForVariableLocationSampling(int minutes) {

        SetClusterStagnancyTimeMinutes(minutes);
        SetVariableLocationSamplingMode(true);
    }
    public void SetVariableLocationSamplingMode(boolean enable) {
    	// this function sets if sampling rate is variable or not
    	_locClusterp.setVariableSamplingRate(enable);
    }


    /**
     * Requires a blend of ten recent speeds above 10 before travel is declared.
     */
    public void SetMaxTravelHysteresis() {
        SetHysteresisWindow(10);
        SetTravelSpeedThreshold(10);
    }

    private void SetMaxClusterRadiusInMiles(double radius) {
        SetMaxClusterRadius(radius);
    }
    /**
     * Limits how far, in miles, the newest point may be from the centroid before the cluster ends.
     */
    public void SetMaxPlaceRadiusInMiles(double radius) {
        SetMaxInClusterRoamingRadius(radius);
    }

    public void SetPointToPointDistanceThresholdMeters(double distance) {
        SetDeltaDistanceThreshold(distance);
    }

    public void SetSparseTrackingModeTo(boolean enable) {
        _locClusterp.SetSparseTrackingMode(enable);
    }

    /**
     * Last cluster UID reported; it starts at -1 so the first comparison always differs.
     */
    private long oldClusterID=-1;

    private boolean isClusterChanged(){
    	if (oldClusterID != GetClusterID())
    	{
    		 oldClusterID = GetClusterID();
    		 return true;
    	}
    	return false;
    }
    
    /**
     * Shares oldClusterID with isClusterChanged. A cluster is reported once, the first time it is
     * polled in STAY; polls during its earlier states leave oldClusterID alone, so the later STAY
     * still reports.
     */
    public boolean placeHasChanged() {
        CLUSTER_STATE clstate = GetCurrentClusterState();

// If the new cluster id is not the same as the old cluster id then new place visited
    	if(oldClusterID !=GetClusterID() && clstate == CLUSTER_STATE.STAY)
        {
    		oldClusterID = GetClusterID();
    		return true;
        }
    	return false;
    }

    public  long getClusterID() {
        return GetClusterID();
    }

    /**
     * Derives speed in miles per hour and distance in kilometers from the previous fix before
     * forwarding. A previous fix at exactly 0,0 counts as none, so both are 0. A repeated
     * timestamp reuses the previous speed instead of deriving one over zero elapsed seconds.
     */
    public boolean AddGPSData(double Lat, double Long, double Accuracy,
            long TimeStamp) {
        double speed, distance;

        NavPoint p = new NavPoint(Lat, Long, Accuracy, 0);
        p.TimeStamp = TimeStamp;
        
        if (_prevPointp.GetLatitude() == 0  && _prevPointp.GetLongitude() == 0) {
            speed = 0;
            distance = 0;
        } else {
            
            if(TimeStamp!=_prevPointp.GetTimeStamp())
            	speed = p.GetSpeedMPH(_prevPointp);
            else
            	speed=_prevPointp.GetSpeed();
            distance = p.GetDistanceKM(_prevPointp); //in kms
        }
        speedFromLastPointMPH = speed;
        distanceToPrePointKM = distance;

        return AddGPSData(Lat, Long,Accuracy, speed, TimeStamp);
    }

    /**
     * Stores this fix as the previous one before querying the total, so STAY time runs to this
     * fix. For example, a stay begun at 1000 with 540 reported before gives 600 at 1600, so 60
     * seconds accrued and NEW_CLUSTER is false. Leaving STAY drops the total to 0 and sets it
     * true.
     */
    public boolean AddGPSData(double Lat, double Long, 
    		double Accuracy, double speed, long TimeStamp) {

        NavPoint p = new NavPoint(Lat, Long, Accuracy, speed);

        p.TimeStamp = TimeStamp;
        
        _locClusterp.AddPoint(p);
        _prevPointp.Latitude=Lat;
        _prevPointp.Longitude=Long;
        _prevPointp.Accuracy=Accuracy;
        _prevPointp.TimeStamp=TimeStamp;
        _prevPointp.Speed=speed;

        _durationSinceLastVisit = GetClusterTotalDuration() - _prevTotalDuration;
        if (_durationSinceLastVisit > 0) {
            NEW_CLUSTER = false;
        } else {
            NEW_CLUSTER = true;
        }
        _prevTotalDuration = GetClusterTotalDuration();

        
        
        return true;
    }


    /**
     * Same as the five-argument AddGPSData, except the speed is multiplied by 3600/1609 (e.g. 2
     * gives about 4.47), and speedFromLastPointMPH and distanceToPrePointKM are not updated.
     */
    public boolean AddGPSDataSpeed(double Lat, double Long, 
    		double Accuracy, double speed, long TimeStamp) {

    	
    	double adj_speed=speed*3600/1609;
        NavPoint p = new NavPoint(Lat, Long, Accuracy, adj_speed);

        p.TimeStamp = TimeStamp;
        
        _locClusterp.AddPoint(p);
        _prevPointp.Latitude=Lat;
        _prevPointp.Longitude=Long;
        _prevPointp.Accuracy=Accuracy;
        _prevPointp.TimeStamp=TimeStamp;
        _prevPointp.Speed=adj_speed;

        _durationSinceLastVisit = GetClusterTotalDuration() - _prevTotalDuration;
        if (_durationSinceLastVisit > 0) {
            NEW_CLUSTER = false;
        } else {
            NEW_CLUSTER = true;
        }
        _prevTotalDuration = GetClusterTotalDuration();

        
        
        return true;
    }
    
    public void ForceEndCluster() {
        _locClusterp.ForceEndCluster();
    }

    public CLUSTER_STATE GetCurrentClusterState() {
        return _locClusterp.state;
    }

    /**
     * Each call increments the counter of the current state, so a count tells how many dumps saw
     * that state, not how many clusters there were.
     */
    public String DumpCurrentCluster(long timestamp) {
        String out;

        NavPoint loc = _locClusterp.GetLocation();

        double lat_ = loc.Latitude;
        double long_ = loc.Longitude;
        double speed_ = _prevPointp.Speed;

        int dwellTime_ = (int) _locClusterp.GetStagnancyTimeMins();
        double radius_ = NavPoint.ToFeet(_locClusterp.Getcentroid().GetRadius());
        double minSpeed_ = _locClusterp.GetminimumTravelSpeed();

        switch (_locClusterp.state) {
            case BEGIN:
                out = "[Begin:" + (++beginCnt) + ":" + dwellTime_ + "m:" + minSpeed_ + "mph] " + lat_ + ";" + long_ + ";" + speed_ + ";" + timestamp;
                break;
            case PAUSE:
                out = "[Pause:" + (++pauseCnt) + ":" + radius_ + "ft] " + lat_ + ";" + long_ + ";" + speed_ + ";" + timestamp;
                break;
            case STAY:
                out = "[Stay:" + (++stayCnt) + ":" + radius_ + "ft] " + lat_ + ";" + long_ + ";" + speed_ + ";" + timestamp;
                break;
            case TRAVEL:
                out = "[Travel:" + (++travelCnt) + "] " + lat_ + ";" + long_ + ";" + speed_ + ";" + timestamp;
                break;
            default:
                out = "[Unknown:" + (++unknownCnt) + "] " + lat_ + ";" + long_ + ";" + speed_ + ";" + timestamp;
                break;
        }

        return out;
    }

    /**
     * ****************************************
     * Definition of: "GetClusterDurationSinceLastVisit"
     *
     * return value: Cluster duration since last visit or total duration if new
     * cluster
     */
    public int GetClusterDurationSinceLastVisit() {
        if (NEW_CLUSTER) {
            return GetClusterTotalDuration();
        } else {
            return _durationSinceLastVisit;
        }
    }

    /**
     * *****************************************
     * Definition of: "GetClusterTotalDuration"
     *
     * return value: current cluster total duration (return 0 in case of
     * clustered were reset,if cluster is not on State_Stay)
     */
    public int GetClusterTotalDuration() {
        // Seconds from cluster start to the last fix added, only in STAY.
        if (_locClusterp.state == CLUSTER_STATE.STAY) {
            return (int)(_prevPointp.GetTimeStamp() - _locClusterp.GetclusterStartTime());
        } else {
            return 0;
        }
    }

    public void SetTravelSpeedThreshold(double speed) {
        _locClusterp.SetTravelSpeedThreshold(speed);
    }

    public void SetHysteresisWindow(int winSize) {
        _locClusterp.SetHysteresisWindow(winSize);
    }

    private void SetMaxClusterRadius(double radius) {
        _locClusterp.SetMaxClusterRadius(radius);
    }
    
    /**
     * For example, 100 meters gives 100*180/20015069.89, about 0.0009 degrees, the unit AddPoint
     * compares deltas in.
     */
    public void SetDeltaDistanceThreshold(double distance) {
        /* Convert meters to decimal degrees */
        double rxdd = distance * 180 / 20015069.89;
        
        _locClusterp.SetDeltaDistanceThreshold(rxdd);
    }

    public void SetSparseTrackingMode(boolean enable) {
        _locClusterp.SetSparseTrackingMode(enable);
    }

    /**
     * Also records the UID in _preClusterID on each call.
     */
    public long GetClusterID() {
        _preClusterID = _locClusterp.GetUID();

        return _locClusterp.GetUID();
    }

    public NavPoint GetCurrentLocation() {
        return _locClusterp.GetLocation();
    }

    /**
     * Miles, as accumulated by the centroid.
     */
    public double GetClusterRadius() {
        return _locClusterp.Getcentroid().GetRadius();
    }

    /**
     *  to set the in cluster roaming radius
     *
     */
    public void SetMaxInClusterRoamingRadius(double radius) {
        _locClusterp.SetMaxInClusterRoamingRadius(radius);
    }

    public void SetClusterStagnancyTimeMinutes(int min) {
        _locClusterp.SetClusterStagnancyTimeMinutes(min);
    }

    public double GetSpeedFromLast2Points() {
        return speedFromLastPointMPH;
    }

    public double GetDistanceToPrevPoint() {
        return distanceToPrePointKM;
    }

    public int getClusterAgentID() {
        return ClusterAgentID;
    }

    public double GetClusterStateConfidence() {
		return _locClusterp.GetClusterStateConfidence();
	}

}
