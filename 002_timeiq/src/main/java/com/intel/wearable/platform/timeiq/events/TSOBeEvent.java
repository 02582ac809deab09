/*
 * A BE-type event that adds an add-to-calendar flag and optional recurrence details to the
 * TSOEvent fields. It is created through TSOBeEventBuilder, seeded from a location and arrival
 * time, from an API BeEvent, or from another TSOBeEvent, and it can also be refreshed in place
 * from a BeEvent with update. Persistence goes through objectToMap and initObjectFromMap, and
 * equals and hashCode extend the superclass versions with the two extra fields.
 */
package com.intel.wearable.platform.timeiq.events;

import com.intel.wearable.platform.timeiq.api.events.BeEvent;
import com.intel.wearable.platform.timeiq.api.events.RecurrenceDetails;
import com.intel.wearable.platform.timeiq.api.events.TSOEventType;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;

import java.util.Map;

public class TSOBeEvent extends TSOEvent {

    private boolean addToCalendar;
    /**
     * Null when none was supplied. objectToMap then leaves the key out.
     */
    private RecurrenceDetails recurrenceDetails;

    /**
     * Used with initObjectFromMap to rebuild an event from storage.
     */
    public TSOBeEvent(){

	}

    public boolean isAddToCalendar() {

        return this.addToCalendar;
    }
    public RecurrenceDetails getRecurrenceDetails() {
        return this.recurrenceDetails;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {

        // A null map leaves the object untouched, including the superclass fields.
        if(map != null){
            super.initObjectFromMap(map);
            // The "addToCalendar" key must be present. A missing value fails when the Boolean is
            // unboxed.
            addToCalendar = (Boolean)map.get("addToCalendar");

            // The key is optional, matching objectToMap. When absent, the field keeps its current
            // value.
            if(map.containsKey("recurrenceDetails")){
                this.recurrenceDetails = new RecurrenceDetails();
                this.recurrenceDetails.initObjectFromMap((Map<String,Object>)map.get("recurrenceDetails"));
            }
        }
    }

    @Override
    public Map<String, Object> objectToMap(){
        final Map<String, Object> map = super.objectToMap();

        map.put("addToCalendar", addToCalendar);
        if(recurrenceDetails != null){
            map.put("recurrenceDetails", recurrenceDetails.objectToMap());
        }
        return map;
    }

    /**
     * Requires the exact same class and equal superclass fields, then compares the flag and the
     * recurrence details, with two nulls counting as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        TSOBeEvent that = (TSOBeEvent) o;

        if (addToCalendar != that.addToCalendar) return false;
        return recurrenceDetails != null ? recurrenceDetails.equals(that.recurrenceDetails) : that.recurrenceDetails == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (addToCalendar ? 1 : 0);
        result = 31 * result + (recurrenceDetails != null ? recurrenceDetails.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TSOBeEvent{");
        sb.append(super.toString());
        sb.append(", addToCalendar=").append(addToCalendar);
        sb.append(", recurrenceDetails=").append(recurrenceDetails);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Reached through build(). It takes the builder's values for the two BE-specific fields.
     */
    protected TSOBeEvent(TSOBeEventBuilder builder) {
        super(builder);
        this.addToCalendar = builder.addToCalendar;
        this.recurrenceDetails = builder.recurrenceDetails;
    }

    /**
     * Overwrites content fields from beEvent but keeps this event's id and type. lastUpdateTime is
     * stamped with the current time from the ITSOTimeUtil resolved through ClassFactory, not
     * copied from beEvent.
     */
    public void update(BeEvent beEvent) {
        this.addToCalendar = beEvent.isAddToCalendar();
        this.location = beEvent.getLocation();
        this.arrivalTime = beEvent.getArrivalTime();
        this.duration = beEvent.getDuration();
        this.lastUpdateTime = ClassFactory.getInstance().resolve(ITSOTimeUtil.class).getCurrentTimeMillis();
        this.calendarId = beEvent.getCalendarId();
        this.subject = beEvent.getSubject();
        this.description = beEvent.getDescription();
        this.reminderTimeBeforeTTL = beEvent.getReminderTimeBeforeTTL();
        this.generalAlarmTime = beEvent.getGeneralAlarmTime();
        this.disableTTLAlerts = beEvent.isDisableTTLAlerts();
        this.disableGeneralReminderAlerts = beEvent.isDisableGeneralReminderAlerts();
        this.recurrenceDetails = beEvent.getRecurrenceDetails();
        this.alertOnEventStart = beEvent.isAlertOnEventStart();
        this.alertOnEventEnd = beEvent.isAlertOnEventEnd();
        this.preferredTransportType = beEvent.getPreferredTransportType();
    }

    public static class TSOBeEventBuilder extends TSOEventBuilder<TSOBeEventBuilder> {

        private boolean addToCalendar = false;
        private RecurrenceDetails recurrenceDetails;

        /**
         * The type is always forced to BE. The flag defaults to false and the recurrence to null.
         */
        public TSOBeEventBuilder(TSOPlace location, long arrivalTime) {
            super(location, arrivalTime);
            this.eventType(TSOEventType.BE);
            this.recurrenceDetails = null;
        }

        /**
         * Copies content fields from the API event but sets no event id, unlike the copy
         * constructor below.
         */
        public TSOBeEventBuilder(BeEvent beEvent){
            super(beEvent.getLocation(), beEvent.getArrivalTime());
            this.duration(beEvent.getDuration());
            this.eventType(TSOEventType.BE);
            this.addToCalendar = beEvent.isAddToCalendar();
            this.calendarId(beEvent.getCalendarId());
            this.subject(beEvent.getSubject());
            this.description(beEvent.getDescription());
            this.reminderTimeBeforeTTL(beEvent.getReminderTimeBeforeTTL());
            this.recurrenceDetails(beEvent.getRecurrenceDetails());
            this.alertOnEventStart(beEvent.isAlertOnEventStart());
            this.alertOnEventEnd(beEvent.isAlertOnEventEnd());
            this.generalAlarmTime(beEvent.getGeneralAlarmTime());
            this.disableTTLAlerts(beEvent.isDisableTTLAlerts());
            this.disableGeneralReminderAlerts(beEvent.isDisableGeneralReminderAlerts());

            this.preferredTransportType(beEvent.getPreferredTransportType());
        }

        /**
         * Copies another TSOBeEvent including its event id. lastUpdateTime is not passed on.
         */
        public TSOBeEventBuilder(TSOBeEvent tsoBeEvent){
            super(tsoBeEvent.getLocation(), tsoBeEvent.getArrivalTime());
            this.duration(tsoBeEvent.getDuration());
            this.eventType(TSOEventType.BE);
            this.addToCalendar = tsoBeEvent.isAddToCalendar();
            this.calendarId(tsoBeEvent.getCalendarId());
            this.eventId(tsoBeEvent.getEventId());
            this.subject(tsoBeEvent.getSubject());
            this.description(tsoBeEvent.getDescription());
            this.reminderTimeBeforeTTL(tsoBeEvent.getReminderTimeBeforeTTL());
            this.recurrenceDetails(tsoBeEvent.getRecurrenceDetails());
            this.alertOnEventStart(tsoBeEvent.isAlertOnEventStart());
            this.alertOnEventEnd(tsoBeEvent.isAlertOnEventEnd());
            this.generalAlarmTime(tsoBeEvent.getGeneralAlarmTime());
            this.disableTTLAlerts(tsoBeEvent.isDisableTTLAlerts());
            this.disableGeneralReminderAlerts(tsoBeEvent.isDisableGeneralReminderAlerts());

            this.preferredTransportType(tsoBeEvent.getPreferredTransportType());
        }

        public TSOBeEventBuilder addToCalendar(boolean addToCalendar) {
            this.addToCalendar = addToCalendar;
            return this;
        }

        public TSOBeEventBuilder recurrenceDetails(RecurrenceDetails recurrenceDetails) {
            this.recurrenceDetails = recurrenceDetails;
            return this;
        }

        @Override
        public TSOBeEvent build(){
            return new TSOBeEvent(this);
        }
    }

}
