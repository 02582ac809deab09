/*
 * Carries one access point's BSSID, signal level, standard-error value and seen figure, and
 * converts them to and from a flat map under the keys held in the four constants.
 */
package com.intel.wearable.platform.timeiq.dbobjects.places.wifi;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

public class PlaceAp implements IMappable
{

    private static final String BSSID_FIELD = "bssid";
    private static final String LEVEL_FIELD = "level";
    private static final String STD_ERROR = "stderror";
    private static final String SEEN_FIELD = "seen";

    /**
     * Starts as an empty string, so a fresh instance never returns a null BSSID.
     */
    private String  bssid = "";
    private double  level;
    private double  stderror;
    private double  seen;

    public PlaceAp()
    {

    }

    /**
     * Arguments come in the order level, seen, variance, which differs from the field order; the
     * last argument is stored as stderror.
     */
    public PlaceAp(String bssid,double level,double seen, double variance)
    {
        this.bssid=bssid;
        this.level=level;
        this.seen=seen;
        this.stderror=variance;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public double getLevel() {
        return level;
    }

    public void setLevel(double level) {
        this.level = level;
    }

    public double getSeen() {
        return seen;
    }

    public void setSeen(double seen) {
        this.seen = seen;
    }

    public double getStderror() {
        return stderror;
    }

    public void setStderror(double stderror) {
        this.stderror = stderror;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> objMap) {
        // All four keys must be present; the bssid value may be any object and is turned into text
        // with toString, while the three numbers must be Double.
        this.bssid = objMap.get(BSSID_FIELD).toString();
        this.level = (Double)objMap.get(LEVEL_FIELD);
        this.stderror = (Double)objMap.get(STD_ERROR);
        this.seen = (Double)objMap.get(SEEN_FIELD);
    }

    @Override
    public Map<String, Object> objectToMap() {
        // Numbers are written as double, matching the Double casts on read.
        Map<String, Object> objMap = new HashMap<>();
        objMap.put(BSSID_FIELD,this.bssid);
        objMap.put(LEVEL_FIELD,this.level);
        objMap.put(STD_ERROR,this.stderror);
        objMap.put(SEEN_FIELD,this.seen);
        return objMap;
    }
}
