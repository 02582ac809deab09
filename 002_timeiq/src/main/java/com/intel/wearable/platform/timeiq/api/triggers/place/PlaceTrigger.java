/*
 * Trigger tied to a PlaceID and a PlaceTriggerType, both given to the builder's constructor.
 * build() passes them with the base fields to a private constructor. BaseTrigger sets type PLACE
 * and checks the id, then a null trigger type and a null place id throw, in that order. Equality
 * uses PlaceID's own equals for the place and a reference comparison for the trigger type, on top
 * of the base fields.
 */
package com.intel.wearable.platform.timeiq.api.triggers.place;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.triggers.BaseTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerBuildException;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerType;
import com.intel.wearable.platform.timeiq.api.triggers.eTriggerBuildExceptionType;
import com.intel.wearable.platform.timeiq.triggers.TriggerStatus;

/**
 * The place trigger.
 */
public class PlaceTrigger extends BaseTrigger
{

	private final PlaceID             m_placeId;
	private final PlaceTriggerType m_placeTriggerType;


	private PlaceTrigger(PlaceTriggerBuilder builder) throws TriggerBuildException{
		this(builder.getId(), builder.getTag(), builder.placeId, builder.placeTriggerType, builder.getStatus(), builder.getTriggeredTime());
	}


	private PlaceTrigger(String id,
						 String tag,
						 PlaceID placeId,
						 PlaceTriggerType placeTriggerType, TriggerStatus status, long triggeredTime) throws TriggerBuildException
	{

		// Failures surface in a fixed order: id first, then place trigger type, then place id.
		super(id, TriggerType.PLACE, tag, status, triggeredTime);
		m_placeTriggerType = placeTriggerType;
		m_placeId = placeId;

		if(m_placeTriggerType == null) {
			throw new TriggerBuildException(eTriggerBuildExceptionType.PlaceTriggerMustHaveType);
		}

		if(m_placeId == null) {
			throw new TriggerBuildException(eTriggerBuildExceptionType.PlaceTriggerMustHavePlace);
		}
	}

	public PlaceID getPlaceId()
	{
		return m_placeId;
	}

	public PlaceTriggerType getPlaceTriggerType()
	{
		return m_placeTriggerType;
	}

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        if (!super.equals(o)) return false;

        PlaceTrigger that = (PlaceTrigger) o;

        // The place id is non-null after construction, so equals is called on it directly; the
        // result follows PlaceID's own equals.
        if (!m_placeId.equals(that.m_placeId)) return false;
        return m_placeTriggerType == that.m_placeTriggerType;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Uses PlaceID.hashCode, so PlaceID's hashCode must agree with its equals for equal
        // triggers to hash alike.
        result = 31 * result + m_placeId.hashCode();
        result = 31 * result + m_placeTriggerType.hashCode();
        return result;
    }




    public static class PlaceTriggerBuilder extends BaseTriggerBuilder<PlaceTriggerBuilder>
	{
		private final PlaceTriggerType placeTriggerType;
		private final PlaceID placeId;

		/**
		 * Nulls are accepted here and are rejected only when build() constructs the trigger.
		 */
		public PlaceTriggerBuilder(PlaceTriggerType placeTriggerType, PlaceID placeId){
			super(TriggerType.PLACE);
			this.placeTriggerType = placeTriggerType;
			this.placeId = placeId;
		}

		public PlaceTrigger build() throws TriggerBuildException
		{
			return new PlaceTrigger(this);
		}
	}
}
