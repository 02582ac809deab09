/*
 * Wraps a list of PlaceAp entries and converts it to and from a map holding one list of nested
 * maps under the aplist key. Each element is handled by PlaceAp's own map methods.
 */
package com.intel.wearable.platform.timeiq.dbobjects.places.wifi;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaceRefPoint implements IMappable{

    private static final String AP_FIELD = "aplist";

    /**
     * Package-private, so classes in this package can reach the list directly as well as through
     * the accessors.
     */
    List<PlaceAp> aplist = new ArrayList<>();

    public List<PlaceAp> getAplist() {
        return aplist;
    }

    public void setAplist(List<PlaceAp> aplist) {
        this.aplist = aplist;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> objMap) {

        // Parsed entries are appended to the existing list, so reading into a non-empty instance
        // keeps its earlier entries.
        if(objMap.containsKey(AP_FIELD)) {
            ArrayList<Map<String,Object>> apArray = (ArrayList)objMap.get(AP_FIELD);
            for(int i=0;i<apArray.size();i++) {
                PlaceAp ap = new PlaceAp();
                ap.initObjectFromMap(apArray.get(i));
                aplist.add(ap);
            }
        }
    }


    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> objMap = new HashMap<>();
        ArrayList<Map<String,Object>> apArray = new ArrayList<Map<String, Object>>();
        // A null or empty list still writes an empty list, so the aplist key is always present.
        if(aplist != null && !aplist.isEmpty()) {
            for(PlaceAp ap : aplist) {
                apArray.add(ap.objectToMap());
            }
        }
        objMap.put(AP_FIELD,apArray);
        return objMap;
    }
}
