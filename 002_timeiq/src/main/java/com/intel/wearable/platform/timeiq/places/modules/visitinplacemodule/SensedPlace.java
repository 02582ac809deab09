package com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SourceDataType;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;
import com.intel.wearable.platform.timeiq.dbobjects.places.wifi.PlaceAp;
import com.intel.wearable.platform.timeiq.dbobjects.places.wifi.PlaceRefPoint;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.state.IPC;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.common.WifiScan;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.common.WifiSource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Identity is placeId alone: equals and hashCode use only it, together with the concrete class.
 */
public abstract  class SensedPlace {

    private final PlaceID placeId;

    /**
     * A visited place that wraps this sensed place in case the user is in its geo location
     */
    private VisitedPlace visitedPlace;

    public SensedPlace(PlaceID placeId) {
        this.placeId = placeId;
    }

    public SensedPlace(String id, SourceDataType type) {
        this(new PlaceID(id, type));
    }

    public VisitedPlace updateVisitedPlace(IPC ipc, String manaualId, String detectedId, long confidenceExpirationTime, String interactionId, State st) {

        TSOCoordinate coord = getCenter();
        VisitedPlaceConfidence confidence = VisitedPlaceConfidence.Low;
        // Mapping relies on IPC constant order: High or above gives High, Medium up to High gives
        // Medium, anything lower gives Low.
        if (ipc.ordinal() >= IPC.High.ordinal()) {
            confidence = VisitedPlaceConfidence.High;
        } else if (ipc.ordinal() >= IPC.Medium.ordinal()) {
            confidence = VisitedPlaceConfidence.Medium;
        }
        // A new VisitedPlace is made on the first call or when the state changes. Otherwise the
        // existing one is updated, and the ids and interactionId passed in are not applied.
        if (visitedPlace == null || visitedPlace.getState() != st) {
            visitedPlace = new VisitedPlace(coord, confidence, placeId, manaualId, detectedId, confidenceExpirationTime, interactionId, st);
        } else {
            visitedPlace.updateState(coord, confidence, confidenceExpirationTime, st);
        }
        return visitedPlace;
    }

    public VisitedPlace getVisitedPlace() {
        return visitedPlace;
    }

    public abstract long distanceToCenter(Coord location);

    public abstract long distanceToEnvelope(Coord location);

    public abstract TSOCoordinate getCenter();

    public boolean hasEnvelpe() {
        return false;
    }

    private String mkid(VisitedPlace vp) {
        return vp.getPlaceId() + "~" + "MANUAL";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((placeId == null) ? 0 : placeId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison means a ClusterSensedPlace and a ManualDetectedSensedPlace with
        // the same placeId are not equal.
        if (getClass() != obj.getClass())
            return false;
        SensedPlace other = (SensedPlace) obj;
        if (placeId == null) {
            if (other.placeId != null)
                return false;
        } else if (!placeId.equals(other.placeId))
            return false;
        return true;
    }

    /**
     * Example: with radius 100, distances 130 and 70 both give 30, so the result alone does not
     * say inside or outside. A fractional radius is truncated by the compound subtraction: 130 -
     * 100.5 gives 29.
     */
    public long visitDistanceToCenter(Coord location, double envelopeRadius){
        // return the absolute difference between the distance from the center and the radius.
        long distanceToCenter = distanceToCenter(location);

        // Remove the visit radius to calculate if the visit in place still holds.
        distanceToCenter -= envelopeRadius;
        return Math.abs(distanceToCenter);
    }

    public PlaceID getPlaceId() {
        return placeId;
    }

    /**
     * Getter for fetching WiFi signatures.
     * A sensed place should have a list of signature.
     * @return - returns the number of signatures in the collection.
     */
    public int getWifSignaureNum(){
        // The default is no WiFi signatures; cluster places override it.
        return 0;
    }

    /**
     * Calculates the number of elements from the a scanSource object that match with a significant source in the data base.
     * @param wifiScan -   scan object containing a set of WiFi readings.
     * @return - the number of matching sources.
     */
    public int calcMatchingSignature(WifiScan wifiScan){
        return 0;
    }

    protected int signatureNum(List<PlaceRefPoint> refpoints) {
        // Only the first refpoint counts, and the list must not be empty.
        PlaceRefPoint ref = refpoints.get(0);
        return ref.getAplist().size();
    }

    protected int matchingSignature(WifiScan wifiCan, List<PlaceRefPoint> refpoints) {

        PlaceRefPoint ref = refpoints.get(0);
        Map<String, PlaceAp> bssidHash = new HashMap<String, PlaceAp>();
        for (PlaceAp a : ref.getAplist()) {
            // Duplicate bssids in the AP list collapse into one key.
            bssidHash.put(a.getBssid(),a);
        }
        int count = 0;
        // Every scan source is checked, so a bssid repeated in the scan is counted each time.
        for (WifiSource w : wifiCan.getSources()) {
            String bssid = w.getBssid();
            if (bssidHash.containsKey(bssid)) {
                ++count;
            }
        }
        return count;
    }


    public String getManaualId() {
        return null;
    }


    public String getDetectedId() {
        return null;
    }
}
