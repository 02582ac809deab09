/*
 * Audit record of an ETA request. It holds origin and destination coordinates, a departure time,
 * the mode of travel, the priority flag and, through the base class, the client timestamp.
 * RouteDataObjectFactory fills it through the full constructor, or initObjectFromMap fills it from
 * a string-keyed map; objectToMap writes the same keys back. Equality and hashing cover all five
 * of its own fields plus the timestamp from the base class.
 */
package com.intel.wearable.platform.timeiq.routeprovider.audit.dataobjects.request;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.common.protocol.dataobjects.TSOCoordinateDataObj;

import java.util.HashMap;
import java.util.Map;

public class ETARequestDataObj extends ARequestDataObj implements IMappable{

    // the origin latitude longitude
    private TSOCoordinateDataObj origin;
    // the destination latitude longitude
    private TSOCoordinateDataObj destination;
    // The time of departure
    private String departureTimeMS;

    //mode to use
    private MotType motType;
    //whether prioritize or not
    private Boolean prioritize;



    public ETARequestDataObj(String clientTimestamp, TSOCoordinateDataObj origin, TSOCoordinateDataObj destination, String departureTimeMS, MotType motType, Boolean prioritize) {
        super(clientTimestamp);
        this.origin = origin;
        this.destination = destination;
        this.departureTimeMS = departureTimeMS;
        this.motType = motType;
        this.prioritize = prioritize;
    }


    /**
     * Leaves all fields null until initObjectFromMap or the setters populate them.
     */
    public ETARequestDataObj() {
    }



    public TSOCoordinateDataObj getOrigin() {
        return origin;
    }

    public TSOCoordinateDataObj getDestination() {
        return destination;
    }

    public String getDepartureTimeMS() {
        return departureTimeMS;
    }

    public MotType getMotType() {
        return motType;
    }

    public Boolean getPrioritize() {
        return prioritize;
    }



    public void setOrigin(TSOCoordinateDataObj origin) {
        this.origin = origin;
    }

    public void setDestination(TSOCoordinateDataObj destination) {
        this.destination = destination;
    }

    public void setDepartureTimeMS(String departureTimeMS) {
        this.departureTimeMS = departureTimeMS;
    }

    public void setMotType(MotType motType) {
        this.motType = motType;
    }

    public void setPrioritize(Boolean prioritize) {
        this.prioritize = prioritize;
    }


@Override
    public String toString() {
        return "ETARequestDataObj [" +
                "origin=" + origin +
                ", destination=" + destination +
                ", departureTimeMS=" + departureTimeMS +
                ", motType=" + motType +
                ", prioritize=" + prioritize +
                "]";
    }

@Override
    public int hashCode() {
        final int prime = 31;
        // Starting from the base hash brings in the client timestamp; with every field null the
        // result is 31^6, which is 887503681.
        int result = super.hashCode();
        result = prime * result + ((departureTimeMS == null) ? 0 : departureTimeMS.hashCode());
        result = prime * result + ((destination == null) ? 0 : destination.hashCode());
        result = prime * result + ((motType == null) ? 0 : motType.hashCode());
        result = prime * result + ((origin == null) ? 0 : origin.hashCode());
        result = prime * result + ((prioritize == null) ? 0 : prioritize.hashCode());
        return result;
    }

@Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // The base equals already rejects null, a different class and a differing client
        // timestamp, so only this class's own fields remain to compare.
        if (!super.equals(obj)) return false;
        if (getClass() != obj.getClass()) return false;
        ETARequestDataObj other = (ETARequestDataObj)obj;
        if (departureTimeMS == null) {
            if (other.departureTimeMS != null) return false;
        }
        else if (!departureTimeMS.equals(other.departureTimeMS)) return false;
        if (destination == null) {
            if (other.destination != null) return false;
        }
        else if (!destination.equals(other.destination)) return false;
        // Compares the enums by identity, which also handles a null on either side.
        if (motType != other.motType) return false;
        if (origin == null) {
            if (other.origin != null) return false;
        }
        else if (!origin.equals(other.origin)) return false;
        if (prioritize == null) {
            if (other.prioritize != null) return false;
        }
        else if (!prioritize.equals(other.prioritize)) return false;
        return true;
    }


    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            // A missing origin or destination leaves the current value in place rather than
            // clearing it. This matches objectToMap, which omits these keys when the coordinate is
            // null.
            Map<String, Object> originMap = (Map<String, Object>) map.get("origin");
            if (originMap != null) {
                this.origin = new TSOCoordinateDataObj();
                this.origin.initObjectFromMap(originMap);
            }
            Map<String, Object>  destinationMap = (Map<String, Object>) map.get("destination");
            if (destinationMap != null) {
                this.destination = new TSOCoordinateDataObj();
                this.destination.initObjectFromMap(destinationMap);
            }
            this.departureTimeMS = (String)map.get("departureTimeMS");
            // The map must hold a valid mode name: valueOf throws NullPointerException when the
            // key is absent and IllegalArgumentException for an unknown name.
            this.motType = MotType.valueOf((String)map.get("motType"));
            // The stored value must be a Boolean or absent, or the cast throws ClassCastException.
            this.prioritize = (Boolean)map.get("prioritize");
            // Sets the timestamp through the protected setter because the field is private to the
            // base class.
            this.setClientTimestamp((String)map.get("clientTimestamp"));
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
        if (origin != null) {
            map.put("origin", origin.objectToMap());
        }
        if (destination != null) {
            map.put("destination", destination.objectToMap());
        }
        map.put("departureTimeMS", this.departureTimeMS);
        // Requires a non-null mode of travel, stored by name so that initObjectFromMap can restore
        // it with valueOf.
        map.put("motType", this.motType.name());
        map.put("prioritize", this.prioritize);
        map.put("clientTimestamp", getClientTimestamp());
        return map;
    }





    }
