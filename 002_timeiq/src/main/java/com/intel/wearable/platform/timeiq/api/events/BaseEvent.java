/*
 * Holds an event's place, minute-aligned arrival time, duration, text, reminder settings and alert
 * flags, filled only through the nested builder. The builder constructor sets defaults
 * (fifteen-minute duration and general alarm, random UUID id, zero reminder offset, all flags
 * false). Each setter changes one field and returns the builder cast to its type parameter, so
 * subclass builders keep chaining. build copies every field into a new event, and arrival time and
 * duration are truncated to whole minutes on the way in. equals and hashCode cover the same
 * fifteen fields and require the exact same class.
 */
package com.intel.wearable.platform.timeiq.api.events;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;

import java.util.Calendar;
import java.util.UUID;

/**
 * Represents event data
 */
public class BaseEvent implements IEvent {

    /**
     * Null when the event has no place, as the builder allows; equals, hashCode and toString all
     * accept null here.
     */
    private TSOPlace location;
    /**
     * Always has zero seconds and milliseconds, because the builder stores arrival time only
     * through its truncating arrivalTime setter.
     */
    private long arrivalTime;
    private String calendarId;
    /**
     * In milliseconds and a whole number of minutes: the default is 900000 and the duration setter
     * drops any remainder.
     */
    private long duration;
    /**
     * A random UUID string unless the builder's id setter replaced it, so two builds from
     * identical input differ here and are not equal.
     */
    private String id;
    private String subject;
    private String description;
    private long reminderTimeBeforeTTL;
    /**
     * Protected so subclass builders can set it; the base builder never assigns it, so a plain
     * BaseEvent keeps null here.
     */
    protected TSOEventType eventType;
    /**
     * Defaults to 900000 ms, which is fifteen minutes.
     */
    private long generalAlarmTime;
    private boolean disableTTLAlerts;
    private boolean disableGeneralReminderAlerts;
    private boolean alertOnEventStart;
    private boolean alertOnEventEnd;
    private TransportType preferredTransportType;

    /**
     * Copies each builder field one by one; a field added to the builder must be copied here and
     * also added to equals, hashCode and toString to keep them consistent.
     */
    protected BaseEvent(BaseEventBuilder builder) {
        this.location = builder.location;
        this.arrivalTime = builder.arrivalTime;
        this.duration = builder.duration;
        this.calendarId = builder.calendarId;
        this.id = builder.id;
        this.subject = builder.subject;
        this.description = builder.description;
        this.reminderTimeBeforeTTL = builder.reminderTimeBeforeTTL;
        this.eventType = builder.eventType;
        this.generalAlarmTime = builder.generalAlarmTime;
        this.disableTTLAlerts = builder.disableTTLAlerts;
        this.disableGeneralReminderAlerts = builder.disableGeneralReminderAlerts;
        this.alertOnEventStart = builder.alertOnEventStart;
        this.alertOnEventEnd = builder.alertOnEventEnd;
        this.preferredTransportType = builder.preferredTransportType;
    }

    /**
     * Return event's location data
     * @return
     */
    @Override
    public TSOPlace getLocation() {
        return location;
    }

    /**
     * Return arrival time
     * @return arrival time(ms)
     */
    @Override
    public long getArrivalTime() {
        return arrivalTime;
    }

    /**
     * Return calendar id of the calendar in which the event is saved
     *
     * @return
     */
    public String getCalendarId() {
        return calendarId;
    }

    /**
     * Return event duration in ms
     *
     * @return duration in ms
     */
    @Override
    public long getDuration() {
        return duration;
    }

    /**
     * Return event id
     *
     * @return
     */
    @Override
    public String getId() {
        return id;
    }

    /**
     * Return event subject/title
     *
     * @return
     */
    @Override
    public String getSubject() {
        return subject;
    }

    /**
     * Return event description
     *
     * @return
     */
    @Override
    public String getDescription() {
        return description;
    }

    /**
     * Return the amount of time that will be subtracted from the arrival time
     * to calculate the reminder time(ms)
     *
     * @return amount of time that will be subtracted from the arrival time in millis or 0 if not reminded
     */
    @Override
    public long getReminderTimeBeforeTTL() {
        return reminderTimeBeforeTTL;
    }

    /**
     * return the user preferred transport type (navigation)
     * @return TransportType if exists or null
     */
    @Override
    public TransportType getPreferredTransportType() {
        // Null unless the builder's preferredTransportType setter was given a value.
        return preferredTransportType;
    }

    /**
     * Return event type
     *
     * @return
     */
    @Override
    public TSOEventType getEventType() {
        return null;
    }

    /**
     * Return general alarm time
     *
     * @return general alarm time
     */
    @Override
    public long getGeneralAlarmTime() {
        return generalAlarmTime;
    }

    /**
     * return disableTTLAlerts
     *
     * @return
     */
    @Override
    public boolean isDisableTTLAlerts() {
        return disableTTLAlerts;
    }

