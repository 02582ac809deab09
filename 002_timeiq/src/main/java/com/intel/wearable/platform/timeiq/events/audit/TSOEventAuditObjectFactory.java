/*
 * Builds TSOEventAuditObj records for the events audit from several sources: a triggered event
 * message, a calculated alert, a be event change, a calendar event change, a plain event change,
 * and a user action. Every builder except the user-action one returns null when its event argument
 * is null, so callers must handle a null result. Otherwise each builder constructs the object from
 * the event and copies extra fields from its other arguments. All methods are static and share no
 * state, so they can be called in any order.
 */
package com.intel.wearable.platform.timeiq.events.audit;

import com.intel.wearable.platform.timeiq.api.common.messageHandler.MessageType;
import com.intel.wearable.platform.timeiq.api.events.TSOEventTriggeredMsg;
import com.intel.wearable.platform.timeiq.api.events.UserActionType;
import com.intel.wearable.platform.timeiq.api.route.IRouteData;
import com.intel.wearable.platform.timeiq.common.messagehandler.MessageImpl;
import com.intel.wearable.platform.timeiq.events.EventTriggerType;
import com.intel.wearable.platform.timeiq.events.EventsUtils;
import com.intel.wearable.platform.timeiq.events.ITSOEvent;
import com.intel.wearable.platform.timeiq.events.TSOBeEvent;
import com.intel.wearable.platform.timeiq.events.TSOCalendarEvent;
import com.intel.wearable.platform.timeiq.events.TSOEventChangeType;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.UpdateAlertResultType;

public class TSOEventAuditObjectFactory {

    /**
     * Fills the event id, route timing and trigger type from the message payload, then the
     * notification time and message type. When tsoEvent is non-null, message must be non-null, and
     * any data it carries must be a TSOEventTriggeredMsg or the cast throws. The trigger type is
     * recorded only when the payload carries route data.
     */
    public static TSOEventAuditObj getTSOTriggeredEventAuditObj(ITSOEvent tsoEvent, EventTriggerType eventTriggerType, MessageImpl message, Long actualNotificationTime){
        TSOEventAuditObj tsoEventAuditObj = null;
        if(tsoEvent != null){
            tsoEventAuditObj = new TSOEventAuditObj(tsoEvent);
            // A message with no data still yields an object, holding only the event fields, the
            // notification time and the message type.
            if(message.getData() != null) {
                TSOEventTriggeredMsg eventMsg = (TSOEventTriggeredMsg) message.getData();

                if(eventMsg.getEvent()!=null) {
                    tsoEventAuditObj.setEventId(eventMsg.getEvent().getId());
                }
                if(eventMsg.getRouteData() != null) {
                    IRouteData triggerRouteData = eventMsg.getRouteData();
                    tsoEventAuditObj.setTtlRouteDataType(triggerRouteData.getRouteDataType());
                    tsoEventAuditObj.setTtlMotType(triggerRouteData.getMainMotType());
                    // route duration is in milliseconds; convert to whole minutes
                    long routeDurationInMin = triggerRouteData.getRouteDuration() > 0 ? triggerRouteData.getRouteDuration() / 60000L : 0;
                    // Integer division truncates, so 150000 ms gives 2. A zero or negative
                    // duration records 0.
                    tsoEventAuditObj.setTtlRouteDurationInMin(routeDurationInMin);
                    tsoEventAuditObj.setTtlArrivalTime(triggerRouteData.getArrivalTime());
                    // Arrival and departure are kept both as raw times and as strings from
                    // EventsUtils.getDateStringFromTime.
                    tsoEventAuditObj.setTtlArrivalTimeStr(EventsUtils.getDateStringFromTime(triggerRouteData.getArrivalTime()));
                    tsoEventAuditObj.setTtlDepartureTime(triggerRouteData.getDepartureTime());
                    tsoEventAuditObj.setTtlDepartureTimeStr(EventsUtils.getDateStringFromTime(triggerRouteData.getDepartureTime()));
                    tsoEventAuditObj.setEventTriggerType(eventTriggerType);
                }
            }
            tsoEventAuditObj.setActualNotificationTime(actualNotificationTime);
            // The cast assumes the message's type is a MessageType; any other type throws here.
            tsoEventAuditObj.setMessageType((MessageType) message.getType());

        }
        return tsoEventAuditObj;
    }

