/*
 * Records an audit entry each time a trigger's life cycle changes. startAudit stores the triggers
 * manager and registers this object as its life-cycle listener. stopAudit unregisters it, so it
 * must be called only after startAudit has set the manager. Each event snapshots the trigger's map
 * into a TriggerAudit and hands it to the audit manager under a label chosen by trigger type. A
 * removal also marks the snapshot as Removed and stamps the removal time.
 */
package com.intel.wearable.platform.timeiq.triggers;

import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.eAuditLabels;

/**
 * Manage the trigger life cycle audits
 */
public class TriggerLifeCycleAuditManager implements ITriggerLifeCycleAuditManager, ITriggerLifeCycleListener {

    private final IAuditManager m_auditManager;
    private ITriggersManagerInner m_triggersManagerInner;

    /**
     * Basic ctor
     */
    public TriggerLifeCycleAuditManager() {
        this(ClassFactory.getInstance().resolve(IAuditManager.class));
    }

    public TriggerLifeCycleAuditManager(IAuditManager auditManager) {
        m_auditManager = auditManager;
    }

    @Override
    public void startAudit(ITriggersManagerInner triggersManagerInner) {
        m_triggersManagerInner = triggersManagerInner;
        m_triggersManagerInner.registerForTriggerLifeCycle(this);
    }

    @Override
    public void stopAudit() {
        m_triggersManagerInner.unregisterForTriggerLifeCycle(this);
    }

    @Override
    public void onTriggerRegistered(ITriggerInner trigger) {
        auditTriggerLifeCycle(trigger, false);
    }

    @Override
    public void onTriggerTriggered(ITriggerInner trigger) {
        auditTriggerLifeCycle(trigger, false);
    }

    @Override
    public void onTriggerEnded(ITriggerInner trigger) {
        auditTriggerLifeCycle(trigger, false);
    }

    @Override
    public void onTriggerRemoved(ITriggerInner trigger) {
        auditTriggerLifeCycle(trigger, true);
    }

    /**
     * A null trigger, or a type with no label below, gets no label, and nothing is audited.
     */
    private void auditTriggerLifeCycle(ITriggerInner trigger, boolean isRemoved) {
        final eAuditLabels auditLabel = getAuditLabel(trigger);
        if (auditLabel != null) {
            // TriggerAudit casts to BaseTriggerInner, so only triggers extending that class can be
            // snapshotted here.
            TriggerAudit triggerAudit = new TriggerAudit(trigger);
            if (isRemoved) {
                // Applied to the copied map, so this changes only the audit record and not the
                // trigger itself.
                triggerAudit.setRemoved();
            }
            m_auditManager.audit(triggerAudit, auditLabel);
        }
    }

    private eAuditLabels getAuditLabel(ITriggerInner trigger) {
        eAuditLabels auditLabel = null;
        if (trigger != null) {
            // Only CHARGE, MOT, PLACE and TIME have labels. Any other type leaves the label null.
            switch (trigger.getType()) {
                case CHARGE:
                    auditLabel = eAuditLabels.CHARGE_TRIGGER;
                    break;
                case MOT:
                    auditLabel = eAuditLabels.MOT_TRIGGER;
                    break;
                case PLACE:
                    auditLabel = eAuditLabels.PLACE_TRIGGER;
                    break;
                case TIME:
                    auditLabel = eAuditLabels.TIME_TRIGGER;
                    break;
            }
        }
        return auditLabel;
    }
}
