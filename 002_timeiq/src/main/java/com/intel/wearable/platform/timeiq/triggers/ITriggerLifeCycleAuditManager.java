package com.intel.wearable.platform.timeiq.triggers;

/**
 * Audits the life cycle of the triggers of a triggers manager
 */
public interface ITriggerLifeCycleAuditManager {

    void startAudit(ITriggersManagerInner triggersManagerInner);

    void stopAudit();
}
