package com.intel.wearable.platform.timeiq.routeprovider.audit.dataobjects.response;

import com.intel.wearable.platform.timeiq.routeprovider.audit.dataobjects.routing.RouteErrorDataObj;

/**
 * Base for audit response objects: holds the route error, which may be null. Subclasses write it
 * under the "error" key in objectToMap and read it back in initObjectFromMap.
 */
public abstract class AResponseDataObj {

    private RouteErrorDataObj error;

    protected AResponseDataObj(RouteErrorDataObj error) {
        this.error = error;
    }

    public AResponseDataObj() {
    }

    public RouteErrorDataObj getError() {
        return error;
    }

    public void setError(RouteErrorDataObj error) {
        this.error = error;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((error == null) ? 0 : error.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        AResponseDataObj other = (AResponseDataObj) obj;
        if (error == null) {
            if (other.error != null) return false;
        }
        else if (!error.equals(other.error)) return false;
        return true;
    }

    @Override
    public String toString() {
        return "error=" + error;
    }
}
