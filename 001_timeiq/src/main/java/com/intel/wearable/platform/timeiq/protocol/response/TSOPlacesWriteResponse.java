/*
 * Wraps a single DBResponse as the reply to a places write and maps it to and from a String-keyed
 * map under the dbResponse key. Nesting is delegated to DBResponse's own objectToMap and
 * initObjectFromMap.
 */
package com.intel.wearable.platform.timeiq.protocol.response;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.DBResponse;

import java.util.HashMap;
import java.util.Map;

public class TSOPlacesWriteResponse implements IMappable{
	public static final String DB_RESPONSE_FIELD = "dbResponse";
	
	private DBResponse dbResponse;
	
	public TSOPlacesWriteResponse(){
		
	}
	
	public TSOPlacesWriteResponse(DBResponse dbResponse) {
		super();
		this.dbResponse = dbResponse;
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
		TSOPlacesWriteResponse other = (TSOPlacesWriteResponse) obj;
		if (dbResponse == null) {
			if (other.dbResponse != null)
				return false;
		} else if (!dbResponse.equals(other.dbResponse))
			return false;
		return true;
	}

	@Override
	public void initObjectFromMap(Map<String, Object> map) {
		if(map != null){
			// Replaces any existing dbResponse with a fresh one for every non-null map, passing
			// null through when the key is absent.
			dbResponse = new DBResponse();
			dbResponse.initObjectFromMap((Map<String, Object>)map.get(DB_RESPONSE_FIELD));
		}
	}
	
	@Override
	public Map<String, Object> objectToMap() {
		Map<String,Object> retMap = new HashMap<String, Object>();
	
		// A null dbResponse gives an empty map, which reads back as a new DBResponse rather than
		// null.
		if(dbResponse != null){
			retMap.put(DB_RESPONSE_FIELD, dbResponse.objectToMap());
		}
		return retMap;
	}
	
	
}
