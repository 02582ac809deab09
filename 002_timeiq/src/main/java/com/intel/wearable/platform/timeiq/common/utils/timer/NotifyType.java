package com.intel.wearable.platform.timeiq.common.utils.timer;

/**
 * Why a WaitTimer waiter was woken up
 */
public enum NotifyType {
    None,
    ForceNotify,
    TimerTimeout
}
