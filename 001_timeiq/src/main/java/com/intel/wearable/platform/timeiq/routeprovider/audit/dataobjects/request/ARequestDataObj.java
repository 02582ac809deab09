/*
 * Base for the audit request data objects; it holds the client timestamp that both request types
 * share and includes it in equality and hashing.
 */
package com.intel.wearable.platform.timeiq.routeprovider.audit.dataobjects.request;

public class ARequestDataObj {

    // our client timestamp on request
    private String clientTimestamp;

    /**
     * Protected, so only subclasses set the timestamp at construction; the public no-arg
     * constructor leaves it null for map-based initialisation.
     */
    protected ARequestDataObj(String clientTimestamp) {
        this.clientTimestamp = clientTimestamp;
    }

    public ARequestDataObj() {
    }


    public String getClientTimestamp() {
        return clientTimestamp;
    }

    protected void setClientTimestamp(String clientTimestamp) {
        this.clientTimestamp = clientTimestamp;
    }

@Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null timestamp gives 31, the starting value that the subclass hashCode methods build
        // on.
        result = prime * result + ((clientTimestamp == null) ? 0 : clientTimestamp.hashCode());
        return result;
    }

@Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        // The classes must match exactly, so an ETA request and a TTL request with the same
        // timestamp are never equal.
        if (getClass() != obj.getClass()) return false;
        ARequestDataObj other = (ARequestDataObj)obj;
        if (clientTimestamp == null) {
            if (other.clientTimestamp != null) return false;
        }
        else if (!clientTimestamp.equals(other.clientTimestamp)) return false;
        return true;
    }

@Override
    public String toString() {
        return "ARequestDataObj [clientTimestamp=" + clientTimestamp + "]";
    }



}
