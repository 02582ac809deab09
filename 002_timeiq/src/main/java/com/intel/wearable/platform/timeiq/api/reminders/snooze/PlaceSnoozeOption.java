/*
 * Snooze option tied to a place, pairing a caller-chosen snooze type with a place ID.
 */
package com.intel.wearable.platform.timeiq.api.reminders.snooze;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;

public class PlaceSnoozeOption extends SnoozeOption {
	final PlaceID m_placeId;
	/**
	 * Unlike the time-based options, this constructor leaves the type to the caller.
	 */
	public PlaceSnoozeOption(SnoozeType type, PlaceID placeId) {
		super(type);
		m_placeId = placeId;
	}
	
	public PlaceID getPlaceId() {
		return m_placeId;
	}
}
