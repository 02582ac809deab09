/*
 * Internal form of a time trigger that copies the due time and exactness from a public TimeTrigger
 * and gives itself a fresh alarm id. It converts to and from a string-keyed map and can rebuild a
 * public trigger. The alarm id is how the manager sets and cancels the matching alarm, so it has
 * to survive a map round trip.
 */
package com.intel.wearable.platform.timeiq.triggers.time;

import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerBuildException;
import com.intel.wearable.platform.timeiq.api.triggers.time.TimeTrigger;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.common.utils.uuid.UUIDGenerator;
import com.intel.wearable.platform.timeiq.triggers.BaseTriggerInner;

import java.util.Map;

public class TimeTriggerInner extends BaseTriggerInner {

	/**
	 * Absolute due time in milliseconds; the manager subtracts the current time from it to get the
	 * alarm delay.
	 */
	private long m_timeToTrigger;
	private static final String TIME_TO_TRIGGER_FIELD = "m_timeToTrigger";

	private boolean m_isExact = false;
	private static final String IS_EXACT_FIELD = "m_isExact";

	/**
	 * Built with a new UUID in each constructor call, so two triggers with the same time still get
	 * distinct alarms.
	 */
	private String m_alarmID;
	private static final String ALARM_ID_FIELD = "m_alarmID";

	/**
	 * Leaves the time at 0, exact false and alarm id null until initObjectFromMap fills them.
	 */
	public TimeTriggerInner(){}

	/******************
	 * TimeTriggerInner - constructors
	 ******************/

	public TimeTriggerInner(TimeTrigger timeTrigger) {
		// Resolves the time utility from ClassFactory so callers need not pass one.
		this(timeTrigger, ClassFactory.getInstance().resolve(ITSOTimeUtil.class));
	}

	public TimeTriggerInner(TimeTrigger timeTrigger, ITSOTimeUtil tsoTimeUtil) {
		super(timeTrigger, tsoTimeUtil);

		m_timeToTrigger = timeTrigger.getTriggerTime();
		m_isExact = timeTrigger.isExact();
		m_alarmID = "TimeTriggerAlarm:" + UUIDGenerator.getNewId();
	}

	/*******************
	 * TimeTriggerInner - Getters
	 ******************/

	public String getAlarmId() {
		return m_alarmID;
	}

	public boolean isExact() {
		return m_isExact;
	}

	public long getTriggerTime() {
		return m_timeToTrigger;
	}


	/*******************
	 * override object
	 ******************/

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		if (!super.equals(o)) {
			return false;
		}

		TimeTriggerInner that = (TimeTriggerInner) o;

		if (m_timeToTrigger != that.m_timeToTrigger) {
			return false;
		}

		if (m_isExact != that.m_isExact) {
			return false;
		}
		// The alarm id takes part in equality, so two triggers built from the same TimeTrigger are
		// still unequal here because each got its own UUID.
		return m_alarmID != null ? m_alarmID.equals(that.m_alarmID) : that.m_alarmID == null;

	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// Folds the 64-bit time into an int by XORing its high and low halves.
		result = 31 * result + (int) (m_timeToTrigger ^ (m_timeToTrigger >>> 32));
		result = 31 * result + (m_isExact ? 1 : 0);
		result = 31 * result + (m_alarmID != null ? m_alarmID.hashCode() : 0);
		return result;
	}


	/*******************
	 * IObjectToMap
	 ******************/

	@Override
	public void initObjectFromMap(Map<String, Object> stringObjectMap) {
		if (stringObjectMap == null) {
			return;
		}

		super.initObjectFromMap(stringObjectMap);

		// The stored time must be a Double and is truncated to long; a missing key throws
		// NullPointerException on unboxing.
		m_timeToTrigger = ((Double) stringObjectMap.get(TIME_TO_TRIGGER_FIELD)).longValue();
		// A map without the exact key yields an approximate trigger.
		if (stringObjectMap.containsKey(IS_EXACT_FIELD)) {
			m_isExact = (Boolean) stringObjectMap.get(IS_EXACT_FIELD);
		} else {
			m_isExact = false; // default value
		}
		m_alarmID = (String) stringObjectMap.get(ALARM_ID_FIELD);
	}

	@Override
	public Map<String, Object> objectToMap() {
		Map<String, Object> objectMap = super.objectToMap();

		objectMap.put(TIME_TO_TRIGGER_FIELD, m_timeToTrigger);
		objectMap.put(IS_EXACT_FIELD, m_isExact);
		// A null alarm id is left out of the map, and reading that map back restores null.
		if (m_alarmID != null) {
			objectMap.put(ALARM_ID_FIELD, m_alarmID);
		}
		return objectMap;
	}

	/*************
	 * itrigger
	 **************/

	@Override
	public ITrigger createTrigger() {
		TimeTrigger.TimeTriggerBuilder timeTriggerBuilder = new TimeTrigger.TimeTriggerBuilder(getTriggerTime());
		setBaseData(timeTriggerBuilder);

		timeTriggerBuilder.isExact(m_isExact);

		// If the builder rejects the data, the exception is printed and null is returned, so
		// callers must handle a null trigger.
		ITrigger trigger = null;
		try {
			trigger = timeTriggerBuilder.build();
		} catch (TriggerBuildException e) {
			e.printStackTrace();
		}
		return trigger;
	}
}
