package com.intel.wearable.platform.timeiq.common.audit;

/**
 * Forwards the stored audit data
 */
public interface IForwarder {

    void forward();
}
