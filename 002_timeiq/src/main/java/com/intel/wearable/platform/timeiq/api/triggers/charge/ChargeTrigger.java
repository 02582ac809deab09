/*
 * Charge trigger created through ChargeTriggerBuilder, which takes the charge type up front and
 * defaults the percent to 15. build() hands the builder to a private constructor. BaseTrigger
 * fixes the type to CHARGE and checks the id. This class then rejects a null charge type and, for
 * BATTERY_OK or BATTERY_LOW, a percent outside 0 to 100. Equality and hashing add the charge type
 * and percent to the base fields.
 */
package com.intel.wearable.platform.timeiq.api.triggers.charge;

import com.intel.wearable.platform.timeiq.api.triggers.BaseTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerBuildException;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerType;
import com.intel.wearable.platform.timeiq.api.triggers.eTriggerBuildExceptionType;
import com.intel.wearable.platform.timeiq.triggers.TriggerStatus;

/**
 * The charge trigger.
 */
public class ChargeTrigger extends BaseTrigger
{
    /**
     * Used when setPercent is never called; it lies inside the 0 to 100 range checked below.
     */
    public static final int DEFAULT_PERCENT = 15;

    private final ChargeTriggerType m_chargeTriggerType;
    private final int m_percent;


    private ChargeTrigger(ChargeTriggerBuilder builder) throws TriggerBuildException {
        this(builder.getId(), builder.getTag(), builder.chargeTriggerType, builder.percent, builder.getStatus(), builder.getTriggeredTime());
    }


    private ChargeTrigger(String id, String tag,ChargeTriggerType chargeTriggerType,int percent, TriggerStatus status, long triggeredTime) throws TriggerBuildException
    {
        // Base checks run first, so a missing id is reported before a null charge type.
        super(id, TriggerType.CHARGE, tag, status, triggeredTime);
        m_chargeTriggerType = chargeTriggerType;
        m_percent = percent;


        if(m_chargeTriggerType == null) {
            throw new TriggerBuildException(eTriggerBuildExceptionType.ChargeTriggerMustHaveType);
        }

        // The range applies only to these two types; any other charge type keeps its percent
        // unchecked, even if it is negative or above 100. Bounds are inclusive: 0 and 100 pass,
        // while 101 throws ChargeTriggerIllegalPercent.
        if ((chargeTriggerType == ChargeTriggerType.BATTERY_OK) || (chargeTriggerType == ChargeTriggerType.BATTERY_LOW)){
            if(m_percent <0 || m_percent > 100) {
                throw new TriggerBuildException(eTriggerBuildExceptionType.ChargeTriggerIllegalPercent);
            }
        }

    }

    public ChargeTriggerType getChargeTriggerType()
    {
        return m_chargeTriggerType;
    }

    public int getPercent() {
        return m_percent;
    }


    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        if (!super.equals(o)) return false;

        ChargeTrigger that = (ChargeTrigger) o;

        if (m_percent != that.m_percent) return false;
        return m_chargeTriggerType == that.m_chargeTriggerType;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Cannot be null here, because the constructor throws on a null charge type.
        result = 31 * result + m_chargeTriggerType.hashCode();
        result = 31 * result + m_percent;
        return result;
    }




    public static class ChargeTriggerBuilder extends BaseTriggerBuilder<ChargeTriggerBuilder>
    {
        private final ChargeTriggerType chargeTriggerType;
        private int percent;

        public ChargeTriggerBuilder(ChargeTriggerType chargeTriggerType) {
            super(TriggerType.CHARGE);
            this.chargeTriggerType = chargeTriggerType;
            // Starts at the default, so a trigger built without setPercent holds 15.
            this.percent = DEFAULT_PERCENT;
        }

        public ChargeTriggerBuilder setPercent(int percent) {
            this.percent = percent;
            return this;
        }

        public ChargeTrigger build() throws TriggerBuildException
        {
            return new ChargeTrigger(this);
        }
    }
}
