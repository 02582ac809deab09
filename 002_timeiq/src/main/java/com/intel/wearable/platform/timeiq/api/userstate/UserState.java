/*
 * Snapshots the user's state at one time stamp: visited places, mode of transport and car
 * location, each wrapped with its own time stamp. The static compare builds a UserStateChanges
 * listing the state types that differ between two snapshots.
 */
package com.intel.wearable.platform.timeiq.api.userstate;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;

import java.util.ArrayList;

public class UserState {

	protected final UserStateData<VisitedPlaces> m_visits;
	protected final long m_timeStamp;
	protected final UserStateData<MotType> m_mot;
	protected final UserStateData<TSOCoordinate> m_carLocation;
	
	public UserState(UserStateData<VisitedPlaces> visit, UserStateData<MotType> mot, long timeStamp, UserStateData<TSOCoordinate> carLocation) {
		m_timeStamp = timeStamp;
		m_visits = visit;
		m_mot = mot;
		m_carLocation = carLocation;
	}

	public long getTimeStamp() {
		return m_timeStamp;
	}

	/**
	 * Maps each state type to its field; a type not named in the switch yields null.
	 */
	protected UserStateData<?> getData(UserStateType type){
		UserStateData<?> data = null;
		switch (type) {
			case VISIT:
				data = m_visits;
				break;
			case MOT:
				data = m_mot;
				break;
			case CAR_LOCATION:
				data = m_carLocation;
				break;
		}
		return data;
	}

	public UserStateData<VisitedPlaces> getVisits() {
		return m_visits;
	}
	
	public UserStateData<MotType> getMot() {
		return m_mot;
	}

	public UserStateData<TSOCoordinate> getCarLocation() {
		return m_carLocation;
	}
	
	/**
	 * Null-tolerant equality used by compare: two nulls are equal, exactly one null is unequal,
	 * otherwise the first argument's equals decides.
	 */
	public static boolean equals(Object obj1, Object obj2) {
		if (obj1 == obj2) {
			return true;
		}
		if ((obj1 == null) || (obj2 == null)) {
			return false;
		}
		return obj1.equals(obj2);
	}

	/**
	 * Two null states or the same reference give NONE, and exactly one null gives ALL. Otherwise
	 * every type is checked on its own, and since UserStateData equality includes its time stamp,
	 * the same MOT reported with a newer time stamp counts as a MOT change.
	 */
	public static UserStateChanges compare(UserState state1, UserState state2) {
		UserStateChanges changes;
		if (state1 == state2) {
			changes = UserStateChanges.NONE;
		}
		else if ((state1 == null) || (state2 == null)) {
			changes = UserStateChanges.ALL;
		}
		else {
			ArrayList<UserStateType> changedTypes = new ArrayList<UserStateType>();
			for (UserStateType type : UserStateType.values()) {
				if (!equals(state1.getData(type), state2.getData(type))) {
					changedTypes.add(type);
				}
			}
			changes = new UserStateChanges(changedTypes);
		}
		return changes;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("VIP: ").append(m_visits).append('\n');
		sb.append("MOT: ").append(m_mot).append('\n');
        sb.append("CAR_LOCATION: ").append(m_carLocation).append('\n');
		return sb.toString();
	}

}
