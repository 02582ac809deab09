/*
 * Forwards user state changes to the audit store. startAudit keeps the given state manager and
 * registers this object as its change listener; after that, each change is wrapped in a
 * UserStateAudit and passed to the audit manager under the USER_STATE label. stopAudit unregisters
 * from the manager kept by startAudit, so startAudit has to run first.
 */
package com.intel.wearable.platform.timeiq.userstate.audit;

import com.intel.wearable.platform.timeiq.api.userstate.IUserStateChangeListener;
import com.intel.wearable.platform.timeiq.api.userstate.UserState;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateChanges;
import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.eAuditLabels;
import com.intel.wearable.platform.timeiq.userstate.IUserStateManagerModule;

public class UserStateAuditManager implements IUserStateAuditManager, IUserStateChangeListener {
    private IUserStateManagerModule m_userStateManager;
    private IAuditManager m_auditManager;
    
    public UserStateAuditManager(){
        this.m_auditManager = ClassFactory.getInstance().resolve(IAuditManager.class);
    }
    
    @Override
    public void startAudit(IUserStateManagerModule userStateManager) {
        m_userStateManager = userStateManager;
        //Send us the events
        m_userStateManager.registerForStateChanges(this);
    }
    
    @Override
    public void stopAudit() {
        m_userStateManager.unregisterForStateChanges(this);
    }
    
    @Override
    public void onStateChanged(UserState oldState, UserState newState, UserStateChanges changes) {
        UserStateAudit userStateAudit = new UserStateAudit(newState, changes);
        m_auditManager.audit(userStateAudit, eAuditLabels.USER_STATE);
    }
}
