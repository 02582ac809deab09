/*
 * Assigns each BSSID a row index in the scan matrix and keeps those indexes contiguous from 0.
 * When a source is removed, every higher index shifts down by one, so the indexes stay aligned
 * with the matrix after its row is removed.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitsmodule.wifisim;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A class which maps the BSSID of a source into an entry in the wifi frame
 *
 */
public class BssidEntryMap {
    //map<BSSID,entry index>
    Map<String, Integer> bssidEntries;

    public BssidEntryMap() {
        bssidEntries = new HashMap<String, Integer>();
    }

    public int bssidToEntry(String bssid) {
        if (bssidEntries.containsKey(bssid)) {
            return bssidEntries.get(bssid);
        } else {
            // -1 marks an unknown BSSID; callers test for it.
            return -1;
        }
    }

    public String entryToBssid(int entry) {
        for (String b : bssidEntries.keySet()) {
            int curEntry = bssidEntries.get(b);
            if (curEntry == entry) {
                return b;
            }
        }
        return null;
    }

    /**
     * Example: with a→0, b→1, c→2, removing b leaves a→0, c→1. The loop only rewrites values of
     * existing keys, so the key set is not structurally changed while it is iterated.
     */
    public void removeSource(String bssid) {
        if (bssidEntries.containsKey(bssid)) {
            int entry = bssidEntries.get(bssid);
            bssidEntries.remove(bssid);
            for (String curBssid : bssidEntries.keySet()) {
                int curEntry = bssidEntries.get(curBssid);
                if (curEntry > entry) {
                    bssidEntries.put(curBssid, curEntry - 1);
                }
            }
        }
    }

    public void addSource(String bssid, int entry) {
        try {
            // A duplicate BSSID is ignored and keeps its existing index; the exception thrown here
            // is caught right away.
            if (bssidEntries.containsKey(bssid)) {
                throw (new Exception("Key exists"));
            }
            bssidEntries.put(bssid, entry);
        } catch (Exception e) {

        }
    }


    public void reset() {
        bssidEntries.clear();
    }

    public int numberOfSources() {
        return bssidEntries.size();
    }

    public List<String> getSources(){
        // Places each BSSID at its own index, so the list is ordered by row. This relies on the
        // indexes being exactly 0..size-1, and Arrays.asList returns a fixed-size list.
        String[] bssidArray = new String[bssidEntries.size()];
        for(String bssid : bssidEntries.keySet()){
            int index = bssidEntries.get(bssid);
            bssidArray[index] = bssid;
        }
        List<String> sources = Arrays.asList(bssidArray);
        return sources;

    }
}
