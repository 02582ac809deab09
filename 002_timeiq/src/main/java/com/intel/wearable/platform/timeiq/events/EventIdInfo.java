package com.intel.wearable.platform.timeiq.events;

import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOBaseDBObject;

import java.util.Map;

/**
 * A stored record of the client id and meeting id mapped to one event id. The event id is held in
 * the inherited objectId. Either mapped id may be null; with both null the record is empty.
 */
public class EventIdInfo extends ATSOBaseDBObject {

	private static final String CLIENT_ID_FIELD = "clientId";
	private static final String MEETING_ID_FIELD = "meetingId";

	private String clientId;
	private String meetingId;

	/**
	 * default constructor for serialization
	 */
	public EventIdInfo() {}

	public EventIdInfo(String eventId) {
		super(eventId);
	}

	public String getEventId() {
		return this.objectId;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getMeetingId() {
		return meetingId;
	}

	public void setMeetingId(String meetingId) {
		this.meetingId = meetingId;
	}

	public void deleteClientId() {
		this.clientId = null;
	}

	public void deleteMeetingId() {
		this.meetingId = null;
	}

	public boolean isEmpty() {
		return clientId == null && meetingId == null;
	}

	@Override
	public void initObjectFromMap(Map<String, Object> map) {
		super.initObjectFromMap(map);
		if (map != null) {
			this.clientId = (String) map.get(CLIENT_ID_FIELD);
			this.meetingId = (String) map.get(MEETING_ID_FIELD);
		}
	}

	@Override
	public Map<String, Object> objectToMap() {
		Map<String, Object> superMap = super.objectToMap();
		// Null ids are left out; initObjectFromMap reads a missing key back as null.
		if (clientId != null) superMap.put(CLIENT_ID_FIELD, clientId);
		if (meetingId != null) superMap.put(MEETING_ID_FIELD, meetingId);
		return superMap;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("EventIdInfo{");
		sb.append(super.toString());
		sb.append(" eventId=").append(objectId);
		sb.append(", clientId=").append(clientId);
		sb.append(", meetingId=").append(meetingId);
		sb.append('}');
		return sb.toString();
	}
}