    /**
     * return disableGeneralReminderAlerts
     *
     * @return
     */
    @Override
    public boolean isDisableGeneralReminderAlerts() {
        return disableGeneralReminderAlerts;
    }

    /**
     * return alertOnEventStart
     *
     * @return
     */
    @Override
    public boolean isAlertOnEventStart() {
        return alertOnEventStart;
    }

    /**
     * return alertOnEventEnd
     *
     * @return
     */
    @Override
    public boolean isAlertOnEventEnd() {
        return alertOnEventEnd;
    }

    /**
     * Prints the stored eventType field directly; null strings are appended as the text null
     * inside the quotes.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("BaseEvent{");
        sb.append("location=").append(location);
        sb.append(", arrivalTime=").append(arrivalTime);
        sb.append(", calendarId='").append(calendarId).append('\'');
        sb.append(", duration=").append(duration);
        sb.append(", id='").append(id).append('\'');
        sb.append(", subject='").append(subject).append('\'');
        sb.append(", description='").append(description).append('\'');
        sb.append(", reminderTimeBeforeTTL=").append(reminderTimeBeforeTTL);
        sb.append(", eventType=").append(eventType);
        sb.append(", generalAlarmTime=").append(generalAlarmTime);
        sb.append(", disableTTLAlerts=").append(disableTTLAlerts);
        sb.append(", disableGeneralReminderAlerts=").append(disableGeneralReminderAlerts);
        sb.append(", alertOnEventStart=").append(alertOnEventStart);
        sb.append(", alertOnEventEnd=").append(alertOnEventEnd);
        sb.append(", preferredTransportType=").append(preferredTransportType);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Compares exact runtime classes rather than using instanceof, so a BaseEvent never equals
        // a BeEvent with the same fields, which keeps equals symmetric with the subclass version.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final BaseEvent baseEvent = (BaseEvent) o;

        // Primitive fields are compared first because they are cheap; any difference returns false
        // at once.
        if (arrivalTime != baseEvent.arrivalTime) {
            return false;
        }
        if (duration != baseEvent.duration) {
            return false;
        }
        if (reminderTimeBeforeTTL != baseEvent.reminderTimeBeforeTTL) {
            return false;
        }
        if (generalAlarmTime != baseEvent.generalAlarmTime) {
            return false;
        }
        if (disableTTLAlerts != baseEvent.disableTTLAlerts) {
            return false;
        }
        if (disableGeneralReminderAlerts != baseEvent.disableGeneralReminderAlerts) {
            return false;
        }
        if (alertOnEventStart != baseEvent.alertOnEventStart) {
            return false;
        }
        if (alertOnEventEnd != baseEvent.alertOnEventEnd) {
            return false;
        }
        // Null-safe comparison: two nulls match, a null and a non-null do not.
        if (location != null ? !location.equals(baseEvent.location) : baseEvent.location != null) {
            return false;
        }
        if (calendarId != null ? !calendarId.equals(baseEvent.calendarId) : baseEvent.calendarId != null) {
            return false;
        }
        if (id != null ? !id.equals(baseEvent.id) : baseEvent.id != null) {
            return false;
        }
        if (subject != null ? !subject.equals(baseEvent.subject) : baseEvent.subject != null) {
            return false;
        }
        if (description != null ? !description.equals(baseEvent.description) : baseEvent.description != null) {
            return false;
        }
        // Enum constants are singletons, so an identity comparison is enough, and it also matches
        // two nulls.
        if (eventType != baseEvent.eventType) {
            return false;
        }
        return preferredTransportType == baseEvent.preferredTransportType;

    }

    @Override
    public int hashCode() {
        // Combines the same fields that equals compares in the usual multiply-by-31 chain, with 0
        // for null references, so equal events get equal hashes.
        int result = location != null ? location.hashCode() : 0;
        // Folds a long into an int by XOR of its high and low halves: for arrivalTime 2^32 + 5 the
        // shift gives 1, the XOR gives 2^32 + 4, and the cast keeps 4.
        result = 31 * result + (int) (arrivalTime ^ (arrivalTime >>> 32));
        result = 31 * result + (calendarId != null ? calendarId.hashCode() : 0);
        result = 31 * result + (int) (duration ^ (duration >>> 32));
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (subject != null ? subject.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (int) (reminderTimeBeforeTTL ^ (reminderTimeBeforeTTL >>> 32));
        result = 31 * result + (eventType != null ? eventType.hashCode() : 0);
        result = 31 * result + (int) (generalAlarmTime ^ (generalAlarmTime >>> 32));
        // Booleans contribute 1 or 0.
        result = 31 * result + (disableTTLAlerts ? 1 : 0);
        result = 31 * result + (disableGeneralReminderAlerts ? 1 : 0);
        result = 31 * result + (alertOnEventStart ? 1 : 0);
        result = 31 * result + (alertOnEventEnd ? 1 : 0);
        result = 31 * result + (preferredTransportType != null ? preferredTransportType.hashCode() : 0);
        return result;
    }


    /**
     * Self-typed generic builder: T is the concrete builder type, so setters inherited by a
     * subclass builder such as BeEventBuilder return that subclass and its own setters stay
     * reachable in the chain.
     */
    public static class BaseEventBuilder<T extends BaseEventBuilder> {

