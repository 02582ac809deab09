/*
 * Holds one MOT value with its timestamp and converts them to and from a map, storing the value as
 * its string form under one key and the timestamp under another.
 */
package com.intel.wearable.platform.timeiq.userstate.audit;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateData;

import java.util.HashMap;
import java.util.Map;

public class UserStateDataMotAudit  implements IMappable{
	private MotType m_data;
	private final static String DATA = "m_data";
	private long m_timeStamp;
	private final static String TIME_STAMP = "m_timeStamp";
	
	public UserStateDataMotAudit(){
		
	}

	public UserStateDataMotAudit(UserStateData<MotType> mot){
		this.m_data = mot.getData();
		this.m_timeStamp = mot.getTimeStamp();
	}
	
	@Override
	public void initObjectFromMap(Map<String, Object> map) {
		// A missing key keeps the field's current value; the timestamp is read as a Double and
		// truncated with longValue.
		if(map.containsKey(DATA)){
			this.m_data = MotType.valueOf((String)map.get(DATA));
		}
		
		if(map.containsKey(TIME_STAMP)){
			this.m_timeStamp = ((Double)map.get(TIME_STAMP)).longValue();
		}
	}

	@Override
	public Map<String, Object> objectToMap() {
		Map<String, Object> objectMap = new HashMap<String, Object>();
		
		// A null MOT value omits its key, but the timestamp is always written, as 0 for an
		// instance never filled.
		if(m_data != null){
			objectMap.put(DATA, m_data.toString());
		}
		
		objectMap.put(TIME_STAMP, m_timeStamp);
		return objectMap;
	}

	public MotType getMot(){
		return this.m_data;
	}

	public long getTimeStamp(){
		return this.m_timeStamp;
	}
}
