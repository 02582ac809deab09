/*
 * Holds one visit record: start and end times, the latest fused location with running latitude and
 * longitude sums and a sample count, a center and radius, and two Wi-Fi signatures. A visit is
 * built from a first location, copied from another visit or from a DB entry, or rebuilt from a
 * map. objectToMap and initObjectFromMap use the same keys and store every number as a double. The
 * detector opens a visit, feeds it locations through setLocation, and sets or clears its end with
 * setEndVisit, where -1 means not ended.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitsmodule.visit;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.LOG_LEVEL;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.TSOLoggerPlaces;
import com.intel.wearable.platform.timeiq.common.utils.time.DateFormatType;
import com.intel.wearable.platform.timeiq.common.utils.time.PlacesTimeFormatUtil;
import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOSyncDbObject;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.ILocationData;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.IVisitEntry;
import com.intel.wearable.platform.timeiq.dbobjects.places.visit.DBVisit;
import com.intel.wearable.platform.timeiq.sensors.datatypes.location.LocationData;

import java.util.Map;

public class Visit extends ATSOSyncDbObject implements IVisitEntry,IMappable {

    private static final String TAG = Visit.class.getSimpleName();    WifiSignature signature = new WifiSignature();
    WifiSignature ssidSignature = new WifiSignature();
    /**
     * -1 means unset; the detector treats any negative end as a visit that is still open.
     */
    private long visitEnd=-1;
    private long visitStart=-1;
    private ILocationData fuseLocation;
    private long lastSampleTime = -1;
    /**
     * Sums the longitudes and latitudes of every location accepted by updateFuse, and
     * fuseSamplesNum counts them.
     */
    private double sumlong;
    private double sumlat;
    private int fuseSamplesNum;
    /**
     * Set only through updateCenterAndRadius, which stores a new coordinate built from the given
     * values.
     */
    private TSOCoordinate center = null;
    private double radiusInMeters = 0.0;


    /**
     * The first location counts as a sample and also becomes the center with radius 0; its
     * coordinates are read directly, so it must not be null.
     */
    public Visit(ILocationData fuseLocation, long visitStart, String userId) {
        super(userId);
        this.visitStart = visitStart;
        updateFuse(fuseLocation);
        updateCenterAndRadius(new TSOCoordinate(fuseLocation.getLatitude(),fuseLocation.getLongitude()), 0);
    }

    /**
     * The location and center objects are shared with the source, but the signatures are not taken
     * over: the new visit keeps the empty ones from the field initializers.
     */
    public Visit(Visit visit) {
        super();
        visitStart = visit.visitStart;
        visitEnd = visit.visitEnd;
        fuseLocation = visit.fuseLocation;
        sumlat = visit.sumlat;
        sumlong = visit.sumlong;
        fuseSamplesNum = visit.fuseSamplesNum;
        center = visit.center;
        radiusInMeters = visit.radiusInMeters;
        lastSampleTime = visit.lastSampleTime;
        objectId = visit.getObjectId();
        userId = visit.getUserId();
        modificationTimeInMillis = visit.getModificationTimeStamp();
    }

    /**
     * Restores the same fields as the copy constructor from a stored entry, again leaving the
     * signatures empty.
     */
    public Visit(DBVisit dbVisit) {
        super();
        visitStart = dbVisit.getStartTime();
        visitEnd = dbVisit.getEndTime();
        fuseLocation = dbVisit.getFuseLocation();
        sumlat = dbVisit.getSumlat();
        sumlong = dbVisit.getSumlong();
        fuseSamplesNum = dbVisit.getFuseSamplesNum();
        center = dbVisit.getCenterCoordinate();
        radiusInMeters = dbVisit.getRadius();
        lastSampleTime = dbVisit.getLastSampleTime();
        objectId = dbVisit.getObjectId();
        userId = dbVisit.getUserId();
        modificationTimeInMillis = dbVisit.getModificationTimeStamp();

    }

    public Visit(String userId) {
        super(userId);
    }

    public Visit() {
    }

    private void updateFuse(ILocationData fuseLocation) {
        // A null location changes nothing. For example, samples at latitude 32.0 and 32.2 give
        // sumlat 64.2 and a count of 2.
        if (fuseLocation != null) {
            this.fuseLocation = fuseLocation;
            lastSampleTime = fuseLocation.getTime();
            sumlat = sumlat + fuseLocation.getLatitude();
            sumlong = sumlong + fuseLocation.getLongitude();
            fuseSamplesNum++;
        }
    }


    public void updateCenterAndRadius(TSOCoordinate visitCenter, double visitRadiusInMeters)
    {
        // A null center leaves both the center and the radius as they were.
        if (visitCenter!=null)
        {
            center = new TSOCoordinate(visitCenter.getLatitude(),visitCenter.getLongitude());
            radiusInMeters = visitRadiusInMeters;
        }
    }


    @Override
    public TSOCoordinate getCenterCoordinate()
    {
        return this.center;
    }

    public float getAccuracy()
    {
        // Used as the accuracy when no location has been recorded yet.
        final float defAcc = 1500;
        if (fuseLocation == null)
            return defAcc;
        return fuseLocation.getAccuracy();
    }

    public long getStartTime()
    {
        return visitStart;
    }

    public long getEndTime()
    {
        return visitEnd;
    }

    @Override
    public long getLastSampleTime() {
        return lastSampleTime;
    }

    @Override
    public WifiSignature getSignature()
    {
        return signature;
    }

    public void setSignature(WifiSignature signature)
    {
        this.signature = signature;
    }

    public WifiSignature getSSIDSignature()
    {
        return ssidSignature;
    }

    public void setSSIDSignature(WifiSignature signature)
    {
        this.ssidSignature = signature;
    }

    /**
     * Passing -1 marks the visit open again, which the detector does when it reopens the last
     * visit.
     */
    public void setEndVisit(long visitEndTime) {
        this.visitEnd = visitEndTime;
    }

    public void setLocation(ILocationData fuseLocation)
    {
        updateFuse(fuseLocation);
    }

    public String getUserId() {
        return userId;
    }

    public long getModificationTimeStamp() {
        return 0;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }


    public double getRadius() {
        return radiusInMeters;
    }

    public ILocationData getFuseLocation() {
        return fuseLocation;
    }

    public double getSumlong() {	return sumlong;	}

    public double getSumlat() {	return sumlat;	}

    public int getFuseSamplesNum() {	return fuseSamplesNum;	}



    @Override
    public String toString()
    {
        return "objectId=" + objectId + ", visitStart=" + PlacesTimeFormatUtil.convertTimeStampToDateString(visitStart, DateFormatType.TRIMMED) + ", visitEnd="+PlacesTimeFormatUtil.convertTimeStampToDateString(visitEnd, DateFormatType.TRIMMED);
    }






    /**
     * Compares the sample count, the sums, the times, the center, the radius, the fused location
     * and the Wi-Fi signature, but not ssidSignature, lastSampleTime or the ids. Every differing
     * field goes into one debug log line.
     */
    @Override
    public boolean equals(Object o) {
        boolean isEqual = true;
        StringBuilder changesStr = new  StringBuilder("Visit diffs: ");
        if (this == o) isEqual = true;
        if (!(o instanceof Visit)) return false;
        Visit visit = (Visit) o;

        if (fuseSamplesNum != visit.fuseSamplesNum) {
            isEqual = false;
            changesStr.append("fuseSamplesNum: " + fuseSamplesNum + " vs. " + visit.fuseSamplesNum + ",");
        }
        if (sumlat != visit.sumlat) {
            isEqual = false;
            changesStr.append("sumlat: " + sumlat + " vs. " + visit.sumlat + ",");
        }
        if (sumlong != visit.sumlong) {
            isEqual = false;
            changesStr.append("sumlon: " + sumlong + " vs. " + visit.sumlong + ",");
        }
        if (visitStart != visit.visitStart) {
            isEqual = false;
            changesStr.append("visit start " + visitStart + " vs. " + visit.getStartTime() + ",");
        }
        if (visitEnd != visit.visitEnd) {
            isEqual = false;
            changesStr.append("visit end: " + visitEnd + " vs. " + visit.getEndTime() + ",");
        }
        if (!center.equals(visit.center)) {
            isEqual = false;
            changesStr.append("center: " + center + " vs. " + visit.center + ",");
        }
        if (radiusInMeters != visit.radiusInMeters) {
            isEqual = false;
            changesStr.append("radiusInMeters: " + radiusInMeters + " vs. " + visit.radiusInMeters + ",");
        }
        if (!fuseLocation.equals(visit.fuseLocation)) {
            isEqual = false;
            changesStr.append("fuseLocations: " + fuseLocation.toString() + " vs. " + visit.fuseLocation + ",");
        }
        if (!signature.equals(visit.signature)) {
            isEqual = false;
            changesStr.append("signature: " + signature.toString() + " vs. " + visit.signature + ",");
        }

        if (!isEqual)
            TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, changesStr.toString());

        return isEqual;
    }


    @Override
    public int hashCode() {
        // Combines the same fields that equals compares, so visits that are equal get the same
        // hash.
        int result = signature.hashCode();
        result = 31 * result + (int) (visitEnd ^ (visitEnd >>> 32));
        result = 31 * result + (int) (visitStart ^ (visitStart >>> 32));
        result = 31 * result + fuseLocation.hashCode();
        long temp = Double.doubleToLongBits(sumlong);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(sumlat);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + fuseSamplesNum;
        result = 31 * result + center.hashCode();
        temp = Double.doubleToLongBits(radiusInMeters);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // Signatures become null when their key is absent, instead of keeping their empty
        // defaults.
        super.initObjectFromMap(map);
        signature = null;
        ssidSignature = null;
        if (map.containsKey("signature")) {
            signature = new WifiSignature();
            signature.initObjectFromMap((Map<String, Object>) map.get("signature"));
        }

        if (map.containsKey("ssidSignature")) {
            ssidSignature = new WifiSignature();
            ssidSignature.initObjectFromMap((Map<String, Object>) map.get("ssidSignature"));
        }

        // Numbers are read as Double and then narrowed, matching objectToMap, which writes them as
        // doubles. These keys must be present.
        visitStart = ((Double)map.get("visitStart")).longValue();
        visitEnd = ((Double)map.get("visitEnd")).longValue();
        fuseLocation = null;
        // Rebuilt only when the value is a map, so the "null" string written by objectToMap reads
        // back as a null location.
        if (map.get("fuseLocation") instanceof Map) {
            fuseLocation = new LocationData();
            fuseLocation.initObjectFromMap((Map<String, Object>) map.get("fuseLocation"));
        }
        lastSampleTime = ((Double)map.get("lastSampleTime")).longValue();
        sumlong = (double)map.get("sumlong");
        sumlat = (double)map.get("sumlat");
        fuseSamplesNum = ((Double)map.get("fuseSamplesNum")).intValue();

        center = null;
        if (map.containsKey("center")) {
            // The placeholder coordinates are overwritten by the map's values.
            center = new TSOCoordinate(-1.0, -1.0);
            center.initObjectFromMap((Map<String, Object>) map.get("center"));
        }
        radiusInMeters = (double)map.get("radiusInMeters");
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map< String, Object > stringObjectMap = super.objectToMap();
        // Null signatures and a null center are left out of the map, while a null location is
        // written as the string "null".
        if (signature!=null)
            stringObjectMap.put("signature", signature.objectToMap());
        if (ssidSignature!=null)
            stringObjectMap.put("ssidSignature", ssidSignature.objectToMap());

        // Longs and ints are stored as doubles, which is why initObjectFromMap reads them back
        // through Double.
        stringObjectMap.put("visitStart", (double) visitStart);
        stringObjectMap.put("visitEnd", (double) visitEnd);
        stringObjectMap.put("fuseLocation", fuseLocation != null ? fuseLocation.objectToMap() : "null");
        stringObjectMap.put("lastSampleTime", (double) lastSampleTime);
        stringObjectMap.put("sumlong", sumlong);
        stringObjectMap.put("sumlat", sumlat);
        stringObjectMap.put("fuseSamplesNum", (double) fuseSamplesNum);
        if (center != null) {
            stringObjectMap.put("center", center.objectToMap());
        }
        stringObjectMap.put("radiusInMeters", radiusInMeters);
        return stringObjectMap;
    }

    /**
     * Can set the sample time directly, independent of the time of the last location passed to
     * updateFuse.
     */
    public void setLastSampleTime(long lastSampleTime) {
        this.lastSampleTime = lastSampleTime;
    }

}
