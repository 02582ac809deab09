/*
 * Value object for a meeting attendee that round-trips through a string-keyed map. objectToMap
 * writes the name, email, type and status under the public *_FIELD keys, and initObjectFromMap
 * reads the same keys back. equals and hashCode both use all four fields, which lets
 * TSOCalendarMeeting compare attendee lists by content.
 */
package com.intel.wearable.platform.timeiq.common.calendar.dataobj;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * One attendee of a calendar meeting. Type and status are stored by constant name.
 */
public class MeetingAttendee implements IMappable {

    /**
     * objectToMap stores the constant name, so renaming or removing a constant changes how maps
     * that are already stored read back.
     */
    public enum AttendeeType {
        NONE,
        REQUIRED,
        OPTIONAL,
        RESOURCE
    }

    public enum AttendeeStatus {
        NONE,
        ACCEPTED,
        DECLINED,
        INVITED,
        TENTATIVE
    }

    private String m_name;
    /**
     * Each key equals its field's name and is used by both map methods; changing one makes earlier
     * stored maps read that field as null.
     */
    public static final String NAME_FIELD = "m_name";
    private String m_email;
    public static final String EMAIL_FIELD = "m_email";
    private AttendeeType m_attendeeType;
    public static final String ATTENDEE_TYPE_FIELD = "m_attendeeType";
    private AttendeeStatus m_attendeeStatus;
    public static final String ATTENDEE_STATUS_FIELD = "m_attendeeStatus";

    /**
     * Leaves every field null; TSOCalendarMeeting uses it before initObjectFromMap when it
     * rebuilds attendees from a map.
     */
    public MeetingAttendee() {
    }

    public MeetingAttendee(String name, String email, AttendeeType attendeeType, AttendeeStatus attendeeStatus) {
        m_name = name;
        m_email = email;
        m_attendeeType = attendeeType;
        m_attendeeStatus = attendeeStatus;
    }

    public String getName() {
        return m_name;
    }

    public String getEmail() {
        return m_email;
    }

    public AttendeeType getAttendeeType() {
        return m_attendeeType;
    }

    public AttendeeStatus getAttendeeStatus() {
        return m_attendeeStatus;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        MeetingAttendee that = (MeetingAttendee) o;

        // Null-safe comparison: two null names match, but a null name and a non-null name do not.
        if (m_name != null ? !m_name.equals(that.m_name) : that.m_name != null) {
            return false;
        }
        if (m_email != null ? !m_email.equals(that.m_email) : that.m_email != null) {
            return false;
        }
        return m_attendeeType == that.m_attendeeType && m_attendeeStatus == that.m_attendeeStatus;
    }

    @Override
    public int hashCode() {
        // Combines the same four fields that equals compares, so equal attendees hash alike; a
        // null field adds 0.
        int result = m_name != null ? m_name.hashCode() : 0;
        result = 31 * result + (m_email != null ? m_email.hashCode() : 0);
        result = 31 * result + (m_attendeeType != null ? m_attendeeType.hashCode() : 0);
        result = 31 * result + (m_attendeeStatus != null ? m_attendeeStatus.hashCode() : 0);
        return result;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> stringObjectMap) {
        // A null map leaves the current fields untouched.
        if (stringObjectMap != null) {
            // The cast throws ClassCastException if the stored value is not a String.
            m_name = (String) stringObjectMap.get(NAME_FIELD);
            m_email = (String) stringObjectMap.get(EMAIL_FIELD);
            // A missing or null key gives null without calling the helper, which is itself passed
            // null as its default.
            m_attendeeType = stringObjectMap.get(ATTENDEE_TYPE_FIELD) != null ?
                    MapConversionUtils.getEnumOrDefault(stringObjectMap, ATTENDEE_TYPE_FIELD, null, AttendeeType.class) : null;
            m_attendeeStatus = stringObjectMap.get(ATTENDEE_STATUS_FIELD) != null ?
                    MapConversionUtils.getEnumOrDefault(stringObjectMap, ATTENDEE_STATUS_FIELD, null, AttendeeStatus.class) : null;
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> objectMap = new HashMap<>();
        objectMap.put(NAME_FIELD, m_name);
        objectMap.put(EMAIL_FIELD, m_email);
        // The key is written even when the enum is null, as an entry with a null value.
        objectMap.put(ATTENDEE_TYPE_FIELD, m_attendeeType != null ? m_attendeeType.name() : null);
        objectMap.put(ATTENDEE_STATUS_FIELD, m_attendeeStatus != null ? m_attendeeStatus.name() : null);
        return objectMap;
    }
}
