package com.intel.wearable.platform.timeiq.ttlAlerts.nextWakeUpCalculator;

/**
 * Key names looked up in ISdkDefaultPrefs. The factor scales the time left until the alert, so 0.5
 * waits half of it each time.
 */
public final class NextWakeUpPrefs {

    //minimal time before reminder to Notify
    public static final String LONG_MIN_TIME_BEFORE_NOTIFY_IN_MILLIS = "NextWakeUpPrefs.LONG_MIN_TIME_BEFORE_NOTIFY_IN_MILLIS";

    //minimal time before alert start time to wake up
    public static final String LONG_MIN_TIME_BEFORE_START_IN_MILLIS = "NextWakeUpPrefs.LONG_MIN_TIME_BEFORE_START_IN_MILLIS";

    //when setting the next WakeUp this factor will help to calculate when to wake up - the nearer the alert time, the smaller the next WakeUp time will be.
    public static final String DOUBLE_ALERT_TIME_FACTOR = "NextWakeUpPrefs.DOUBLE_ALERT_TIME_FACTOR";
}
