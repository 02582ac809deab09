package com.intel.wearable.platform.timeiq.common.timer;

/* define interface for AlarmManager  */
public interface ITSOAlarmManager {

	/* subscribe client for approximate alarm, the accuracy really depend on the platform
	receiver is the alarm listener instance.
	schedulerId is the timer id (who want the alarm).
	taskName is the task of scheduler id.
	triggerAfterTimeToElapse is the approximate time in milliseconds (sinc device booting) when
	the alarm should trigger*/
	void setApproximateAlarm(ITSOAlarmListener receiver, String schedulerId, String eventID, String taskName,
	                         long triggerAfterTimeToElapse);

	/* subscribe client for exact alarm, the accuracy really depend on the platform
	receiver is the alarm listener instance.
	schedulerId is the timer id (who want the alarm).
	taskName is the target task/
	triggerAfterTimeToElapse is the approximate time in milliseconds (sinc device booting) when
	the alarm should trigger*/
	void setExactAlarm(ITSOAlarmListener receiver, String schedulerId, String eventID, String taskName,
	                   long triggerAfterTimeToElapse);

	/* must be called to clean un-fired alarms */
	void cancelAlarm(ITSOAlarmListener receiver, String schedulerId);

	/**
	 * Takes no receiver or scheduler id. cancelAlarm is the per-client form that clients must call
	 * to clean their own un-fired alarms.
	 */
	void cancelAllAlarms();

	/* un-register a listener (due to destroy etc.) */
	void unRegisterAlarmListener(ITSOAlarmListener receiver);
}
