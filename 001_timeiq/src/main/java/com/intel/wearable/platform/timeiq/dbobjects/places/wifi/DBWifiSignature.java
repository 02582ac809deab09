/*
 * Holds a Wi-Fi signature as two maps keyed by BSSID, one of average signal levels and one of
 * match counts, plus a stored maximum match count. It converts the signature to and from a
 * string-keyed map. initObjectFromMap accepts either a nested map or parallel key and value lists
 * for each of the two maps, and narrows the counts from Double to int. objectToMap writes the
 * nested-map form, using the live maps themselves and the maximum as a double.
 */
package com.intel.wearable.platform.timeiq.dbobjects.places.wifi;

import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.IWifiSignature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DBWifiSignature implements IWifiSignature
{
    //<BSSID, average rss>
    private Map<String,Double> bssidToAverageLevel = new HashMap<String,Double>();
    // match count per bssid
    private Map<String,Integer> bssidMatchCount = new HashMap<String,Integer>();
    /**
     * Stored on its own; nothing here recomputes it from bssidMatchCount.
     */
    private int maximumMatchCount = 0;

    public DBWifiSignature()
    {
        super();
    }

    @Override
    public Map<String, Double> getBssidToAverageLevel()
    {
        return bssidToAverageLevel;
    }

    public void setBssidToAverageLevel(
            Map<String, Double> bssidToAverageLevel)
    {
        this.bssidToAverageLevel=bssidToAverageLevel;
    }

    @Override
    public Map<String, Integer> getBssidMatchCount()
    {
        return bssidMatchCount;
    }

    public void setBssidMatchCount(Map<String, Integer> bssidMatchCount)
    {
        this.bssidMatchCount=bssidMatchCount;
    }

    @Override
    public int getMaximumMatchCount()
    {
        return maximumMatchCount;
    }

    public void setMaximumMatchCount(int maximumMatchCount)
    {
        this.maximumMatchCount=maximumMatchCount;
    }
    
    @Override
    @SuppressWarnings("unchecked")
    public void initObjectFromMap(Map<String,Object> map)
    {
        // A null map leaves every field as it was.
        if (map!=null)
        {
            //get bssidmatch count
            Map<String,Object> mapFromJsonbssidMatch = (Map<String,Object>) map.get("bssidMatchCount");
            if (mapFromJsonbssidMatch!=null)
            {
                // Entries are put into the current bssidMatchCount without clearing it, so keys
                // from earlier state survive; each value must be a Double and is truncated, e.g.
                // 3.0 becomes 3.
                for(String key:mapFromJsonbssidMatch.keySet())
                {
                    Integer intVal = ((Double)mapFromJsonbssidMatch.get(key)).intValue();
                    bssidMatchCount.put(key,intVal);
                }
            }
            else //fallback: parallel key and value lists
            {
                // Keys come from bssidMatchCountKeys and values from bssidMatchCountVal; a missing
                // list is treated as empty.
                ArrayList<String> bssidMatchCountKeys = (ArrayList<String>)map.get("bssidMatchCountKeys");
                ArrayList<Double> bssidMatchCountVals = (ArrayList<Double>)map.get("bssidMatchCountVal");

                if (bssidMatchCountKeys==null)
                {
                    bssidMatchCountKeys=new ArrayList<String>();
                }
                if (bssidMatchCountVals==null)
                {
                    bssidMatchCountVals=new ArrayList<Double>();
                }
                // Loops over the values list, so each index needs a key; with keys [a, b] and
                // values [2.0, 5.0], a maps to 2 and b to 5.
                for (int i = 0; i < bssidMatchCountVals.size(); i++)
                {
                    bssidMatchCount.put(bssidMatchCountKeys.get(i), bssidMatchCountVals.get(i).intValue());
                }
            }

            //get bssidToAverageLevel
            Map<String,Object> mapFromJsonbssidToAverage = (Map<String,Object>)map.get("bssidToAverageLevel");
            if (mapFromJsonbssidToAverage!=null)
            {
                // Values must already be Double; like the counts above, they are added to the
                // existing map.
                for(String key:mapFromJsonbssidToAverage.keySet())
                {
                    Double doubleVal = (Double)mapFromJsonbssidToAverage.get(key);
                    bssidToAverageLevel.put(key,doubleVal);
                }
            }
            else //fallback: parallel key and value lists
            {
                ArrayList<String> bssidToAverageLevelKeys = (ArrayList)map.get("bssidToAverageLevelKeys");
                ArrayList<Double> bssidToAverageLevelVals = (ArrayList)map.get("bssidToAverageLevelVal");

                if (bssidToAverageLevelKeys==null)
                {
                    bssidToAverageLevelKeys=new ArrayList<String>();
                }
                if (bssidToAverageLevelVals==null)
                {
                    bssidToAverageLevelVals=new ArrayList<Double>();
                }

                // Unlike the count fallback, this path starts from a new map, discarding any
                // earlier averages.
                bssidToAverageLevel = new HashMap<String,Double>();
                for (int i = 0; i < bssidToAverageLevelVals.size(); i++)
                {
                    bssidToAverageLevel.put(bssidToAverageLevelKeys.get(i),bssidToAverageLevelVals.get(i));
                }
            }

            // maximumMatchCount must be present as a Double; it is truncated to an int.
            maximumMatchCount = ((Double) map.get("maximumMatchCount")).intValue();
        }
    }

    @Override
    public Map<String, Object> objectToMap()
    {
        Map<String,Object> stringObjectMap = new HashMap<String,Object>();
        // The maps are put in as they are, not copied, so changes made through the returned map
        // reach this object.
        stringObjectMap.put("bssidToAverageLevel", bssidToAverageLevel);
        stringObjectMap.put("bssidMatchCount",bssidMatchCount);
        stringObjectMap.put("maximumMatchCount", (double) maximumMatchCount);

        return stringObjectMap;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Hashes the same three fields that equals compares, so equal signatures hash alike.
        result = prime * result + ((bssidMatchCount == null) ? 0 : bssidMatchCount.hashCode());
        result = prime * result + ((bssidToAverageLevel == null) ? 0 : bssidToAverageLevel.hashCode());
        result = prime * result + maximumMatchCount;
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires an exact class match, then compares both maps entry by entry and the maximum
        // count.
        if (getClass() != obj.getClass())
            return false;
        DBWifiSignature other = (DBWifiSignature) obj;
        if (bssidMatchCount == null)
        {
            if (other.bssidMatchCount !=null)
                return false;
        }
        else if (!bssidMatchCount.equals(other.bssidMatchCount))
            return false;
        if (bssidToAverageLevel == null)
        {
            if (other.bssidToAverageLevel !=null)
                return false;
        }
        else if (!bssidToAverageLevel.equals(other.bssidToAverageLevel))
            return false;
        if (maximumMatchCount != other.maximumMatchCount)
            return false;
        return true;
    }  
}
