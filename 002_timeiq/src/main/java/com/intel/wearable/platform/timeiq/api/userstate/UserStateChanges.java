/*
 * Records which user state types changed, with shared empty and all-types instances; a null
 * collection reads as no changes.
 */
package com.intel.wearable.platform.timeiq.api.userstate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class UserStateChanges {

	public static final UserStateChanges NONE = new UserStateChanges(new ArrayList<UserStateType>(0));
	public static final UserStateChanges ALL = new UserStateChanges(Arrays.asList(UserStateType.values()));

	protected final Collection<UserStateType> m_changes;
	
	/**
	 * The collection is stored as given, so later edits by the caller show here.
	 */
	public UserStateChanges(Collection<UserStateType> changes){
		m_changes = changes;
	}
	
	public boolean hasChanges(){
		return (m_changes != null && m_changes.size() > 0);
	}
	
	public boolean isChanged(UserStateType type){
		boolean changed = false;		
		if (m_changes != null){
			if (m_changes.contains(type)){
				changed = true;
			}
		}
		return changed;
	}
}
