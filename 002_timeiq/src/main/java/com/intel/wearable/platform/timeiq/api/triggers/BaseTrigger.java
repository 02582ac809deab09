/*
 * Holds the id, type, optional tag, status and fire time that every trigger kind shares, and
 * rejects a missing id or type during construction. Each subclass builder extends the generic
 * nested builder and passes itself through the protected constructor, which reads the builder's
 * values. Unless setters change them, the builder supplies a generated id, status NA and time -1.
 * Equality and hashing cover all five fields, and subclasses extend both with their own fields.
 */
package com.intel.wearable.platform.timeiq.api.triggers;

import com.intel.wearable.platform.timeiq.common.utils.uuid.UUIDGenerator;
import com.intel.wearable.platform.timeiq.triggers.TriggerStatus;

/**
 * The trigger base.
 */
public class BaseTrigger implements ITrigger
{
	private final TriggerType m_triggerType;
	private final String      m_id;
	private       String      m_tag;
	private final TriggerStatus m_status;
	/**
	 * Stays -1 when the builder's setTriggeredTime is never called.
	 */
	private final long        m_triggeredTime;


	/**
	 * Reads the builder's private fields directly, which nesting allows, so all validation stays
	 * in the five-argument constructor.
	 */
	protected BaseTrigger(BaseTriggerBuilder triggerBuilder) throws TriggerBuildException {
		this(triggerBuilder.id, triggerBuilder.triggerType, triggerBuilder.tag, triggerBuilder.getStatus(), triggerBuilder.getTriggeredTime());
	}
	
	protected BaseTrigger(String id,
			   TriggerType triggerType,
			   String tag, TriggerStatus status, long triggeredTime) throws TriggerBuildException
	{

		m_id = id;
		m_triggerType = triggerType;
		m_tag = tag;
		m_status = status;
		m_triggeredTime = triggeredTime;

		// The id check runs before the type check, so an empty id with a null type reports
		// TriggerMustHaveId. The builder's default id always starts with "Trigger_", so this only
		// fires after setId(null) or setId("").
		if ((m_id == null) || (m_id.isEmpty()))
		{
			throw new TriggerBuildException(eTriggerBuildExceptionType.TriggerMustHaveId);
		}


		if(m_triggerType == null) {
			throw new TriggerBuildException(eTriggerBuildExceptionType.TriggerMustHaveType);
		}
	}



	@Override
	public TriggerType getTriggerType()
	{
		return m_triggerType;
	}

	@Override
	public String getId()
	{
		return m_id;
	}

	@Override
	public String getTag()
	{
		return m_tag;
	}

	@Override
	public TriggerStatus getStatus() {
		return m_status;
	}

	@Override
	public long getTriggeredTime() {
		return m_triggeredTime;
	}


	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		// Requires an exact class match, so a subclass instance never equals a plain BaseTrigger
		// or another kind, even with equal base fields; subclass equals methods rely on this.
		if (o == null || getClass() != o.getClass()) return false;

		BaseTrigger baseTrigger = (BaseTrigger) o;

		if (m_triggeredTime != baseTrigger.m_triggeredTime) return false;
		if (m_triggerType != baseTrigger.m_triggerType) return false;
		if (m_id != null ? !m_id.equals(baseTrigger.m_id) : baseTrigger.m_id != null) return false;
		if (m_tag != null ? !m_tag.equals(baseTrigger.m_tag) : baseTrigger.m_tag != null) return false;
		// Status is compared by reference.
		return m_status == baseTrigger.m_status;

	}

	@Override
	public int hashCode() {
		int result = m_triggerType != null ? m_triggerType.hashCode() : 0;
		result = 31 * result + (m_id != null ? m_id.hashCode() : 0);
		result = 31 * result + (m_tag != null ? m_tag.hashCode() : 0);
		result = 31 * result + (m_status != null ? m_status.hashCode() : 0);
		// Folds the 64-bit time into 32 bits. For the default -1, the XOR gives
		// 0xFFFFFFFF00000000, whose low half is 0, so it adds nothing.
		result = 31 * result + (int) (m_triggeredTime ^ (m_triggeredTime >>> 32));
		return result;
	}

	/**
	 * T is the concrete builder subclass, so chained setters return it and build() stays
	 * reachable, e.g. new ChargeTriggerBuilder(type).setId("x").build().
	 */
	public static class BaseTriggerBuilder<T extends BaseTriggerBuilder>
	{
		private final TriggerType triggerType;
		private String id;
		private String tag;
		private TriggerStatus status;
		private long triggeredTime;


		protected BaseTriggerBuilder(TriggerType triggerType)
		{
			this.triggerType = triggerType;
			// Joins "Trigger_", the type name, " : " and a fresh generated id. A null type gives
			// "Trigger_ : " plus that id, and BaseTrigger later rejects the null type.
			this.id = "Trigger_"+ (triggerType != null ? triggerType.name() : "") + " : " + UUIDGenerator.getNewId();
			status = TriggerStatus.NA;
			triggeredTime = -1;

		}

		public T setId(String newId)
		{
			this.id = newId;
			// This unchecked cast is correct only when T is the builder's own class, as each
			// subclass here declares.
			return (T)this;
		}

		public T tag(String tag)
		{
			this.tag = tag;
			return (T)this;
		}

		public T setStatus(TriggerStatus status) {
			this.status = status;
			return (T) this;
		}

		public T setTriggeredTime(long triggeredTime) {
			this.triggeredTime = triggeredTime;
			return (T) this;
		}


		public String getId() {
			return id;
		}

		public String getTag() {
			return tag;
		}

		public TriggerType getTriggerType() {
			return triggerType;
		}

		public TriggerStatus getStatus() {
			return status;
		}

		public long getTriggeredTime() {
			return triggeredTime;
		}
	}

}
