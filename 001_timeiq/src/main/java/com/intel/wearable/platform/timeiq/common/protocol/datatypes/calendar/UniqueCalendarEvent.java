package com.intel.wearable.platform.timeiq.common.protocol.datatypes.calendar;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.calendar.AttendeeMeetingData;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unique event calendar item class.
 */
public class UniqueCalendarEvent implements IMappable {
    /**
     * Only organizerEmail, the dates, locationField, the flags and attendees take part in equals.
     * subject, organizer and primaryKey never do.
     */
    private String subject;
    private String organizerEmail;
    private Boolean organizer;
    private Long startDate;
    private Long endDate;
    private String locationField;
    private List<AttendeeMeetingData> attendees;
    private Boolean allDayEvent;
    private Boolean recurrent;
    /**
     * Defaults to false. The nine-argument constructor also passes false explicitly.
     */
    private Boolean debug = false;
    private String primaryKey;

    /**
     * CTOR
     * @param subject
     *            event subject line
     * @param startTime
     *            timeDate when the meeting starts
     * @param endTime
     *            timeDate when the meeting ends
     * @param organizerEmail
     *            the organizer email
     * @param locationField
     *            the location field
     * @param attendees
     *            the meeting invitees list
     * @param organizer
     *            flag that indicates if the calendar owner is also the meeting organizer
     * @param allDayEvent
     *            flag that indicates if the event is for the whole day
     * @param recurrent
     *            flag that indicates if the event is recurrent
     */
    public UniqueCalendarEvent(final String subject,
                               final Long startTime,
                               final Long endTime,
                               final String organizerEmail,
                               final String locationField,
                               final List<AttendeeMeetingData> attendees,
                               final Boolean organizer,
                               final Boolean allDayEvent,
                               final Boolean recurrent) {
        // Delegates with debug set to false.
        this(subject, startTime, endTime, organizerEmail, locationField, attendees, organizer, allDayEvent, recurrent, false);
    }

    /**
     * CTOR
     * @param subject
     *            event subject line
     * @param startTime
     *            timeDate when the meeting starts
     * @param endTime
     *            timeDate when the meeting ends
     * @param organizerEmail
     *            the organizer email
     * @param locationField
     *            the location field
     * @param attendees
     *            the meeting invitees list
     * @param organizer
     *            flag that indicates if the calendar owner is also the meeting organizer
     * @param allDayEvent
     *            flag that indicates if the event is for the whole day
     * @param recurrent
     *            flag that indicates if the event is recurrent
     * @param debug
     *            flag that indicates if the event is a debug event
     */
    public UniqueCalendarEvent(final String subject,
                               final Long startTime,
                               final Long endTime,
                               final String organizerEmail,
                               final String locationField,
                               final List<AttendeeMeetingData> attendees,
                               final Boolean organizer,
                               final Boolean allDayEvent,
                               final Boolean recurrent,
                               final Boolean debug) {
        this.subject = subject;
        this.startDate = startTime;
        this.endDate = endTime;
        this.organizerEmail = organizerEmail;
        this.locationField = locationField;
        // The caller's list is stored as given, so later changes to it show up in this event.
        this.attendees = attendees;
        this.organizer = organizer;
        this.allDayEvent = allDayEvent;
        this.recurrent = recurrent;
        this.debug = debug;
    }

    /**
     * CTOR
     */
    public UniqueCalendarEvent(){}

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("[");
        sb.append("subject=")
          .append(this.subject)
          .append("; organizerEmail=")
          .append(this.organizerEmail)
          .append("; startDate=")
          .append(this.startDate)
          .append("; endDate=")
          .append(this.endDate)
          .append("; locationField=")
          .append(this.locationField)
          .append("; attendees=")
          .append(this.attendees)
          .append("; isOrganizer=")
          .append(this.organizer)
          .append("; allDayEvent=")
          .append(this.allDayEvent)
          .append("; recurrent=")
          .append(this.recurrent)
          .append("; isdebug=")
          .append(this.debug)
          .append("]");

        return sb.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // attendees are compared in equals but left out of the hash. Events that are equal still
        // hash alike, because every field hashed here is also compared there.
        result = (prime * result) + ((this.endDate == null) ? 0 : this.endDate.hashCode());
        result = (prime * result) + ((this.locationField == null) ? 0 : this.locationField.hashCode());
        result = (prime * result) + ((this.allDayEvent == null) ? 0 : this.allDayEvent.hashCode());
        result = (prime * result) + ((this.recurrent == null) ? 0 : this.recurrent.hashCode());
        result = (prime * result) + ((this.organizerEmail == null) ? 0 : this.organizerEmail.hashCode());
        result = (prime * result) + ((this.startDate == null) ? 0 : this.startDate.hashCode());
        result = (prime * result) + ((this.debug == null) ? 0 : this.debug.hashCode());

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (getClass() != obj.getClass()) {
            return false;
        }

