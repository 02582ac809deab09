/*
 * Holds one access point's signal statistics and converts them to and from a string-keyed map. The
 * statistics are a list of integer RSS readings, a list of BSSID strings, a median, three double
 * spread figures and an id. Numbers cross the map boundary as Double: objectToMap widens the
 * integer readings and the median to double, and initObjectFromMap narrows them back with
 * intValue, so a round trip drops any fractional part. equals and hashCode compare the id, the
 * median, the RSS list and the three doubles, but never the BSSID list.
 */
package com.intel.wearable.platform.timeiq.dbobjects.places.wifi;

import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.IApStat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBApStat implements IApStat
{
    /**
     * Holds integer readings despite the name; in the map form they are stored as Double.
     */
    private List<Integer>   rssStringArray  = new ArrayList<>();
    private List<String>    bssidStringArray = new ArrayList<>();
    /**
     * Boxed, so it stays null until it is set or read from a map; objectToMap unboxes it, so it
     * must be set before serialising.
     */
    private Integer         median;
    private double          sigmaOfSquares;
    private double          sigma;
    private double          variance = 0;
    private String id;

    public DBApStat()
    {
        super();
    }

    @Override
    public List<Integer> getRssStringArray()
    {
        return rssStringArray;
    }

    @Override
    public List<String> getBssidStringArray()
    {
        return bssidStringArray;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes made by the caller show
     * through here.
     */
    public void setRssStringArray(List<Integer> rssStringArray)
    {
        this.rssStringArray=rssStringArray;
    }

    public void setBssidStringArray(List<String> bssidStringArray)
    {
        this.bssidStringArray=bssidStringArray;
    }

    @Override
    public Integer getMedian()
    {
        return median;
    }

    public void setMedian(Integer median)
    {
        this.median = median;
    }

    @Override
    public double getSigmaOfSquares()
    {
        return sigmaOfSquares;
    }

    public void setSigmaOfSquares(double sigmaOfSquares)
    {
        this.sigmaOfSquares = sigmaOfSquares;
    }

    @Override
    public double getSigma()
    {
        return sigma;
    }

    public void setSigma(double sigma)
    {
        this.sigma = sigma;
    }

    @Override
    public double getVariance()
    {
        return variance;
    }

    public void setVariance(double variance)
    {
        this.variance = variance;
    }

    @Override
    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initObjectFromMap(Map<String,Object> map)
    {
        // A null map leaves every field as it was.
        if (map!=null)
        {
            //get rss array
            rssStringArray=new ArrayList<>();
            // The list was replaced by an empty one just above, so a missing key yields an empty
            // list rather than keeping old readings.
            if (map.containsKey("rssStringArray"))
            {
                // Each element must be a Double; intValue truncates toward zero, so -67.9 becomes
                // -67.
                ArrayList<Double> rssArray = (ArrayList)map.get("rssStringArray");
                for (Double rss : rssArray) {
                    rssStringArray.add(rss.intValue());
                }
            }

            //get bssid array
            bssidStringArray=new ArrayList<>();
            // Same pattern as the readings: a missing key leaves the freshly created empty list.
            if (map.containsKey("bssidStringArray"))
            {
                ArrayList<String> bssidArray = (ArrayList)map.get("bssidStringArray");
                for (String bssid : bssidArray) {
                    bssidStringArray.add(bssid);
                }
            }

            // These keys must be present with the types cast here; median comes back as a double
            // and is truncated to an int.
            median  = ((Double)map.get("median")).intValue();
            sigmaOfSquares = (Double)map.get("sigmaOfSquares");
            sigma = (Double)map.get("sigma");
            variance = (Double)map.get("variance");
            id = (String)map.get("id");
        }
    }

    @Override
    public Map<String, Object> objectToMap()
    {
        // Builds a new map on each call; both lists are copied into fresh ArrayLists, so the
        // returned map does not share them with this object.
        Map<String,Object> stringObjectMap = new HashMap<String,Object>();

        // A null list omits its key, which initObjectFromMap then reads as an empty list.
        if (rssStringArray!=null)
        {
            //set rssi array
            ArrayList<Double> rssStringArray = new ArrayList<>();
            for (int i = 0; i < this.rssStringArray.size(); i++) {
                // Widens each int reading to double, e.g. -70 becomes -70.0, matching the Double
                // cast on read.
                rssStringArray.add((double) this.rssStringArray.get(i));
            }
            stringObjectMap.put("rssStringArray",rssStringArray);
        }

        if (bssidStringArray!=null)
        {
            ArrayList<String> bssidStringArray = new ArrayList<>();
            for (int i = 0; i< this.bssidStringArray.size(); i++) {
                bssidStringArray.add(this.bssidStringArray.get(i));
            }
            stringObjectMap.put("bssidStringArray",bssidStringArray);
        }

        // The cast unboxes median, so it must be non-null at this point.
        stringObjectMap.put("median",(double)median);
        stringObjectMap.put("sigma",sigma);
        stringObjectMap.put("sigmaOfSquares",sigmaOfSquares);
        stringObjectMap.put("variance",variance);
        stringObjectMap.put("id",id);

        return stringObjectMap;
    }

    @Override
    public int hashCode()
    {
        // Hashes the same fields that equals compares, leaving out the BSSID list, so equal
        // objects hash alike; each double is folded from its 64-bit pattern by XOR-ing the upper
        // half into the lower half.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        result = prime * result + ((median == null) ? 0 : median.hashCode());
        result = prime * result + ((rssStringArray == null) ? 0 : rssStringArray.hashCode());
        long temp;
        temp = Double.doubleToLongBits(sigma);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(sigmaOfSquares);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(variance);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Doubles are compared by bit pattern, so NaN equals NaN while 0.0 and -0.0 differ.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires an exact class match, so an instance of a subclass never equals a DBApStat.
        if (getClass() != obj.getClass())
            return false;
        DBApStat other = (DBApStat) obj;
        if (id == null)
        {
            if (other.id != null)
                return false;
        }
        else if (!id.equals(other.id))
            return false;
        if (median == null)
        {
            if (other.median !=null)
                return false;
        }
        else if (!median.equals(other.median))
            return false;
        if (rssStringArray == null)
        {
            if (other.rssStringArray !=null)
                return false;
        }
        else if (!rssStringArray.equals(other.rssStringArray))
            return false;
        if (Double.doubleToLongBits(sigma) != Double.doubleToLongBits(other.sigma))
            return false;
        if (Double.doubleToLongBits(sigmaOfSquares) != Double.doubleToLongBits(other.sigmaOfSquares))
            return false;
        if (Double.doubleToLongBits(variance) != Double.doubleToLongBits(other.variance))
            return false;
        return true;
    }
}
