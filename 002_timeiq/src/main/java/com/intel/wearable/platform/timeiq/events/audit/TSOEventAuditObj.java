/*
 * Holds a snapshot of one event plus the details of one operation on it, and converts that
 * snapshot to and from a flat Map<String, Object>. Two constructors copy the event half from an
 * ITSOEvent. The operation half (change type, alert and notification times, route timing, trigger,
 * result, attendees) is filled only through setters or initObjectFromMap. objectToMap writes enums
 * by name(), nested objects as nested maps and attendees as a list of maps, and initObjectFromMap
 * reads the same keys back. Because missing keys are handled differently per field, a round trip
 * does not restore every field exactly.
 */
package com.intel.wearable.platform.timeiq.events.audit;

import com.intel.wearable.platform.timeiq.api.common.messageHandler.MessageType;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.calendar.AttendeeMeetingData;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.api.events.RecurrenceDetails;
import com.intel.wearable.platform.timeiq.api.events.TSOEventType;
import com.intel.wearable.platform.timeiq.api.events.UserActionType;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.route.RouteDataType;
import com.intel.wearable.platform.timeiq.events.EventTriggerType;
import com.intel.wearable.platform.timeiq.events.ITSOEvent;
import com.intel.wearable.platform.timeiq.events.TSOEventChangeType;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.UpdateAlertResultType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements IMappable, so instances travel as string-keyed maps. Until a constructor, setter or
 * initObjectFromMap sets them, primitive fields are 0 or false and reference fields are null.
 */
public class TSOEventAuditObj implements IMappable{
    //representation of event
    private String eventId;
    /**
     * Copied from ITSOEvent.getEventId(), while eventId comes from a constructor argument instead,
     * so the two ids can differ. The single-argument ITSOEvent constructor leaves eventId null.
     */
    private String innerEventId;
    private TSOPlace location;
    /**
     * arrivalTime, duration and lastUpdateTime are primitives, so they read as 0 when unset, and
     * initObjectFromMap keeps the current value when the key is missing.
     */
    private long arrivalTime;
    private long duration;
    private long lastUpdateTime;
    private TSOEventType eventType;
    private String calendarId;
    private String subject;
    private String description;
    private long reminderTimeBeforeTTL;
    private long generalAlarmTime;
    /**
     * These three primitive booleans default to false, and initObjectFromMap changes them only
     * when the key holds a non-null Boolean.
     */
    private boolean disableTTLAlerts;
    private boolean alertOnEventStart;
    private boolean alertOnEventEnd;
    private TransportType preferredTransportType;
    //representation of operation
    private TSOEventChangeType eventChangeType;
    /**
     * No constructor sets any of the operation fields, so they stay null (or 0) until a setter or
     * initObjectFromMap fills them.
     */
    private String writeCalendarId;
    private String tsoAlertId;
    /**
     * calculatedNotificationTime and calcNotificationTimeStr are stored independently. Nothing
     * here derives one from the other, so a caller that sets one must set the other itself to keep
     * them matched.
     */
    private Long calculatedNotificationTime;
    private String calcNotificationTimeStr;
    private Long actualNotificationTime;
    private MessageType messageType;
    private UserActionType userActionType;
    /**
     * Unlike the other operation times this is a primitive, so it reads as 0 rather than null when
     * never set, and objectToMap always writes it.
     */
    private long userChoiceSnoozeTime;
    private RouteDataType ttlRouteDataType;
    private MotType ttlMotType;
    /**
     * Boxed Long, where null means "not recorded". objectToMap still writes the key with a null
     * value.
     */
    private Long ttlRouteDurationInMin;
    private Long ttlArrivalTime;
    private String ttlArrivalTimeStr;
    private Long ttlDepartureTime;
    private String ttlDepartureTimeStr;
    private EventTriggerType eventTriggerType;
    private UpdateAlertResultType ttlResultType;
    /**
     * addToCalendar and isFromBe are tri-state Booleans. When null, objectToMap drops their key,
     * and initObjectFromMap turns a missing key back into null.
     */
    private Boolean addToCalendar;
    private RecurrenceDetails recurrenceDetails;
    private Boolean isFromBe;

