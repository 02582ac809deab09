/*
 * Calendar-sourced event that adds meeting-location text, attendees, organizer details, all-day
 * and recurrence flags and an isFromBe flag to TSOEvent. Instances come from the nested builder,
 * whose state the protected constructor copies, or from the no-argument constructor followed by
 * initObjectFromMap. objectToMap and initObjectFromMap mirror each other over the same string
 * keys, and each first delegates to TSOEvent for the base fields, so the two must change together.
 * equals and hashCode cover the same seven fields on top of the superclass's.
 */
package com.intel.wearable.platform.timeiq.events;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.calendar.AttendeeMeetingData;
import com.intel.wearable.platform.timeiq.api.events.TSOEventType;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TSOCalendarEvent extends TSOEvent {

    private boolean isFromBe;
    private String meetingLocationField;
    private List<AttendeeMeetingData> attendees;
    private String organizerEmail;
    /**
     * The three Boolean fields may be null; the builder defaults leave them null, and equals and
     * hashCode treat null as its own value.
     */
    private Boolean organizer;
    private Boolean allDayEvent;
    private Boolean recurrent;
    

	/**
     * DAO Constructor
     */
    public TSOCalendarEvent()
    {
      
    }
    
    /**
     * Copies builder state as is; the attendees list reference is shared with the builder, not
     * copied.
     */
    protected TSOCalendarEvent(TSOCalendarEventBuilder builder) {
        super(builder);
        this.isFromBe = builder.isFromBe;
        this.meetingLocationField = builder.meetingLocationField;
        this.attendees = builder.attendees;
        this.organizerEmail = builder.organizerEmail;
        this.organizer = builder.isOrganizer;
        this.allDayEvent = builder.allDayEvent;
        this.recurrent = builder.recurrent;
    }

    public boolean isFromBe() {
        return isFromBe;
    }
    public String getMeetingLocationField() {
        return meetingLocationField;
    }

    /**
     * Overwrites the location field inherited from TSOEvent; meetingLocationField keeps its text.
     */
    public void setResolvedLocation(TSOPlace resolvedLocation){
    	this.location = resolvedLocation;
    }

    public List<AttendeeMeetingData> getAttendees() {
        return attendees;
    }

    public String getOrganizerEmail() {
        return organizerEmail;
    }

    public Boolean isOrganizer() {
        return organizer;
    }

    public Boolean isAllDayEvent() {
        return allDayEvent;
    }
    public Boolean isRecurrent() {
        return recurrent;
    }
    
    @Override
    public void initObjectFromMap(Map<String, Object> map)
    {
      super.initObjectFromMap(map);
      // This value is unboxed into a primitive, so the map must hold isFromBe with a non-null
      // value or a NullPointerException is thrown; the other Boolean keys below accept null.
      this.isFromBe = (Boolean) map.get("isFromBe");
      this.meetingLocationField = (String)map.get("meetingLocationField");
      this.organizerEmail = (String)map.get("organizerEmail");
      // Read from key isOrganizer, the same key objectToMap writes for the organizer field.
      this.organizer = (Boolean)map.get("isOrganizer");
      this.allDayEvent = (Boolean)map.get("allDayEvent");
      this.recurrent = (Boolean)map.get("recurrent");
      List<Map<String, Object>> attendeeslst = (List<Map<String, Object>>)map.get("attendees");
      // Always a new list, so a missing or null attendees entry yields an empty list, never null.
      this.attendees=new ArrayList<AttendeeMeetingData>();
      if (attendeeslst != null) {
        for (Map<String,Object>currMap : attendeeslst){
    	    AttendeeMeetingData tmp = new AttendeeMeetingData();
    	    // Each nested map is turned back into an AttendeeMeetingData, in list order.
    	    tmp.initObjectFromMap(currMap);
    	    this.attendees.add(tmp);
        }
      }
      
    }
    
    @Override
    public Map<String, Object> objectToMap()
    {
      Map<String, Object> map = super.objectToMap();
      
      map.put("isFromBe",this.isFromBe);
      map.put("meetingLocationField",this.meetingLocationField);
      // Attendees are written as a list of maps; a null field is written as an empty list, so a
      // round trip turns null attendees into an empty list.
      List<Map<String, Object>> lst = new ArrayList<Map<String, Object>>();
      if (this.attendees != null) {
        for(AttendeeMeetingData attendee : this.attendees)
        {
    	    lst.add(attendee.objectToMap());
        }
      }
	  map.put("attendees",lst);
	  map.put("organizerEmail",this.organizerEmail);
	  map.put("isOrganizer",this.organizer);
	  map.put("allDayEvent",this.allDayEvent);
	  map.put("recurrent",this.recurrent);
      return map;
    }
    
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("TSOCalendarEvent{");
		sb.append(super.toString());
		sb.append(", isFromBe=").append(isFromBe);
		sb.append(", meetingLocationField='").append(meetingLocationField)
				.append('\'');
		sb.append(", attendees=").append(attendees);
		sb.append(", organizerEmail='").append(organizerEmail).append('\'');
		sb.append(", isOrganizer=").append(organizer);
		sb.append(", allDayEvent=").append(allDayEvent);
		sb.append(", recurrent=").append(recurrent);
		sb.append('}');
		return sb.toString();
	}

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof, so subclass instances can compare equal; super.equals checks the
        // TSOEvent fields before the calendar fields.
        if (!(o instanceof TSOCalendarEvent)) return false;
        if (!super.equals(o)) return false;

        TSOCalendarEvent that = (TSOCalendarEvent) o;

        if (isFromBe != that.isFromBe) return false;
        if (allDayEvent != null ? !allDayEvent.equals(that.allDayEvent) : that.allDayEvent != null) return false;
        if (attendees != null ? !attendees.equals(that.attendees) : that.attendees != null) return false;
        if (meetingLocationField != null ? !meetingLocationField.equals(that.meetingLocationField) : that.meetingLocationField != null)
            return false;
        if (organizer != null ? !organizer.equals(that.organizer) : that.organizer != null) return false;
        if (organizerEmail != null ? !organizerEmail.equals(that.organizerEmail) : that.organizerEmail != null)
            return false;
        if (recurrent != null ? !recurrent.equals(that.recurrent) : that.recurrent != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds in exactly the fields equals compares, with the usual multiply-by-31 step, so
        // equal events get equal hash codes.
        result = 31 * result + (isFromBe ? 1 : 0);
        result = 31 * result + (meetingLocationField != null ? meetingLocationField.hashCode() : 0);
        result = 31 * result + (attendees != null ? attendees.hashCode() : 0);
        result = 31 * result + (organizerEmail != null ? organizerEmail.hashCode() : 0);
        result = 31 * result + (organizer != null ? organizer.hashCode() : 0);
        result = 31 * result + (allDayEvent != null ? allDayEvent.hashCode() : 0);
        result = 31 * result + (recurrent != null ? recurrent.hashCode() : 0);
        return result;
    }

    /**
     * The builder passes itself as the type argument so setters inherited from TSOEventBuilder can
     * be chained with the calendar setters below.
     */
    public static class TSOCalendarEventBuilder extends TSOEventBuilder<TSOCalendarEventBuilder>
    {
        private boolean isFromBe;
        private String meetingLocationField;
        private List<AttendeeMeetingData> attendees;
        private String organizerEmail;
        private Boolean isOrganizer;
        private Boolean allDayEvent;
        private Boolean recurrent;

        /**
         * Starts from a location and an arrival time and forces the CALENDAR type; every calendar
         * field starts empty, with isFromBe false and all others null.
         */
        public TSOCalendarEventBuilder(TSOPlace location, long arrivalTime) {
            super(location, arrivalTime);
            eventType(TSOEventType.CALENDAR);
            //defaults handling
            this.isFromBe = false;
            meetingLocationField = null;
            attendees = null;
            organizerEmail = null;
            isOrganizer = null;
            allDayEvent = null;
            recurrent = null;
        }

        /**
         * Pre-fills a builder from an existing event so it can be changed and rebuilt. From the
         * base part, only location, arrival time and event id are set here, and the attendees list
         * is shared with the source event.
         */
        public TSOCalendarEventBuilder(TSOCalendarEvent calendarEvent) {
            super(calendarEvent.getLocation(), calendarEvent.getArrivalTime());
            eventId(calendarEvent.getEventId());
            eventType(TSOEventType.CALENDAR);
            isFromBe = calendarEvent.isFromBe();
            meetingLocationField = calendarEvent.getMeetingLocationField();
            attendees = calendarEvent.getAttendees();
            organizerEmail = calendarEvent.getOrganizerEmail();
            isOrganizer = calendarEvent.isOrganizer();
            allDayEvent = calendarEvent.isAllDayEvent();
            recurrent = calendarEvent.isRecurrent();
        }

        public TSOCalendarEventBuilder isFromBe(boolean isFromBe){
            this.isFromBe = isFromBe;
            return this;
        }

        public TSOCalendarEventBuilder meetingLocationField(String meetingLocationField) {
            this.meetingLocationField = meetingLocationField;
            return this;
        }

        public TSOCalendarEventBuilder attendees(List<AttendeeMeetingData> attendees) {
            this.attendees = attendees;
            return this;
        }

        public TSOCalendarEventBuilder organizerEmail(String organizerEmail) {
            this.organizerEmail = organizerEmail;
            return this;
        }

        public TSOCalendarEventBuilder isOrganizer(Boolean isOrganizer) {
            this.isOrganizer = isOrganizer;
            return this;
        }

        public TSOCalendarEventBuilder allDayEvent(Boolean allDayEvent) {
            this.allDayEvent = allDayEvent;
            return this;
        }
        public TSOCalendarEventBuilder recurrent(Boolean recurrent) {
            this.recurrent = recurrent;
            return this;
        }

        @Override
        public TSOCalendarEvent build()
        {
            // Each call makes a new event from the builder's current state, so one builder can
            // produce several events.
            return new TSOCalendarEvent(this);
        }

    }
}
