package com.intel.wearable.platform.timeiq.internalApi.ttlAlerts;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.common.utils.time.TimeFormatUtil;
import com.intel.wearable.platform.timeiq.common.utils.uuid.UUIDGenerator;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * Represent an alert with destination and arrival time which include
 * one or more reminders associated with
 * this location-arrivalTime pair
 */
public class TSOAlert {

    private final String m_id;
    private String m_tag;
    private final TSOPlace m_destination;
    private final long m_arrivalTime;
    private final boolean m_enableAlertAtTtl;
    private TransportType m_preferredTransportType;
    private Vector<Long> m_sortedReminders;
    /**
     * Not final, unlike the other fields, and protected, so it can be set again after
     * construction.
     */
    protected long m_creationTime;

    /**
     * TSOAlert - constructor
     * @param tsoAlertBuilder TSOAlertBuilder that contains the parameters to build the alert
     * @throws AlertBuildException
     */
    protected TSOAlert(TSOAlertBuilder tsoAlertBuilder) throws AlertBuildException {
        // Resolves the time utility from ClassFactory; the package-private constructor takes it as
        // a parameter instead.
        this(tsoAlertBuilder.destination,
                tsoAlertBuilder.arrivalTime,
                tsoAlertBuilder.enableAlertAtTtl,
                tsoAlertBuilder.preferredTransportType,
                tsoAlertBuilder.sortedReminders,
                tsoAlertBuilder.id,
                tsoAlertBuilder.tag,
                ClassFactory.getInstance().resolve(ITSOTimeUtil.class));
    }

    /**
     * TSOAlert - package-private constructor with an explicit time utility
     * @param destination The alert's destination
     * @param arrivalTime The alert's arrival time
     * @param enableAlertAtTtl Enable/Disable reminder at Ttl
     * @param preferredTransportType Preferred transport type for the alert
     * @param sortedReminders The reminders array
     * @param id The alert id
     * @param tag The optional tag of the alert
     * @param timeUtil Time utility
     * @throws AlertBuildException
     */
    TSOAlert(TSOPlace destination,
             long arrivalTime,
             boolean enableAlertAtTtl,
             TransportType preferredTransportType,
             Vector<Long> sortedReminders,
             String id,
             String tag,
             ITSOTimeUtil timeUtil) throws AlertBuildException
    {
        this.m_destination = destination;
        this.m_arrivalTime = arrivalTime;
        this.m_enableAlertAtTtl = enableAlertAtTtl;
        this.m_preferredTransportType = preferredTransportType;
        // The builder's Vector is stored by reference, not copied. The add and sort below
        // therefore also change the builder's list, so a second build() finds 0 already present.
        this.m_sortedReminders = sortedReminders;
        this.m_id = id;
        this.m_tag = tag;
        // timeUtil is used only for the creation time; the arrival check below resolves
        // ITSOTimeUtil from ClassFactory on its own.
        this.m_creationTime = timeUtil.getCurrentTimeMillis();

        // Reminders are offsets from the TTL in milliseconds, and 0 means at the TTL itself. The
        // cast is needed: contains(0) would box to Integer and never equal a Long, so 0 would be
        // added twice.
        if(m_enableAlertAtTtl && !m_sortedReminders.contains((long)0)){
            m_sortedReminders.add((long) 0);
        }

        // Ascending order puts the offset farthest before the TTL first. For example,
        // setReminderBeforeTTL(600000) with the TTL reminder disabled gives [-600000], while a
        // builder with no reminder calls gives [0].
        Collections.sort(m_sortedReminders);

        // Validation runs only after the reminder list has been changed, so a failed build still
        // leaves the builder's Vector modified.
        if (m_destination == null)
            throw new AlertBuildException(AlertBuildExceptionType.AlertMustHaveALocation);

        if (m_destination.getCoordinate() == null)
            throw new AlertBuildException(AlertBuildExceptionType.AlertLocationMustHaveCoordinates);

        if (!ClassFactory.getInstance().resolve(ITSOTimeUtil.class).timeIsInTheFuture(m_arrivalTime))
            throw new AlertBuildException(AlertBuildExceptionType.AlertArrivalTimeMustBeInTheFuture);

        // Can only happen when the at-TTL reminder is disabled and no other reminder was supplied.
        // Through the builder this cannot occur, because setReminderBeforeTTL always adds one.
        if (m_sortedReminders.size() == 0){
            throw new AlertBuildException(AlertBuildExceptionType.AlertMustHaveAtLeastOneReminder);
        }
    }
    /**
     * Get the alert's id
     * @return The alert's id
     */
    public String getId(){
        return this.m_id;
    }

