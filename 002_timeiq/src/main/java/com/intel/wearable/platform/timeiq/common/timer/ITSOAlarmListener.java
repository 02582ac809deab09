package com.intel.wearable.platform.timeiq.common.timer;

/**
 * Receives the alarms set through ITSOAlarmManager
 */
public interface ITSOAlarmListener {

	void onAlarm(String action, String id, String data);
}
