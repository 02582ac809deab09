package com.intel.wearable.platform.timeiq.triggers;

/**
 * Stub implementation of the trigger life cycle audit manager
 */
public class TriggerLifeCycleAuditManagerStub implements ITriggerLifeCycleAuditManager {

    /**
     * Both methods do nothing, so no lifecycle listener is registered and no audit is written.
     */
    @Override
    public void startAudit(ITriggersManagerInner triggersManagerInner) {
    }

    @Override
    public void stopAudit() {
    }
}
