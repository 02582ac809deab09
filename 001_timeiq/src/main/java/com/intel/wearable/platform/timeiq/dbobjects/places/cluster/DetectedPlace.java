/*
 * Holds a place found by clustering: it adds an envelope polygon, a radius, cluster statistics, a
 * discovery time, a semantic tag with its date, and a list of reference points to the base place.
 * objectToMap flattens these into a string-keyed map under the constant keys, nesting the
 * envelope, the statistics and each reference point as maps of their own. initObjectFromMap
 * rebuilds the object from such a map, so the two must agree on keys and value types. equals and
 * hashCode compare the object id, user id, center, envelope, radius, both times and the tag, but
 * not the statistics or reference points.
 */
package com.intel.wearable.platform.timeiq.dbobjects.places.cluster;

import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.wifi.PlaceRefPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * DB object representing a detected place
 */
public class DetectedPlace extends ATSOPlace {
    //fields names used as map keys for saving cluster to db
    private static final String ENVELOPE_FEILD = "envelope";
    private static final String RADIUS_FEILD = "radius";
    private static final String STATS_FEILD = "stats";
    private static final String DISCOVERY_TIME_FEILD = "discoveryTime";
    private static final String SEMANTIC_TAG_FEILD = "semanticTag";
    private static final String SEMANTIC_DATE__FEILD = "semanticDate";
    /**
     * Key for the reference points, stored as a list holding one map per point.
     */
    private static final String REF_POINT_LIST_FIELD = "refpoints";

    /**
     * Sets both times to -1, the statistics to null and the tag to unknown; the envelope is
     * already a new empty polygon from its field initializer, and the reference list starts empty.
     */
    public DetectedPlace() {
        super();
        this.stats = null;
        this.discoveryTime = -1;
        this.semanticDate = -1;
        this.semanticTag = SemanticTag.PLACE_SEMATIC_UNKOWN;
        this.refpoints = new ArrayList<PlaceRefPoint>();
    }

    /**
     * Id, user, center and modification time go to the base class; the latest-seen timestamp
     * becomes the semantic date.
     */
    public DetectedPlace(String objectId, String userId, Coord centeroid, long modificationTime, ClusterStatistics stats, long discoveryTimeStamp, long lastestSeenTs, SemanticTag semanticTag) {
        super(objectId, userId, centeroid, modificationTime);
        this.stats = stats;
        this.discoveryTime = discoveryTimeStamp;
        this.semanticDate = lastestSeenTs;
        this.semanticTag = semanticTag;
        this.refpoints = new ArrayList<PlaceRefPoint>();
    }

    /**
     * Passes only the user id to the base class and fills the remaining fields as the full
     * constructor does.
     */
    public DetectedPlace(String userId, ClusterStatistics stats, long discoveryTimeStamp, long lastestSeenTs, SemanticTag semanticTag) {
        super(userId);
        this.stats = stats;
        this.discoveryTime = discoveryTimeStamp;
        this.semanticDate = lastestSeenTs;
        this.semanticTag = semanticTag;
        this.refpoints = new ArrayList<PlaceRefPoint>();
    }

    /**
     * Copies field by field, but the envelope, statistics and reference point list are the same
     * object references as in the source, so adding a reference point through either place changes
     * both.
     */
    public DetectedPlace(DetectedPlace oldClusterInfo) {
        super(oldClusterInfo);
        this.envelope = oldClusterInfo.envelope;
        this.radius = oldClusterInfo.radius;
        this.stats = oldClusterInfo.stats;
        this.discoveryTime = oldClusterInfo.discoveryTime;
        this.semanticTag = oldClusterInfo.semanticTag;
        this.semanticDate = oldClusterInfo.semanticDate;
        this.refpoints = oldClusterInfo.refpoints;
    }


    /**
     * Runs before any constructor body; the copy constructor and initObjectFromMap replace it.
     */
    private DBPolygon envelope = new DBPolygon();
    private int radius;
    private ClusterStatistics stats;
    private long discoveryTime;
    private SemanticTag semanticTag;
    private long semanticDate;
    /**
     * objectToMap iterates this list, so it must not be null when that runs, even though
     * setRefpoints accepts any value.
     */
    private List<PlaceRefPoint> refpoints;

    public DBPolygon getEnvelope() {
        return envelope;
    }

