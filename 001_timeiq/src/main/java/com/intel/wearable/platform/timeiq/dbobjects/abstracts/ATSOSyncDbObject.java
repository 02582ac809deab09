/*
 * Base stored record that adds an owning user id and a millisecond modification stamp to the base
 * DB object, and reads and writes both through a string-keyed map. Constructors stamp the current
 * clock unless a stamp is passed in. When both map keys are present, initObjectFromMap prefers the
 * nanosecond stamp over the millisecond one, while objectToMap writes only the millisecond key.
 * Equality and hashing include the user id but not the stamp.
 */
package com.intel.wearable.platform.timeiq.dbobjects.abstracts;

import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSyncDbObject;
import com.intel.wearable.platform.timeiq.utils.TimeUtils;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ATSOSyncDbObject extends ATSOBaseDBObject implements ITSOSyncDbObject {
    public static final String USER_ID_FIELD = "userId";
    public static final String MODIFICATION_TIME_IN_MILLIS = "modificationTimeInMillis";
    public static final String MODIFICATION_TIME_IN_NANO = "modificationTimeInNano";


	protected String userId;
	// millisecond time
	protected long modificationTimeInMillis;
    
    public ATSOSyncDbObject() {
        super();
        // Stamped at construction, so a fresh object always counts as modified now until a loader
        // or setter overwrites it.
        modificationTimeInMillis = System.currentTimeMillis();
    }


	public ATSOSyncDbObject(String userId) {
        this();
		this.userId = userId;
	}

	public ATSOSyncDbObject(String id, String userId) {
		super(id);
		this.userId = userId;
		modificationTimeInMillis = System.currentTimeMillis();
	}

	public ATSOSyncDbObject(String id, String userId, long modificationTimeInMillis) {
		super(id);
		this.userId = userId;
		this.modificationTimeInMillis = modificationTimeInMillis;
	}

    /**
     * Calls the parent's no-arg constructor rather than copying other's id, so the copy takes
     * whatever id that constructor gives and gets a new stamp. Only the user id is carried over.
     */
    public ATSOSyncDbObject(ATSOSyncDbObject other) {
        super();
        this.userId = other.userId;
        this.modificationTimeInMillis = System.currentTimeMillis();
    }

    @Override
	public String getUserId() {
		return userId;
	}

	@Override
	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public long getModificationTimeStamp() {
		return modificationTimeInMillis;
	}

	@Override
	public void setModificationTimeStamp(long timeStamp) {
		this.modificationTimeInMillis = timeStamp;
	}

	@Override
	public void initObjectFromMap(Map<String, Object> map) {
		if (map != null) {
			// init parent
			super.initObjectFromMap(map);
			userId = (String) map.get(USER_ID_FIELD);
			// backward compatible with modificationTimeInMillis (use
			// modificationTimeInNano if exist)
			long prevValueAsNano = getLongValueFromMap(map, MODIFICATION_TIME_IN_NANO, -1l);
			// Any positive nanosecond value wins. For example, 1_500_000_000 ns becomes 1500 ms.
			// Zero, a negative value or a missing key (default -1) falls through to the
			// millisecond key, and then to the current time if that key is also missing.
			if (prevValueAsNano > 0) {
				modificationTimeInMillis = TimeUnit.NANOSECONDS.toMillis(prevValueAsNano);
			} else {
				modificationTimeInMillis = getLongValueFromMap(map, MODIFICATION_TIME_IN_MILLIS, System.currentTimeMillis());
			}
		}
	}

	@Override
	public Map<String, Object> objectToMap() {
		Map<String, Object> retMap = super.objectToMap();
		retMap.put(USER_ID_FIELD, userId);
		// Only the millisecond key is written, so a map produced here is always read back through
		// the else branch above.
		retMap.put(MODIFICATION_TIME_IN_MILLIS, modificationTimeInMillis);
		return retMap;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// The modification stamp is left out, so two records that differ only in stamp are equal
		// and hash alike, matching equals.
		int result = super.hashCode();
		result = prime * result + ((userId == null) ? 0 : userId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
	    if (this == obj)
			return true;
	    if (!super.equals(obj))
			return false;
	    // The exact-class test means an instance of a subclass is never equal to a plain
	    // ATSOSyncDbObject with the same fields.
	    if (getClass() != obj.getClass())
			return false;
	    ATSOSyncDbObject other = (ATSOSyncDbObject) obj;
		if (userId == null) {
			if (other.userId != null)
				return false;
		} else if (!userId.equals(other.userId))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "ATSOSyncDbObject{" + "userId='" + userId + '\'' + ", modificationTimeInMillis="
				+ TimeUtils.convertLongToISOTime(modificationTimeInMillis) + '}';
	}

}
