/*
 * Mutable meeting record that round-trips through a string-keyed map. objectToMap writes each
 * field under its *_FIELD key and nests the attendees as a list of MeetingAttendee maps.
 * initObjectFromMap rebuilds the fields and creates fresh MeetingAttendee objects from those
 * nested maps. equals and hashCode cover all twelve fields, with attendees compared in list order.
 * toString shows only the id, calendar, subject, location and times.
 */
package com.intel.wearable.platform.timeiq.common.calendar.dataobj;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One meeting as a calendar holds it. Start and end are epoch milliseconds; the duration is their
 * difference. A non-empty recurrent description marks a recurring meeting.
 */
public class TSOCalendarMeeting implements IMappable {
    /**
     * Each key constant equals its field's name and is the key both map methods use; renaming one
     * makes maps stored earlier read that field as null or 0.
     */
    private String m_meetingId;
    public static final String MEETING_ID_FIELD = "m_meetingId";
    private String m_calendarId;
    public static final String CALENDAR_ID_FIELD = "m_calendarId";
    private String m_subject;
    public static final String SUBJECT_FIELD = "m_subject";
    private String m_fullDescription;
    public static final String FULL_DESCRIPTION_FIELD = "m_fullDescription";
    private String m_locationField;
    public static final String LOCATION_FIELD_FIELD = "m_locationField";
    /**
     * Primitive, so an unset or unread date is 0 rather than null.
     */
    private long m_startDate;
    public static final String START_DATE_FIELD = "m_startDate";
    private long m_endDate;
    public static final String END_DATE_FIELD = "m_endDate";
    private String m_timeZone;
    public static final String TIME_ZONE_FIELD = "m_timeZone";
    private String m_organizerEmail;
    public static final String ORGANIZER_EMAIL_FIELD = "m_organizerEmail";
    /**
     * There is no setter for this list; it is filled only by initObjectFromMap, and getAttendees
     * hands out this same list, so changes a caller makes to it change the meeting.
     */
    private List<MeetingAttendee> m_attendees;
    public static final String ATTENDEES_FIELD = "m_attendees";
    /**
     * A Boolean object rather than a primitive, so it stays null when never set or when the key is
     * missing from the map.
     */
    private Boolean m_allDayEvent;
    public static final String ALL_DAY_EVENT_FIELD = "m_allDayEvent";
    private String m_recurrentDescription;
    public static final String RECURRENT_DESCRIPTION_FIELD = "m_recurrentDescription";

    /**
     * Leaves every string, the attendee list and the all-day flag null, and both dates 0.
     */
    public TSOCalendarMeeting() {
    }

    //region getters and setters
    public String getMeetingId() {
        return m_meetingId;
    }

    public void setMeetingId(String meetingId) {
        m_meetingId = meetingId;
    }

    public String getCalendarId() {
        return m_calendarId;
    }

    public void setCalendarId(String calendarId) {
        m_calendarId = calendarId;
    }

    public String getSubject() {
        return m_subject;
    }

    public void setSubject(String subject) {
        m_subject = subject;
    }

    public String getFullDescription() {
        return m_fullDescription;
    }

    public void setFullDescription(String fullDescription) {
        m_fullDescription = fullDescription;
    }

    public String getLocationField() {
        return m_locationField;
    }

    public void setLocationField(String locationField) {
        m_locationField = locationField;
    }

    public long getStartDate() {
        return m_startDate;
    }

    public void setStartDate(long startDate) {
        m_startDate = startDate;
    }

    public long getEndDate() {
        return m_endDate;
    }

    public void setEndDate(long endDate) {
        m_endDate = endDate;
    }

    /**
     * The end is not checked against the start: start 1000 and end 4600 give 3600, but an end
     * before the start gives a negative duration.
     */
    public long getDuration() {
        return m_endDate - m_startDate;
    }

    /**
     * This class has no getter for the time zone; the value shows only through equals, hashCode
     * and objectToMap.
     */
    public void setTimeZone(String timeZone) {
        m_timeZone = timeZone;
    }

    public String getOrganizerEmail() {
        return m_organizerEmail;
    }