    private String meetingLocationField;
    /**
     * Null after any constructor, but never null after initObjectFromMap, which always installs a
     * list (empty when the map has no attendees).
     */
    private List<AttendeeMeetingData> attendees;
    private String organizerEmail;
    /**
     * Serialized under the key "isOrganizer", not "organizer", in both directions.
     */
    private Boolean organizer;
    private Boolean allDayEvent;
    private Boolean recurrent;
    private String meetingId;

    /**
     * Copies only the event-side fields from tsoEvent; eventId stays null. tsoEvent must not be
     * null, because its getters are called directly.
     */
    public TSOEventAuditObj(ITSOEvent tsoEvent) {
        this.innerEventId = tsoEvent.getEventId();
        this.location = tsoEvent.getLocation();
        this.arrivalTime = tsoEvent.getArrivalTime();
        this.duration = tsoEvent.getDuration();
        this.lastUpdateTime = tsoEvent.getLastUpdateTime();
        this.eventType = tsoEvent.getEventType();
        this.calendarId = tsoEvent.getCalendarId();
        this.subject = tsoEvent.getSubject();
        this.description = tsoEvent.getDescription();
        this.reminderTimeBeforeTTL = tsoEvent.getReminderTimeBeforeTTL();
        this.generalAlarmTime = tsoEvent.getGeneralAlarmTime();
        this.disableTTLAlerts = tsoEvent.isDisableTTLAlerts();
        this.alertOnEventStart = tsoEvent.isAlertOnEventStart();
        this.alertOnEventEnd = tsoEvent.isAlertOnEventEnd();
        this.preferredTransportType = tsoEvent.getPreferredTransportType();
    }

    /**
     * Same copy as the other ITSOEvent constructor, but also records outerId as eventId, while
     * innerEventId still takes tsoEvent.getEventId().
     */
    public TSOEventAuditObj(String outerId, ITSOEvent tsoEvent) {
        this.eventId = outerId;
        this.innerEventId = tsoEvent.getEventId();
        this.location = tsoEvent.getLocation();
        this.arrivalTime = tsoEvent.getArrivalTime();
        this.duration = tsoEvent.getDuration();
        this.lastUpdateTime = tsoEvent.getLastUpdateTime();
        this.eventType = tsoEvent.getEventType();
        this.calendarId = tsoEvent.getCalendarId();
        this.subject = tsoEvent.getSubject();
        this.description = tsoEvent.getDescription();
        this.reminderTimeBeforeTTL = tsoEvent.getReminderTimeBeforeTTL();
        this.generalAlarmTime = tsoEvent.getGeneralAlarmTime();
        this.disableTTLAlerts = tsoEvent.isDisableTTLAlerts();
        this.alertOnEventStart = tsoEvent.isAlertOnEventStart();
        this.alertOnEventEnd = tsoEvent.isAlertOnEventEnd();
        this.preferredTransportType = tsoEvent.getPreferredTransportType();
    }
    /**
     * Sets only eventId and leaves every other field at its default. This is a starting point for
     * setters or initObjectFromMap.
     */
    public TSOEventAuditObj(String eventId) {
        this.eventId = eventId;
    }

