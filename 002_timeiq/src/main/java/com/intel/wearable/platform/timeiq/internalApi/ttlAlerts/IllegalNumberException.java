package com.intel.wearable.platform.timeiq.internalApi.ttlAlerts;

/**
 * Thrown by TSOAlertBuilder in case of rule building error
 */
public class IllegalNumberException extends Exception {

    /**
     * Unlike AlertBuildException, this one carries only a free-text description and no typed
     * reason.
     */
    public IllegalNumberException (String description){
        super(description);
    }
}
