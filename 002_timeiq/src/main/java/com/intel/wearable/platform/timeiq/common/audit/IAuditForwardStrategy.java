/*
 * Contract for strategies that decide when a registered IForwarder runs.
 */
package com.intel.wearable.platform.timeiq.common.audit;

public interface IAuditForwardStrategy {
    void init(IForwarder forwarder);
    void forward();
}