    /**
     * A null map leaves the object untouched. Each value is cast to its expected type, so a value
     * of another type throws ClassCastException. Number casts accept Integer, Long or Double, and
     * longValue truncates: 12.9 becomes 12.
     */
    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map  != null) {
            // String fields are assigned unconditionally. A missing key therefore overwrites any
            // earlier value with null, unlike the primitive and boxed-number fields below.
            this.eventId = (String) map.get("eventId");
            this.innerEventId = (String) map.get("innerEventId");
            // Unchecked cast: the "location" entry must itself be a string-keyed map, as written
            // by objectToMap.
            Map<String, Object> locationMap = (Map<String, Object>) map.get("location");
            if (locationMap != null) {
                // The TSOPlace is built with 0.0, 0.0 and then populated from the nested map. When
                // the key is absent, location keeps whatever value it already had.
                this.location = new TSOPlace(0.0, 0.0);
                this.location.initObjectFromMap(locationMap);
            }
            // Example: {"arrivalTime": 1500} with an Integer value gives arrivalTime = 1500L.
            // Without the key, the previous arrivalTime stays.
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
            String eventTypeString = (String) map.get("eventType");
            if (eventTypeString != null) {
                // valueOf throws IllegalArgumentException for an unknown name. The stored string
                // must match name() exactly, including case, which is what objectToMap writes.
                this.eventType = TSOEventType.valueOf(eventTypeString);
            }
            this.calendarId = (String) map.get("calendarId");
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
            Boolean disableTTLAlertsBoolean = (Boolean) map.get("disableTTLAlerts");
            if (disableTTLAlertsBoolean != null) {
                this.disableTTLAlerts = disableTTLAlertsBoolean;
            }
            Boolean alertOnEventStart = (Boolean) map.get("alertOnEventStart");
            if (alertOnEventStart != null) {
                this.alertOnEventStart = alertOnEventStart;
            }
            Boolean alertOnEventEnd = (Boolean) map.get("alertOnEventEnd");
            if (alertOnEventEnd != null) {
                this.alertOnEventEnd = alertOnEventEnd;
            }
            String preferredTransportTypeString = (String) map.get("preferredTransportType");
            if (preferredTransportTypeString != null) {
                this.preferredTransportType = TransportType.valueOf(preferredTransportTypeString);
            }
            // The "eventChangeType" key fills eventChangeType, and the same valueOf rule applies.
            String userActionAsString = (String) map.get("eventChangeType");
            if (userActionAsString != null) {
                this.eventChangeType = TSOEventChangeType.valueOf(userActionAsString);
            }
            this.writeCalendarId = (String) map.get("writeCalendarId");
            this.tsoAlertId = (String) map.get("tsoAlertId");
            // The boxed Longs are assigned only when the key holds a number. A missing or null
            // entry keeps the previous value rather than resetting it to null.
            Number calculatedNotificationTimeNumber = (Number) map.get("calculatedNotificationTime");
            if (calculatedNotificationTimeNumber != null) {
                this.calculatedNotificationTime = calculatedNotificationTimeNumber.longValue();
            }
            // Read with no null check, so a missing key sets this to null even while
            // calculatedNotificationTime keeps an older value.
            this.calcNotificationTimeStr = (String) map.get("calcNotificationTimeStr");
            Number actualNotificationTimeNumber = (Number) map.get("actualNotificationTime");
            if (actualNotificationTimeNumber != null) {
                this.actualNotificationTime = actualNotificationTimeNumber.longValue();
            }
            String messageTypeString = (String) map.get("messageType");
            if (messageTypeString != null) {
                this.messageType = MessageType.valueOf(messageTypeString);
            }
            String userActionTypeString = (String) map.get("userActionType");
            if (userActionTypeString != null) {
                this.userActionType = UserActionType.valueOf(userActionTypeString);
            }
            // Primitive long: a missing key keeps the previous snooze time, 0 on a fresh object.
            Number userChoiceSnoozeTimeNumber = (Number) map.get("userChoiceSnoozeTime");
            if (userChoiceSnoozeTimeNumber != null) {
                this.userChoiceSnoozeTime = userChoiceSnoozeTimeNumber.longValue();
            }
            // Same keep-previous-on-missing rule for the three route and time Longs.
            Number ttlRouteDurationInMin = (Number) map.get("ttlRouteDurationInMin");
            if (ttlRouteDurationInMin != null) {
                this.ttlRouteDurationInMin = ttlRouteDurationInMin.longValue();
            }
            Number ttlArrivalTime = (Number) map.get("ttlArrivalTime");
            if (ttlArrivalTime != null) {
                this.ttlArrivalTime = ttlArrivalTime.longValue();
            }
            Number ttlDepartureTime = (Number) map.get("ttlDepartureTime");
            if (ttlDepartureTime != null) {
                this.ttlDepartureTime = ttlDepartureTime.longValue();
            }
            // Enum names are parsed here as well, with the same exact-name requirement.
            String ttlRouteDataTypeStr = (String) map.get("ttlRouteDataType");
            if (ttlRouteDataTypeStr != null) {
                this.ttlRouteDataType = RouteDataType.valueOf(ttlRouteDataTypeStr);
            }
            String  ttlMotTypeStr = (String) map.get("ttlMotType");
            if (ttlMotTypeStr != null) {
                this.ttlMotType = MotType.valueOf(ttlMotTypeStr);
            }
            String eventTriggerTypeStr  = (String) map.get("eventTriggerType");
            if (eventTriggerTypeStr != null) {
                this.eventTriggerType = EventTriggerType.valueOf(eventTriggerTypeStr);
            }
            String ttlResultTypeStr = (String) map.get("ttlResultType");
            if (ttlResultTypeStr != null) {
                this.ttlResultType = UpdateAlertResultType.valueOf(ttlResultTypeStr);
            }
            // Both strings are overwritten with null when their key is absent.
            this.ttlArrivalTimeStr = (String) map.get("ttlArrivalTimeStr");
            this.ttlDepartureTimeStr = (String) map.get("ttlDepartureTimeStr");
            // objectToMap omits these keys when the values are null
            this.addToCalendar = (Boolean) map.get("addToCalendar");
            // The presence of the key, not its value, decides whether a new RecurrenceDetails
            // replaces the current one. Its entry is passed on as a raw Map.
            if (map.containsKey("recurrenceDetails")) {
                this.recurrenceDetails = new RecurrenceDetails();
                this.recurrenceDetails.initObjectFromMap((Map)map.get("recurrenceDetails"));
            }
            // These Boolean and String fields are assigned directly, so a missing key yields null.
            this.isFromBe = (Boolean) map.get("isFromBe");
            this.meetingLocationField = (String)map.get("meetingLocationField");
            this.organizerEmail = (String)map.get("organizerEmail");
            // Reads "isOrganizer", the key objectToMap writes for this field.
            this.organizer = (Boolean)map.get("isOrganizer");
            this.allDayEvent = (Boolean)map.get("allDayEvent");
            this.recurrent = (Boolean)map.get("recurrent");
            this.meetingId = (String)map.get("meetingId");
            // The previous attendees list is always discarded. Every element of the stored list
            // must be a Map, or the cast throws ClassCastException.
            List attendeeslst = (List)map.get("attendees");
            this.attendees = new ArrayList<AttendeeMeetingData>();
            if (attendeeslst != null) {
                for (Object currMap : attendeeslst) {
                    AttendeeMeetingData tmp = new AttendeeMeetingData();
                    tmp.initObjectFromMap((Map)currMap);
                    this.attendees.add(tmp);
                }
            }

        }


    }

    /**
     * Builds a new HashMap on every call. Primitives are always written (autoboxed), enums as
     * name(), and nested objects as maps. Some reference fields are written even when null, giving
     * keys with null values, which HashMap permits. Others are left out when null.
     */
    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
        // Both ids are omitted when null, and on read a missing key gives null again.
        if (this.eventId != null) {
            map.put("eventId", this.eventId);
        }
        if (this.innerEventId != null) {
            map.put("innerEventId", this.innerEventId);
        }
        if (this.location != null) {
            // Nested map, matched by the TSOPlace branch in initObjectFromMap.
            map.put("location", this.location.objectToMap());
        }
        // Always present, so a later initObjectFromMap restores these values. For example,
        // arrivalTime 0 is written as 0L and read back as 0 rather than keeping an older value.
        map.put("arrivalTime", this.arrivalTime);
        map.put("duration", this.duration);
        map.put("lastUpdateTime", this.lastUpdateTime);
        if (this.eventType != null) {
            // name() produces exactly the string that TSOEventType.valueOf accepts on read.
            map.put("eventType", this.eventType.name());
        }
        // Written even when null. On read, these keys give back null.
        map.put("calendarId", this.calendarId);
        map.put("subject", this.subject);
        map.put("description", this.description);
        map.put("reminderTimeBeforeTTL", this.reminderTimeBeforeTTL);
        map.put("generalAlarmTime", this.generalAlarmTime);
        map.put("disableTTLAlerts", this.disableTTLAlerts);
        map.put("alertOnEventStart", this.alertOnEventStart);
        map.put("alertOnEventEnd", this.alertOnEventEnd);
        if (this.preferredTransportType != null) {
            map.put("preferredTransportType", this.preferredTransportType.name());
        }
        if (this.eventChangeType != null) {
            map.put("eventChangeType", this.eventChangeType.name());
        }
        map.put("writeCalendarId", this.writeCalendarId);
        map.put("tsoAlertId", this.tsoAlertId);
        // A null Long is written as a null value. The reader's null check then keeps the target
        // object's previous value instead of clearing it.
        map.put("calculatedNotificationTime", this.calculatedNotificationTime);
        map.put("calcNotificationTimeStr", this.calcNotificationTimeStr);
        map.put("actualNotificationTime", this.actualNotificationTime);
        if (this.messageType != null) {
            map.put("messageType", this.messageType.name());
        }
        if (this.userActionType != null) {
            map.put("userActionType", this.userActionType.name());
        }
        // Always written, as 0 when never set.
        map.put("userChoiceSnoozeTime", this.userChoiceSnoozeTime);
        if (this.ttlRouteDataType != null) {
            map.put("ttlRouteDataType", this.ttlRouteDataType.name());
        }
        if (this.ttlMotType != null) {
            map.put("ttlMotType", this.ttlMotType.name());
        }
        map.put("ttlRouteDurationInMin", this.ttlRouteDurationInMin);
        map.put("ttlArrivalTime", this.ttlArrivalTime);
        map.put("ttlArrivalTimeStr", this.ttlArrivalTimeStr);
        map.put("ttlDepartureTime", this.ttlDepartureTime);
        map.put("ttlDepartureTimeStr", this.ttlDepartureTimeStr);
        if (this.eventTriggerType != null) {
            map.put("eventTriggerType", this.eventTriggerType.name());
        }
        if (this.ttlResultType != null) {
            map.put("ttlResultType", this.ttlResultType.name());
        }
        // Omitted when null, which the reader turns back into null.
        if (this.addToCalendar != null) {
            map.put("addToCalendar", this.addToCalendar);
        }
        if (this.recurrenceDetails != null) {
            // Nested map, read back through RecurrenceDetails.initObjectFromMap.
            map.put("recurrenceDetails", this.recurrenceDetails.objectToMap());
        }
        if (this.isFromBe != null) {
            map.put("isFromBe", this.isFromBe);
        }
        map.put("meetingLocationField", this.meetingLocationField);
        // Attendees become a new list of maps. A null list omits the key, and the reader then
        // creates an empty list, so null attendees come back as an empty list after a round trip.
        if(this.attendees != null){
            List lst = new ArrayList<Map<String,Object>>();
            for(AttendeeMeetingData attendee : this.attendees){
                lst.add(attendee.objectToMap());
            }
            map.put("attendees", lst);
        }
        map.put("organizerEmail",this.organizerEmail);
        // Written under "isOrganizer", as initObjectFromMap expects.
        map.put("isOrganizer",this.organizer);
        map.put("allDayEvent",this.allDayEvent);
        map.put("recurrent",this.recurrent);
        // Omitted when null, unlike meetingLocationField, which is written even when null.
        if (this.meetingId != null) {
            map.put("meetingId", this.meetingId);
        }
        return map;
    }




    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getInnerEventId() {
        return innerEventId;
    }

    public void setInnerEventId(String innerEventId) {
        this.innerEventId = innerEventId;
    }

    public TSOPlace getLocation() {
        return location;
    }

    public void setLocation(TSOPlace location) {
        this.location = location;
    }

    public long getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(long arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public TSOEventType getEventType() {
        return eventType;
    }

    public void setEventType(TSOEventType eventType) {
        this.eventType = eventType;
    }

    public String getCalendarId() {
        return calendarId;
    }

    public void setCalendarId(String calendarId) {
        this.calendarId = calendarId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getReminderTimeBeforeTTL() {
        return reminderTimeBeforeTTL;
    }

    public void setReminderTimeBeforeTTL(long reminderTimeBeforeTTL) {
        this.reminderTimeBeforeTTL = reminderTimeBeforeTTL;
    }

    public long getGeneralAlarmTime() {
        return generalAlarmTime;
    }

    public void setGeneralAlarmTime(long generalAlarmTime) {
        this.generalAlarmTime = generalAlarmTime;
    }

    public boolean isDisableTTLAlerts() {
        return disableTTLAlerts;
    }

    public void setDisableTTLAlerts(boolean disableTTLAlerts) {
        this.disableTTLAlerts = disableTTLAlerts;
    }

    public boolean isAlertOnEventStart() {
        return alertOnEventStart;
    }

    public void setAlertOnEventStart(boolean alertOnEventStart) {
        this.alertOnEventStart = alertOnEventStart;
    }

    public boolean isAlertOnEventEnd() {
        return alertOnEventEnd;
    }

    public void setAlertOnEventEnd(boolean alertOnEventEnd) {
        this.alertOnEventEnd = alertOnEventEnd;
    }

    public TransportType getPreferredTransportType() {
        return preferredTransportType;
    }

    public void setPreferredTransportType(TransportType preferredTransportType) {
        this.preferredTransportType = preferredTransportType;
    }

    public TSOEventChangeType getEventChangeType() {
        return eventChangeType;
    }

    public void setEventChangeType(TSOEventChangeType eventChangeType) {
        this.eventChangeType = eventChangeType;
    }

    public String getWriteCalendarId() {
        return writeCalendarId;
    }

    public void setWriteCalendarId(String writeCalendarId) {
        this.writeCalendarId = writeCalendarId;
    }

    public String getTsoAlertId() {
        return tsoAlertId;
    }

    public void setTsoAlertId(String tsoAlertId) {
        this.tsoAlertId = tsoAlertId;
    }

    /**
     * May return null when no time was recorded. Assigning it to a primitive long then throws
     * NullPointerException on unboxing.
     */
    public Long getCalculatedNotificationTime() {
        return calculatedNotificationTime;
    }

    public void setCalculatedNotificationTime(Long calculatedNotificationTime) {
        this.calculatedNotificationTime = calculatedNotificationTime;
    }

    public String getCalcNotificationTimeStr() {
        return calcNotificationTimeStr;
    }

    public void setCalcNotificationTimeStr(String calcNotificationTimeStr) {
        this.calcNotificationTimeStr = calcNotificationTimeStr;
    }

    /**
     * Null when unset, with the same unboxing caution as the calculated time.
     */
    public Long getActualNotificationTime() {
        return actualNotificationTime;
    }

    public void setActualNotificationTime(Long actualNotificationTime) {
        this.actualNotificationTime = actualNotificationTime;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public void setMessageType(MessageType messageType) {
        this.messageType = messageType;
    }

    public UserActionType getUserActionType() {
        return userActionType;
    }

    public void setUserActionType(UserActionType userActionType) {
        this.userActionType = userActionType;
    }

    /**
     * Returns 0 when never set, never null.
     */
    public long getUserChoiceSnoozeTime() {
        return userChoiceSnoozeTime;
    }

    public void setUserChoiceSnoozeTime(long userChoiceSnoozeTime) {
        this.userChoiceSnoozeTime = userChoiceSnoozeTime;
    }

    public RouteDataType getTtlRouteDataType() {
        return ttlRouteDataType;
    }

    public void setTtlRouteDataType(RouteDataType ttlRouteDataType) {
        this.ttlRouteDataType = ttlRouteDataType;
    }

    public MotType getTtlMotType() {
        return ttlMotType;
    }

    public void setTtlMotType(MotType ttlMotType) {
        this.ttlMotType = ttlMotType;
    }

    /**
     * Null when unset. This is a separate value from the ttlArrivalTime and ttlDepartureTime
     * fields.
     */
    public Long getTtlRouteDurationInMin() {
        return ttlRouteDurationInMin;
    }

    public void setTtlRouteDurationInMin(Long ttlRouteDurationInMin) {
        this.ttlRouteDurationInMin = ttlRouteDurationInMin;
    }

    /**
     * Null when unset. ttlArrivalTimeStr is kept separately and is not derived from this value.
     */
    public Long getTtlArrivalTime() {
        return ttlArrivalTime;
    }

    public void setTtlArrivalTime(Long ttlArrivalTime) {
        this.ttlArrivalTime = ttlArrivalTime;
    }

    public String getTtlArrivalTimeStr() {
        return ttlArrivalTimeStr;
    }

    public void setTtlArrivalTimeStr(String ttlArrivalTimeStr) {
        this.ttlArrivalTimeStr = ttlArrivalTimeStr;
    }

    /**
     * Null when unset. ttlDepartureTimeStr is kept separately and is not derived from this value.
     */
    public Long getTtlDepartureTime() {
        return ttlDepartureTime;
    }

    public void setTtlDepartureTime(Long ttlDepartureTime) {
        this.ttlDepartureTime = ttlDepartureTime;
    }

    public String getTtlDepartureTimeStr() {
        return ttlDepartureTimeStr;
    }

    public void setTtlDepartureTimeStr(String ttlDepartureTimeStr) {
        this.ttlDepartureTimeStr = ttlDepartureTimeStr;
    }

    public EventTriggerType getEventTriggerType() {
        return eventTriggerType;
    }

    public void setEventTriggerType(EventTriggerType eventTriggerType) {
        this.eventTriggerType = eventTriggerType;
    }

    public UpdateAlertResultType getTtlResultType() {
        return ttlResultType;
    }

    public void setTtlResultType(UpdateAlertResultType ttlResultType) {
        this.ttlResultType = ttlResultType;
    }

    /**
     * Tri-state: null means the key was absent and is dropped again by objectToMap.
     */
    public Boolean getAddToCalendar() {
        return addToCalendar;
    }

    public void setAddToCalendar(Boolean addToCalendar) {
        this.addToCalendar = addToCalendar;
    }


    /**
     * Null unless a setter ran or the map being read contained a "recurrenceDetails" key.
     */
    public RecurrenceDetails getRecurrenceDetails() {
        return recurrenceDetails;
    }

    public void setRecurrenceDetails(RecurrenceDetails recurrenceDetails) {
        this.recurrenceDetails = recurrenceDetails;
    }

    /**
     * Tri-state Boolean, with null omitted from objectToMap output.
     */
    public Boolean getIsFromBe() {
        return isFromBe;
    }

    public void setIsFromBe(Boolean isFromBe) {
        this.isFromBe = isFromBe;
    }


    public String getMeetingLocationField() {
        return meetingLocationField;
    }

    public void setMeetingLocationField(String meetingLocationField) {
        this.meetingLocationField = meetingLocationField;
    }


    /**
     * Returns the stored list itself, so changes made by the caller alter this object. It is null
     * after the constructors and an empty list or more after initObjectFromMap.
     */
    public List<AttendeeMeetingData> getAttendees() {
        return attendees;
    }

    /**
     * Stores the given reference as is. A null value makes objectToMap omit the "attendees" key.
     */
    public void setAttendees(List<AttendeeMeetingData> attendees) {
        this.attendees = attendees;
    }

    public String getOrganizerEmail() {
        return organizerEmail;
    }

    public void setOrganizerEmail(String organizerEmail) {
        this.organizerEmail = organizerEmail;
    }

    /**
     * Backed by the "isOrganizer" map key and may be null.
     */
    public Boolean getOrganizer() {
        return organizer;
    }

    public void setOrganizer(Boolean organizer) {
        this.organizer = organizer;
    }


    /**
     * May be null, and objectToMap writes the key even then.
     */
    public Boolean getAllDayEvent() {
        return allDayEvent;
    }

    public void setAllDayEvent(Boolean allDayEvent) {
        this.allDayEvent = allDayEvent;
    }

    /**
     * May be null, and objectToMap writes the key even then.
     */
    public Boolean getRecurrent() {
        return recurrent;
    }

    public void setRecurrent(Boolean recurrent) {
        this.recurrent = recurrent;
    }

    /**
     * Null when unset, in which case objectToMap leaves the key out.
     */
    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }
}
