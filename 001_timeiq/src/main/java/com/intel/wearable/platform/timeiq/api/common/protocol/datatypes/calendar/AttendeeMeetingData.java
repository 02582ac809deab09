/*
 * Holds one attendee's view of a calendar meeting as plain nullable fields, with getters and
 * setters, value equality, and a two-way conversion to a string-keyed map through the IMappable
 * methods. objectToMap writes every field under the same key that initObjectFromMap reads back, so
 * a map produced by one object rebuilds an equal copy with the same eventId. Equality and hashing
 * cover eight of the nine fields; eventId travels through the map but is ignored when comparing.
 */
package com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.calendar;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

public class AttendeeMeetingData implements IMappable {

    /**
     * Map key for eventId, public unlike the other keys, which are written as literals in both map
     * methods; changing any key changes the map format in both directions at once.
     */
    public static final String EVENTID = "eventId";

    private String attendeeName;
    private String attendeeEmail;
    private String attendeeStatus;
    private String attendeeType;
    /**
     * The map key for this field is a literal with the same spelling, so respelling that key would
     * stop maps written with the current key from being read. This and the next two Booleans are
     * boxed, so null means not set, and unboxing a null into boolean throws NullPointerException.
     */
    private Boolean orginaizer;
    private Boolean meetingPrivate;
    private Boolean needTypeMeeting;
    private String meetingNavMode;
    private String eventId;
    /**
     * @return the attendeeName
     */
    public String getAttendeeName() {
        return attendeeName;
    }
    /**
     * @param attendeeName the attendeeName to set
     */
    public void setAttendeeName(String attendeeName) {
        this.attendeeName = attendeeName;
    }
    /**
     * @return the attendeeEmail
     */
    public String getAttendeeEmail() {
        return attendeeEmail;
    }
    /**
     * @param attendeeEmail the attendeeEmail to set
     */
    public void setAttendeeEmail(String attendeeEmail) {
        this.attendeeEmail = attendeeEmail;
    }
    /**
     * @return the attendeeStatus
     */
    public String getAttendeeStatus() {
        return attendeeStatus;
    }
    /**
     * @param attendeeStatus the attendeeStatus to set
     */
    public void setAttendeeStatus(String attendeeStatus) {
        this.attendeeStatus = attendeeStatus;
    }
    /**
     * @return the attendeeType
     */
    public String getAttendeeType() {
        return attendeeType;
    }
    /**
     * @param attendeeType the attendeeType to set
     */
    public void setAttendeeType(String attendeeType) {
        this.attendeeType = attendeeType;
    }
    /**
     * @return the orginaizer
     */
    public Boolean getOrginaizer() {
        return orginaizer;
    }
    /**
     * @param orginaizer the orginaizer to set
     */
    public void setOrginaizer(Boolean orginaizer) {
        this.orginaizer = orginaizer;
    }
    /**
     * @return the meetingPrivate
     */
    public Boolean getMeetingPrivate() {
        return meetingPrivate;
    }
    /**
     * @param meetingPrivate the meetingPrivate to set
     */
    public void setMeetingPrivate(Boolean meetingPrivate) {
        this.meetingPrivate = meetingPrivate;
    }
    /**
     * @return the needTypeMeeting
     */
    public Boolean getNeedTypeMeeting() {
        return needTypeMeeting;
    }
    /**
     * @param needTypeMeeting the needTypeMeeting to set
     */
    public void setNeedTypeMeeting(Boolean needTypeMeeting) {
        this.needTypeMeeting = needTypeMeeting;
    }
    /**
     * @return the meetingNavMode
     */
    public String getMeetingNavMode() {
        return meetingNavMode;
    }
    /**
     * @param meetingNavMode the meetingNavMode to set
     */
    public void setMeetingNavMode(String meetingNavMode) {
        this.meetingNavMode = meetingNavMode;
    }
    /**
     * @return the eventId
     */
    public String getEventId() {
        return eventId;
    }
    /**
     * @param eventId the eventId to set
     */
    public void setEventId(String eventId) {
        this.eventId = eventId;
    }
    /**
     * Folds each of eight fields into a running value with multiplier 31, a null field adding 0;
     * eventId is left out so the hash stays consistent with equals. Overflow wraps silently: with
     * all fields null the result is 31 to the eighth wrapped to int, which is -1807454463.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((attendeeEmail == null) ? 0 : attendeeEmail.hashCode());
        result = prime * result
                + ((attendeeName == null) ? 0 : attendeeName.hashCode());
        result = prime * result
                + ((attendeeStatus == null) ? 0 : attendeeStatus.hashCode());
        result = prime * result
                + ((attendeeType == null) ? 0 : attendeeType.hashCode());
        result = prime * result
                + ((meetingNavMode == null) ? 0 : meetingNavMode.hashCode());
        result = prime * result
                + ((meetingPrivate == null) ? 0 : meetingPrivate.hashCode());
        result = prime * result
                + ((needTypeMeeting == null) ? 0 : needTypeMeeting.hashCode());
        result = prime * result
                + ((orginaizer == null) ? 0 : orginaizer.hashCode());
        return result;
    }
    /**
     * Requires the exact same class, so a subclass instance never equals this one. It then
     * compares the eight fields in turn, returning false at the first difference; two objects that
     * differ only in eventId are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        AttendeeMeetingData other = (AttendeeMeetingData) obj;
        // Each block below treats two nulls as equal and a null against a value as different.
        if (attendeeEmail == null) {
            if (other.attendeeEmail != null)
                return false;
        }
        else if (!attendeeEmail.equals(other.attendeeEmail))
            return false;
        if (attendeeName == null) {
            if (other.attendeeName != null)
                return false;
        }
        else if (!attendeeName.equals(other.attendeeName))
            return false;
        if (attendeeStatus == null) {
            if (other.attendeeStatus != null)
                return false;
        }
        else if (!attendeeStatus.equals(other.attendeeStatus))
            return false;
        if (attendeeType == null) {
            if (other.attendeeType != null)
                return false;
        }
        else if (!attendeeType.equals(other.attendeeType))
            return false;
        if (meetingNavMode == null) {
            if (other.meetingNavMode != null)
                return false;
        }
        else if (!meetingNavMode.equals(other.meetingNavMode))
            return false;
        if (meetingPrivate == null) {
            if (other.meetingPrivate != null)
                return false;
        }
        else if (!meetingPrivate.equals(other.meetingPrivate))
            return false;
        if (needTypeMeeting == null) {
            if (other.needTypeMeeting != null)
                return false;
        }
        else if (!needTypeMeeting.equals(other.needTypeMeeting))
            return false;
        if (orginaizer == null) {
            if (other.orginaizer != null)
                return false;
        }
        else if (!orginaizer.equals(other.orginaizer))
            return false;
        return true;
    }

    /**
     * Overwrites every field, setting it to null when its key is absent, so no earlier state
     * survives. Values are cast, not converted: a Boolean stored as the string true throws
     * ClassCastException.
     */
    @Override
    public void initObjectFromMap(Map<String, Object> map) 
        {
        this.attendeeName = (String) map.get("attendeeName");
        this.attendeeEmail = (String) map.get("attendeeEmail");
        this.attendeeStatus = (String) map.get("attendeeStatus");
        this.attendeeType = (String) map.get("attendeeType");
        this.orginaizer = (Boolean) map.get("orginaizer");
        this.meetingPrivate = (Boolean) map.get("meetingPrivate");
        this.needTypeMeeting = (Boolean) map.get("needTypeMeeting");
        this.meetingNavMode = (String) map.get("meetingNavMode");
        this.eventId = (String) map.get(EVENTID);
        }

    /**
     * Builds a fresh map on each call with all nine keys present, null values included, since
     * HashMap accepts null; readers should expect keys that map to null rather than absent keys.
     */
    @Override
    public Map<String, Object> objectToMap(){
        Map<String, Object> map = new HashMap<>();
        map.put("attendeeName", attendeeName);
        map.put("attendeeEmail", attendeeEmail);
        map.put("attendeeStatus", attendeeStatus);
        map.put("attendeeType", attendeeType);
        map.put("orginaizer", orginaizer);
        map.put("meetingPrivate", meetingPrivate);
        map.put("needTypeMeeting", needTypeMeeting);
        map.put("meetingNavMode", meetingNavMode);
        map.put(EVENTID, eventId);
        return map;
    }
    
    
    
}
