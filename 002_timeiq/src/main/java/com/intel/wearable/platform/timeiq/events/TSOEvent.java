/*
 * An event record holding a place, an absolute arrival time, a duration including travel, and
 * alert settings. Instances come from the nested generic builder, which fills defaults, stamps the
 * current time and hands itself to the protected constructor. update treats lastUpdateTime as a
 * version stamp: it takes another event's values only when the ids match and the incoming copy is
 * not older. initObjectFromMap and objectToMap convert to and from a string-keyed map under the
 * same keys, extending the base class's map. equals and hashCode cover the same field set,
 * including user.
 */
package com.intel.wearable.platform.timeiq.events;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.platform.timeiq.api.events.TSOEventType;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOBaseDBObject;

import java.util.Map;

/**
 * Base TSO event implementation
 */
public class TSOEvent extends ATSOBaseDBObject implements ITSOEvent {
    protected TSOPlace location;
    protected long arrivalTime; // Epoch absolute arrivalTime
    protected long duration; // Duration of event, including travel time.
    protected long lastUpdateTime;
    protected TSOEventType eventType;
    protected String calendarId;
    /**
     * Neither the builder constructor nor update sets this field. Only initObjectFromMap changes
     * it from "-1", and objectToMap, toString, equals and hashCode all read it.
     */
    private String user = "-1";

    protected String subject;       // Subject of the event
    protected String description;   // Description of the event
    protected long reminderTimeBeforeTTL; // Time, in millis, before TTL reminder to calculate ttl at runtime (0 means no TTL reminder)
    protected long generalAlarmTime; // General reminder time before event start
    protected boolean disableTTLAlerts;
    protected boolean disableGeneralReminderAlerts;
    protected boolean alertOnEventStart;
    protected boolean alertOnEventEnd;

    protected TransportType preferredTransportType;


    /** Dummy constructor for reflection to be able to create an empty object */
    public TSOEvent() { }

    /**
     * Basic constructor for an event
     * @param builder of TSOEvent inner class for all attributes, default or passed by the generator
     */
    protected TSOEvent(TSOEventBuilder builder) {
        // Every builder field is copied as is. The builder has already applied its defaults, so
        // nothing is defaulted here.
        this.location = builder.location;
        this.arrivalTime = builder.arrivalTime;
        this.duration = builder.duration;
        this.lastUpdateTime = builder.lastUpdateTime;
        this.eventType = builder.eventType;
        this.calendarId = builder.calendarId;
        this.generalAlarmTime = builder.generalAlarmTime;
        // The builder leaves eventId null unless eventId(...) was called. In that case objectId
        // keeps whatever value the base class gave it.
        if (builder.eventId != null) {
            this.objectId = builder.eventId;
        }
        this.subject = builder.subject;
        this.description = builder.description;
        this.reminderTimeBeforeTTL = builder.reminderTimeBeforeTTL;
        this.disableTTLAlerts = builder.disableTTLAlerts;
        this.disableGeneralReminderAlerts = builder.disableGeneralReminderAlerts;
        this.alertOnEventStart = builder.alertOnEventStart;
        this.alertOnEventEnd = builder.alertOnEventEnd;
        this.preferredTransportType = builder.preferredTransportType;
    }

