/*
 * Holds a time-type trigger: a trigger time and an exactness flag on top of the base trigger's id,
 * tag, status and triggered time. Callers go through the nested builder, which takes the time in
 * its constructor and leaves exactness false unless isExact is called. Its build passes the
 * builder to a private constructor, which unpacks the builder's fields into the protected one.
 */
package com.intel.wearable.platform.timeiq.api.triggers.time;

import com.intel.wearable.platform.timeiq.api.triggers.BaseTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerBuildException;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerType;
import com.intel.wearable.platform.timeiq.triggers.TriggerStatus;

public class TimeTrigger extends BaseTrigger {

	private final long m_triggerTime;
	private final boolean m_isExact;

	public static class TimeTriggerBuilder extends BaseTrigger.BaseTriggerBuilder<TimeTriggerBuilder> {

		private final long triggerTime;
		private boolean isExact = false;

		public TimeTriggerBuilder(long triggerTime) {
			super(TriggerType.TIME);
			this.triggerTime = triggerTime;
		}

		public TimeTriggerBuilder isExact(boolean isExact) {
			this.isExact = isExact;
			return this;
		}

		public TimeTrigger build() throws TriggerBuildException {
			return new TimeTrigger(this);
		}

	}

	private TimeTrigger(TimeTriggerBuilder builder) throws TriggerBuildException {
		this(builder.getId(), builder.getTag(), builder.triggerTime, builder.isExact, builder.getStatus(), builder.getTriggeredTime());
	}

	protected TimeTrigger(String id, String tag, long triggerTime, boolean isExact, TriggerStatus status, long triggeredTime) throws TriggerBuildException {
		super(id, TriggerType.TIME, tag, status, triggeredTime);
		m_triggerTime = triggerTime;
		m_isExact = isExact;
	}

	public long getTriggerTime() {
		return m_triggerTime;
	}

	public boolean isExact() {
		return m_isExact;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// An exact class match is required, so an instance of a subclass never equals a plain
		// TimeTrigger, even with the same fields.
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		TimeTrigger that = (TimeTrigger) o;

		if (m_triggerTime != that.m_triggerTime) return false;
		return m_isExact == that.m_isExact;

	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// XOR-ing the high and low halves of the 64-bit time lets both halves affect the int hash.
		result = 31 * result + (int) (m_triggerTime ^ (m_triggerTime >>> 32));
		result = 31 * result + (m_isExact ? 1 : 0);
		return result;
	}

}
