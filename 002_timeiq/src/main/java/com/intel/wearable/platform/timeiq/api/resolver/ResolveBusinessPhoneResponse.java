/*
 * Carries at most one resolved business location for a phone lookup and converts it to and from a
 * plain map under the single key "businessLocation", handing the nested conversion to
 * ResolvedLocation; equality and hashing depend on that one field alone.
 */
package com.intel.wearable.platform.timeiq.api.resolver;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.resolver.dataobjects.AResolverResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Resolved location of a business phone number
 */

public class ResolveBusinessPhoneResponse extends AResolverResponse implements IMappable {

    /**
     * Package-private, so code in this package can read and write it directly as well as through
     * the accessors.
     */
    ResolvedLocation businessLocation;

    public ResolveBusinessPhoneResponse()
    {
    }

    public ResolveBusinessPhoneResponse(ResolvedLocation resolvedLocation)
    {
        businessLocation = resolvedLocation;
    }

    public ResolvedLocation getBusinessLocation() {
        return businessLocation;
    }

    public void setBusinessLocation(ResolvedLocation businessLocation) {
        this.businessLocation = businessLocation;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // A fresh ResolvedLocation replaces any previous value, and the entry under
        // "businessLocation" is cast to a map and passed to it so it can fill its own fields.
        businessLocation = new ResolvedLocation();
        businessLocation.initObjectFromMap((Map<String, Object>)map.get("businessLocation"));
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
        // businessLocation must be set before this call, because its objectToMap is invoked
        // without a null check.
        map.put("businessLocation", businessLocation.objectToMap());
        return map;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ResolveBusinessPhoneResponse that = (ResolveBusinessPhoneResponse) o;

        return !(businessLocation != null ? !businessLocation.equals(that.businessLocation) : that.businessLocation != null);

    }

    @Override
    public int hashCode() {
        return businessLocation != null ? businessLocation.hashCode() : 0;
    }
}
