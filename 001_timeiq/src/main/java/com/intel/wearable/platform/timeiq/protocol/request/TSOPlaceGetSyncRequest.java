/*
 * Holds a sync query made of a user id, a timestamp to sync from and a DaoType, and converts it to
 * and from a String-keyed map through IMappable. objectToMap writes the enum as its name and the
 * timestamp as a long. initObjectFromMap turns the name back into a constant with DaoType.valueOf
 * and reads the timestamp as a Double. equals and hashCode cover all three fields, so requests
 * with equal fields behave as the same key in hash-based collections.
 */
package com.intel.wearable.platform.timeiq.protocol.request;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

public class TSOPlaceGetSyncRequest implements IMappable{

	public static final String USER_ID = "userId";
	public static final String SYNC_FROM_TIME_STAMP = "syncFromTimeStamp";
	/**
	 * Key for the DaoType name; its string is the field name deserializeClass, not the constant's
	 * name.
	 */
	public static final String SOURCE_TYPE = "deserializeClass";

	private String userId;
	private long syncFromTimeStamp;
	private DaoType deserializeClass;

	public TSOPlaceGetSyncRequest() {
		
	}
	
	public TSOPlaceGetSyncRequest(String userId, long syncFromTimeStamp, DaoType deserializeClass) {
		super();
		this.userId = userId;
		this.syncFromTimeStamp = syncFromTimeStamp;
		this.deserializeClass = deserializeClass;
	}

	public long getSyncFromTimeStamp() {
		return syncFromTimeStamp;
	}

	public void setSyncFromTimeStamp(long syncFromTimeStamp) {
		this.syncFromTimeStamp = syncFromTimeStamp;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public DaoType getDeserializeClass() {
		return deserializeClass;
	}

	public void setDeserializeClass(DaoType deserializeClass) {
		this.deserializeClass = deserializeClass;
	}
    
    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
       
            // A missing type leaves the current deserializeClass unchanged; a name that matches no
            // DaoType constant makes valueOf throw IllegalArgumentException.
            String daoTypeAsString = (String)map.get(SOURCE_TYPE);
            if(daoTypeAsString != null){
            	deserializeClass = DaoType.valueOf(daoTypeAsString);
            }
            // Unlike the other two fields, userId is overwritten even when the key is absent,
            // becoming null.
            userId = (String)map.get(USER_ID);
            // The timestamp must arrive as a Double; longValue drops any fraction, so 1.7E12
            // becomes 1700000000000, and a missing key keeps the current value.
            Double jsonSyncVal = (Double)map.get(SYNC_FROM_TIME_STAMP);
            if(jsonSyncVal != null){
            	syncFromTimeStamp = jsonSyncVal.longValue();
            }
           
        }
    }
    
    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<String,Object>();
        
      
        // A null type is left out of the map, while userId is put even when it is null.
        if(deserializeClass != null){
        	map.put(SOURCE_TYPE, deserializeClass.name());
        }
       
        map.put(USER_ID, userId);
        map.put(SYNC_FROM_TIME_STAMP, syncFromTimeStamp);
        return map;
    }

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((deserializeClass == null) ? 0 : deserializeClass.hashCode());
		// Folds the 64-bit timestamp into an int by XORing its two halves; for 4294967297 both
		// halves are 1, giving 0.
		result = prime * result
				+ (int) (syncFromTimeStamp ^ (syncFromTimeStamp >>> 32));
		result = prime * result + ((userId == null) ? 0 : userId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TSOPlaceGetSyncRequest other = (TSOPlaceGetSyncRequest) obj;
		if (deserializeClass == null) {
			if (other.deserializeClass != null)
				return false;
		} else if (!deserializeClass.equals(other.deserializeClass))
			return false;
		if (syncFromTimeStamp != other.syncFromTimeStamp)
			return false;
		if (userId == null) {
			if (other.userId != null)
				return false;
		} else if (!userId.equals(other.userId))
			return false;
		return true;
	}

	
    
}
