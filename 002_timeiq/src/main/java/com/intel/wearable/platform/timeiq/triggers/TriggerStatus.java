package com.intel.wearable.platform.timeiq.triggers;

/**
 * getStatusOuter never produces NA. Ended inner triggers map to null rather than NA.
 */
public enum TriggerStatus {
    /**
     * invalid status
     */
    NA,
    /**
     * new/registered indicates the trigger is active
     */
    Active,
    /**
     * indicates trigger after firing
     */
    Triggered
}