        /**
         * 900000 ms; both defaults below are whole minutes, so they already meet the truncation
         * that the setters apply.
         */
        protected static final long FIFTEEN_MINUTES = 1000L * 60 * 15;
        protected static final long DEFAULT_DURATION = FIFTEEN_MINUTES;
        protected static final long DEFAULT_GENERAL_ALARM = FIFTEEN_MINUTES;

        private TSOPlace location;
        private long arrivalTime;
        private String calendarId;
        private long duration;
        private String id;
        private String subject;
        private String description;
        private long reminderTimeBeforeTTL;
        protected TSOEventType eventType;
        private long generalAlarmTime;
        private boolean disableTTLAlerts;
        private boolean disableGeneralReminderAlerts;
        private boolean alertOnEventStart;
        private boolean alertOnEventEnd;
        private TransportType preferredTransportType;

        /**
         * Builder of event, in case you don't have location, pass null
         *
         * @param location
         * @param arrivalTime
         */
        public BaseEventBuilder(TSOPlace location, long arrivalTime) {
            // Location is stored as given and may be null.
            this.location = location;
            // Goes through the setter rather than a direct assignment, so the constructor's
            // arrival time is also truncated to the minute.
            arrivalTime(arrivalTime);
            this.calendarId = null;
            this.duration = DEFAULT_DURATION;
            // Each builder gets a fresh id, which the id setter may overwrite.
            this.id = generateEventId();
            this.subject = null;
            this.description = null;
            this.reminderTimeBeforeTTL = 0;
            this.generalAlarmTime = DEFAULT_GENERAL_ALARM;
            this.disableTTLAlerts = false;
            this.disableGeneralReminderAlerts = false;
            this.alertOnEventStart = false;
            this.alertOnEventEnd = false;
            this.preferredTransportType = null;
        }

        /**
         * The (T) cast is unchecked; it returns this builder typed as its subclass so chains keep
         * the subclass type.
         */
        public T disableTTLAlerts(boolean disableTTLAlerts) {
            this.disableTTLAlerts = disableTTLAlerts;
            return (T) this;
        }

        public T disableGeneralReminderAlerts(boolean disableGeneralReminderAlerts) {
            this.disableGeneralReminderAlerts = disableGeneralReminderAlerts;
            return (T) this;
        }

        public T alertOnEventStart(boolean alertOnEventStart) {
            this.alertOnEventStart = alertOnEventStart;
            return (T) this;
        }

        public T alertOnEventEnd(boolean alertOnEventEnd) {
            this.alertOnEventEnd = alertOnEventEnd;
            return (T) this;
        }

        public T generalAlarmTime(long generalAlarmTime) {
            this.generalAlarmTime = generalAlarmTime;
            return (T) this;
        }

        public T reminderTimeBeforeTTL(long reminderTimeBeforeTTL) {
            this.reminderTimeBeforeTTL = reminderTimeBeforeTTL;
            return (T) this;
        }

        public T subject(String subject) {
            this.subject = subject;
            return (T) this;
        }

        public T description(String description) {
            this.description = description;
            return (T) this;
        }

        /**
         * Integer division truncates toward zero: 150000 ms (2.5 minutes) becomes 120000, 59999
         * becomes 0, and -90000 becomes -60000.
         */
        public T duration(long duration) {
            //truncate the duration to whole minutes
            duration = (duration / 60000L) * 60000L;
            this.duration = duration;
            return (T) this;
        }

        public T id(String id) {
            this.id = id;
            return (T) this;
        }

        public T location(TSOPlace location) {
            this.location = location;
            return (T) this;
        }

        public T calendarId(String calendarId) {
            this.calendarId = calendarId;
            return (T) this;
        }

        /**
         * Calendar.getInstance uses the default time zone, and only seconds and milliseconds are
         * cleared: for 10:07:42.315 the stored value is 10:07:00.000, which is 42315 ms earlier.
         */
        public T arrivalTime(long arrivalTime) {
            //in order to show that the arrivalTime arrives at the beginning of the minute,
            //we must ignore the second and millisecond parts of the arrival time
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(arrivalTime);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            this.arrivalTime = cal.getTimeInMillis();
            return (T) this;
        }

        public T preferredTransportType(TransportType preferredTransportType) {
            this.preferredTransportType = preferredTransportType;
            return (T) this;
        }

        /**
         * Builds a plain BaseEvent, whose eventType stays null; BeEventBuilder overrides this to
         * build its own type.
         */
        public BaseEvent build() {
            return new BaseEvent(this);
        }

        /**
         * Returns a random version 4 UUID in its 36-character text form.
         */
        public static String generateEventId() {
            return UUID.randomUUID().toString();
        }
    }
}