    /**
     * Returns false and changes nothing for a null argument, a different id, or an incoming copy
     * whose lastUpdateTime is older than this one. Equal stamps are accepted, so stored 1000 with
     * incoming 1000 copies the values, while incoming 999 is rejected. getEventId() is called on
     * this event, so this event must already have an id.
     */
    public boolean update(ITSOEvent tsoEvent) {
        if (tsoEvent == null || !getEventId().equals(tsoEvent.getEventId()) || lastUpdateTime > tsoEvent.getLastUpdateTime()){
            return false;
        }
        // eventType and user are not copied, so an accepted update keeps this event's type and
        // user.
        location = tsoEvent.getLocation();
        arrivalTime = tsoEvent.getArrivalTime();
        duration = tsoEvent.getDuration();
        calendarId = tsoEvent.getCalendarId();
        // Taking the incoming stamp means a later update carrying an older stamp is rejected by
        // the check above.
        lastUpdateTime = tsoEvent.getLastUpdateTime();
        subject = tsoEvent.getSubject();
        description = tsoEvent.getDescription();
        reminderTimeBeforeTTL  = tsoEvent.getReminderTimeBeforeTTL();
        generalAlarmTime = tsoEvent.getGeneralAlarmTime();
        disableTTLAlerts = tsoEvent.isDisableTTLAlerts();
        disableGeneralReminderAlerts = tsoEvent.isDisableGeneralReminderAlerts();
        alertOnEventStart = tsoEvent.isAlertOnEventStart();
        alertOnEventEnd = tsoEvent.isAlertOnEventEnd();
        preferredTransportType = tsoEvent.getPreferredTransportType();
        return true;
    }

    @Override
    public String getEventId() {
        return objectId;
    }

    @Override
    public TSOPlace getLocation() {
        return location;
    }

    @Override
    public TSOEventType getEventType() { return eventType; }

