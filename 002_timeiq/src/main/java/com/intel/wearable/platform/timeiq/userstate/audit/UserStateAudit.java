/*
 * Flattens one user state snapshot into a nested map for auditing. The constructor reads the
 * state's timestamp, visits and MOT data, hands each non-null part and the change set to its own
 * audit class, and stores each resulting map under a fixed key; the timestamp key is always
 * present. objectToMap returns that stored map itself, and initObjectFromMap swaps in the given
 * map by reference.
 */
package com.intel.wearable.platform.timeiq.userstate.audit;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.api.userstate.UserState;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateChanges;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateData;
import com.intel.wearable.platform.timeiq.api.userstate.VisitedPlaces;

import java.util.HashMap;
import java.util.Map;

public class UserStateAudit implements IMappable{
	private Map<String, Object> m_map;
    
    private final static String TIME_STAMP = "m_timeStamp";
    private final static String VISITS = "m_visits";
    private final static String MOT = "m_mot";
    private final static String CHANGES = "m_changes";
    
      

	public UserStateAudit(UserState  state, UserStateChanges changes){
        init(state.getTimeStamp(), state.getVisits(), state.getMot(), changes);
	}
	
    /**
     * A fresh HashMap is built here, and a null part leaves its key absent rather than mapped to
     * null.
     */
    private void init(long timeStamp, UserStateData<VisitedPlaces> visits, UserStateData<MotType> mot, UserStateChanges changes) {
        m_map = new HashMap<String, Object>();
        
        m_map.put(TIME_STAMP, timeStamp);
        if (visits != null) {
            m_map.put(VISITS, new UserStateDataVisitsAudit(visits).objectToMap());
        }
        if (mot != null) {
            m_map.put(MOT, new UserStateDataMotAudit(mot).objectToMap());
        }
        if (changes != null) {
            m_map.put(CHANGES, new UserStateDataChangesAudit(changes).objectToMap());
        }
    }

    @Override
	public void initObjectFromMap(Map<String, Object> map) {
        m_map = map;

 	}

	@Override
	public Map<String, Object> objectToMap() {
		return m_map;
	}

}
