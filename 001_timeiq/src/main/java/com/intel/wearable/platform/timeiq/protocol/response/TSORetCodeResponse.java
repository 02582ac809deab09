/*
 * Holds a RetCode result and maps it to and from a String-keyed map, storing the constant's name
 * under the retCode key. TSOSlaveDBSyncResponse extends it by adding its own entry to the same
 * map.
 */
package com.intel.wearable.platform.timeiq.protocol.response;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

public class TSORetCodeResponse implements IMappable{
    public static final String RET_CODE_FIELD = "retCode";

    /**
     * Starts as FAILED, so a response never filled in, or read from a map without retCode, reports
     * failure.
     */
    private RetCode retCode = RetCode.FAILED;

    public RetCode getRetCode() {
        return retCode;
    }

    public void setRetCode(RetCode retCode) {
        this.retCode = retCode;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            String retCodeStr = (String) map.get(RET_CODE_FIELD);
            if (retCodeStr != null) {
                // A name that matches no RetCode constant makes valueOf throw
                // IllegalArgumentException.
                retCode = RetCode.valueOf(retCodeStr);
            }
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> retMap = new HashMap<String, Object>();

        // After setRetCode(null) the key is omitted, and reading that map back gives FAILED, not
        // null.
        if (retCode != null) {
            retMap.put(RET_CODE_FIELD, retCode.name());
        }

        return retMap;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((retCode == null) ? 0 : retCode.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        TSORetCodeResponse other = (TSORetCodeResponse) obj;
        // Enum constants are singletons, so comparing references suffices and also handles null on
        // either side.
        if (retCode != other.retCode)
            return false;
        return true;
    }
}