    public void setOrganizerEmail(String organizerEmail) {
        m_organizerEmail = organizerEmail;
    }

    public List<MeetingAttendee> getAttendees() {
        return m_attendees;
    }

    public Boolean getAllDayEvent() {
        return m_allDayEvent;
    }

    public String getRecurrentDescription() {
        return m_recurrentDescription;
    }
    //endregion

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TSOCalendarMeeting that = (TSOCalendarMeeting) o;

        // The two primitive dates are compared before any of the object fields.
        if (m_startDate != that.m_startDate || m_endDate != that.m_endDate) {
            return false;
        }
        if (m_meetingId != null ? !m_meetingId.equals(that.m_meetingId) : that.m_meetingId != null) {
            return false;
        }
        if (m_calendarId != null ? !m_calendarId.equals(that.m_calendarId) : that.m_calendarId != null) {
            return false;
        }
        if (m_subject != null ? !m_subject.equals(that.m_subject) : that.m_subject != null) {
            return false;
        }
        if (m_fullDescription != null ? !m_fullDescription.equals(that.m_fullDescription) : that.m_fullDescription != null) {
            return false;
        }
        if (m_locationField != null ? !m_locationField.equals(that.m_locationField) : that.m_locationField != null) {
            return false;
        }
        if (m_timeZone != null ? !m_timeZone.equals(that.m_timeZone) : that.m_timeZone != null) {
            return false;
        }
        if (m_organizerEmail != null ? !m_organizerEmail.equals(that.m_organizerEmail) : that.m_organizerEmail != null) {
            return false;
        }
        // List.equals checks size and then each pair in order with MeetingAttendee.equals, so the
        // same attendees in a different order do not match.
        if (m_attendees != null ? !m_attendees.equals(that.m_attendees) : that.m_attendees != null) {
            return false;
        }
        if (m_allDayEvent != null ? !m_allDayEvent.equals(that.m_allDayEvent) : that.m_allDayEvent != null) {
            return false;
        }
        // Negates the mismatch test, so this returns true when both descriptions are null or both
        // are equal strings.
        return !(m_recurrentDescription != null ? !m_recurrentDescription.equals(that.m_recurrentDescription) : that.m_recurrentDescription != null);
    }

    @Override
    public int hashCode() {
        int result = m_meetingId != null ? m_meetingId.hashCode() : 0;
        result = 31 * result + (m_calendarId != null ? m_calendarId.hashCode() : 0);
        result = 31 * result + (m_subject != null ? m_subject.hashCode() : 0);
        result = 31 * result + (m_fullDescription != null ? m_fullDescription.hashCode() : 0);
        result = 31 * result + (m_locationField != null ? m_locationField.hashCode() : 0);
        // Folds the 64-bit date into an int by XOR of its high and low halves: 2^32+5 gives
        // (2^32+5)^1 = 2^32+4, which the cast truncates to 4.
        result = 31 * result + (int) (m_startDate ^ (m_startDate >>> 32));
        result = 31 * result + (int) (m_endDate ^ (m_endDate >>> 32));
        result = 31 * result + (m_timeZone != null ? m_timeZone.hashCode() : 0);
        result = 31 * result + (m_organizerEmail != null ? m_organizerEmail.hashCode() : 0);
        result = 31 * result + (m_attendees != null ? m_attendees.hashCode() : 0);
        result = 31 * result + (m_allDayEvent != null ? m_allDayEvent.hashCode() : 0);
        result = 31 * result + (m_recurrentDescription != null ? m_recurrentDescription.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Leaves out the description, time zone, organizer, attendees, all-day flag and
        // recurrence.
        return "TSOCalendarMeeting{" + m_meetingId + ", calendar " + m_calendarId + ", '" + m_subject + "' at '" + m_locationField
                + "', " + m_startDate + "-" + m_endDate + "}";
    }

    /**
     * Accepts both the map objectToMap writes and one parsed back from JSON (numbers as Double,
     * attendees as a list of maps).
     */
    @SuppressWarnings("unchecked")
    @Override
    public void initObjectFromMap(Map<String, Object> stringObjectMap) {
        // A null map leaves every current field unchanged.
        if (stringObjectMap != null) {
            // Each cast throws ClassCastException when the stored value has a different type; a
            // missing key reads as null.
            m_meetingId = (String) stringObjectMap.get(MEETING_ID_FIELD);
            m_calendarId = (String) stringObjectMap.get(CALENDAR_ID_FIELD);
            m_subject = (String) stringObjectMap.get(SUBJECT_FIELD);
            m_fullDescription = (String) stringObjectMap.get(FULL_DESCRIPTION_FIELD);
            m_locationField = (String) stringObjectMap.get(LOCATION_FIELD_FIELD);
            // A missing date falls back to 0 through the third argument.
            m_startDate = MapConversionUtils.getLongValueFromMap(stringObjectMap, START_DATE_FIELD, 0);
            m_endDate = MapConversionUtils.getLongValueFromMap(stringObjectMap, END_DATE_FIELD, 0);
            m_timeZone = (String) stringObjectMap.get(TIME_ZONE_FIELD);
            m_organizerEmail = (String) stringObjectMap.get(ORGANIZER_EMAIL_FIELD);
            // A missing flag gives null, not false.
            m_allDayEvent = (Boolean) stringObjectMap.get(ALL_DAY_EVENT_FIELD);
            m_recurrentDescription = (String) stringObjectMap.get(RECURRENT_DESCRIPTION_FIELD);

            // Unchecked cast: a value that is not a Collection throws ClassCastException, and each
            // element must be a map.
            Collection<Object> attendees = (Collection<Object>) stringObjectMap.get(ATTENDEES_FIELD);
            if (attendees != null) {
                // Replaces any earlier list instead of appending to it, with its capacity taken
                // from the incoming collection's size.
                m_attendees = new ArrayList<>(attendees.size());
                for (Object attendeeMap : attendees) {
                    MeetingAttendee attendee = new MeetingAttendee();
                    // A null element passes through the cast, and
                    // MeetingAttendee.initObjectFromMap skips a null map, so it becomes an
                    // attendee with every field null.
                    attendee.initObjectFromMap((Map<String, Object>) attendeeMap);
                    m_attendees.add(attendee);
                }
            } else {
                // A missing attendees key clears the list, so a reused object does not keep
                // attendees from an earlier map.
                m_attendees = null;
            }
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        // Builds a new map on each call, so callers may change the result without touching this
        // object.
        Map<String, Object> objectMap = new HashMap<>();
        objectMap.put(MEETING_ID_FIELD, m_meetingId);
        objectMap.put(CALENDAR_ID_FIELD, m_calendarId);
        objectMap.put(SUBJECT_FIELD, m_subject);
        objectMap.put(FULL_DESCRIPTION_FIELD, m_fullDescription);
        objectMap.put(LOCATION_FIELD_FIELD, m_locationField);
        // The long dates are boxed to Long when they go into the map.
        objectMap.put(START_DATE_FIELD, m_startDate);
        objectMap.put(END_DATE_FIELD, m_endDate);
        objectMap.put(TIME_ZONE_FIELD, m_timeZone);
        objectMap.put(ORGANIZER_EMAIL_FIELD, m_organizerEmail);
        // Null values are written as entries with a null value; only the attendees key is left out
        // when null.
        objectMap.put(ALL_DAY_EVENT_FIELD, m_allDayEvent);
        objectMap.put(RECURRENT_DESCRIPTION_FIELD, m_recurrentDescription);

        // Omitting the key when the list is null keeps null and empty apart: an empty list is
        // written as an empty list and reads back as an empty ArrayList.
        if (m_attendees != null) {
            List<Map<String, Object>> attendees = new ArrayList<>(m_attendees.size());
            for (MeetingAttendee attendee : m_attendees) {
                // Each attendee is turned into its own map through MeetingAttendee.objectToMap.
                attendees.add(attendee.objectToMap());
            }
            objectMap.put(ATTENDEES_FIELD, attendees);
        }
        return objectMap;
    }
}
