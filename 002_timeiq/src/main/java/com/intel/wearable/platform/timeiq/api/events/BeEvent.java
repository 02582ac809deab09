/*
 * Extends the base event with an add-to-calendar flag, recurrence details and a creation time. Its
 * builder reuses the base builder's chained setters and fixes eventType to BE. One builder
 * constructor starts from a place and arrival time, while the other copies an existing BeEvent so
 * it can be changed and rebuilt. Each build stamps creationTime with the current time from the
 * ITSOTimeUtil obtained through ClassFactory. equals and hashCode extend the base versions with
 * the flag and recurrence details but leave out creationTime.
 */
package com.intel.wearable.platform.timeiq.api.events;

import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;

/**
 * Represents an event created by BE
 */
public class BeEvent extends BaseEvent {

    private boolean addToCalendar;
    private RecurrenceDetails recurrenceDetails;
    private long creationTime;

    /**
     * Private, so BeEventBuilder.build is the only way to create one; the base constructor copies
     * the shared fields first.
     */
    private BeEvent(final BeEventBuilder builder) {
        super(builder);
        this.recurrenceDetails = builder.recurrenceDetails;
        this.addToCalendar = builder.addToCalendar;
        this.creationTime = builder.creationTime;
    }

    /**
     * Return the creation time of this event
     *
     * @return
     */
    public long getCreationTime() {
        return creationTime;
    }

    /**
     * indicates whether the event should be added to the calendar
     *
     * @return
     */
    public boolean isAddToCalendar() {
        return addToCalendar;
    }

    /**
     * Return event type
     *
     * @return
     */
    @Override
    public TSOEventType getEventType() {
        // Returns the stored eventType, which the builder sets to BE unless it was copied from
        // another event.
        return eventType;
    }

    /**
     * return the recurrence details
     *
     * @return details
     */
    public RecurrenceDetails getRecurrenceDetails() {
        return recurrenceDetails;
    }

    @Override
    public String toString() {
        return "BeEvent{" +
                super.toString() +
                " .addToCalendar=" + addToCalendar +
                ", recurrenceDetails=" + recurrenceDetails +
                '}';
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // instanceof lets subclasses through here, but super.equals then demands the exact same
        // class.
        if (!(o instanceof BeEvent)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        final BeEvent beEvent = (BeEvent) o;

        // creationTime is not compared, so rebuilding the same event at a later time still yields
        // an equal event.
        if (addToCalendar != beEvent.addToCalendar) {
            return false;
        }
        if (recurrenceDetails != null ? !recurrenceDetails.equals(beEvent.recurrenceDetails) : beEvent.recurrenceDetails != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Extends the base hash with the same two fields that equals adds, leaving creationTime
        // out to stay consistent with equals.
        int result = super.hashCode();
        result = 31 * result + (addToCalendar ? 1 : 0);
        result = 31 * result + (recurrenceDetails != null ? recurrenceDetails.hashCode() : 0);
        return result;
    }

    /**
     * Binds the base builder's type parameter to itself, so inherited setters return
     * BeEventBuilder.
     */
    public static class BeEventBuilder extends BaseEventBuilder<BeEventBuilder> {

        private boolean addToCalendar;
        private RecurrenceDetails recurrenceDetails;
        private long creationTime;


        public BeEventBuilder(TSOPlace location, long arrivalTime) {
            super(location, arrivalTime);
            this.addToCalendar = false;
            this.recurrenceDetails = null;
            // The base builder leaves eventType unset, so it is fixed here.
            this.eventType = TSOEventType.BE;
        }

        /**
         * Copies the event through the setters, so arrival time and duration pass through the same
         * truncation again, which leaves values already at whole minutes unchanged.
         */
        public BeEventBuilder(BeEvent beEvent) {
            super(beEvent.getLocation(), beEvent.getArrivalTime());
            this.eventType = beEvent.getEventType();
            calendarId(beEvent.getCalendarId());
            duration(beEvent.getDuration());
            // Replaces the random id generated by the base constructor, so the rebuilt event keeps
            // the original id.
            id(beEvent.getId());
            subject(beEvent.getSubject());
            description(beEvent.getDescription());
            reminderTimeBeforeTTL(beEvent.getReminderTimeBeforeTTL());
            alertOnEventStart(beEvent.isAlertOnEventStart());
            alertOnEventEnd(beEvent.isAlertOnEventEnd());
            this.addToCalendar = beEvent.isAddToCalendar();
            this.recurrenceDetails = beEvent.getRecurrenceDetails();
            this.creationTime = beEvent.getCreationTime();
        }

        public BeEventBuilder recurrenceDetails(RecurrenceDetails recurrenceDetails) {
            this.recurrenceDetails = recurrenceDetails;
            return this;
        }

        public BeEventBuilder addToCalendar(boolean addToCalendar) {
            this.addToCalendar = addToCalendar;
            return this;
        }

        /**
         * Build event from BeEventBuilder
         *
         * @return built event
         */
        public BeEvent build() {
            // Overwrites any creationTime, including one copied by the copying constructor, with
            // the current time at build.
            this.creationTime = ClassFactory.getInstance().resolve(ITSOTimeUtil.class).getCurrentTimeMillis();
            return new BeEvent(this);
        }

    }
}
