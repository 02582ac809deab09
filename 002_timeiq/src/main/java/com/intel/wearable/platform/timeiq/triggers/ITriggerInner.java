package com.intel.wearable.platform.timeiq.triggers;

import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerType;

/**
 *
 * The internal trigger which hold all the data needed for the internal purpose
 *
 */
public interface ITriggerInner {

    /**
     * Get the external trigger instance for the inner trigger
     * @return the trigger
     */
    ITrigger createTrigger();

	/**
	 * Return trigger id
	 *
	 * @return Trigger Id
	 */
	String getId();

	/**
	 * Return trigger type
	 *
	 * @return Trigger type
	 */
	TriggerType getType();


	/**
	 * Id of listener
	 */
	String getListenerId();

    /**
	 * Return trigger state
	 *
	 * @return Trigger state
	 */
	TriggerStatusInner getStatus();

	/**
	 * @return - the time the trigger was created
	 */
	long getCreationTime();

    /**
     * In BaseTriggerInner this stamps the register time and sets status to Registered.
     */
    public void setRegistered();

    /**
     * Null until setRegistered has been called.
     */
    public Long getRegisterTime();

    /**
	 * Set trigger state to triggered
	 */
	public void setTriggered();

	/**
	 * Null until setTriggered has been called.
	 */
	public Long getTriggeredTime();

    /**
     * Stamps the end time and sets status to Ended, which isActive treats as inactive.
     */
    public void setEnded();

    /**
     * Null until setEnded has been called.
     */
    public Long getEndTime();

    /**
	 * Set trigger tag
	 * 
	 * @param tag
	 */
	public void setTag(String tag);
	/**
	 * @return trigger tag
	 */
	public String getTag();

	/**
	 * @return true if trigger is active
	 */
	boolean isActive();
}