    /**
     * Get the alert's tag
     * @return The alert's tag
     */
    public String getTag(){
        return this.m_tag;
    }

    /**
     * Get the alert's arrival time
     * @return The alert's arrival time as long
     */
    public long getAlertArrivalTime() {
        return m_arrivalTime;
    }

    /**
     * Get the alert's preferred transport type
     * @return TransportType value representing the alert's transport type
     */
    public TransportType getPreferredTransportType() {
        return m_preferredTransportType;
    }

    /**
     * Get the alert's destination
     * @return TSOPlace object representing the alert's destination location
     */
    public TSOPlace getAlertDestination() {
        return m_destination;
    }

    /**
     * Get the alert's reminders
     * @return The alert's reminders list
     */
    public List<Long> getReminders(){return this.m_sortedReminders; }

    public long getCreationTime() {
        return m_creationTime;
    }

    /**
     * Override the class's method
     * @return String representing the object
     */
    @Override
    public String toString() {

        // Tolerates a null destination and a null reminder list, so it can be used for logging on
        // any instance.
        return  "TSO Alert: " + "location="  +
                ((m_destination == null) ? "null" : m_destination.toString()) + " Tag=" + m_tag + " Time=" + TimeFormatUtil.timeToStr(m_arrivalTime) +
                " sortedReminders=" + ((m_sortedReminders == null) ? "null" : m_sortedReminders.toString());
    }

    /**
     * Builder class for TSOAlert
     */
    public static class TSOAlertBuilder {
        private final String id;
        private String tag;
        private final TSOPlace destination;
        private final long arrivalTime;
        private boolean enableAlertAtTtl = true;
        private TransportType preferredTransportType = null;
        private Vector<Long> sortedReminders = new Vector<>();

        /**
         * TSOAlertBuilder constructor
         * @param destination The alert's destination
         * @param arrivalTime The alert's arrival time
         */
        public TSOAlertBuilder(TSOPlace destination, long arrivalTime) {
            this.destination = destination;
            this.arrivalTime = arrivalTime;
            //ensure non-conflicting tracking of alerts
            this.id = "Alert:" + UUIDGenerator.getNewId();
        }

        /**
         * Builds the alert with the arguments so far
         * @return TSOAlert object
         * @throws AlertBuildException
         */
        public TSOAlert build() throws AlertBuildException {
            return new TSOAlert(this);
        }

        /**
         * Sets the builder's tag attribute
         * @param tag The alert's tag
         * @return TSOAlertBuilder object with updated tag attribute
         */
        public TSOAlertBuilder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * Add reminders before the arrival time(ttl)
         * @param diffFromTtlMillisecond Add reminders before the arrival time(ttl)
         * @return TSOAlertBuilder object with updated reminder/enableAlertAtTtl attribute
         * @throws IllegalNumberException
         */
        public TSOAlertBuilder setReminderBeforeTTL(long diffFromTtlMillisecond) throws IllegalNumberException {
            // Zero is allowed and stored as a reminder at the TTL. A value such as 300000 is
            // stored as -300000.
            if (diffFromTtlMillisecond < 0){
                throw new IllegalNumberException("Time difference before TTL must be non-negative");
            }
            // Replaces any earlier value: only one before-TTL reminder is kept, and the extra
            // at-TTL reminder is switched off.
            this.enableAlertAtTtl = false;
            sortedReminders.clear();
            sortedReminders.add(-1 * diffFromTtlMillisecond);
            return this;
        }

        /**
         * Sets the builder's preferredTransportType attribute
         * @param preferredTransportType The alert's preferred transport type
         * @return TSOAlertBuilder object with updated preferredTransportType attribute
         */
        public TSOAlertBuilder setPreferredTransportType(TransportType preferredTransportType) {
            this.preferredTransportType = preferredTransportType;
            return this;
        }

    }

}
