package com.intel.wearable.platform.timeiq.api.events;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;

/**
 * Interface to represent event data
 */
public interface IEvent {

    /**
     * Return event's location data
     * @return
     */
    TSOPlace getLocation();

    /**
     * Return arrival time in millis
     * @return
     */
    long getArrivalTime();

    /**
     * Return event duration
     *
     * @return
     */
    long getDuration();

    /**
     * Return event id
     *
     * @return
     */
    String getId();

    /**
     * Return event subject
     *
     * @return
     */
    String getSubject();

    /**
     * Return event description
     *
     * @return
     */
    String getDescription();

    /**
     * Return the amount of time that will be subtracted from the arrival time
     * to calculate the reminder time(ms)
     *
     * @return amount of time that will be subtracted from the arrival time in millis
     */
    long getReminderTimeBeforeTTL();

    /**
     * Return event type
     *
     * @return
     */
    TSOEventType getEventType();

    /**
     * Return the amount of time that will be added to the TTL
     * to calculate the general alarm time(ms)
     *
     * @return amount of time that will be added to the TTL in millis
     */
    long getGeneralAlarmTime();

    /**
     * This flag indicates if we want to disable driving alerts for this event
     *
     * @return
     */
    boolean isDisableTTLAlerts();

    /**
     * This flag indicates if we want to disable general reminder for this event
     *
     * @return
     */
    boolean isDisableGeneralReminderAlerts();

    /**
     * This flag indicates if we want to set trigger to indicate event start
     *
     * @return
     */
    boolean isAlertOnEventStart();

    /**
     * This flag indicates if we want to set trigger to indicate event end
     *
     * @return
     */
    boolean isAlertOnEventEnd();

    /**
     * Transport preferred for navigation. BaseEvent returns null when the builder never set one.
     * BaseEvent.equals compares this value with ==, not equals.
     */
    TransportType getPreferredTransportType();

}
