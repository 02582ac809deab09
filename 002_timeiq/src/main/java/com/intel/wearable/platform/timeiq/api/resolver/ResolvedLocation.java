/*
 * Carries one resolver result: a coordinate, address, name, location type, details id and place
 * id. It converts these to and from a map keyed by the field names. The coordinate and the place
 * id are written as sub-maps through their own objectToMap and rebuilt through their own
 * initObjectFromMap. equals and hashCode cover the same six fields, so a round trip through a map
 * gives an equal object, provided the nested types round-trip too.
 */
package com.intel.wearable.platform.timeiq.api.resolver;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

/**
 * One location handed back by the resolver: its coordinate, address, name, type, the id for
 * asking more details, and its place id. Any field may be null.
 */
public class ResolvedLocation implements IMappable {

    private TSOCoordinate location;
    private String address;
    private String name;
    private LocationType type;
    private String detailsID;
    private PlaceID placeID;

    public ResolvedLocation() {
    }

    public ResolvedLocation(TSOCoordinate location, String address, String name, LocationType type, String detailsID, PlaceID placeID) {
        this.location = location;
        this.address = address;
        this.name = name;
        this.type = type;
        this.detailsID = detailsID;
        this.placeID = placeID;
    }

    public TSOCoordinate getLocation() {
        return location;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public LocationType getType() {
        return type;
    }

    public String getDetailsID() {
        return detailsID;
    }

    public PlaceID getPlaceID() {
        return placeID;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // A null map leaves every field unchanged; a missing string key sets that field to null.
        if (map != null) {
            Map<String, Object> subMap = (Map<String, Object>) map.get("location");
            // Reset before the check so that re-initialising from a map without "location" clears
            // a coordinate left from an earlier map; placeID below is handled the same way.
            location = null;
            if (subMap != null) {
                location = new TSOCoordinate();
                location.initObjectFromMap(subMap);
            }
            address = (String) map.get("address");
            name = (String) map.get("name");
            String typeStr = (String) map.get("type");
            // LocationType.valueOf throws IllegalArgumentException for a name that is not one of
            // its constants, so the stored string must match a constant exactly, case included.
            type = typeStr != null ? LocationType.valueOf(typeStr) : null;
            detailsID = (String) map.get("detailsID");
            subMap = (Map<String, Object>) map.get("placeID");
            placeID = null;
            if (subMap != null) {
                placeID = new PlaceID();
                placeID.initObjectFromMap(subMap);
            }
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        // Null fields are left out; initObjectFromMap reads a missing key back as null.
        Map<String, Object> map = new HashMap<>();
        // Sub-objects are stored as their own maps, so the result nests maps rather than holding
        // the objects themselves.
        if (location != null) map.put("location", location.objectToMap());
        if (address != null) map.put("address", address);
        if (name != null) map.put("name", name);
        // Stored by constant name, read back with valueOf.
        if (type != null) map.put("type", type.name());
        if (detailsID != null) map.put("detailsID", detailsID);
        if (placeID != null) map.put("placeID", placeID.objectToMap());
        return map;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ResolvedLocation that = (ResolvedLocation) o;

        if (location != null ? !location.equals(that.location) : that.location != null) return false;
        if (address != null ? !address.equals(that.address) : that.address != null) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        // type is an enum, so comparing by identity is enough, and it also handles null.
        if (type != that.type) return false;
        if (detailsID != null ? !detailsID.equals(that.detailsID) : that.detailsID != null) return false;
        return placeID != null ? placeID.equals(that.placeID) : that.placeID == null;
    }

    @Override
    public int hashCode() {
        // Combines the six fields in the order equals checks them, as result = 31 * result +
        // fieldHash, with 0 for a null field.
        int result = location != null ? location.hashCode() : 0;
        result = 31 * result + (address != null ? address.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (detailsID != null ? detailsID.hashCode() : 0);
        result = 31 * result + (placeID != null ? placeID.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so a null address prints as 'null', while a
        // null nested object prints as null.
        final StringBuilder sb = new StringBuilder("ResolvedLocation{");
        sb.append("location=").append(location);
        sb.append(", address='").append(address).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append(", type=").append(type);
        sb.append(", detailsID='").append(detailsID).append('\'');
        sb.append(", placeID=").append(placeID);
        sb.append('}');
        return sb.toString();
    }
}
