/*
 * Tracks whether the user is at one sensed place with a state machine fed by three sources: fused
 * locations, Wi-Fi scans, and visit start, update and end events. Each source is turned into an
 * IPC grade (High, Medium, Low or Far). Location grades come from distance to the place center,
 * Wi-Fi grades from the number of matching signatures, and visit grades from the nearest of
 * several visit distances. The grade goes to the current IState, which returns the next state or
 * null to stay. All transitions pass through changeState, which reports start and end states to
 * the VisitInPlaceModule as VisitedPlace records. The latest Wi-Fi grade and its time travel with
 * every location and visit update.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.state;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.LOG_LEVEL;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.TSOLoggerPlaces;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.ILocationData;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;
import com.intel.wearable.platform.timeiq.dbobjects.places.policy.PolicyMode;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.ManualSensedPlace;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.SensedPlace;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.State;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.VisitInPlaceModule;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.VisitedPlace;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.common.WifiScan;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.visit.Visit;
import com.intel.wearable.platform.timeiq.sensors.datatypes.location.LocationData;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.policy.PolicyHistoryInfo;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class VipState {

    public static final String     WIFI_FILE_PREFIX = "wifi_";
    /**
     * Number of scans in a row that may reuse the previous Wi-Fi grade while the match count
     * barely moves; the scan after that is graded afresh.
     */
    private static final int       MAX_WIFI_LOOP = 3;
    /**
     * Source tags printed at the start of each log line; FROM_FUSE also decides whether a visit
     * log line carries a distance.
     */
    private static final String    FROM_FUSE = "Fuse";
    private static final String    FROM_WIFI = "Wifi";
    private static final String    FROM_VISIT = "Visit";
    /**
     * Shared by the start and end VisitedPlace reports; it is created on the first accepted
     * transition and then kept for the life of this object.
     */
    private String                 id;
    private IState                 currentState;
    /**
     * Every state entered, in order, beginning with the initial unknown state.
     */
    private List<IState>           stateHistory = new ArrayList<>();
    private VisitInPlaceModule     vipModule;
    /**
     * Band width for center-distance grading; the constructor raises it to 60 for manual places,
     * which widens every band by a fifth.
     */
    private double                 MaxDistanceToCenter = 50;
    private double                 MaxDistanceToEnvelope = 10;
    private LocationData           lastFuse = null;
    private PolicyHistoryInfo      lastPolicyChange = null;
    private long                   LowTImeInterval = 2 * 60;
    private long                   ExtremelyTImeInterval = 10 * 60;
    private SensedPlace            sensedPlace;
    private PlaceID                placeId;
    /**
     * Written on each graded location and used only in its log line.
     */
    private long                   distanceToCenter;
    private long                   distanceFromEnvelope;
    /**
     * Last grade from a location or visit; cleared whenever the machine falls back to the unknown
     * state.
     */
    private IPC                    ipc;
    private Visit                  currentVisit;
    private long                   visitDistanceToCenter;
    private boolean                useVisits = true;
    /**
     * Latest Wi-Fi grade, passed with every location and visit update; null after a reset or when
     * the place has no signatures.
     */
    private IPC                    wifiIpc;
    private long                   wifiTimestamp;
    /**
     * Highest matching count since the last reset; a higher best lowers the count a scan needs for
     * a High grade.
     */
    private int                    bestWifiMatch;
    private boolean                verbose = false;
    BufferedWriter                 writer;   
    /**
     * Set to -1 by a reset, so a first scan with 0 matches still enters the bridging branch, but
     * finding no previous grade it is graded afresh.
     */
    private int                    lastWifiMatchingNum;
    /**
     * Consecutive bridged scans, wrapping back to 0 after MAX_WIFI_LOOP.
     */
    private int                    wifiLoop;
    
    public VipState(VisitInPlaceModule vipModule, SensedPlace place, long timestamp) {
        this.vipModule = vipModule;
        this.sensedPlace = place;
        placeId = place.getPlaceId();
        if (place instanceof ManualSensedPlace)
            MaxDistanceToCenter = 60;
        // The first transition has no previous state, which is allowed because only start and end
        // states read it; entering the unknown state also resets the Wi-Fi fields.
        changeState(null, new UnknownState(placeId, timestamp), timestamp);
        setupDetailedWifiLog();
    }
    
    
    private void setupDetailedWifiLog() {
    }

    /** accumulate the last policy change
     * 
     * @param policy
     */
    public void updatePolicy(PolicyHistoryInfo policy) {
        // Only stored; no state change follows.
        lastPolicyChange = policy;
    }
    
    /** update the current visit and update state with the new Fuse location
     * 
     * @param location
     */
    public void updateLocation(ILocationData location) {
        // The visit is re-graded on every location before the accuracy filter, so even a location
        // dropped below can change state through the visit.
        if (useVisits && currentVisit != null)
            visitStateChange(FROM_FUSE, currentVisit, location.getTime(), "update");
        // Locations with accuracy above 400 are ignored for distance grading.
        if (location.getAccuracy() > 400)
            return;
        Coord lcoationCoord = new Coord(location.getLatitude(), location.getLongitude());
        IPC distanceIpc = calcIpcFromCoord(lcoationCoord);
        ipc = distanceIpc;
        // The state gets the location grade together with the latest Wi-Fi grade and scan time,
        // and returns null to stay.
        IState newState = currentState.onIpcUpdate(ipc, location.getTime(), wifiIpc, wifiTimestamp);
        printFromFuse(currentState, newState, distanceToCenter, distanceIpc);
        changeState(currentState, newState, location.getTime());
    }
    
    /** calculate IPC from Wifi and update the state if needed
     * 
     * @param wifiScan
     */
    public void updateWifi(WifiScan wifiScan) {
        wifiTimestamp = wifiScan.getTimeStamp();
        // A null result (place without Wi-Fi signatures) still overwrites the previous grade,
        // while the timestamp is updated either way; no state update follows.
        wifiIpc =  calcIpcFromWifi(wifiScan);
        if (wifiIpc != null) {
            IState newState = currentState.onWifiIpcUpdate(wifiIpc, wifiTimestamp);
            printFromWifi(currentState, newState, lastWifiMatchingNum, wifiIpc);
            changeState(currentState, newState, wifiScan.getTimeStamp());
        }
    }

    /**
     * reset Wifi state
     */
    private void resetWifi() {
        bestWifiMatch = 0;
        lastWifiMatchingNum = -1;
        wifiIpc = null;  
    }

    /** when marking new visit set the current visit and update the state
     * 
     * @param visit
     * @param timestamp
     */
    public void updateVisitStart(Visit visit, long timestamp) {
        visitStateChange(FROM_VISIT, visit, timestamp, "start");
    }

    /**
     * The visit flag is set on the current state before it is asked for the next one and copied to
     * the new state, so it survives the transition. A null visit grades Low and clears
     * currentVisit.
     */
    public void visitStateChange(String from, Visit visit, long timestamp, String visitEvent) {
        if (!useVisits)
            return;
        currentVisit = visit;
        IPC visitIpc = calcIpcFromVisit(visit);
        ipc = visitIpc;
        currentState.setVisit(true);
        IState newState = currentState.onIpcUpdate(ipc, timestamp, wifiIpc, wifiTimestamp);
        if (newState != null)
            newState.setVisit(true);
        printVisitUpdate(from, currentState, newState, visitDistanceToCenter, visitIpc, visitEvent);
        changeState(currentState, newState, timestamp);
    }

    /** when visit end is marked turn off visit flag
     * 
     * @param visit
     * @param timestamp
     */
    public void updateVisitEnd(Visit visit, long timestamp) {
        // Ending runs one last update with no visit, which grades Low; the flag is then cleared on
        // whatever state is current after that update.
        visitStateChange("visit", null, timestamp, "end");
        currentVisit = null;
        currentState.setVisit(false);
    }
    
    /**
     * Lets states move on elapsed time alone; a null result keeps the current state.
     */
    public void updateTimeWatch(long timestamp) {
        IState newState = currentState.onTimerUpdate(timestamp);
        changeState(currentState, newState, timestamp);
    }
       
    /** move to the new state, reporting visit start and end to the module
     * 
     * @param previouState
     * @param newState
     * @param timestamp
     */
    private void changeState(IState previouState, IState newState, long timestamp) {
        // A null new state means no transition: nothing is reported, recorded or reset.
        if (newState == null)
            return;
        if (id == null)
            id = UUID.randomUUID().toString();
        if (newState instanceof StartVipState) {
            // The report carries the grade of the state being left, under the same id for both
            // start and end.
            VisitedPlace visitedPlace = sensedPlace.updateVisitedPlace(previouState.getIpc(), sensedPlace.getManaualId(), sensedPlace.getDetectedId(), timestamp, id, State.START);
            vipModule.visitInPlaceStart(visitedPlace);
        }
        if (newState instanceof EndVipState) {
            VisitedPlace visitedPlace = sensedPlace.updateVisitedPlace(previouState.getIpc(), sensedPlace.getManaualId(), sensedPlace.getDetectedId(), timestamp, id, State.END);
            vipModule.visitInPlaceEnd(visitedPlace);
        }
        // Falling back to unknown drops the best match and the bridging history, so the next scans
        // face the strictest threshold again.
        if (newState instanceof UnknownState) {
            resetWifi();
            ipc = null;
        }
        currentState = newState;
        stateHistory.add(newState);
    }
    
    /** update IPC by the accuracy value
     * 
     * @param ipc
     * @param locationData
     * @return
     */
    private IPC  updateIpcByFuseAccuracy(IPC ipc, LocationData locationData) {
        
        if (!locationData.isHasAccuracy())
            return ipc;
        IPC updated = ipc;
        float accuracy = locationData.getAccuracy();
        
        // check if this is the first fuse location
        if (lastFuse == null) {
            // if accuracy is poor decrease by 1 unit IPC
            if (!isHighAccuracy(accuracy)) {
                updated = decreaseIpc(updated);
            }
        } else {
            if (isStationary(locationData)) {
                // in case of stationary increse one step
                updated = increaseIpc(updated);
            } else {
                float prevAccuracy = 300;
                if (lastFuse != null && lastFuse.isHasAccuracy())
                    prevAccuracy = lastFuse.getAccuracy();
                float avgAccuracy = (float) 0.5 * (prevAccuracy + accuracy);
                if (!isHighAccuracy(avgAccuracy)) {
                    updated = decreaseIpc(updated); 
                }
            }
        }
        lastFuse = locationData;
        return updated;
    }

    /** define high accuracy
     * 
     * @param accuracy
     * @return
     */
    private boolean isHighAccuracy(float accuracy) {
        return accuracy < 50;
    }

    /** return time diff from last fuse in sconds
     * 
     * @param locationData
     * @return
     */
    private long timeFromPrevFuse(LocationData locationData) {
        long timeDiffSecs = -1;
        if (lastFuse != null) {
            timeDiffSecs = (long)((locationData.getTime() - lastFuse.getTime()) / 1000.0);
            
        }
        return timeDiffSecs;
    }
    
    /** stationary when the time since the last fuse is long and the last policy is not regular
     * 
     * @param locationData
     * @return
     */
    private boolean isStationary(LocationData locationData) {
        boolean isStationary = false;
        long timeDiffSecs = timeFromPrevFuse(locationData);
        if (timeDiffSecs > LowTImeInterval && timeDiffSecs > ExtremelyTImeInterval) {
            if (lastPolicyChange != null)
                isStationary = lastPolicyChange.getNewPolicy() != PolicyMode.REGULAR; 
        }
        return isStationary;
    }

    /** decrease IPC by one value 
     * 
     * @param distance
     * @return
     */
    private IPC decreaseIpc(IPC distance) {
        if (distance == IPC.High)
                return IPC.Medium;
        if (distance == IPC.Medium)
            return IPC.Low;
        return distance;
    }
    
    /** increase IPC by one
     * 
     * @param distance
     * @return
     */
    private IPC increaseIpc(IPC distance) {
        if (distance == IPC.Medium) 
            return IPC.High;
        if (distance == IPC.Low)
            return IPC.Medium;
        return distance;
    }

    /** get cuurent state
     * 
     * @return
     */
    public IState getCurrentState() {
        return currentState;
    }
    
    /** calculate IPC from GPS point
     * 
     * @param coord
     * @returns IPC
     */
    private IPC calcIpcFromCoord(Coord coord) {

        // Grading uses bands of MaxDistanceToCenter. With 50, a distance under 50 is High, under
        // 150 Medium, under 1000 Low, and anything else Far; for example, 120 gives Medium.
        distanceToCenter = sensedPlace.distanceToCenter(coord);
        distanceFromEnvelope = -1;
        if (distanceFromEnvelope >= 0 && sensedPlace.hasEnvelpe() && !(distanceToCenter < MaxDistanceToCenter) && distanceFromEnvelope <= (distanceToCenter / 2)) {
            double distanceFromEnvelope = sensedPlace.distanceToEnvelope(coord);
            if (distanceFromEnvelope < MaxDistanceToEnvelope)
                return IPC.High;
            else if (distanceFromEnvelope < 3 * MaxDistanceToEnvelope)
                return IPC.Medium;
            else if (distanceFromEnvelope >= 3 * MaxDistanceToEnvelope && distanceFromEnvelope < 20 * MaxDistanceToEnvelope)
                return IPC.Low;
            else 
                return IPC.Far;
        }
        else if (distanceToCenter < MaxDistanceToCenter) 
            return IPC.High;
        else if (distanceToCenter < 3 * MaxDistanceToCenter)
            return IPC.Medium;
        else if (distanceToCenter >= 3 * MaxDistanceToCenter && distanceToCenter < 20 * MaxDistanceToCenter)
            return IPC.Low;
        else 
            return IPC.Far;
    }

    /** calculate IPC from WifiScan
     * 
     * @param wifiScan
     * @return
     */
    private IPC calcIpcFromWifi(WifiScan wifiScan) {
        SensedPlace sensedPlace = getSensedPlace();
        int sigNum = sensedPlace.getWifSignaureNum();
        int wifiMatchNum = sensedPlace.calcMatchingSignature(wifiScan);
        // Writes a per-scan diagnostic line when a writer is set; write errors are only printed.
        if (writer != null) {
            String displayStr = " time:" + wifiScan.getTimeStamp() + " sigNum:" + sigNum + " matchingSigNum:" + wifiMatchNum + "\n";
            try {
                writer.write(displayStr);
            } catch (IOException e) {
                e.printStackTrace();
            }  
        }
        // With no signatures on the place, Wi-Fi gives no evidence and the caller skips the state
        // update.
        if (sigNum == 0)
            return null;
        IPC ret = null;
        // bridge wifi misses
        if (Math.abs(wifiMatchNum - lastWifiMatchingNum) < 2) {
            // If the count moved by at most one, up to three scans in a row reuse the previous
            // grade; the fourth resets the counter and is graded afresh. A scan with no previous
            // grade is graded afresh too.
            if (wifiLoop < MAX_WIFI_LOOP) {
                ret = wifiIpc;
                wifiLoop++;
            } else 
                wifiLoop = 0;
        }
        // Matches needed for High: 3 until any scan has matched, 1 once the best is 1, and 2 once
        // the best is 2 or more. Example: after a reset a scan with 2 matches gets Far and sets
        // the best to 2; a later scan with 4 matches gets High.
        if (ret == null) {
            // the matching threshold depends on the best wifi match seen so far
            if (bestWifiMatch >= 2) 
                    ret = wifiMatchNum >= 2 ? IPC.High: IPC.Far;
            else if (bestWifiMatch >= 1) 
                ret = wifiMatchNum >= 1 ? IPC.High: IPC.Far;
            else
                ret = wifiMatchNum >= 3 ? IPC.High: IPC.Far;
        }
        // The best only grows until resetWifi runs.
        if (wifiMatchNum > bestWifiMatch)
            bestWifiMatch = wifiMatchNum;
        lastWifiMatchingNum = wifiMatchNum;
        return ret;

    }

    /** calculate IPC from vist 
     * 
     * @param visit
     * @return
     */
    private IPC calcIpcFromVisit(Visit visit) {
        if (visit == null)
            return IPC.Low; // in case of no visit
        Coord visitCenter = new Coord(visit.getCenterCoordinate().getLatitude(), visit.getCenterCoordinate().getLongitude());
        long centerDist = sensedPlace.distanceToCenter(visitCenter);
        long visitWithRadius = sensedPlace.visitDistanceToCenter(visitCenter, visit.getRadius());
        
        ILocationData fuseLocation = visit.getFuseLocation();
        Coord fuseCoord = new Coord(fuseLocation.getLatitude(), fuseLocation.getLongitude());
        long fuseDistance = sensedPlace.distanceToCenter(fuseCoord);       
        // The closest of three measures wins: plain center distance, center distance allowing for
        // the visit radius, and the visit's fused location. For example, 400, 250 and 320 give
        // 250, which is Medium because it is at least 150 and under 300.
        visitDistanceToCenter = Math.min(visitWithRadius, centerDist);
        visitDistanceToCenter = Math.min(visitDistanceToCenter, fuseDistance);
        if (visitDistanceToCenter < 150)
            return IPC.High;
        else if (visitDistanceToCenter < 300)
            return IPC.Medium;
        else if (visitDistanceToCenter < 500)
            return IPC.Low;
        else 
            return IPC.Far;
    }

    public void displayStateHistory() {
        for (IState state : stateHistory) {
            System.out.println(state.toString());
        }
    }

    
    public SensedPlace getSensedPlace() {
        return sensedPlace;
    }

    public void forceState(VipStateType type, long timestamp, IPC ipc) {
        IState newState = null;
        // Only Start and End build a state; any other type leaves it null, so changeState does
        // nothing.
        if (type == VipStateType.Start)
            newState = new StartVipState(placeId, timestamp);
        if (type == VipStateType.End)
            newState = new EndVipState(placeId, timestamp);
        // The given grade is fed to the current state with no Wi-Fi grade and timestamp -1 before
        // the forced transition.
        currentState.onIpcUpdate(ipc, timestamp, null, -1);
        changeState(currentState, newState, timestamp);
    }

    private void printFromFuse(IState currentState, IState newState, long distance, IPC ipc) {
        String metric = String.format("distance: %d ", distance);
        printState(FROM_FUSE, currentState, newState, metric, ipc, "");
    }
    
    /** print updat state
     * 
     * @param currentState
     * @param newState
     * @param matchingWifi 
     * @param ipc 
     */
    private void printFromWifi(IState currentState, IState newState, int matchingWifi, IPC ipc) {
        String metric = String.format("matching-wifi: %d ", matchingWifi);
        printState(FROM_WIFI, currentState, newState, metric, ipc, "");
    }

    /** print updat state 
     * 
     * @param currentState
     * @param newState
     * @param visitDistanceToCenter 
     * @param ipc 
     */
    private void printVisitUpdate(String from, IState currentState, IState newState, long visitDistanceToCenter, IPC ipc, String visitEvent) {
        String metric = "";
        // Only fuse-triggered visit updates carry a distance; start and end events log without
        // one.
        if (!from.equals(FROM_WIFI)) {
            if (from.equals(FROM_FUSE)) 
                metric = String.format("distance: %d ", visitDistanceToCenter);
        }
        String visitEventStr = String.format("visit:%s", visitEvent);
        printState(from, currentState, newState, metric, ipc, visitEventStr);
    }    

    private void printState(String from, IState currentState, IState newState,  String metric, IPC ipc, String visitEvent) {
        // Logs only when verbose is set.
        if (!verbose)
            return;
        String message =  String.format("%-5s %s %-16s ipc:%-6s %s", from, currentState.toString(), metric, ipc, visitEvent);
        TSOLoggerPlaces.get().addToLog(LOG_LEVEL.INFO, "VipTest", message);
    }

    
    
    
}
