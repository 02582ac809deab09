/*
 * Extends the return-code response with a map from DaoType to collections of strings. Both
 * directions first let the parent handle retCode in the same map, then read or add the
 * responseObjects entry.
 */
package com.intel.wearable.platform.timeiq.protocol.response;

import com.intel.wearable.platform.timeiq.protocol.request.DaoType;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TSOSlaveDBSyncResponse extends TSORetCodeResponse{
    private static final String RESPONSE_OBJECTS = "responseObjects";
    private Map<DaoType, Collection<String>> responseObjects;

    public Map<DaoType, Collection<String>> getResponseObjects() {
        return responseObjects;
    }

    public void setResponseObjects(Map<DaoType, Collection<String>> responseObjects) {
        this.responseObjects = responseObjects;
    }

    public void initObjectFromMap(Map<String, Object> map) {
        if(map != null){
            super.initObjectFromMap(map);
            // Keys arrive as DaoType names and are converted with valueOf, which throws for an
            // unknown name; the lists are stored by reference, not copied.
            Map<String,List<String>> objectsMap = (Map<String,List<String>>)map.get(RESPONSE_OBJECTS);
            if(objectsMap != null){
                responseObjects = new HashMap<DaoType, Collection<String>>();
                Set<String> keySet = objectsMap.keySet();
                for (String key : keySet) {
                    List<String> list = objectsMap.get(key);
                    responseObjects.put(DaoType.valueOf(key), list);
                }
            }
        }
    }

    public Map<String, Object> objectToMap(){
        Map<String, Object> retMap = super.objectToMap();
        if(responseObjects != null){
            // The map is stored as is, by reference and with its DaoType keys, not names.
            retMap.put(RESPONSE_OBJECTS, responseObjects);
        }
        return retMap;
    }
}
