package com.intel.wearable.platform.timeiq.events;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.platform.timeiq.api.events.TSOEventType;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Composite event to hold a set with several concrete event instances
 */
public class TSOCompositeEvent implements ITSOEvent {

    /**
     * Every delegated getter reads from this event, even after remove drops it from the list.
     */
    private final ITSOEvent refEvent;

    private List<ITSOEvent> events;

    /**
     * The reference event is the first list member, so every later addition is checked against it
     * as well.
     */
    public TSOCompositeEvent(ITSOEvent refEvent) {
        this.refEvent = refEvent;
        this.events = new ArrayList<>();
        //inject reference event to list
        this.events.add(refEvent);
    }

    /**
     * @param newEvent - new event to add to composite
     * @return true - if successful, false - otherwise
     */
    public boolean add(ITSOEvent newEvent) {
        // A null event is rejected. Otherwise the new event must pass against every member, so
        // each event type appears at most once.
        if (newEvent != null) {
            //see if we can add the new event
            for (ITSOEvent event : events) {
                if (!isSameEventButDifferentType(newEvent, event))
                    return false;
            }
            //event can be added
            events.add(newEvent);
            return true;
        }
        return false;
    }

    /**
     * full validation whether or not we can add, no adding will be done in this API
     *
     * @param event - event to validate against
     * @return true if new event can be added to composite, false - otherwise
     */
    public boolean canAddEvent(ITSOEvent event) {
        // Unlike add, a null event is not screened out and would throw inside the check. The loop
        // keeps going after a failure, but the result stays false.
        boolean result = true;
        for (ITSOEvent currentEvent : events) {
            result = result && isSameEventButDifferentType(currentEvent, event);
        }
        return result;
    }

    public List<ITSOEvent> getEvents() {
        return events;
    }

    public ITSOEvent getRefEvent() {
        return refEvent;
    }

    public boolean isEmpty() {
        return events.isEmpty();
    }

    /**
     * delete an event with given eventId and eventType from composite
     * @param eventId - event Id
     * @param eventType - event type
     * @return true - if successful, false - otherwise
     */
    public boolean remove(String eventId, TSOEventType eventType) {

        // Nothing is removed unless the id matches the reference event's id.
        if (!refEvent.getEventId().equals(eventId))
            return false;

        Iterator<ITSOEvent> iterator = events.iterator();
        while (iterator.hasNext()) {
            ITSOEvent other = iterator.next();
            // Removes the first member of the given type, which may be the reference event itself.
            // isEmpty can then become true while the getters keep using refEvent.
            if (other.getEventType().equals(eventType)) {
                iterator.remove();
                return true;
            }
        }
        return false;

    }

    /**
     * validation in order to add event to the composite
     * the event types must differ, while the following params must have same values
     * {arrivalTime}, {duration}, {eventId}, {location}
     */
    private boolean isSameEventButDifferentType(ITSOEvent event, ITSOEvent otherEvent) {

        String eventId = event.getEventId();
        String otherEventId = otherEvent.getEventId();
        TSOPlace eventLocation = event.getLocation();
        TSOPlace otherEventLocation = otherEvent.getLocation();

        // Two events of the same type are never combined.
        if (event.getEventType() == otherEvent.getEventType())
            return false;

        if (event.getArrivalTime() != otherEvent.getArrivalTime())
            return false;

        if (event.getDuration() != otherEvent.getDuration())
            return false;

        // Ids match when both are null or both are equal.
        if (eventId != null ? !eventId.equals(otherEventId) : otherEventId != null)
            return false;

        // If exactly one side has a location, the events count as different.
        if ((eventLocation != null && otherEventLocation == null) || (eventLocation == null && otherEventLocation != null))
            return false;

        if (eventLocation != null && otherEventLocation != null) {
            // Rejects only when address, name and coordinate all differ. A match on any one of
            // them passes. A null coordinate on the first event also passes.
            if (!eventLocation.getAddress().equals(otherEventLocation.getAddress()) &&
                    !eventLocation.getName().equals(otherEventLocation.getName()) &&
                    eventLocation.getCoordinate() != null && !eventLocation.getCoordinate().equals(otherEventLocation.getCoordinate())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String getEventId() {
        return refEvent.getEventId();
    }

    @Override
    public TSOPlace getLocation() {
        return refEvent.getLocation();
    }

    @Override
    public long getArrivalTime() {
        return refEvent.getArrivalTime();
    }

    /**
     * A composite spans several types, so it has no single type to return.
     */
    @Override
    public TSOEventType getEventType() {
        throw new UnsupportedOperationException();
    }


    @Override
    public long getDuration() {
        return refEvent.getDuration();
    }

    @Override
    public long getEndTime() {
        return refEvent.getEndTime();
    }

    @Override
    public long getLastUpdateTime() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setLastUpdateTime(long lastUpdateTime) {
        throw new UnsupportedOperationException();
    }

    @Override
    public long getGeneralAlarmTime() {
        return refEvent.getGeneralAlarmTime();
    }

    @Override
    public String getCalendarId() {
        return refEvent.getCalendarId();
    }

    @Override
    public String getSubject() {
        return refEvent.getSubject();
    }

    @Override
    public String getDescription() {
        return refEvent.getDescription();
    }

    @Override
    public long getReminderTimeBeforeTTL() {
        return refEvent.getReminderTimeBeforeTTL();
    }

    @Override
    public boolean isDisableTTLAlerts() {
        return refEvent.isDisableTTLAlerts();
    }

    @Override
    public boolean isDisableGeneralReminderAlerts() {
        return refEvent.isDisableGeneralReminderAlerts();
    }

    @Override
    public boolean isAlertOnEventStart() {
        return refEvent.isAlertOnEventStart();
    }

    @Override
    public boolean isAlertOnEventEnd() {
        return refEvent.isAlertOnEventEnd();
    }

    @Override
    public TransportType getPreferredTransportType() {
        return refEvent.getPreferredTransportType();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TSOCompositeEvent{");
        sb.append("refEvent : ").append(refEvent);
        sb.append("events : ").append(events);
        sb.append("}");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses an exact class match. The member lists are compared in order, reference event
        // included.
        if (o == null || getClass() != o.getClass()) return false;

        TSOCompositeEvent that = (TSOCompositeEvent) o;

        if (refEvent != null ? !refEvent.equals(that.refEvent) : that.refEvent != null) return false;
        return events.equals(that.events);

    }

    @Override
    public int hashCode() {
        int result = refEvent != null ? refEvent.hashCode() : 0;
        result = 31 * result + events.hashCode();
        return result;
    }
}
