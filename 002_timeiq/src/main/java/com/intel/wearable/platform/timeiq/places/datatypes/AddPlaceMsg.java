/*
 * Mutable message that carries one TSOPlace; equality and hash code come from that place alone, so
 * two messages holding equal places, or both holding null, compare equal.
 */
package com.intel.wearable.platform.timeiq.places.datatypes;

import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;

public class AddPlaceMsg {

    TSOPlace tsoPlace;

    public AddPlaceMsg(TSOPlace tsoPlace){
        this.tsoPlace = tsoPlace;
    }

    public TSOPlace getTsoPlace() {
        return tsoPlace;
    }

    public void setTsoPlace(TSOPlace tsoPlace) {
        this.tsoPlace = tsoPlace;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AddPlaceMsg)) return false;

        AddPlaceMsg that = (AddPlaceMsg) o;

        // A null place equals only another null place, and hashCode returns 0 for that case to
        // stay consistent with this.
        return tsoPlace != null ? tsoPlace.equals(that.tsoPlace) : that.tsoPlace == null;

    }

    @Override
    public int hashCode() {
        return tsoPlace != null ? tsoPlace.hashCode() : 0;
    }
}
