/*
 * Adds a center coordinate and an optional address to a synced stored object, and nests the Coord
 * as a map of its own under "center" when converting to and from maps. Equality and hashing add
 * address and center on top of whatever the superclass compares.
 */
package com.intel.wearable.platform.timeiq.dbobjects.abstracts;

import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;

import java.util.Map;

public class ATSOPlace extends ATSOSyncDbObject implements ITSOPlace {

    public final static String PLACE_TYPE_FIELD = "placeType";
    public final static String CENTER_FIELD = "center";
    public final static String ADDRESS_FIELD = "address";

    protected Coord center;
    protected String address;

    public ATSOPlace() {
        super();
    }

    public ATSOPlace(String userId) {
        super(userId);
    }

    /**
     * This overload sets center but leaves address null.
     */
    public ATSOPlace(String objectId, String userId, Coord center, long modificationTime) {
        super(objectId, userId, modificationTime);
        this.center = center;
    }

    public ATSOPlace(String userId, Coord center, String address) {
        super(userId);
        this.center = center;
        this.address = address;
    }

    public ATSOPlace(String objectId, String userId, long modificationTimeInNano, Coord center, String address) {
        super(objectId, userId, modificationTimeInNano);
        this.center = center;
        this.address = address;
    }

    //Shallow-copy-ctor
    public ATSOPlace(ATSOPlace other){
        super(other);
        // The Coord reference is shared, so changing its contents through either place changes
        // both.
        center = other.center;
        address = other.address;
    }


    @Override
    public Coord getCenter() {
        return center;
    }

    @Override
    public void setCenter(Coord center) {
        this.center = center;
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            super.initObjectFromMap(map);
            // Read unconditionally, so a map without an address clears any existing one, whereas
            // center keeps its current value unless its key is present.
            address = (String) map.get(ADDRESS_FIELD);
            if (map.containsKey(CENTER_FIELD)) {
                // A new Coord is filled from the nested map instead of reusing the existing one,
                // so a center shared with a copy is left unchanged.
                center = new Coord();
                center.initObjectFromMap((Map<String, Object>) map.get(CENTER_FIELD));
            }
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> retMap = super.objectToMap();
        if (center != null) {
            // Nested as a map of its own, which is the shape initObjectFromMap expects under
            // CENTER_FIELD.
            retMap.put(CENTER_FIELD, center.objectToMap());
        }
        if (address != null) {
            retMap.put(ADDRESS_FIELD, address);
        }
        return retMap;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Folds address and then center into the superclass hash with 31; with both null and a
        // superclass hash h, the result is 31 * (31 * h) = 961 * h.
        int result = super.hashCode();
        result = prime * result + ((address == null) ? 0 : address.hashCode());
        result = prime * result + ((center == null) ? 0 : center.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // The superclass comparison runs first, and the getClass check below guards the cast.
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        ATSOPlace other = (ATSOPlace) obj;
        if (address == null) {
            if (other.address != null)
                return false;
        } else if (!address.equals(other.address))
            return false;
        if (center == null) {
            if (other.center != null)
                return false;
        } else if (!center.equals(other.center))
            return false;

        return true;
    }

}