    public void setEnvelope(DBPolygon envelope) {
        this.envelope = envelope;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public ClusterStatistics getStats() {
        return stats;
    }

    public void setStats(ClusterStatistics stats) {
        this.stats = stats;
    }

    public long getDiscoveryTime() {
        return discoveryTime;
    }

    public void setDiscoveryTime(long discoveryTime) {
        this.discoveryTime = discoveryTime;
    }


    public SemanticTag getSemanticTag() {
        return semanticTag;
    }

    public void setSemanticTag(SemanticTag semanticTag) {
        this.semanticTag = semanticTag;
    }

    public long getSemanticDate() {
        return semanticDate;
    }

    public void setSemanticDate(long semanticDate) {
        this.semanticDate = semanticDate;
    }

    public List<PlaceRefPoint> getRefpoints() {
        return refpoints;
    }

    public void setRefpoints(List<PlaceRefPoint> refpoints) {
        this.refpoints = refpoints;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> stringObjectMap) {
        // Base fields load first; every field below is then reassigned, so no value from before
        // the call survives.
        super.initObjectFromMap(stringObjectMap);
        this.envelope = new DBPolygon();
        this.envelope = null;
        // The envelope stays null when its key is absent, which matches objectToMap writing it
        // only when it is not null.
        if (stringObjectMap.containsKey(ENVELOPE_FEILD)) {
            this.envelope = new DBPolygon();
            this.envelope.initObjectFromMap((Map<String, Object>) stringObjectMap.get(ENVELOPE_FEILD));
        }
        // Passes 0 as the fallback value, unlike the -1 that the no-argument constructor sets.
        this.discoveryTime = getLongValueFromMap(stringObjectMap, DISCOVERY_TIME_FEILD, 0);
        this.radius = getIntValueFromMap(stringObjectMap, RADIUS_FEILD, 0);
        this.stats = null;
        // Statistics follow the same rule as the envelope: no key gives null.
        if (stringObjectMap.containsKey(STATS_FEILD)) {
            this.stats = new ClusterStatistics();
            this.stats.initObjectFromMap((Map<String, Object>) stringObjectMap.get(STATS_FEILD));
        }
        // The tag is stored by constant name, so renaming a constant makes valueOf throw
        // IllegalArgumentException on maps saved under the old name; a missing key gives the
        // unknown tag.
        this.semanticTag = stringObjectMap.containsKey(SEMANTIC_TAG_FEILD) ? SemanticTag.valueOf((String) stringObjectMap.get(SEMANTIC_TAG_FEILD)) : SemanticTag.PLACE_SEMATIC_UNKOWN;
        // The fallback for a missing semantic date is the load time, so loading the same map twice
        // can give different dates.
        this.semanticDate = getLongValueFromMap(stringObjectMap, SEMANTIC_DATE__FEILD, System.currentTimeMillis());
        this.refpoints = new ArrayList<PlaceRefPoint>();
        if (stringObjectMap.containsKey(REF_POINT_LIST_FIELD)) {
            // The value must be an ArrayList of maps or the cast throws ClassCastException; each
            // element becomes a new PlaceRefPoint, kept in list order.
            ArrayList<Map<String, Object>> rssStringArray = (ArrayList<Map<String, Object>>) stringObjectMap.get(REF_POINT_LIST_FIELD);
            for (int i = 0; i < rssStringArray.size(); i++) {
                PlaceRefPoint refPoint = new PlaceRefPoint();
                refPoint.initObjectFromMap(rssStringArray.get(i));
                refpoints.add(refPoint);
            }
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        // Starts from the base class map, so these keys sit beside the base ones.
        Map<String, Object> stringObjectMap = super.objectToMap();
        // Envelope and statistics are left out when null, and initObjectFromMap reads their
        // absence back as null.
        if (envelope != null) {
            stringObjectMap.put(ENVELOPE_FEILD, envelope.objectToMap());
        }
        stringObjectMap.put(RADIUS_FEILD, radius);
        if (stats != null) {
            stringObjectMap.put(STATS_FEILD, stats.objectToMap());
        }
        stringObjectMap.put(DISCOVERY_TIME_FEILD, discoveryTime);
        // semanticTag must not be null here, because name() is called on it.
        stringObjectMap.put(SEMANTIC_TAG_FEILD, semanticTag.name());
        stringObjectMap.put(SEMANTIC_DATE__FEILD, semanticDate);
        // Reference points are always written, as an empty list when there are none, each
        // converted to its own map in list order.
        ArrayList<Map<String, Object>> rssStringArray = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < refpoints.size(); i++) {
            rssStringArray.add(refpoints.get(i).objectToMap());
        }

        stringObjectMap.put(REF_POINT_LIST_FIELD, rssStringArray);
        return stringObjectMap;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DetectedPlace)) return false;

        DetectedPlace dbCluster = (DetectedPlace) o;

        // Statistics and reference points are not compared, so two places that differ only in
        // those are equal.
        if (discoveryTime != dbCluster.discoveryTime) return false;
        if (radius != dbCluster.radius) return false;
        if (semanticDate != dbCluster.semanticDate) return false;
        if (center != null ? !center.equals(dbCluster.center) : dbCluster.center != null) return false;
        if (objectId != null ? !objectId.equals(dbCluster.objectId) : dbCluster.objectId != null) return false;
        if (envelope != null ? !envelope.equals(dbCluster.envelope) : dbCluster.envelope != null) return false;
        if (semanticTag != dbCluster.semanticTag) return false;
        if (userId != null ? !userId.equals(dbCluster.userId) : dbCluster.userId != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal places get equal hashes.
        int result = objectId != null ? objectId.hashCode() : 0;
        result = 31 * result + (envelope != null ? envelope.hashCode() : 0);
        result = 31 * result + (center != null ? center.hashCode() : 0);
        result = 31 * result + radius;
        // Each long is folded into an int by xoring it with its upper half: a discovery time of -1
        // gives 0xFFFFFFFF00000000 after the xor, which casts to 0.
        result = 31 * result + (int) (discoveryTime ^ (discoveryTime >>> 32));
        result = 31 * result + (semanticTag != null ? semanticTag.hashCode() : 0);
        result = 31 * result + (int) (semanticDate ^ (semanticDate >>> 32));
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Like equals, leaves out the statistics and reference points.
        return "DetectedPlace{" +
                "objectId='" + objectId + '\'' +
                ", envelope=" + envelope +
                ", center=" + center +
                ", radius=" + radius +
                ", discoveryTime=" + discoveryTime +
                ", semanticTag=" + semanticTag +
                ", semanticDate=" + semanticDate +
                ", userId='" + userId + '\'' +
                '}';
    }
}
