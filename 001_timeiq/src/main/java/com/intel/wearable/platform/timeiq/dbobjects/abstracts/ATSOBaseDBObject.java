/*
 * Base for stored objects: an identifier plus creation and last-interaction times in epoch
 * milliseconds, with conversion to and from a string-keyed map. Subclasses can extend
 * initObjectFromMap and objectToMap by calling super first and adding their own keys. Equality and
 * hashing at this level depend on objectId alone.
 */
package com.intel.wearable.platform.timeiq.dbobjects.abstracts;

import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOBaseDBObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ATSOBaseDBObject implements ITSOBaseDBObject {
    public final static String OBJECT_ID_FIELD = "objectId";
    public static final String CREATION_TIME = "creationTime";
    public static final String LAST_USER_INTERACTION_TIME = "lastUserInteractionTime";

    protected String objectId;
    protected long creationTime;
    protected long lastUserInteractionTime;

    public ATSOBaseDBObject() {
        // Each new object gets a fresh random UUID string. The creation and interaction times come
        // from two separate clock reads, so they can differ by a millisecond.
        objectId = UUID.randomUUID().toString();
        creationTime = System.currentTimeMillis();
        lastUserInteractionTime = System.currentTimeMillis();
    }

    public ATSOBaseDBObject(String objectId) {
        // A null id is replaced by a random UUID, so objectId is non-null after either
        // constructor.
        if (objectId != null) {
            this.objectId = objectId;
        } else {
            this.objectId = UUID.randomUUID().toString();
        }
        creationTime = System.currentTimeMillis();
        lastUserInteractionTime = System.currentTimeMillis();
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            // The id is overwritten even when the key is absent, which leaves objectId null, and
            // missing or non-numeric timestamps become 0.
            objectId = (String) map.get(OBJECT_ID_FIELD);
            creationTime = getLongValueFromMap(map, CREATION_TIME, 0);
            lastUserInteractionTime = getLongValueFromMap(map, LAST_USER_INTERACTION_TIME, 0);
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> retMap = new HashMap<>();
        if (objectId != null) {
            retMap.put(OBJECT_ID_FIELD, objectId);
        }
        // Both timestamps are always written, boxed as Long, which getLongValueFromMap reads back
        // directly.
        retMap.put(CREATION_TIME, creationTime);
        retMap.put(LAST_USER_INTERACTION_TIME, lastUserInteractionTime);
        return retMap;
    }

    @Override
    public String getObjectId() {
        return objectId;
    }

    @Override
    public void setObjectId(String newId) {
        // Accepts null, in which case objectToMap leaves out the id key.
        objectId = newId;
    }

    @Override
    public long getCreationTime() {
        return creationTime;
    }

    @Override
    public long getLastUserInteractionTime() {
        return lastUserInteractionTime;
    }

    @Override
    public void setLastUserInteractionTime(long lastUserInteractionTime) {
        this.lastUserInteractionTime = lastUserInteractionTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact class, so instances of two different subclasses never compare equal
        // even when they share an id.
        if (o == null || getClass() != o.getClass()) return false;

        ATSOBaseDBObject that = (ATSOBaseDBObject) o;

        return objectId != null ? objectId.equals(that.objectId) : that.objectId == null;

    }

    @Override
    public int hashCode() {
        // Like equals, only the objectId counts, so copies with other timestamps hash alike.
        return objectId != null ? objectId.hashCode() : 0;
    }

    /**
     * Delegates to MapConversionUtils, keeping the same rules for missing and mistyped values.
     */
    public long getLongValueFromMap(Map<String, Object> map, String key, long defaultValue) {
        return MapConversionUtils.getLongValueFromMap(map, key, defaultValue);
    }

    public int getIntValueFromMap(Map<String, Object> map, String key, int defaultValue) {
        return MapConversionUtils.getIntValueFromMap(map, key, defaultValue);
    }

}
