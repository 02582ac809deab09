package com.intel.wearable.platform.timeiq.triggers;

/**
 * A listener of trigger life cycle
 */
public interface ITriggerLifeCycleListener {

    /**
     * Trigger was registered
     */
    void onTriggerRegistered(ITriggerInner trigger);

    /**
     * Trigger was triggered
     */
    void onTriggerTriggered(ITriggerInner trigger);

    /**
     * Trigger was ended
     */
    void onTriggerEnded(ITriggerInner trigger);

    /**
     * Trigger was removed
     */
    void onTriggerRemoved(ITriggerInner trigger);
}
