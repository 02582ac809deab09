package com.intel.wearable.platform.timeiq.internalApi.ttlAlerts;

import com.intel.wearable.platform.timeiq.api.route.TtlRouteData;
import com.intel.wearable.platform.timeiq.common.utils.time.TimeFormatUtil;

/**
 * Internal TSOAlertResult item, sent on TRIGGERED and ARRIVED items of the TSOAlertMonitor
 */
public class TSOAlertTriggeredResult extends TSOAlertResult {

    private final static String TAG = PREFIX_TAG+TSOAlertTriggeredResult.class.getSimpleName();

    private TriggeredAlertResultType m_resultType;
    /**
     * Both diffs are stored exactly as the caller passes them, with no check on sign or range. The
     * actual diff can differ from the requested one when a wake-up comes late.
     */
    private final long m_requestedReminderTimeDiffFromTtl;
    private final long m_actualReminderTimeDiffFromTtl;
    private final boolean m_isDone;

    /**
     * TSOAlertTriggeredResult - constructor
     * @param alert The alert object to be sent as an internal result item
     * @param resultType The {@link TriggeredAlertResultType} of the TriggeredAlertResult (arrived/triggered)
     * @param triggeredTime The time the alert was triggered
     * @param requestedReminderTimeDiffFromTtl The requested reminder time diff from ttl
     * @param actualReminderTimeDiffFromTtl The actual reminder time diff from ttl
     * @param ttlRouteData The {@link TtlRouteData}  the state of the route at the triggered time
     * @param isDone Indicates if there are no more reminders left for the alert
     */
    public TSOAlertTriggeredResult(TSOAlert alert,
                                   TriggeredAlertResultType resultType,
                                   long triggeredTime,
                                   long requestedReminderTimeDiffFromTtl,
                                   long actualReminderTimeDiffFromTtl,
                                   TtlRouteData ttlRouteData,
                                   boolean isDone){
        super(alert, triggeredTime, ttlRouteData);
        // Checked after super, so a null alert is reported before a null resultType.
        if (resultType == null){
            throw new IllegalArgumentException("TSOAlertTriggeredResult: resultType must not be null");
        }

        m_resultType = resultType;
        m_requestedReminderTimeDiffFromTtl = requestedReminderTimeDiffFromTtl;
        m_actualReminderTimeDiffFromTtl = actualReminderTimeDiffFromTtl;
        m_isDone = isDone;
    }

    /**
     * Get the result type
     * @return The {@link TriggeredAlertResultType} for this TSOAlertTriggeredResult(arrived/triggered)
     */
    public TriggeredAlertResultType getAlertResultType(){
        return m_resultType;
    }
    /**
     * Get the requested reminder diff from ttl
     * @return The requested reminder diff from ttl of this TSOAlertTriggeredResult
     */
    public long getRequestedReminderTimeDiffFromTtl() {
        return m_requestedReminderTimeDiffFromTtl;
    }

    /**
     * Get the actual reminder's diff from ttl
     * The difference can occur to due over-sleep
     * @return The actual reminder's diff from ttl of this TSOAlertTriggeredResult
     */
    public long getActualReminderTimeDiffFromTtl() {
        return m_actualReminderTimeDiffFromTtl;
    }
    /**
     * Get whether there are no more reminders for the alert
     * @return boolean true if there are no more reminders for this TSOAlertTriggeredResult, false else
     */
    public boolean isDone() {
        return m_isDone;
    }
    /**
     * Overrides the class' method
     * @return String representing the considered TSOAlertTriggeredResult
     */
    @Override
    public String toString() {

        String resultType = "";
        // Always true here, because the constructor rejects a null resultType.
        if (m_resultType != null) {
            resultType = " resultType=" + m_resultType.name() + "\n";
        }

        // m_isDone is not part of the string, and the triggered time is not shown either.
        StringBuffer timeDiff = new StringBuffer("");
        timeDiff.append("Requested Reminder Time Diff From Ttl=").append(TimeFormatUtil.delayToStr(getRequestedReminderTimeDiffFromTtl()))
                .append("\nActual Reminder Time Diff From Ttl=").append(TimeFormatUtil.delayToStr(getActualReminderTimeDiffFromTtl()));

        // The result type is printed on its own line after the parent's alert and route lines,
        // followed by both diffs formatted by TimeFormatUtil.
        return  super.toString() + resultType  + timeDiff.toString();

    }
}
