package com.intel.wearable.platform.timeiq.internalApi.ttlAlerts;

import com.intel.wearable.platform.timeiq.api.route.TtlRouteData;

/**
 * Internal TSOAlertResult item, sent on UPDATED item of the TSOAlertMonitor
 */
public class TSOAlertUpdatedResult extends TSOAlertResult{

    private final static String TAG = PREFIX_TAG+TSOAlertUpdatedResult.class.getSimpleName();

    /**
     * Both times are epoch values passed in unchecked. A null next alert time means no more
     * reminders remain.
     */
    private final Long m_nextAlertTime; //null if no more alerts
    private final Long m_nextWakeUpTime;
    private final boolean m_isTerminated;
    /**
     * Not final: it stays null when the six-argument constructor is used and is set only by the
     * seven-argument one.
     */
    private UpdateAlertResultType m_resultType;

    /**
     * TSOAlertUpdatedResult - constructor
     * @param alert The alert object to be sent as an internal result item
     * @param triggeredTime The time the alert was triggered
     * @param ttlRouteData The {@link TtlRouteData}  the state of the route at the triggered time
     * @param nextAlertTime Time of the alert's next ttl reminder
     * @param nextWakeUpTime Time of the app's next wake up
     * @param isTerminated Indicates whether the programmed reminder series is terminated
     * @param resultType The {@link UpdateAlertResultType} for the TSOAlertUpdatedResult
     */
    public TSOAlertUpdatedResult(TSOAlert alert,
                                 long triggeredTime,
                                 TtlRouteData ttlRouteData,
                                 Long nextAlertTime,
                                 Long nextWakeUpTime,
                                 boolean isTerminated,
                                 UpdateAlertResultType resultType){

        // Delegates all shared fields first; the result type is assigned only after the chained
        // constructor returns.
        this(alert,triggeredTime,ttlRouteData,nextAlertTime,nextWakeUpTime, isTerminated);
        m_resultType = resultType;
    }
    /**
     * TSOAlertUpdatedResult - constructor
     * @param alert The alert object to be sent as an internal result item
     * @param triggeredTime The time the alert was triggered
     * @param ttlRouteData The {@link TtlRouteData} object the state of the route at the triggered time
     * @param nextAlertTime Time of the alert's next ttl reminder
     * @param nextWakeUpTime Time of the app's next wake up
     * @param isTerminated Indicates whether the programmed reminder series is terminated
     */
    public TSOAlertUpdatedResult(TSOAlert alert,
                                 long triggeredTime,
                                 TtlRouteData ttlRouteData,
                                 Long nextAlertTime,
                                 Long nextWakeUpTime,
                                 boolean isTerminated){
        super(alert, triggeredTime, ttlRouteData);

        m_nextAlertTime = nextAlertTime;
        m_nextWakeUpTime = nextWakeUpTime;
        m_isTerminated = isTerminated;

    }

    /**
     * Get time of the next ttl alert. If none, should be null
     * @return Time of the next ttl alert.
     */
    public Long getNextAlertTime() {
        return m_nextAlertTime;
    }

    /**
     * Get next tracking time, as epoch time (timestamp)
     * @return The next wake up time
     */
    public Long getNextWakeUpTime() {
        return m_nextWakeUpTime;
    }

    /**
     * Determine whether the ttl alert is terminated or could be active again later
     * @return true if the ttl alert is terminated, false else
     */
    public boolean isTerminated() {
        return m_isTerminated;
    }

    /**
     * Get the result code of an update alert.
     * @return The result type of an update alert.
     */
    public UpdateAlertResultType getResultCode() {
        return m_resultType;
    }

    /**
     * Overrides the class' method
     * @return String representing the considered TSOAlertUpdatedResult
     */
    @Override
    public String toString() {
        String nextReminderTime ="";
        if (m_nextAlertTime != null) {
            // Printed as the raw epoch number, not formatted. m_nextWakeUpTime never appears in
            // this string.
            nextReminderTime = " nextAlertTime = " + m_nextAlertTime + "\n";
        }
        else {
            nextReminderTime =" nextAlertTime = null\n";
        }

        String isTerminated =  (m_isTerminated ? " is" : " not") + " terminated"  + "\n";

        // An empty string when no result type was given. The name is printed without a label and
        // without a trailing newline.
        String errorMessage = (m_resultType == null ? "" : m_resultType.name());

        return  super.toString() +  nextReminderTime + isTerminated + errorMessage;
    }

}
