/*
 * Holds a single success flag, converted to and from a map under SUCCESS_FIELD. equals and
 * hashCode compare only that flag, so any two responses with the same outcome are equal.
 */
package com.intel.wearable.platform.timeiq.tsoaudit.protocol;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

/**
 * The cloud's answer to an audit upload (and the body of the token check): whether it succeeded.
 */
public class TSOCloudResponse implements IMappable {

    public static final String SUCCESS_FIELD = "success";

    /**
     * Defaults to false until set or read from a map.
     */
    private boolean success;

    public TSOCloudResponse() {
    }

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            Boolean successVal = (Boolean) map.get(SUCCESS_FIELD);
            // A missing or null value leaves success unchanged, which is false for a new instance,
            // so an empty map reads as a failure.
            if (successVal != null) {
                success = successVal;
            }
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        // Autoboxed to Boolean, the same type that initObjectFromMap casts back from.
        map.put(SUCCESS_FIELD, success);
        return map;
    }

    @Override
    public int hashCode() {
        // These are the values Boolean.hashCode gives for true and false.
        return success ? 1231 : 1237;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        TSOCloudResponse other = (TSOCloudResponse) obj;
        return success == other.success;
    }
}
