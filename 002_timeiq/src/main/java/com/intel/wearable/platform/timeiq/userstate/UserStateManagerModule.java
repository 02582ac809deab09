/*
 * Top of the state chain: subscribes to the filter, mirrors each filtered state through onNewState
 * and exposes it with ResultData wrappers. Registration rejects a null listener with an
 * illegal-parameter code instead of throwing; otherwise it returns the current state with SUCCESS.
 * Construction also starts the audit manager on this instance.
 */
package com.intel.wearable.platform.timeiq.userstate;

import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.userstate.IUserStateChangeListener;
import com.intel.wearable.platform.timeiq.api.userstate.UserState;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateChanges;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.userstate.audit.IUserStateAuditManager;

public class UserStateManagerModule extends BaseUserStateChangeProvider
        implements IUserStateManagerModule, IUserStateChangeListener {

    protected IUserStateFilter  m_stateFilter;

    public UserStateManagerModule() {
        this(ClassFactory.getInstance().resolve(IUserStateFilter.class));
    }

    public UserStateManagerModule(IUserStateFilter stateFilter) {
        m_stateFilter = stateFilter;
        // The audit manager is started before subscribing, so it receives this module while
        // m_currentState may still be null.
        ClassFactory.getInstance().resolve(IUserStateAuditManager.class).startAudit(this);

        if (m_stateFilter != null) {
            // Seeds the state from the filter's current one; with a null filter, as the debug
            // subclass passes, the state stays null until set some other way.
            UserState state = m_stateFilter.registerForChanges(this);
            onNewState(state);
        }
    }

    @Override
    public void onStateChanged(UserState oldState, UserState newState, UserStateChanges changes) {
        // The filter's old state and diff are ignored; onNewState recomputes the diff against this
        // module's own stored state.
        onNewState(newState);
    }

	@Override
	public ResultData<UserState> registerForStateChanges(IUserStateChangeListener listener) {
		ResultData<UserState> resultData;
        if (listener == null) {
            resultData = new ResultData<UserState>(ResultCode.GENERAL_ILLEGAL_PARAMETER_VALUE, "listener cannot be null", null);
        } else {
            UserState userState = registerForChanges(listener);
			resultData = new ResultData<UserState>(ResultCode.SUCCESS, userState);
        }
        return resultData;
	}

	@Override
	public void unregisterForStateChanges(IUserStateChangeListener listener) {
		unregisterForChanges(listener);
	}

	@Override
	public ResultData<UserState> getCurrentState() {
        // Always SUCCESS, even when no state has been stored yet and the data is null.
        ResultData<UserState> resultData = new ResultData<UserState>(ResultCode.SUCCESS, currentState());
        return resultData;
	}
}
