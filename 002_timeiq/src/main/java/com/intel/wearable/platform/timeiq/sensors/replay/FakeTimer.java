/*
 * In-memory alarm manager for replay that fires alarms only when executeAlarmsUptoTimestamp is
 * called, moving the debug clock forward to each alarm as it fires. Alarms are kept in a map keyed
 * by intent id, with due times computed from the clock reading at the moment they are set, so
 * approximate and exact alarms behave the same. The clock resolved from ClassFactory must be a
 * TSOTimeUtilDebug for execution to work, because execNextAlarm casts it in order to set the time.
 */
package com.intel.wearable.platform.timeiq.sensors.replay;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmListener;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmManager;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.common.utils.time.TSOTimeUtilDebug;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FakeTimer implements ITSOAlarmManager {
	private class AlarmData {
		public ITSOAlarmListener m_listener;
        public String m_action;
        public String m_intentId;
        public String m_data;
		public long m_alarmTime;

	}

	/**
	 * Keyed by intent id, so setting an alarm with an existing id replaces the earlier alarm.
	 */
	private Map<String,AlarmData> m_alarms;

	public FakeTimer() {
		m_alarms = new HashMap<String,AlarmData>();
	}

	@Override
	public void setApproximateAlarm(ITSOAlarmListener listener, String action,String intentId, String data, long delay) {
		AlarmData alarmData = new AlarmData();
		alarmData.m_action = action;
		alarmData.m_data = data;
		alarmData.m_intentId = intentId;
		alarmData.m_listener = listener;
		alarmData.m_alarmTime = delay + ClassFactory.getInstance().resolve(ITSOTimeUtil.class).getCurrentTimeMillis();

		m_alarms.put(intentId, alarmData);
	}


	@Override
	public void setExactAlarm(ITSOAlarmListener listener,
			String action,String intentId, String data, long delay) {
		setApproximateAlarm(listener, action, intentId, data, delay);
	}


	@Override
	public void cancelAlarm(ITSOAlarmListener listener, String intentType) {
		// Removes by key only; the listener argument is not checked.
		m_alarms.remove(intentType);
	}

	@Override
	public void cancelAllAlarms() {
		m_alarms.clear();
	}

	@Override
	public void unRegisterAlarmListener(ITSOAlarmListener listener) {
		// Removing through the iterator lets matching entries be dropped during the loop without a
		// ConcurrentModificationException.
		Iterator<AlarmData> iterator = m_alarms.values().iterator();
		while (iterator.hasNext()) {
			AlarmData alarm = iterator.next();
			if (alarm.m_listener.equals(listener)) {
				iterator.remove();
			}
		}
	}

	/**
	 * Executes the earliest pending alarm if it is before timeToExecUntil.
	 *
	 * @param timeToExecUntil the time limit for executing alarms
	 * @return true if an alarm was executed
	 */
	private boolean execNextAlarm(long timeToExecUntil) {
		boolean alarmExecuted = false;
		long nextAlarmTime = Long.MAX_VALUE;
		AlarmData nextAlarm = null;
		for (AlarmData alarm: m_alarms.values()) {
			// The strict comparison means ties go to whichever alarm the map yields first, and an
			// alarm due at Long.MAX_VALUE is never picked.
			if (alarm.m_alarmTime < nextAlarmTime) {
				nextAlarm = alarm;
				nextAlarmTime = alarm.m_alarmTime;
			}
		}

		// The alarm must be strictly before the limit, so with limit 250 an alarm due at 250 stays
		// pending.
		if ((nextAlarm != null) && (nextAlarm.m_alarmTime < timeToExecUntil)) {
			// The alarm is removed before its listener runs, so the listener can set a new alarm
			// with the same id without it being deleted.
			m_alarms.remove(nextAlarm.m_intentId);
			((TSOTimeUtilDebug)ClassFactory.getInstance().resolve(ITSOTimeUtil.class)).setCurrentTimeMillis(nextAlarm.m_alarmTime);
			nextAlarm.m_listener.onAlarm(nextAlarm.m_action, nextAlarm.m_intentId,nextAlarm.m_data);
			alarmExecuted = true;
		}

		return alarmExecuted;
	}

	/**
	 * Executes all alarms with timestamps before timeToExecUntil. These will be selected in order, ie: from the earliest to the latest.
	 */
	public void executeAlarmsUptoTimestamp(long timeToExecUntil)
	{
		boolean shouldRun = true;
		while (shouldRun) {
			// Example: with alarms at 100 and 300 and limit 250, the first pass fires 100 and sets
			// the clock to 100; the second finds 300 not before 250 and ends the loop, leaving the
			// clock at 100. Alarms a listener adds that fall before the limit also fire.
			shouldRun = execNextAlarm(timeToExecUntil);
		}
	}
}
