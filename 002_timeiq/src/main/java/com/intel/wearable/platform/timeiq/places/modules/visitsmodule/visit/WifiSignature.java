/*
 * Keeps, for each BSSID, the level last passed to update and how many times update has been called
 * for it, plus the largest such count. update is the only method that changes live state: it
 * overwrites the level, bumps the count and raises maximumMatchCount. objectToMap and
 * initObjectFromMap pair up through the same string keys. Each map is stored as two index-aligned
 * lists, and all counts are stored as Double.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitsmodule.visit;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.IWifiSignature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WifiSignature  implements IMappable, IWifiSignature{

    static int TOLERANCE = 50;

    /**
     * Holds the level most recently given to update for each BSSID; update replaces the old value
     * rather than averaging it.
     */
    Map<String, Double> bssidToAverageLevel;
    /**
     * Number of update calls per BSSID; containsKey tests this map, so both maps are expected to
     * share the same keys.
     */
    Map<String, Integer> bssidMatchCount;
    /**
     * Largest value in bssidMatchCount, kept current by update, which only ever raises it.
     */
    int maximumMatchCount;

    public WifiSignature() {
        bssidToAverageLevel = new HashMap<String, Double>();
        bssidMatchCount = new HashMap<String, Integer>();
        maximumMatchCount = 0;
    }

    public Double getAverageSourceLevel(String bssid){
        return bssidToAverageLevel.get(bssid);
    }

    public int size(){
        return bssidToAverageLevel.size();
    }

    public Map<String, Double> getBssidToAverageLevel() {
        return bssidToAverageLevel;
    }

    public Map<String, Integer> getBssidMatchCount() {
        return bssidMatchCount;
    }


    public int getMaximumMatchCount() {
        return maximumMatchCount;
    }

    public boolean containsKey(String bssid) {
        return bssidMatchCount.containsKey(bssid);
    }

    /**
     * Returns -100 for an unseen BSSID, so callers can take a max against it without a null check.
     */
    public double getLevel(String bssid) {
        if (containsKey(bssid)) {
            return bssidToAverageLevel.get(bssid);
        } else {
            return -100;
        }

    }

    public int getCount(String bssid) {
        if (containsKey(bssid)) {
            return bssidMatchCount.get(bssid);
        } else {
            return 0;
        }
    }


    /**
     * Example: the first call for a BSSID finds count 0, stores the level, sets the count to 1 and
     * lifts maximumMatchCount from 0 to 1; a third call on the same BSSID gives a count of 3.
     */
    public void update(String bssid, double level) {
        bssidToAverageLevel.put(bssid, level);
        int count = getCount(bssid) + 1;
        bssidMatchCount.put(bssid, count);
        if (count > maximumMatchCount) {
            maximumMatchCount = count;
        }

    }


    @Override
    public String toString() {
        return bssidToAverageLevel.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WifiSignature)) return false;

        WifiSignature that = (WifiSignature) o;

        if (maximumMatchCount != that.maximumMatchCount) return false;
        if (!bssidMatchCount.equals(that.bssidMatchCount)) return false;
        if (!bssidToAverageLevel.equals(that.bssidToAverageLevel)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = bssidToAverageLevel.hashCode();
        result = 31 * result + bssidMatchCount.hashCode();
        result = 31 * result + maximumMatchCount;
        return result;
    }


    /**
     * Inverse of objectToMap. A missing list counts as empty. Keys and values pair by index, and
     * the loop runs over the values list, so a keys list shorter than its values list throws
     * IndexOutOfBoundsException.
     */
    public void initObjectFromMap(Map<String, Object> map) {
        ArrayList<String> bssidToAverageLevelKeys = (ArrayList<String>) map.get("bssidToAverageLevelKeys");
        ArrayList<Double> bssidToAverageLevelVals = (ArrayList<Double>) map.get("bssidToAverageLevelVal");
        if (bssidToAverageLevelKeys == null) {
            bssidToAverageLevelKeys = new ArrayList<String>();
        }
        if (bssidToAverageLevelVals == null) {
            bssidToAverageLevelVals = new ArrayList<Double>();
        }

        this.bssidToAverageLevel = new HashMap<String, Double>();
        int i = 0;
        while (i < bssidToAverageLevelVals.size()) {
            bssidToAverageLevel.put(bssidToAverageLevelKeys.get(i), bssidToAverageLevelVals.get(i));
            ++i;
        }

        // Counts arrive as Double, as objectToMap writes them, and are truncated back to int as
        // they are put into the current bssidMatchCount.
        ArrayList<String> bssidMatchCountKeys = (ArrayList<String>) map.get("bssidMatchCountKeys");
        ArrayList<Double> bssidMatchCountVals = (ArrayList<Double>) map.get("bssidMatchCountVal");
        if (bssidMatchCountKeys == null) {
            bssidMatchCountKeys = new ArrayList<String>();
        }
        if (bssidMatchCountVals == null) {
            bssidMatchCountVals = new ArrayList<Double>();
        }


        i = 0;
        while (i < bssidMatchCountVals.size()) {
            this.bssidMatchCount.put(bssidMatchCountKeys.get(i), bssidMatchCountVals.get(i).intValue());
            ++i;
        }

        // This key must be present and hold a Double; a missing value fails with a
        // NullPointerException on unboxing.
        this.maximumMatchCount = ((Double) map.get("maximumMatchCount")).intValue();
    }

    public Map<String, Object> objectToMap() {
        Map<String, Object> stringObjectMap = new HashMap<String, Object>();

        // Keys and values are filled in the same keySet pass, so index i in one list matches index
        // i in the other.
        ArrayList<String> bssidToAverageLevelKeys = new ArrayList<String>();
        ArrayList<Double> bssidToAverageLevelVals = new ArrayList<Double>();
        int i = 0;
        for (String key : bssidToAverageLevel.keySet()) {
            Double val = bssidToAverageLevel.get(key);
            bssidToAverageLevelKeys.add(key);
            bssidToAverageLevelVals.add(val);
            ++i;
        }
        stringObjectMap.put("bssidToAverageLevelKeys", bssidToAverageLevelKeys);
        stringObjectMap.put("bssidToAverageLevelVal", bssidToAverageLevelVals);

        ArrayList<String> bssidMatchCountKeys = new ArrayList<String>();
        // Counts are written as Double, which is the type initObjectFromMap casts them back from.
        ArrayList<Double> bssidMatchCountVals = new ArrayList<Double>();
        i = 0;
        for (String key : bssidMatchCount.keySet()) {
            Double val = new Double(bssidMatchCount.get(key));
            bssidMatchCountKeys.add(key);
            bssidMatchCountVals.add(val);
            ++i;
        }
        stringObjectMap.put("bssidMatchCountKeys", bssidMatchCountKeys);
        stringObjectMap.put("bssidMatchCountVal", bssidMatchCountVals);

        stringObjectMap.put("maximumMatchCount", new Double(maximumMatchCount));

        return stringObjectMap;
    }
}
