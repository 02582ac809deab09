/*
 * Describes one sync message: a user id, a list of string entries to sync, the DAO type they
 * belong to and the DB operation to replay. It extends the sync base object and converts to and
 * from a string-keyed map, with the three key constants naming its own entries. Equality and
 * hashing include the base fields plus these three.
 */
package com.intel.wearable.platform.timeiq.dblayer.sync;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOSyncDbObject;
import com.intel.wearable.platform.timeiq.protocol.DBOperation;
import com.intel.wearable.platform.timeiq.protocol.request.DaoType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SyncObject extends ATSOSyncDbObject implements IMappable{
	
	/**
	 * Map keys shared by objectToMap and initObjectFromMap; renaming one stops maps written under
	 * the old key from being read back.
	 */
	public static final String OBJECTS_TO_SYNC = "objectsToSync";
	public static final String OPERATION = "operation";
	public static final String SOURCE_TYPE = "deserializeClassType";

    private List<String> objectsToSync;
    private DBOperation operation;
    private DaoType deserializeClassType;
    
    public SyncObject(){}
    
    public SyncObject(String userId, List<String> objectsToSync, DaoType deserializeClassType, DBOperation operation){
    	this.userId = userId;
		this.objectsToSync = objectsToSync;
		this.operation = operation;
		this.deserializeClassType = deserializeClassType;
    }

    /**
     * Wraps the single entry in a one-element list so readers always get a list, whichever
     * constructor was used.
     */
    public SyncObject(String userId, String objectToSync, DaoType deserializeClassType, DBOperation operation){
    	this.userId = userId;
		ArrayList<String> wrappingSet = new ArrayList<String>();
		wrappingSet.add(objectToSync);
		this.objectsToSync = wrappingSet;
		this.operation = operation;
		this.deserializeClassType = deserializeClassType;
    }
    
    /**
     * Passes the object id and user id to the base constructor, whereas the other constructors
     * only assign userId.
     */
    public SyncObject(String objId, String userId, List<String> objectsToSync, DaoType deserializeClassType, DBOperation operation){
    	super(objId, userId);
		this.objectsToSync = objectsToSync;
		this.operation = operation;
		this.deserializeClassType = deserializeClassType;
    }
    	
	public List<String> getObjectsToSync() {
		return objectsToSync;
	}
	public void setObjectsToSync(List<String> objectsToSync) {
		this.objectsToSync = objectsToSync;
	}
	public DBOperation getOperation() {
		return operation;
	}
	public void setOperation(DBOperation operation) {
		this.operation = operation;
	}
	public DaoType getDeserializeClassType() {
		return deserializeClassType;
	}
	public void setDeserializeClassType(DaoType deserializeClassType) {
		this.deserializeClassType = deserializeClassType;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		if (!super.equals(o))
			return false;

		SyncObject that = (SyncObject) o;

		// List equality is order-sensitive, so the same entries in a different order make two
		// messages unequal.
		if (objectsToSync != null ? !objectsToSync.equals(that.objectsToSync)
				: that.objectsToSync != null)
			return false;
		if (operation != that.operation)
			return false;
		return deserializeClassType == that.deserializeClassType;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result
				+ (objectsToSync != null ? objectsToSync.hashCode() : 0);
		result = 31 * result + (operation != null ? operation.hashCode() : 0);
		result = 31
				* result
				+ (deserializeClassType != null ? deserializeClassType
						.hashCode() : 0);
		return result;
	}

	@Override
	public void initObjectFromMap(Map<String, Object> map) {
		// A null map leaves the object unchanged; otherwise the base fields are read first.
		if (map != null) {
			super.initObjectFromMap(map);
			String operationAsString = (String)map.get(OPERATION);
			if (operationAsString != null){
				this.operation = DBOperation.valueOf(operationAsString);
			}
			// Unlike the operation, the source type has no null check, so the map must hold a
			// valid DaoType name; DaoType.valueOf throws on a missing or unknown name.
			String daoTypeAsString = (String)map.get(SOURCE_TYPE);
			this.deserializeClassType = DaoType.valueOf(daoTypeAsString);
			// The stored value must be an ArrayList or absent (giving null); any other List type
			// fails the cast.
			@SuppressWarnings("unchecked")
			ArrayList<String> listFromMap = (ArrayList<String>)map.get(OBJECTS_TO_SYNC);
			this.objectsToSync = listFromMap;
		}
	}

	@Override
	public Map<String, Object> objectToMap() {
		Map<String, Object> retMap = super.objectToMap();
	
		if (objectsToSync != null){
			retMap.put(OBJECTS_TO_SYNC, objectsToSync);
		}
		if (operation != null){
			retMap.put(OPERATION, operation.name());
		}
		// Written unconditionally, so deserializeClassType must be set before mapping; its name is
		// read back with DaoType.valueOf.
		retMap.put(SOURCE_TYPE, deserializeClassType.name());
		
		return retMap;
	}
}
