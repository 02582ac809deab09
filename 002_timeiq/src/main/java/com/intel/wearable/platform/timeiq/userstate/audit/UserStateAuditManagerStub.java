/*
 * Implements the audit manager with empty methods, so starting or stopping audit registers and
 * records nothing.
 */
package com.intel.wearable.platform.timeiq.userstate.audit;

import com.intel.wearable.platform.timeiq.userstate.IUserStateManagerModule;

/**
 * Stub for empty implementation.
 */
public class UserStateAuditManagerStub implements IUserStateAuditManager
{

	@Override
	public void startAudit(IUserStateManagerModule userStateManager) {
	}

	@Override
	public void stopAudit() {
	}

}