        // Fields are checked in order, and the first mismatch returns false.
        UniqueCalendarEvent other = (UniqueCalendarEvent) obj;

        if (this.endDate == null) {
            if (other.endDate != null) {
                return false;
            }
        }
        else if (!this.endDate.equals(other.endDate)) {
            return false;
        }

        if (this.locationField == null) {
            if (other.locationField != null) {
                return false;
            }
        }
        else if (!this.locationField.equals(other.locationField)) {
            return false;
        }

        if (this.organizerEmail == null) {
            if (other.organizerEmail != null) {
                return false;
            }
        }
        else if (!this.organizerEmail.equals(other.organizerEmail)) {
            return false;
        }

        if (this.startDate == null) {
            if (other.startDate != null) {
                return false;
            }
        }
        else if (!this.startDate.equals(other.startDate)) {
            return false;
        }

        if (this.allDayEvent != other.allDayEvent) {
            return false;
        }

        if (this.recurrent != other.recurrent) {
            return false;
        }

        if (this.debug != other.debug) {
            return false;
        }

        // A null attendee list equals only another null list. Two non-null lists are compared by
        // their emails.
        if (this.attendees == null) {
            if (other.attendees != null) {
                return false;
            }
        }
        else if (other.attendees == null) {
            return false;
        }
        else {
            // getEmailsList builds new lists, so sorting them leaves the stored attendee order
            // untouched.
            final List<String> attendeesList1 = getEmailsList(this.attendees);
            final List<String> attendeesList2 = getEmailsList(other.attendees);
            // Sorting makes the comparison ignore order: attendees [b, a] match [a, b]. Duplicates
            // still count, so [a, a] does not match [a].
            Collections.sort(attendeesList1);
            Collections.sort(attendeesList2);

            if (!attendeesList1.equals(attendeesList2)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Skips null attendees and attendees with a null email, so these never affect equality.
     */
    private List<String> getEmailsList(final List<AttendeeMeetingData> attendees2) {
        final List<String> attendeeEmails = new ArrayList<String>();
        for (final AttendeeMeetingData attendeeMeetingData : attendees2) {
            if ((attendeeMeetingData != null) && (attendeeMeetingData.getAttendeeEmail() != null)) {
                attendeeEmails.add(attendeeMeetingData.getAttendeeEmail());
            }
        }
        return attendeeEmails;
    }

    /**
     * Getter method for the startTime.
     * @return the startTime
     */
    public Long getStartTime() {
        return this.startDate;
    }

    /**
     * Getter method for the endDate.
     * @return the endDate
     */
    public Long getEndDate() {
        return this.endDate;
    }

    /**
     * Getter method for the organizerEmail.
     * @return the organizerEmail
     */
    public String getOrganizerEmail() {
        return this.organizerEmail;
    }

    /**
     * Getter method for the attendees.
     * @return the attendees
     */
    public List<AttendeeMeetingData> getAttendees() {
        return this.attendees;
    }

    /**
     * Get AttendeeMeetingData object by email.
     * @param email
     *            - the attendee email
     * @return AttendeeMeetingData object or null if not found
     */
    public AttendeeMeetingData getAttendeeByEmail(final String email) {
        // Matching ignores case, and the first match wins. Every attendee and its email must be
        // non-null, and attendees must be set.
        for (final AttendeeMeetingData attendee : this.attendees) {
            if (attendee.getAttendeeEmail().equalsIgnoreCase(email)) {
                return attendee;
            }
        }
        return null;
    }

    /**
     * Get the first attendee that has an event ID.
     * @return the first attendee with an event ID, or null if there is none
     */
    public AttendeeMeetingData getFirstAttendeeWithEventID() {
        // Returns the first attendee in list order whose event ID is non-null.
        for (final AttendeeMeetingData attendee : this.attendees) {
            if (attendee.getEventId() != null) {
                return attendee;
            }
        }

        return null;
    }

    /**
     * @param email
     *            - the attendee email
     * @param EventId
     *            - the event id to set
     * @return true if the eventId was set
     */
    public Boolean setAtendeeEventId(final String email, final String EventId) {
        // Matching here is case-sensitive. Only the first attendee with this email and no event ID
        // yet is updated, so an existing ID is never overwritten.
        for (final AttendeeMeetingData attendee : this.attendees) {
            if (attendee.getAttendeeEmail().equals(email) && (attendee.getEventId() == null)) {
                attendee.setEventId(EventId);
                return true;
            }
        }
        return false;
    }

    public String getLocationField() {
        return this.locationField;
    }

    public Long getStartDate() {
        return this.startDate;
    }

    public void setStartDate(final Long startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(final Long endDate) {
        this.endDate = endDate;
    }

    public void setLocationField(final String locationField) {
        this.locationField = locationField;
    }

    public Boolean isOrganizer() {
        return this.organizer;
    }

    public String getSubject() {
        return this.subject;
    }

    public void setSubject(final String subject) {
        this.subject = subject;
    }

    public void setOrganizerEmail(final String organizerEmail) {
        this.organizerEmail = organizerEmail;
    }

    public void setOrganizer(final Boolean organizer) {
        this.organizer = organizer;
    }

    public void setAttendees(final List<AttendeeMeetingData> attendees) {
        this.attendees = attendees;
    }

    public Boolean getAllDayEvent() {
        return this.allDayEvent;
    }

    public void setAllDayEvent(final Boolean allDayEvent) {
        this.allDayEvent = allDayEvent;
    }

    public Boolean getRecurrent() {
        return this.recurrent;
    }

    public void setRecurrent(final Boolean recurrent) {
        this.recurrent = recurrent;
    }

    public Boolean getDebug() {
        return this.debug;
    }

    public void setDebug(final Boolean debug) {
        this.debug = debug;
    }

    /**
     * Check if this UniqueCalendarEvent is valid.
     * Validate organiser, start date and end date.
     * @return true if valid
     */
    public boolean isValidEvent() {
        // An event is valid only when organizerEmail is non-empty and both dates are positive and
        // ordered. For example, start 1000 with end 1000 is valid (zero length), start 0 is
        // invalid, and start 2000 with end 1000 is invalid.
        boolean isValid = false;
        if ((this.organizerEmail != null) &&
            !this.organizerEmail.isEmpty() &&
            (this.startDate != null) &&
            (this.endDate != null) &&
            (this.startDate > 0) &&
            (this.endDate > 0) &&
            (this.startDate <= this.endDate)) {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Get the primary key of the UniqueCalendarEvent.
     * @return the primary key of the UniqueCalendarEvent
     */
    public String getPrimaryKey() {
        return this.primaryKey;
    }

    /**
     * Setter method for the primary key of the UniqueCalendarEvent.
     * @param primaryKey
     *            the primary key of the UniqueCalendarEvent
     */
    public void setPrimaryKey(final String primaryKey) {
        this.primaryKey = primaryKey;
    }

    @Override
    public void initObjectFromMap(final Map<String, Object> map) {
        this.subject = (String) map.get("subject");
        this.organizerEmail = (String) map.get("organizerEmail");
        this.organizer = (Boolean) map.get("organizer");
        // Read through Number so that any numeric type in the map is accepted. A missing startDate
        // or endDate key throws NullPointerException.
        this.startDate = ((Number) map.get("startDate")).longValue();
        this.endDate = ((Number) map.get("endDate")).longValue();
        this.locationField = (String) map.get("locationField");

        // The attendee list is rebuilt as a fresh ArrayList. Each element must be a Map in the
        // form produced by AttendeeMeetingData.objectToMap.
        final List attendeeslst = (List) map.get("attendees");
        this.attendees = new ArrayList<AttendeeMeetingData>();
        for (final Object currMap : attendeeslst) {
            final AttendeeMeetingData tmp = new AttendeeMeetingData();
            tmp.initObjectFromMap((Map<String, Object>) currMap);
            this.attendees.add(tmp);
        }
        this.allDayEvent = (Boolean) map.get("allDayEvent");
        this.recurrent = (Boolean) map.get("recurrent");
        this.debug = (Boolean) map.get("debug");
        this.primaryKey = (String) map.get("primaryKey");

    }

    /**
     * Uses the same keys that initObjectFromMap reads, so a map produced here can be read back.
     * Attendees are written as a list of maps, and attendees must be non-null.
     */
    @Override
    public Map<String, Object> objectToMap() {
        final Map<String, Object> map = new HashMap<String, Object>();
        map.put("subject", this.subject);
        map.put("organizerEmail", this.organizerEmail);
        map.put("organizer", this.organizer);
        map.put("startDate", this.startDate);
        map.put("endDate", this.endDate);
        map.put("locationField", this.locationField);

        final List lst = new ArrayList<Map<String, Object>>();
        for (final AttendeeMeetingData currObj : this.attendees) {
            lst.add(currObj.objectToMap());
        }

        map.put("attendees", lst);

        map.put("allDayEvent", this.allDayEvent);
        map.put("recurrent", this.recurrent);
        map.put("debug", this.debug);
        map.put("primaryKey", this.primaryKey);

        return map;
    }
}
