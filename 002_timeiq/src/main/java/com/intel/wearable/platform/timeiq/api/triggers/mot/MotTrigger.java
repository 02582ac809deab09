/*
 * Trigger pairing a MotType with a MotTransition, both required by the builder's constructor.
 * build() hands the builder to a private constructor that sets base type MOT and lets BaseTrigger
 * check the id. It then throws MotTriggerMustHaveType or MotTriggerMustHaveTransitionType for a
 * null type or transition, in that order. Equality and hashing extend the base fields with both
 * values.
 */
package com.intel.wearable.platform.timeiq.api.triggers.mot;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.triggers.BaseTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerBuildException;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerType;
import com.intel.wearable.platform.timeiq.api.triggers.eTriggerBuildExceptionType;
import com.intel.wearable.platform.timeiq.triggers.TriggerStatus;

/**
 * The mot trigger.
 */
public class MotTrigger extends BaseTrigger
{
    private final MotType       m_motType;
    private final MotTransition m_motTransition;


    private MotTrigger(MotTriggerBuilder motTriggerBuilder) throws TriggerBuildException {
        this(motTriggerBuilder.getId(), motTriggerBuilder.getTag(),motTriggerBuilder.motType,motTriggerBuilder.motTransition, motTriggerBuilder.getStatus(), motTriggerBuilder.getTriggeredTime());
    }

    private MotTrigger(String id,
					   String tag,
					   MotType motType,
					   MotTransition motTransition, TriggerStatus status, long triggeredTime) throws TriggerBuildException {
		// Base validation runs before the checks below, so a missing id is reported ahead of a
		// null type.
		super(id, TriggerType.MOT, tag, status, triggeredTime);
		m_motType = motType;
		m_motTransition = motTransition;


		// Type is checked before transition; with both null, only MotTriggerMustHaveType is
		// reported.
		if(m_motType == null) {
			throw new TriggerBuildException(eTriggerBuildExceptionType.MotTriggerMustHaveType);
		}

		if(m_motTransition == null) {
			throw new TriggerBuildException(eTriggerBuildExceptionType.MotTriggerMustHaveTransitionType);
		}

	}

	public MotType getMotType()
	{
		return m_motType;
	}

	public MotTransition getMotTransition()
	{
		return m_motTransition;
	}


    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        if (!super.equals(o)) return false;

        MotTrigger that = (MotTrigger) o;

        if (m_motType != that.m_motType) return false;
        return m_motTransition == that.m_motTransition;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Both fields are non-null after construction, so these direct hashCode calls cannot
        // throw.
        result = 31 * result + m_motType.hashCode();
        result = 31 * result + m_motTransition.hashCode();
        return result;
    }




    public static class MotTriggerBuilder extends BaseTriggerBuilder<MotTriggerBuilder>
    {
        private final MotType motType;
        private final MotTransition motTransition;

        /**
         * Arguments are stored without checks; nulls surface only when build() runs the
         * constructor.
         */
        public MotTriggerBuilder(MotType motType, MotTransition motTransition){
            super(TriggerType.MOT);
            this.motType = motType;
            this.motTransition = motTransition;
        }

        public MotTrigger build() throws TriggerBuildException
        {
            return new MotTrigger(this);
        }
    }
}
