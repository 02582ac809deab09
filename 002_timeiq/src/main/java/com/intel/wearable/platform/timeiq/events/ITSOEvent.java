/*
 * Read access to a stored event's identity, place, timing, calendar link, text and alert settings.
 * The last-update time is the only value it lets callers change.
 */
package com.intel.wearable.platform.timeiq.events;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.platform.timeiq.api.events.TSOEventType;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;

public interface ITSOEvent {

    String getEventId();

    /**
     * EventsUtils treats a null location, or a null name and address, as absent when describing an
     * event.
     */
    TSOPlace getLocation();

    long getArrivalTime();

    TSOEventType getEventType();

    long getDuration();

    long getEndTime();

    long getLastUpdateTime();

    /**
     * Updates the last event update time of this TSOEvent
     * @param lastUpdateTime long in milliseconds
     */
    void setLastUpdateTime(long lastUpdateTime);

    long getGeneralAlarmTime();

    String getCalendarId();

    String getSubject();

    String getDescription();

    long getReminderTimeBeforeTTL();

    boolean isDisableTTLAlerts();

    boolean isDisableGeneralReminderAlerts();

    boolean isAlertOnEventStart();

    boolean isAlertOnEventEnd();

    TransportType getPreferredTransportType();
}