    @Override
    public long getArrivalTime() {
        return arrivalTime;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    /**
     * return the end time of the event
     * @return arrival time plus duration
     */
    @Override
    public long getEndTime() {
        // For example, an arrivalTime of 1,000,000 ms with the builder's default duration of
        // 900,000 ms gives an end time of 1,900,000 ms.
        return getArrivalTime() + getDuration();
    }

    @Override
    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    @Override
    public void setLastUpdateTime(long time) {
        lastUpdateTime = time;
    }

    @Override
    public String getSubject() { return subject; }

    @Override
    public String getDescription() { return description; }

    @Override
    public long getReminderTimeBeforeTTL() { return reminderTimeBeforeTTL; }

    @Override
    public long getGeneralAlarmTime() { return generalAlarmTime; }

    @Override
    public boolean isDisableTTLAlerts() { return disableTTLAlerts; }

    @Override
    public boolean isDisableGeneralReminderAlerts() { return disableGeneralReminderAlerts; }

    @Override
    public boolean isAlertOnEventStart() {
        return alertOnEventStart;
    }

    @Override
    public boolean isAlertOnEventEnd() {
        return alertOnEventEnd;
    }

    @Override
    public TransportType getPreferredTransportType() { return preferredTransportType; }

    @Override
    public String getCalendarId() { return calendarId; }

    /**
     * Keys that are missing or null leave the current value of the number, boolean, enum and
     * location fields in place. user, calendarId, subject and description are assigned directly,
     * so a missing key sets them to null. A value of the wrong type throws ClassCastException, and
     * an unknown enum name throws IllegalArgumentException from valueOf.
     */
    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        super.initObjectFromMap(map);

        // Unchecked cast: the nested value must itself be a string-keyed map, as objectToMap
        // writes it.
        Map<String, Object> locationMap = (Map<String, Object>) map.get("location");
        if (locationMap != null) {
            // The place is created with zero coordinates and then filled from the nested map.
            this.location = new TSOPlace(0.0, 0.0);
            this.location.initObjectFromMap(locationMap);
        }
        String eventTypeString = (String) map.get("eventType");
        if (eventTypeString != null) {
            this.eventType = TSOEventType.valueOf(eventTypeString);
        }
        // Reading through Number lets the stored value be an Integer, Long or Double. A Double is
        // truncated by longValue, so 1500.9 becomes 1500.
        Number arrivalTimeNumber = (Number) map.get("arrivalTime");
        if (arrivalTimeNumber != null) {
            this.arrivalTime = arrivalTimeNumber.longValue();
        }
        Number durationNumber = (Number) map.get("duration");
        if (durationNumber != null) {
            this.duration = durationNumber.longValue();
        }
        Number lastUpdateTimeNumber = (Number) map.get("lastUpdateTime");
        if (lastUpdateTimeNumber != null) {
            this.lastUpdateTime = lastUpdateTimeNumber.longValue();
        }
        // A map without a "user" key sets user to null, not back to "-1".
        this.user = (String)map.get("user");
        this.calendarId = (String)map.get("calendarId");
        this.subject = (String) map.get("subject");
        this.description = (String) map.get("description");
        Number reminderTimeBeforeTTLNumber = (Number) map.get("reminderTimeBeforeTTL");
        if (reminderTimeBeforeTTLNumber != null) {
            this.reminderTimeBeforeTTL = reminderTimeBeforeTTLNumber.longValue();
        }
        Number generalAlarmTimeNumber = (Number) map.get("generalAlarmTime");
        if (generalAlarmTimeNumber != null) {
            this.generalAlarmTime = generalAlarmTimeNumber.longValue();
        }
        // Read as a boxed Boolean so that a missing key can be told apart from false before
        // unboxing.
        Boolean disableTTLAlertsBoolean = (Boolean) map.get("disableTTLAlerts");
        if (disableTTLAlertsBoolean != null) {
            this.disableTTLAlerts = disableTTLAlertsBoolean;
        }
        Boolean disableGeneralReminderAlerts = (Boolean) map.get("disableGeneralReminderAlerts");
        if (disableGeneralReminderAlerts != null) {
            this.disableGeneralReminderAlerts = disableGeneralReminderAlerts;
        }
        Boolean alertOnEventStart = (Boolean) map.get("alertOnEventStart");
        if (alertOnEventStart != null) {
            this.alertOnEventStart = alertOnEventStart;
        }
        Boolean alertOnEventEnd = (Boolean) map.get("alertOnEventEnd");
        if (alertOnEventEnd != null) {
            this.alertOnEventEnd = alertOnEventEnd;
        }
        // This null check mirrors objectToMap, which only writes the key when a transport type is
        // set.
        String preferredTransportTypeString = (String) map.get("preferredTransportType");
        if (preferredTransportTypeString != null) {
            this.preferredTransportType = TransportType.valueOf(preferredTransportTypeString);
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        // location and eventType are dereferenced without a null check, so both must be set before
        // serialising. A builder-made event has eventType null unless eventType(...) was called.
        Map<String, Object> map =  super.objectToMap();
        map.put("location", this.location.objectToMap());
        // Primitive longs and booleans are autoboxed into the map, which initObjectFromMap reads
        // back through Number and Boolean.
        map.put("arrivalTime", this.arrivalTime);
        map.put("eventType", this.eventType.name());
        map.put("duration", this.duration);
        map.put("lastUpdateTime", this.lastUpdateTime);
        map.put("user", this.user);
        map.put("calendarId", this.calendarId);
        map.put("description", this.description);
        map.put("subject", this.subject);
        map.put("reminderTimeBeforeTTL", this.reminderTimeBeforeTTL);
        map.put("generalAlarmTime", this.generalAlarmTime);
        map.put("disableTTLAlerts", this.disableTTLAlerts);
        map.put("disableGeneralReminderAlerts", this.disableGeneralReminderAlerts);
        map.put("alertOnEventStart", this.alertOnEventStart);
        map.put("alertOnEventEnd", this.alertOnEventEnd);
        if (this.preferredTransportType != null) {
            map.put("preferredTransportType", this.preferredTransportType.name());
        }
        return map;
    }

    @Override
    public String toString() {
        // Every field is printed, including the base class's text and user. String fields are
        // quoted, so a null shows as 'null'.
        final StringBuilder sb = new StringBuilder("TSOEvent{");
        sb.append(super.toString());
        sb.append(", location=").append(location);
        sb.append(", arrivalTime=").append(arrivalTime);
        sb.append(", duration=").append(duration);
        sb.append(", lastUpdateTime=").append(lastUpdateTime);
        sb.append(", eventType=").append(eventType);
        sb.append(", calendarId='").append(calendarId).append('\'');
        sb.append(", subject='").append(subject).append('\'');
        sb.append(", description='").append(description).append('\'');
        sb.append(", reminderTimeBeforeTTL=").append(reminderTimeBeforeTTL);
        sb.append(", generalAlarmTime=").append(generalAlarmTime);
        sb.append(", disableTTLAlerts=").append(disableTTLAlerts);
        sb.append(", disableGeneralReminderAlerts=").append(disableGeneralReminderAlerts);
        sb.append(", alertOnEventStart=").append(alertOnEventStart);
        sb.append(", alertOnEventEnd=").append(alertOnEventEnd);
        sb.append(", preferredTransportType=").append(preferredTransportType);
        sb.append(", user='").append(user).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * lastUpdateTime is part of the comparison, so two copies of the same event that differ only
     * in their update stamp are not equal. The base class's equals must also agree.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TSOEvent)) return false;
        if (!super.equals(o)) return false;

        TSOEvent tsoEvent = (TSOEvent) o;

        if (alertOnEventEnd != tsoEvent.alertOnEventEnd) return false;
        if (alertOnEventStart != tsoEvent.alertOnEventStart) return false;
        if (arrivalTime != tsoEvent.arrivalTime) return false;
        if (disableTTLAlerts != tsoEvent.disableTTLAlerts) return false;
        if (disableGeneralReminderAlerts != tsoEvent.disableGeneralReminderAlerts) return false;
        if (duration != tsoEvent.duration) return false;
        if (generalAlarmTime != tsoEvent.generalAlarmTime) return false;
        if (lastUpdateTime != tsoEvent.lastUpdateTime) return false;
        if (reminderTimeBeforeTTL != tsoEvent.reminderTimeBeforeTTL) return false;
        // Null-safe comparisons: two nulls count as equal, and a null against a non-null value
        // does not.
        if (calendarId != null ? !calendarId.equals(tsoEvent.calendarId) : tsoEvent.calendarId != null)
            return false;
        if (description != null ? !description.equals(tsoEvent.description) : tsoEvent.description != null)
            return false;
        // Enum values are singletons, so reference comparison is enough and handles null on either
        // side.
        if (eventType != tsoEvent.eventType) return false;
        if (location != null ? !location.equals(tsoEvent.location) : tsoEvent.location != null)
            return false;
        if (preferredTransportType != tsoEvent.preferredTransportType) return false;
        if (subject != null ? !subject.equals(tsoEvent.subject) : tsoEvent.subject != null)
            return false;
        if (user != null ? !user.equals(tsoEvent.user) : tsoEvent.user != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the same fields that equals compares, so equal events get equal hashes. Each step
        // multiplies the running value by 31 and adds the next field's hash.
        int result = super.hashCode();
        result = 31 * result + (location != null ? location.hashCode() : 0);
        // Folds a long into an int by XORing its high half into its low half. For example, 2^32 +
        // 5 gives 1 ^ 5 = 4.
        result = 31 * result + (int) (arrivalTime ^ (arrivalTime >>> 32));
        result = 31 * result + (int) (duration ^ (duration >>> 32));
        result = 31 * result + (int) (lastUpdateTime ^ (lastUpdateTime >>> 32));
        result = 31 * result + (eventType != null ? eventType.hashCode() : 0);
        result = 31 * result + (calendarId != null ? calendarId.hashCode() : 0);
        result = 31 * result + (subject != null ? subject.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (int) (reminderTimeBeforeTTL ^ (reminderTimeBeforeTTL >>> 32));
        result = 31 * result + (int) (generalAlarmTime ^ (generalAlarmTime >>> 32));
        result = 31 * result + (disableTTLAlerts ? 1 : 0);
        result = 31 * result + (disableGeneralReminderAlerts ? 1 : 0);
        result = 31 * result + (alertOnEventStart ? 1 : 0);
        result = 31 * result + (alertOnEventEnd ? 1 : 0);
        result = 31 * result + (preferredTransportType != null ? preferredTransportType.hashCode() : 0);
        result = 31 * result + (user != null ? user.hashCode() : 0);
        return result;
    }


    /**
     * Builder for general attributes of TSOEvent
     * @param <T> concrete builder type returned by the setters
     */
    public static class TSOEventBuilder<T extends TSOEventBuilder> {

        /**
         * 15 × 60 × 1000 = 900,000 ms. Both the default duration and the default general alarm use
         * this value.
         */
        protected static final long FIFTEEN_MINUTES = 15 * 60 * 1000;
        protected static final long DEFAULT_DURATION = FIFTEEN_MINUTES;
        protected static final long DEFAULT_GENERAL_ALARM = FIFTEEN_MINUTES;

        private String eventId;
        private TSOPlace location;
        private long arrivalTime; // Epoch absolute arrivalTime
        private long duration; // Duration of event, including travel time.
        private long lastUpdateTime;
        private TSOEventType eventType;
        private String calendarId;

        private String subject;       // Subject of the event
        private String description;   // Description of the event
        private long reminderTimeBeforeTTL; // Time, in millis, before TTL reminder to calculate ttl at runtime (0 means no TTL reminder)
        protected long generalAlarmTime; // General reminder, in millis, before the event to alert on
        private boolean disableTTLAlerts;
        private boolean disableGeneralReminderAlerts;
        private boolean alertOnEventStart;
        private boolean alertOnEventEnd;
        private TransportType preferredTransportType;

        /**
         * Only the location and the arrival time are required. Every other field starts at a
         * default and can be overridden through the chained setters in any order before build.
         */
        public TSOEventBuilder(TSOPlace location, long arrivalTime) {
            this.location = location;
            this.arrivalTime = arrivalTime;

            this.eventId = null;
            this.duration = DEFAULT_DURATION;
            // The current time is taken from the ITSOTimeUtil resolved through ClassFactory. An
            // implementation must be registered there before any builder is created.
            this.lastUpdateTime = ClassFactory.getInstance().resolve(ITSOTimeUtil.class).getCurrentTimeMillis();
            this.eventType = null;
            this.calendarId = null;

            this.subject = null;
            this.description = null;
            // A value of 0 means no TTL reminder, as the field comment states.
            this.reminderTimeBeforeTTL = 0;
            this.generalAlarmTime = DEFAULT_GENERAL_ALARM;
            this.disableTTLAlerts = false;
            this.disableGeneralReminderAlerts = false;
            this.alertOnEventStart = false;
            this.alertOnEventEnd = false;
            this.preferredTransportType = null;
        }

        /**
         * Each setter returns this through an unchecked cast to T so that subclass builders keep
         * their own type when chaining. T must be the builder's own runtime class, or the caller
         * gets a ClassCastException at the point of use.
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

        public T subject(String subject) {
            this.subject = subject;
            return (T) this;
        }

        public T description(String description) {
            this.description = description;
            return (T) this;
        }

        public T reminderTimeBeforeTTL(long reminderTimeBeforeTTL) {
            this.reminderTimeBeforeTTL = reminderTimeBeforeTTL;
            return (T) this;
        }

        public T duration(long duration) {
            this.duration = duration;
            return (T) this;
        }

        public T lastUpdateTime(long time) {
            this.lastUpdateTime = time;
            return (T) this;
        }

        public T eventType(TSOEventType eventType) {
            this.eventType = eventType;
            return (T) this;
        }

        public T calendarId(String calendarId) {
            this.calendarId = calendarId;
            return (T) this;
        }

        public T eventId(String eventId) {
            this.eventId = eventId;
            return (T) this;
        }

        public T location(TSOPlace location) {
            this.location = location;
            return (T) this;
        }

        public T arrivalTime(long arrivalTime) {
            this.arrivalTime = arrivalTime;
            return (T) this;
        }

        public T generalAlarmTime(long generalAlarmTime) {
            this.generalAlarmTime = generalAlarmTime;
            return (T) this;
        }

        public T preferredTransportType(TransportType preferredTransportType) {
            this.preferredTransportType = preferredTransportType;
            return (T) this;
        }

        /**
         * Always constructs a plain TSOEvent, whatever T is. A subclass builder needs its own
         * build to produce a subclass instance.
         */
        public TSOEvent build() {
            return new TSOEvent(this);
        }
    }

}
