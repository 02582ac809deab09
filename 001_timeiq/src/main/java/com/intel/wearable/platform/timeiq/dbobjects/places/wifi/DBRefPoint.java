/*
 * Stores a reference point as a table from string key to IApStat, together with running latitude
 * and longitude sums and a point count, on top of the synced-object fields of its base class.
 * initObjectFromMap rebuilds each table entry as a DBApStat from a nested map. It accepts either a
 * single hashTable map or parallel aptable_keys and aptable_vals lists. objectToMap always writes
 * the hashTable form. The base class's map handling runs first on both paths, so base keys and
 * these keys share one map.
 */
package com.intel.wearable.platform.timeiq.dbobjects.places.wifi;

import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOSyncDbObject;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.IApStat;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.IRefPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DBRefPoint extends ATSOSyncDbObject implements IRefPoint
{
    /**
     * Values read from a map are always DBApStat instances, whatever IApStat type was stored
     * before.
     */
    private Map<String, IApStat> hashTable = new HashMap<String, IApStat>();
    private double  sumlat = 0;
    private double  sumlong = 0;
    private int nPoints = 0;


    /**
     * Reads and writes the modificationTimeInMillis field inherited from the base class.
     */
    @Override
    public long getModificationTimeStamp()
    {
        return modificationTimeInMillis;
    }

    @Override
    public void setModificationTimeStamp(long modificationTimeStamp)
    {
        modificationTimeInMillis=modificationTimeStamp;
    }

    @Override
    public Map<String, IApStat> getHashTable()
    {
        return hashTable;
    }

    public void setHashTable(Map<String, IApStat> hashTable)
    {
        this.hashTable=hashTable;
    }

    @Override
    public double getSumlat()
    {
        return sumlat;
    }

    public void setSumlat(double sumlat)
    {
        this.sumlat = sumlat;
    }

    @Override
    public double getSumlong()
    {
        return sumlong;
    }

    public void setSumlong(double sumlong)
    {
        this.sumlong = sumlong;
    }

    @Override
    public int getnPoints()
    {
        return nPoints;
    }

    public void setnPoints(int nPoints)
    {
        this.nPoints = nPoints;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initObjectFromMap(Map<String,Object> map)
    {
        // Base fields are read first; the map must be non-null because it is used directly below.
        super.initObjectFromMap(map);
        // Replaced rather than cleared, so a caller still holding the old table keeps its
        // contents.
        hashTable=new HashMap<>();

        Map<String,Object> hashMap = (Map<String,Object>)map.get("hashTable");
        if (hashMap!=null)
        {
            // Each nested value is parsed into a fresh DBApStat; a null nested map leaves that
            // DBApStat at its defaults, since its reader skips null.
            for (String key:hashMap.keySet())
            {
                Map<String,Object> apMap = (Map<String,Object>)hashMap.get(key);
                DBApStat apState = new DBApStat();
                //get apstat from map
                apState.initObjectFromMap(apMap);
                hashTable.put(key, apState);

            }
        }
        else //fallback: parallel key and value lists
        {
            // Read only when hashTable is absent; key i pairs with value i, so the values list
            // must be at least as long as the keys list.
            ArrayList<String> aptablesKeys = (ArrayList<String>)map.get("aptable_keys");
            ArrayList aptablesVals = (ArrayList)map.get("aptable_vals");
            
            // If either list is missing, the table stays empty.
            if (aptablesKeys!=null && aptablesVals!=null)
            {
                for (int i = 0; i < aptablesKeys.size(); i++) {
                    IApStat apStat = new DBApStat();
                    apStat.initObjectFromMap((Map<String,Object>)aptablesVals.get(i));
                    hashTable.put(aptablesKeys.get(i),apStat);
                }
            }
        }

        // sumlat and sumlong must be present as Double; nPoints is read through the base helper
        // with 0 passed as the default.
        sumlat = (Double)map.get("sumlat");
        sumlong = (Double)map.get("sumlong");
        nPoints = getIntValueFromMap(map, "nPoints",0);
    }

    @Override
    public Map<String, Object> objectToMap()
    {
        // Starts from the base class's map, so base keys and these keys end up together.
        Map<String,Object> stringObjectMap = super.objectToMap();

        //set hash table map - convert each element in the hash to map

        Map<String,Object> hashMap = new HashMap<>();
        for (String key:hashTable.keySet())
        {
            IApStat iApStat = hashTable.get(key);
            // Null entries are dropped, so after a round trip their keys are gone.
            if (iApStat!=null)
            {
                hashMap.put(key,iApStat.objectToMap());
            }
        }
        stringObjectMap.put("hashTable",hashMap);

        stringObjectMap.put("sumlat",sumlat);
        stringObjectMap.put("sumlong",sumlong);
        // The count is written as a double, the same numeric form the Double reads expect.
        stringObjectMap.put("nPoints", (double) nPoints);

        return stringObjectMap;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        // Seeded with the base hash so base fields take part, matching equals, which checks
        // super.equals first.
        int result = super.hashCode();
        result = prime * result + ((hashTable == null) ? 0 : hashTable.hashCode());
        result = prime * result + nPoints;
        long temp;
        temp = Double.doubleToLongBits(sumlat);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(sumlong);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        DBRefPoint other = (DBRefPoint) obj;
        // Table equality compares each stored IApStat through its own equals, so the BSSID lists
        // inside a DBApStat do not affect the result.
        if (hashTable == null)
        {
            if (other.hashTable !=null)
                return false;
        }
        else if (!hashTable.equals(other.hashTable))
            return false;
        if (nPoints != other.nPoints)
            return false;
        if (Double.doubleToLongBits(sumlat) != Double.doubleToLongBits(other.sumlat))
            return false;
        if (Double.doubleToLongBits(sumlong) != Double.doubleToLongBits(other.sumlong))
            return false;
        return true;
    }  
}
