package com.intel.wearable.platform.timeiq.userstate.audit;

import com.intel.wearable.platform.timeiq.userstate.IUserStateManagerModule;

/**
 * Attaches to a user state manager and audits its state changes.
 */
public interface IUserStateAuditManager {
    /**
     * Starts the audit process, ie: audit the user state changes
     */
    void startAudit(IUserStateManagerModule userStateManager);
    
    /**
     * Stops the audit process
     */
    void stopAudit();
    
    
}
