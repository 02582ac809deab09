/*
 * Alarm manager whose methods are all empty: nothing is scheduled, cancelled or fired, so
 * listeners passed to it are never called.
 */
package com.intel.wearable.platform.timeiq.platform.java.common.timer;

import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmListener;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmManager;

/**
 * mock alarm manager that ignores all requests
 */
public class JavaAlarmManagerMock implements ITSOAlarmManager{
    /**
     * Unlike the timer-based manager, a negative delay does not call the listener at once here
     * either.
     */
    @Override
    public void setApproximateAlarm(ITSOAlarmListener listener, String action, String alarmId, String data, long delay) {
    }

    @Override
    public void setExactAlarm(ITSOAlarmListener listener, String action, String intentId, String data, long delay) {

    }

    @Override
    public void cancelAlarm(ITSOAlarmListener listener, String intentId) {
    }

    @Override
    public void cancelAllAlarms() {
    }

    @Override
    public void unRegisterAlarmListener(ITSOAlarmListener listener) {
    }
}
