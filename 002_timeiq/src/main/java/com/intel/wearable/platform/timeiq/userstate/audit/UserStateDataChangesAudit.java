/*
 * Records which user state types changed, as a list of enum values, and converts that list to and
 * from a map holding their names. The constructor checks every UserStateType value in declaration
 * order, so a change set marking two types yields those two in enum order. Null changes yield an
 * empty list.
 */
package com.intel.wearable.platform.timeiq.userstate.audit;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateChanges;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Simple data class to contain changed in the user state, mainly for auditing.
 */
public class UserStateDataChangesAudit implements IMappable {

	protected Collection<UserStateType> m_changes;
	
    private final static String CHANGES = "m_changes";
	
	public UserStateDataChangesAudit(){
	}

    /**
     * Collects the user state types that were marked as changed.
     */
	public UserStateDataChangesAudit(UserStateChanges changes){
		m_changes = new ArrayList<UserStateType>();
		if (changes != null) {
		    for (UserStateType stateType : UserStateType.values()) {
		        if (changes.isChanged(stateType)) {
		            m_changes.add(stateType);
		        }
		    }
		}
	}
	
	public Collection<UserStateType> getChanges(){
		return this.m_changes;
	}
	
	@Override
	public void initObjectFromMap(Map<String, Object> map) {
		// A missing key leaves the current list untouched; a present key replaces it, and a null
		// value gives an empty list.
		if(map.containsKey(CHANGES)){
			this.m_changes = new ArrayList<UserStateType>();
			ArrayList data = (ArrayList) map.get(CHANGES);
			if(data != null){
				for(int i = 0;i<data.size();i++){
					// valueOf needs each entry to be the exact name of a constant, which is what
					// objectToMap writes with name().
					UserStateType userStateType = UserStateType.valueOf((String)data.get(i));
					if(userStateType !=null){
						this.m_changes.add(userStateType);
					}
				}
			}
		}

	}

	@Override
	public Map<String, Object> objectToMap() {
		Map<String, Object> objectMap = new HashMap<String, Object>();
		// A null or empty list writes no key at all, so reading that map back leaves m_changes as
		// it was before.
		if(m_changes != null && !m_changes.isEmpty()){
			UserStateType[] changes = new UserStateType[m_changes.size()];
			m_changes.toArray(changes);
			ArrayList<String> data = new ArrayList<String>(m_changes.size());
			for(int i = 0; i < changes.length; i++){
				UserStateType userStateType = changes[i];
				if(userStateType != null){
					data.add(userStateType.name());
				}
			}
			objectMap.put(CHANGES, data);
		}

		return objectMap;
	}

}
