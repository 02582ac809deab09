/*
 * Checked exception carrying an AlertBuildExceptionType that tells callers why an alert failed to
 * build.
 */
package com.intel.wearable.platform.timeiq.internalApi.ttlAlerts;

/**
 * Thrown by TSOAlertBuilder in case of rule building error
 */
public class AlertBuildException extends Exception {

    private AlertBuildExceptionType m_alertBuildExceptionType;

    /**
     * No message is passed to Exception, so getMessage() returns null.
     */
    public  AlertBuildException(AlertBuildExceptionType alertBuildExceptionType){
        m_alertBuildExceptionType = alertBuildExceptionType;
    }

    public AlertBuildExceptionType getAlertBuildExceptionType() {
        return m_alertBuildExceptionType;
    }
}
