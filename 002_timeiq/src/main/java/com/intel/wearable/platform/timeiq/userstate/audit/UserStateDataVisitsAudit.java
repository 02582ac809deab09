/*
 * Holds a VisitedPlaces set with its timestamp and converts them to and from a map, nesting the
 * set's own map under one key. UserStateAudit and UserStateHistory use it for the visits part of
 * their maps.
 */
package com.intel.wearable.platform.timeiq.userstate.audit;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateData;
import com.intel.wearable.platform.timeiq.api.userstate.VisitedPlaces;

import java.util.HashMap;
import java.util.Map;

public class UserStateDataVisitsAudit implements IMappable{
	private VisitedPlaces m_data;
	private static final String DATA = "m_data";
	private long m_timeStamp;
	private static final String TIME_STAMP = "m_timeStamp";
	
	public UserStateDataVisitsAudit(){
		
	}

	public UserStateDataVisitsAudit(UserStateData<VisitedPlaces> visits){
		this.m_data = visits.getData();
		this.m_timeStamp = visits.getTimeStamp();
	}
	@Override
	public void initObjectFromMap(Map<String, Object> map) {
		// A null map changes nothing; otherwise m_data is always replaced by a new VisitedPlaces,
		// which is filled only when the nested map is present.
		if(map != null){
			if(map.containsKey(TIME_STAMP)){
				this.m_timeStamp = ((Double)map.get(TIME_STAMP)).longValue();
			}

			this.m_data = new VisitedPlaces();
			Map<String, Object> dataMap = (Map<String, Object>)map.get(DATA);
			if(dataMap != null){
				this.m_data.initObjectFromMap(dataMap);
			}
		}
	}

	@Override
	public Map<String, Object> objectToMap() {
		Map<String, Object> objectMap = new HashMap<String, Object>();
		// A null or empty set writes no data key, and reading that map back gives an empty set
		// rather than null.
		if(m_data != null && !m_data.isEmpty()){
			objectMap.put(DATA, m_data.objectToMap());
		}
		objectMap.put(TIME_STAMP, m_timeStamp);
		return objectMap;
	}

	public VisitedPlaces getVisits(){
		return this.m_data;
	}
	
	public long getTimeStamp(){
		return this.m_timeStamp;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("UserStateDataVisitsAudit");
		sb.append("{m_data=")
		  .append(this.m_data)
		  .append(", m_timeStamp=")
		  .append(this.m_timeStamp)
		  .append('}');
		return sb.toString();
	}
}
