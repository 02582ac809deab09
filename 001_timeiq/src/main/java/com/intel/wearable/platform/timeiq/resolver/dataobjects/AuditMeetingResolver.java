package com.intel.wearable.platform.timeiq.resolver.dataobjects;

import java.util.Calendar;

/*
 *  This class wraps information from meeting resolver. 
 */
public class AuditMeetingResolver {
	/**
	 * Every constructor sets the timestamp and time zone. The type and primary key come from the
	 * caller.
	 */
	private MeetingResolverType m_meetingResolveType; // Type of meeting resolver.
	private long m_timestamp; // Time in epoch milliseconds.
	private String m_primaryKey;
	private String m_locationId; // The resolved location ID.
	/**
	 * Boxed so it can stay null. Only the four-argument constructor sets it, autoboxing its int
	 * argument.
	 */
	private Integer m_locationIndex;
	private String m_timeZone; // TimeZone of client.

	// Location ID and location index.
	public AuditMeetingResolver(MeetingResolverType meetingResolveType,
			String primaryKey, String locationId, int locationIndex) {
		m_meetingResolveType = meetingResolveType;
		m_primaryKey = primaryKey;
		m_locationId = locationId;
		m_locationIndex = locationIndex;
		// Creation time of this record in the running JVM, unless setTimestamp later replaces it.
		m_timestamp = System.currentTimeMillis();
		// getDisplayName gives a long name in the default locale, such as "Central European
		// Standard Time", not a zone ID. Passing it to TimeZone.getTimeZone falls back to GMT.
		m_timeZone = Calendar.getInstance().getTimeZone().getDisplayName();
	}

	// Location ID but no location index.
	public AuditMeetingResolver(MeetingResolverType meetingResolveType,
			String primaryKey, String locationId) {
		m_meetingResolveType = meetingResolveType;
		m_primaryKey = primaryKey;
		m_locationId = locationId;
		m_timestamp = System.currentTimeMillis();
		m_timeZone = Calendar.getInstance().getTimeZone().getDisplayName();
	}

	// Neither Location ID nor location index.
	public AuditMeetingResolver(MeetingResolverType meetingResolveType,
			String primaryKey) {
		m_meetingResolveType = meetingResolveType;
		m_primaryKey = primaryKey;
		m_timestamp = System.currentTimeMillis();
		m_timeZone = Calendar.getInstance().getTimeZone().getDisplayName();
	}

	/**
	 * @return the meetingResolveType
	 */
	public MeetingResolverType getMeetingResolveType() {
		return m_meetingResolveType;
	}

	/**
	 * @param meetingResolveType
	 *            the meetingResolveType to set
	 */
	public void setMeetingResolveType(MeetingResolverType meetingResolveType) {
		this.m_meetingResolveType = meetingResolveType;
	}

	/**
	 * @return the timestamp
	 */
	public long getTimestamp() {
		return m_timestamp;
	}

	/**
	 * @param timestamp
	 *            the timestamp to set
	 */
	public void setTimestamp(long timestamp) {
		this.m_timestamp = timestamp;
	}

	/**
	 * @return the primary key
	 */
	public String getPrimaryKey() {
		return m_primaryKey;
	}

	/**
	 * @param primaryKey
	 *            the primary key to set
	 */
	public void setPrimaryKey(String primaryKey) {
		this.m_primaryKey = primaryKey;
	}

	/**
	 * @return the location ID
	 */
	public String getLocationId() {
		return m_locationId;
	}

	/**
	 * @param locationId
	 *            the location ID to set
	 */
	public void setLocationId(String locationId) {
		this.m_locationId = locationId;
	}

	/**
	 * @return the locationIndex
	 */
	public Integer getLocationIndex() {
		return m_locationIndex;
	}

	/**
	 * @param locationIndex
	 *            the locationIndex to set
	 */
	public void setLocationIndex(Integer locationIndex) {
		this.m_locationIndex = locationIndex;
	}

	/**
	 * @return the timeZone
	 */
	public String getTimeZone() {
		return m_timeZone;
	}

	/**
	 * @param timeZone
	 *            the timeZone to set
	 */
	public void setTimeZone(String timeZone) {
		this.m_timeZone = timeZone;
	}
}
