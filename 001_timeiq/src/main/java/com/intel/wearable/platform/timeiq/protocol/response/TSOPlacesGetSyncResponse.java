/*
 * Returns the outcome of a sync fetch, a list of JSON strings plus a DBResponse status, mapped to
 * and from a String-keyed map. The strings pass through untouched, while the DBResponse is nested
 * as its own map via its objectToMap and initObjectFromMap. The single-argument constructor leaves
 * jsonObjects null, so such a response serializes with only the dbResponse key.
 */
package com.intel.wearable.platform.timeiq.protocol.response;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.DBResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TSOPlacesGetSyncResponse implements IMappable{
	public static final String JSON_OBJECTS_FIELD = "jsonObjects";
	public static final String DB_RESPONSE_FIELD = "dbResponse";

	private List<String> jsonObjects;
	private DBResponse dbResponse;
	
	
	public TSOPlacesGetSyncResponse(){
		
	}
	
	public TSOPlacesGetSyncResponse(List<String> jsonObjects,
			DBResponse dbResponse) {
		super();
		this.jsonObjects = jsonObjects;
		this.dbResponse = dbResponse;
	}
	
	public TSOPlacesGetSyncResponse(DBResponse dbResponse) {
		super();
		this.dbResponse = dbResponse;
	}

	public List<String> getJsonObjects() {
		return jsonObjects;
	}

	public void setJsonObjects(List<String> jsonObjects) {
		this.jsonObjects = jsonObjects;
	}

	public DBResponse getDbResponse() {
		return dbResponse;
	}

	public void setDbResponse(DBResponse dbResponse) {
		this.dbResponse = dbResponse;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((dbResponse == null) ? 0 : dbResponse.hashCode());
		result = prime * result
				+ ((jsonObjects == null) ? 0 : jsonObjects.hashCode());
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
		TSOPlacesGetSyncResponse other = (TSOPlacesGetSyncResponse) obj;
		if (dbResponse == null) {
			if (other.dbResponse != null)
				return false;
		} else if (!dbResponse.equals(other.dbResponse))
			return false;
		if (jsonObjects == null) {
			if (other.jsonObjects != null)
				return false;
		} else if (!jsonObjects.equals(other.jsonObjects))
			return false;
		return true;
	}

	@Override
	public void initObjectFromMap(Map<String, Object> map) {
		if(map != null){
			// The list is taken by reference from the map under an unchecked cast, not copied, and
			// becomes null when the key is absent.
			jsonObjects = (List<String>)map.get(JSON_OBJECTS_FIELD);
			// A new DBResponse is created for every non-null map, even when the dbResponse key is
			// missing, in which case its initObjectFromMap receives null.
			dbResponse = new DBResponse();
			dbResponse.initObjectFromMap((Map<String, Object>)map.get(DB_RESPONSE_FIELD));
		}
	}
	
	@Override
	public Map<String, Object> objectToMap() {
		Map<String,Object> retMap = new HashMap<String, Object>();
		if(jsonObjects != null){
			// The same list object is placed in the map, so later changes to it show through both.
			retMap.put(JSON_OBJECTS_FIELD, jsonObjects);
		}

		if(dbResponse != null){
			retMap.put(DB_RESPONSE_FIELD, dbResponse.objectToMap());
		}
		return retMap;
	}
	
	
}