    /**
     * Records the outcome of an alert calculation. The alert id, computed notification time and
     * update result are stored as given, null included.
     */
    public static TSOEventAuditObj getTSOEventAlertAuditObj(ITSOEvent tsoEvent,  String tsoAlertId, Long calculatedNotificationTime,UpdateAlertResultType ttlResultType){
        TSOEventAuditObj tsoEventAuditObj = null;
        if(tsoEvent != null){
            tsoEventAuditObj = new TSOEventAuditObj(tsoEvent);
            tsoEventAuditObj.setTsoAlertId(tsoAlertId);
            tsoEventAuditObj.setCalculatedNotificationTime(calculatedNotificationTime);
            tsoEventAuditObj.setTtlResultType(ttlResultType);
        }
        return tsoEventAuditObj;
    }

    /**
     * Uses the two-argument constructor keyed by beId, then copies the add-to-calendar flag and
     * the recurrence details from the be event itself.
     */
    public static TSOEventAuditObj getTSOBeEventAuditObj(String beId, TSOBeEvent tsoBeEvent, TSOEventChangeType eventChangeType) {
        TSOEventAuditObj tsoBeEventAuditObj = null;
        if(tsoBeEvent != null) {
            tsoBeEventAuditObj = new TSOEventAuditObj(beId,tsoBeEvent);
            tsoBeEventAuditObj.setEventChangeType(eventChangeType);
            tsoBeEventAuditObj.setAddToCalendar(tsoBeEvent.isAddToCalendar());
            tsoBeEventAuditObj.setRecurrenceDetails(tsoBeEvent.getRecurrenceDetails());;
        }
        return tsoBeEventAuditObj;
    }

    /**
     * Copies calendar details from the event: location field, attendees, organizer email and flag,
     * from-be flag, and the all-day and recurrence flags. The given meeting id and change type are
     * stored alongside them.
     */
    public static TSOEventAuditObj getTSOCalEventAuditObj(String meetingId, TSOCalendarEvent tsoCalendarEvent, TSOEventChangeType eventChangeType) {
        TSOEventAuditObj tsoCalendarEventAuditObj = null;
        if(tsoCalendarEvent != null) {
            tsoCalendarEventAuditObj = new TSOEventAuditObj(tsoCalendarEvent);
            tsoCalendarEventAuditObj.setEventChangeType(eventChangeType);
            tsoCalendarEventAuditObj.setMeetingId(meetingId);
            tsoCalendarEventAuditObj.setEventChangeType(eventChangeType);
            tsoCalendarEventAuditObj.setIsFromBe(tsoCalendarEvent.isFromBe());
            tsoCalendarEventAuditObj.setMeetingLocationField(tsoCalendarEvent.getMeetingLocationField());
            tsoCalendarEventAuditObj.setAttendees(tsoCalendarEvent.getAttendees());
            tsoCalendarEventAuditObj.setOrganizerEmail(tsoCalendarEvent.getOrganizerEmail());
            tsoCalendarEventAuditObj.setOrganizer(tsoCalendarEvent.isOrganizer());
            tsoCalendarEventAuditObj.setAllDayEvent(tsoCalendarEvent.isAllDayEvent());
            tsoCalendarEventAuditObj.setRecurrent(tsoCalendarEvent.isRecurrent());
        }
        return tsoCalendarEventAuditObj;

    }

    /**
     * Smallest variant: it records only the event and how it changed.
     */
    public static TSOEventAuditObj getTSOEventAuditObj(ITSOEvent tsoEvent, TSOEventChangeType eventChangeType) {
        TSOEventAuditObj tsoEventAuditObj = null;
        if(tsoEvent != null) {
            tsoEventAuditObj = new TSOEventAuditObj(tsoEvent);
            tsoEventAuditObj.setEventChangeType(eventChangeType);
        }
        return tsoEventAuditObj;
    }

    /**
     * Unlike the other builders, this one has no null check and always returns a new object. The
     * record is keyed by eventId alone, and delayInMillis is stored as the user's chosen snooze
     * time.
     */
    public static TSOEventAuditObj getUserActionAuditObj(String eventId, UserActionType userAction, long delayInMillis){
        TSOEventAuditObj tsoEventAuditObj = new TSOEventAuditObj(eventId);
        tsoEventAuditObj.setUserActionType(userAction);
        tsoEventAuditObj.setUserChoiceSnoozeTime(delayInMillis);
        return tsoEventAuditObj;
    }

}
