/*
 * Public user state API that delegates each call to the manager module and records an audit entry
 * for it through IApiUsageUtil. Register and current-state calls audit the module's own result and
 * return it unchanged; unregister audits a fixed success result because the module call returns
 * nothing.
 */
package com.intel.wearable.platform.timeiq.userstate;

import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.userstate.IUserStateChangeListener;
import com.intel.wearable.platform.timeiq.api.userstate.IUserStateManager;
import com.intel.wearable.platform.timeiq.api.userstate.UserState;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.apiUsageAudit.IApiUsageUtil;

public class UserStateManager implements IUserStateManager {

    IUserStateManagerModule m_userStateManagerModule;
    IApiUsageUtil m_apiUsageUtil;

    public UserStateManager() {
        // Resolves both dependencies from the global ClassFactory.
        this(ClassFactory.getInstance());
    }

    public UserStateManager(ClassFactory classFactory) {
        this(classFactory.resolve(IUserStateManagerModule.class),
             classFactory.resolve(IApiUsageUtil.class));
    }

    public UserStateManager(IUserStateManagerModule userStateManagerModule, IApiUsageUtil apiUsageUtil) {
        // Both collaborators are required; a missing one fails construction with
        // IllegalStateException, so later calls never check them for null.
        if(userStateManagerModule == null || apiUsageUtil == null) {
            throw new IllegalStateException();
        }

        this.m_userStateManagerModule = userStateManagerModule;
        this.m_apiUsageUtil = apiUsageUtil;
    }

    @Override
    public ResultData<UserState> registerForStateChanges(IUserStateChangeListener listener) {
        ResultData<UserState> res = m_userStateManagerModule.registerForStateChanges(listener);
        // Auditing follows the module call, so an error result, such as the module's answer to a
        // null listener, is audited with its error code.
        m_apiUsageUtil.sendAudit(res);
        return res;
    }

    @Override
    public void unregisterForStateChanges(IUserStateChangeListener listener) {
        m_userStateManagerModule.unregisterForStateChanges(listener);
        // Success is audited whether or not the listener was actually registered.
        m_apiUsageUtil.sendAudit(new Result(Result.SUCCESS));
    }

    @Override
    public ResultData<UserState> getCurrentState() {
        ResultData<UserState> res = m_userStateManagerModule.getCurrentState();
        m_apiUsageUtil.sendAudit(res);
        return res;
    }

}
