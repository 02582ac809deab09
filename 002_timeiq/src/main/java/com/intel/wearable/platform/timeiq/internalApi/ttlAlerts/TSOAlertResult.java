package com.intel.wearable.platform.timeiq.internalApi.ttlAlerts;

import com.intel.wearable.platform.timeiq.api.route.TtlRouteData;

/**
 * Represent an internal result item for one of the {@link TSOAlert} addded to TSOTTLRemindersEngine
 * including the original TSOAlert
 */
public class TSOAlertResult {

    /**
     * Prefix for the log tags of the subclasses.
     */
    protected static final String PREFIX_TAG = "TSO ";

    private final TSOAlert m_alert;
    private final long m_triggeredTime; //epoch time
    private final TtlRouteData m_ttlRouteData;

    /**
     * TSOAlertResult - constructor
     * @param alert The alert object to be sent as an internal result item
     * @param triggeredTime The time the alert was triggered
     * @param ttlRouteData The {@link TtlRouteData}  the state of the route at the triggered time
     */
    public TSOAlertResult(TSOAlert alert, long triggeredTime, TtlRouteData ttlRouteData) {
        // Rejected here, so m_alert is always non-null afterwards and the check in toString always
        // passes.
        if (alert == null){
            throw new IllegalArgumentException("TSOAlertResult: alert must not be null");
        }
        m_alert = alert;
        m_triggeredTime = triggeredTime;
        // May be null; toString then leaves the route part empty.
        m_ttlRouteData = ttlRouteData;
    }
    /**
     * Get the TSOAlert
     * @return The TSOAlert object of this TSOAlertResult
     */
    public TSOAlert getAlert(){
        return m_alert;
    }
    /**
     * Get the time the alert was triggered, as epoch time
     * @return The time the alert was triggered, as epoch time
     */
    public long getTriggeredTime() {
        return m_triggeredTime;
    }

    /**
     * Get the ttl route data object
     * @return The {@link TtlRouteData} object of this TSOAlertResult
     */
    public TtlRouteData getRouteData() {
        return m_ttlRouteData;
    }
    /**
     * Override the class' method
     * @return A string representing the object
     */
    @Override
    public String toString() {
        String alert = "";
        String ttlRouteData = "";
        if (m_alert != null) {
            alert =  "alertTag=" + m_alert.getTag() + " alertId=" + m_alert.getId() + "\n";
        }
        if (m_ttlRouteData != null) {
            ttlRouteData = m_ttlRouteData.toString() + "\n";
        }
        // Gives the alert line, a blank line, then the route data, each followed by a newline.
        return alert +"\n" +ttlRouteData;
    }
}
