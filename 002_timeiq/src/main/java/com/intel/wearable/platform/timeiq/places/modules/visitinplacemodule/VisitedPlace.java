/*
 * Holds one visit event at a place: coordinate, confidence, place id, detected and manual ids, a
 * millisecond timestamp, an interaction id and a State. objectToMap stores it as a string-keyed
 * map, with nested maps for coordinate and place id and enum names for state and confidence, and
 * initObjectFromMap reads the same keys back. equals and hashCode use only placeId, so collections
 * treat all events at one place as one element.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;
import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOBaseDBObject;

import java.util.Map;

public class VisitedPlace extends ATSOBaseDBObject implements IMappable {

    /**
     * Keys name the fields in stored maps; "detecetdId" and "manaulId" must stay as written or
     * existing rows would no longer yield those ids.
     */
    private static final String COORD = "coord";
    private TSOCoordinate coord;

    private static final String CONFIDENCE = "confidence";
    /**
     * High for objects from the no-arg and place-only constructors; a map lacking this key sets it
     * to null.
     */
    private VisitedPlaceConfidence confidence = VisitedPlaceConfidence.High;

    private static final String PLACE_ID = "placeId";
    private PlaceID placeId;

    private static final String DETECTED_ID = "detecetdId";
    private String detectedId;

    private static final String MANUAL_ID = "manaulId";
    private String manualId;

    private static final String TIMESTAMP = "timestamp";
    private long timestamp;

    private static final String INTERACTION_ID = "interactionId";
    private String interactionId;

    private static final String STATE = "state";
    private State state;

    public VisitedPlace() {
        super();
    }

    public VisitedPlace(TSOCoordinate coord, VisitedPlaceConfidence confidence, PlaceID placeId, String manualId, String detectedId,
            long timeStamp, String interactionId, State state) {
        super();
        this.coord = coord;
        this.confidence = confidence;
        this.placeId = placeId;
        this.timestamp = timeStamp;
        this.interactionId = interactionId;
        this.state = state;
        this.manualId = manualId;
        this.detectedId = detectedId;
    }

    /**
     * Used for the time-record row: timestamp stays 0, state and coordinate null, confidence High.
     */
    public VisitedPlace(PlaceID placeId) {
        this.placeId = placeId;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {

        // A null map leaves the object untouched, base fields included.
        if (map != null) {
            super.initObjectFromMap(map);

            String state = (String) map.get(STATE);
            // Enums are stored by name; a missing key gives null, and valueOf throws
            // IllegalArgumentException for a name not in the enum.
            this.state = (null == state) ? null : State.valueOf(state);

            interactionId = (String) map.get(INTERACTION_ID);
            timestamp = MapConversionUtils.getLongValueFromMap(map, TIMESTAMP, 0);

            String confidence = (String) map.get(CONFIDENCE);
            this.confidence = (null == confidence) ? null : VisitedPlaceConfidence.valueOf(confidence);

            // Coordinate and place id come back through their own initObjectFromMap; an absent key
            // clears the field.
            Map<String, Object> coordStringObjectMap = (Map<String, Object>) map.get(COORD);
            if (null != coordStringObjectMap) {
                coord = new TSOCoordinate();
                coord.initObjectFromMap(coordStringObjectMap);
            } else {
                coord = null;
            }

            Map<String, Object> placeIdObjectMap = (Map<String, Object>) map.get(PLACE_ID);
            if (null != placeIdObjectMap) {
                placeId = new PlaceID();
                placeId.initObjectFromMap(placeIdObjectMap);
            } else {
                placeId = null;
            }
            detectedId = (String) map.get(DETECTED_ID);
            manualId = (String) map.get(MANUAL_ID);

        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = super.objectToMap();

        // Null coordinate, place id, state and ids are left out and read back as null;
        // interactionId is put even when null.
        if (null != coord) {
            Map<String, Object> envObjectMap = coord.objectToMap();
            map.put(COORD, envObjectMap);
        }

        if (null != placeId) {
            Map<String, Object> placeIdObjectMap = placeId.objectToMap();
            map.put(PLACE_ID, placeIdObjectMap);
        }

        map.put(CONFIDENCE, confidence.name());
        map.put(TIMESTAMP, timestamp);
        map.put(INTERACTION_ID, interactionId);

        if (state != null) {
            map.put(STATE, state.name());
        }
        if (detectedId != null) {
            map.put(DETECTED_ID, detectedId);
        }
        if (manualId != null) {
            map.put(MANUAL_ID, manualId);
        }

        return map;
    }

    public State getState() {
        return state;
    }

    public String getInteractionId() {
        return interactionId;
    }

    public void setInteractionId(String interactionId) {
        this.interactionId = interactionId;
    }

    public TSOCoordinate getLocation() {
        return coord;
    }

    public VisitedPlaceConfidence getConfidence() {
        return confidence;
    }

    public PlaceID getPlaceId() {
        return placeId;
    }

    public long getTimeStamp() {
        return timestamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timestamp = timeStamp;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;

        result = prime * result + ((placeId == null) ? 0 : placeId.hashCode());

        return result;
    }

    /**
     * Events at one place are equal whatever their time, state or interaction id, so a START and
     * an END for the same PlaceID match in contains, removeAll and HashSet.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        VisitedPlace other = (VisitedPlace) obj;
        if (placeId == null) {
            if (other.placeId != null) {
                return false;
            }
        } else if (!placeId.equals(other.placeId)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "VisitedPlace{" +
                "coord=" + (coord != null ? coord : "null") +
                ", confidence=" + (confidence != null ? confidence.name() : "null") +
                ", placeId=" + (placeId != null ? placeId : "null") +
                ", timestamp=" + timestamp  +
                ", interactionId='" + (interactionId != null ? interactionId : "null") + '\'' +
                ", state=" + (state != null ? state.name() : "null") +
                ", detectedId=" + (detectedId != null ? detectedId : "null") +
                ", manualId=" + (manualId != null ? manualId : "null") +
                '}';
    }

    public void print() {
        System.out.println(this);
    }

    /**
     * placeId, interactionId and the two ids are kept, so equality is unchanged.
     */
    public void updateState(TSOCoordinate coord, VisitedPlaceConfidence confidence, long timestamp, State state) {
        this.coord = coord;
        this.confidence = confidence;
        this.timestamp = timestamp;
        this.state = state;

    }

    public String getManualPlaceId() {
        return manualId;
    }

    public String getDetectedPlaceId() {
        return detectedId;
    }

}
