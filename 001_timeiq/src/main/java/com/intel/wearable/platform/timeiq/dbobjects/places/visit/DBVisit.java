/*
 * Holds one visit as a syncable database record: its start and end times, a fused location, a
 * Wi-Fi signature, a center coordinate with radius, and the running sumlat, sumlong and
 * fuseSamplesNum values. It converts to and from a string-keyed map through the ATSOSyncDbObject
 * map methods, with nested objects stored as nested maps. Numbers are written as doubles, and the
 * long and int fields are read back through the parent's map helpers. equals and hashCode cover
 * the same set of fields, and toString prints the two visit times through the static date
 * formatter.
 */
package com.intel.wearable.platform.timeiq.dbobjects.places.visit;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOSyncDbObject;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.ILocationData;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.IVisitEntry;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.IWifiSignature;
import com.intel.wearable.platform.timeiq.dbobjects.places.DBLocationData;
import com.intel.wearable.platform.timeiq.dbobjects.places.wifi.DBWifiSignature;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class DBVisit extends ATSOSyncDbObject implements IVisitEntry {

    private DBWifiSignature signature;
    /**
     * -1 marks an unset time, and convertTimeStampToDateString prints it as "NA". A map load that
     * lacks the key gives 0 instead.
     */
    private long visitEnd = -1;
    private long visitStart = -1;
    private DBLocationData fuseLocation;
    private long lastSampleTime = -1;
    private double sumlong;
    private double sumlat;
    private int fuseSamplesNum;
    /**
     * Null until set, copied, or read from a map that has a "center" entry.
     */
    private TSOCoordinate center = null;
    private double radiusInMeters = 0.0;
    private float accuracy;

    public DBVisit() {
    }

    public DBVisit(String objectId, String userId, long modificationTimeInNano) {
        super(objectId, userId, modificationTimeInNano);
    }

    public DBVisit(String objectId, String userId) {
        super(objectId, userId);
    }

    public DBVisit(String userId) {
        super(userId);
    }

    /**
     * Builds a visit without ids; the base fields are left to the parent's no-argument
     * constructor.
     */
    public DBVisit(DBLocationData fuseLocation, long visitStart) {
        this.fuseLocation = fuseLocation;
        this.visitStart = visitStart;
    }

    /**
     * Takes ids and timestamp from the interface, not a base-class copy. The fuse location is
     * cast, so it must be a DBLocationData or null, or the cast throws ClassCastException.
     */
    public DBVisit(IVisitEntry visit) {
        super(visit.getObjectId(), visit.getUserId(), visit.getModificationTimeStamp());
        this.visitStart = visit.getStartTime();
        this.visitEnd = visit.getEndTime();
        this.accuracy = visit.getAccuracy();
        this.sumlat = visit.getSumlat();
        this.sumlong = visit.getSumlong();
        this.fuseSamplesNum = visit.getFuseSamplesNum();
        this.center = visit.getCenterCoordinate();
        this.radiusInMeters = visit.getRadius();
        this.lastSampleTime = visit.getLastSampleTime();
        this.fuseLocation =(DBLocationData)visit.getFuseLocation();
    }

    /**
     * Copies the base fields through super; fuseLocation and center are shared by reference, not
     * duplicated.
     */
    public DBVisit(DBVisit visit) {
        super(visit);
        this.visitStart = visit.getStartTime();
        this.visitEnd = visit.getEndTime();
        this.accuracy = visit.getAccuracy();
        this.sumlat = visit.getSumlat();
        this.sumlong = visit.getSumlong();
        this.fuseSamplesNum = visit.getFuseSamplesNum();
        this.center = visit.getCenterCoordinate();
        this.radiusInMeters = visit.getRadius();
        this.lastSampleTime = visit.getLastSampleTime();
        this.fuseLocation = visit.fuseLocation;
    }

    @Override
    public IWifiSignature getSignature() {
        return signature;
    }

    public void setSignature(DBWifiSignature signature) {
        this.signature = signature;
    }

    @Override
    public long getEndTime() {
        return visitEnd;
    }

    public void setVisitEnd(long visitEnd) {
        this.visitEnd = visitEnd;
    }

    @Override
    public long getStartTime() {
        return visitStart;
    }

    public void setVisitStart(long visitStart) {
        this.visitStart = visitStart;
    }

    @Override
    public float getAccuracy() {
        return accuracy;
    }

    public void setFuseLocation(DBLocationData fuseLocation) {
        this.fuseLocation = fuseLocation;
    }

    @Override
    public long getLastSampleTime() {
        return lastSampleTime;
    }

    public void setLastSampleTime(long lastSampleTime) {
        this.lastSampleTime = lastSampleTime;
    }

    @Override
    public double getSumlong() {
        return sumlong;
    }

    public void setSumlong(double sumlong) {
        this.sumlong = sumlong;
    }

    @Override
    public double getSumlat() {
        return sumlat;
    }

    public void setSumlat(double sumlat) {
        this.sumlat = sumlat;
    }

    @Override
    public int getFuseSamplesNum() {
        return fuseSamplesNum;
    }

    public void setFuseSamplesNum(int fuseSamplesNum) {
        this.fuseSamplesNum = fuseSamplesNum;
    }

    @Override
    public TSOCoordinate getCenterCoordinate() {
        return center;
    }

    public void setCenter(TSOCoordinate center) {
        this.center = center;
    }

    @Override
    public double getRadius() {
        return radiusInMeters;
    }

    public void setRadiusInMeters(double radiusInMeters) {
        this.radiusInMeters = radiusInMeters;
    }

    @Override
    public ILocationData getFuseLocation() {
        return fuseLocation;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            super.initObjectFromMap(map);
            //signature
            this.signature = null;
            if (map.containsKey("signature")) {
                this.signature = new DBWifiSignature();
                this.signature.initObjectFromMap((Map<String, Object>) map.get("signature"));
            }

            // Missing times fall back to 0 here, not to the -1 the field starts with.
            this.visitStart = getLongValueFromMap(map, "visitStart", 0);
            this.visitEnd = getLongValueFromMap(map, "visitEnd", 0);

            //fuseLocation
            this.fuseLocation = null;
            // When the key is present but its value is null or not a map, fuseLocation stays an
            // empty DBLocationData instead of null.
            if (map.containsKey("fuseLocation")) {
                this.fuseLocation = new DBLocationData();
                Object fuseLocationAsObject = map.get("fuseLocation");
                if (fuseLocationAsObject != null && fuseLocationAsObject instanceof Map<?, ?>) {
                    this.fuseLocation.initObjectFromMap((Map<String, Object>) fuseLocationAsObject);
                }
            }

            this.lastSampleTime = getLongValueFromMap(map, "lastSampleTime", 0);
            // Direct Double casts: a missing key makes the unboxing throw NullPointerException,
            // and a non-Double value throws ClassCastException, so the map must hold Doubles for
            // sumlong, sumlat and radiusInMeters.
            this.sumlong = (Double) map.get("sumlong");
            this.sumlat = (Double) map.get("sumlat");

            this.fuseSamplesNum = getIntValueFromMap(map, "fuseSamplesNum", 0);

            //center
            center = null;
            if (map.containsKey("center")) {
                // The -1, -1 values only seed the object; they are then set from the nested
                // "center" map.
                center = new TSOCoordinate(-1, -1);
                this.center.initObjectFromMap((Map<String, Object>) map.get("center"));
            }

            // Same requirement as sumlong: radiusInMeters must be present as a Double.
            this.radiusInMeters = (Double) map.get("radiusInMeters");
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> stringObjectMap = super.objectToMap();

        //signature
        if (signature != null) {
            Map<String, Object> signatureObjectsMap = signature.objectToMap();
            stringObjectMap.put("signature", signatureObjectsMap);
        }

        // Longs are stored as doubles, so 1500 is written as 1500.0 and read back through
        // getLongValueFromMap.
        stringObjectMap.put("visitStart", (double) visitStart);
        stringObjectMap.put("visitEnd", (double) visitEnd);

        //fuseLocation
        if (fuseLocation != null) {
            Map<String, Object> fuseLocationsObjectsMap = fuseLocation.objectToMap();
            stringObjectMap.put("fuseLocation", fuseLocationsObjectsMap);
        }

        // fuseSamplesNum is also written as a double and read back through getIntValueFromMap.
        stringObjectMap.put("lastSampleTime", (double) lastSampleTime);
        stringObjectMap.put("sumlong", sumlong);
        stringObjectMap.put("sumlat", sumlat);
        stringObjectMap.put("fuseSamplesNum", (double) fuseSamplesNum);

        //center
        if (center != null) {
            Map<String, Object> centerObjectsMap = center.objectToMap();
            stringObjectMap.put("center", centerObjectsMap);
        }

        stringObjectMap.put("radiusInMeters", radiusInMeters);

        return stringObjectMap;
    }

    @Override
    public int hashCode() {
        // Mixes each field into the running result with multiplier 31, in the same field order
        // that equals checks.
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result
                + Float.floatToIntBits(accuracy);
        result = prime * result + ((center == null) ? 0 : center.hashCode());
        result = prime * result
                + ((fuseLocation == null) ? 0 : fuseLocation.hashCode());
        result = prime * result + fuseSamplesNum;
        // A long is folded to an int by XOR of its high and low halves. For example, 4294967297
        // (high 1, low 1) folds to 0.
        result = prime * result
                + (int) (lastSampleTime ^ (lastSampleTime >>> 32));
        long temp;
        temp = Double.doubleToLongBits(radiusInMeters);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result
                + ((signature == null) ? 0 : signature.hashCode());
        temp = Double.doubleToLongBits(sumlat);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(sumlong);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + (int) (visitEnd ^ (visitEnd >>> 32));
        result = prime * result + (int) (visitStart ^ (visitStart >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // super.equals runs before the class check, so the parent decides first on the base fields
        // and on a null argument.
        if (!super.equals(obj)) {
            return false;
        }
        // An exact class match is needed, so a subclass instance is never equal to a plain
        // DBVisit.
        if (getClass() != obj.getClass()) {
            return false;
        }
        DBVisit other = (DBVisit) obj;
        // Comparing the bit patterns makes NaN equal to NaN and 0.0 unequal to -0.0, which matches
        // the Float.floatToIntBits and Double.doubleToLongBits values used in hashCode.
        if (Float.floatToIntBits(accuracy) != Float
                .floatToIntBits(other.accuracy)) {
            return false;
        }
        if (center == null) {
            if (other.center != null) {
                return false;
            }
        } else if (!center.equals(other.center)) {
            return false;
        }
        if (fuseLocation == null) {
            if (other.fuseLocation != null) {
                return false;
            }
        } else if (!fuseLocation.equals(other.fuseLocation)) {
            return false;
        }
        if (fuseSamplesNum != other.fuseSamplesNum) {
            return false;
        }
        if (lastSampleTime != other.lastSampleTime) {
            return false;
        }
        if (Double.doubleToLongBits(radiusInMeters) != Double
                .doubleToLongBits(other.radiusInMeters)) {
            return false;
        }
        if (signature == null) {
            if (other.signature != null) {
                return false;
            }
        } else if (!signature.equals(other.signature)) {
            return false;
        }
        if (Double.doubleToLongBits(sumlat) != Double
                .doubleToLongBits(other.sumlat)) {
            return false;
        }
        if (Double.doubleToLongBits(sumlong) != Double
                .doubleToLongBits(other.sumlong)) {
            return false;
        }
        if (visitEnd != other.visitEnd) {
            return false;
        }
        if (visitStart != other.visitStart) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Shows only the id and the two visit times, each as a formatted date or "NA".
        return "objectId=" + this.objectId
                + ", visitStart="
                + convertTimeStampToDateString(this.visitStart) + ", visitEnd="
                + convertTimeStampToDateString(this.visitEnd);
    }

    public static String convertTimeStampToDateString(long timeStamp) {

        String dateStr = "NA";
        // Any negative value, including the -1 default, gives "NA" instead of a date before the
        // epoch.
        if (timeStamp >= 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(timeStamp);
            Date today = cal.getTime();
            // A new formatter is built on each call, and it uses the default locale and time zone
            // of Calendar.getInstance. The pattern gives day/month/two-digit year, then 24-hour
            // time.
            SimpleDateFormat DATE_FORMAT_TRIMMED = new SimpleDateFormat(
                    "dd/MM/yy HH:mm:ss");
            dateStr = DATE_FORMAT_TRIMMED.format(today);

        }

        return dateStr;
    }
}
