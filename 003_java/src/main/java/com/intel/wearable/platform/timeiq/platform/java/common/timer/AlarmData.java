/*
 * Plain holder for one scheduled alarm: its listener, action, id, payload, absolute fire time and
 * owning Timer.
 */
package com.intel.wearable.platform.timeiq.platform.java.common.timer;

import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmListener;

import java.util.Timer;

public class AlarmData{
	public ITSOAlarmListener m_listener;
	public String m_action;
	public String m_intentId;
	public String m_data;
	public long m_alarmTime;
	public Timer m_timer;
}
