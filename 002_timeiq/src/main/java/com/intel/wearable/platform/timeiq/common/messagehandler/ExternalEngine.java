/*
 * Message engine that sends a SUCCESS audit through IApiUsageUtil before init, dispose, register
 * and unRegister, then defers to AMessageEngine; addMessage is not audited. The audit is sent even
 * when the call then fails, such as a second init that throws.
 */
package com.intel.wearable.platform.timeiq.common.messagehandler;

import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessageListener;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.apiUsageAudit.IApiUsageUtil;

public class ExternalEngine extends AMessageEngine implements IExternalMessageEngine {

    private IApiUsageUtil m_apiUsageUtil;

    public ExternalEngine() {
        this(ClassFactory.getInstance().resolve(IApiUsageUtil.class));
    }

    /**
     * The implicit base constructor resolves the logger through ClassFactory; only the audit
     * utility is injected here.
     */
    public ExternalEngine(IApiUsageUtil apiUsageUtil) {
        m_apiUsageUtil = apiUsageUtil;
    }

    @Override
    public void init() {
        m_apiUsageUtil.sendAudit(new Result(ResultCode.SUCCESS));
        super.init();
    }

    @Override
    public void dispose() {
        m_apiUsageUtil.sendAudit(new Result(ResultCode.SUCCESS));
        super.dispose();
    }

    @Override
    public void register(IMessageListener listener) {
        m_apiUsageUtil.sendAudit(new Result(ResultCode.SUCCESS));
        super.register(listener);
    }

    @Override
    public void unRegister(IMessageListener listener) {
        m_apiUsageUtil.sendAudit(new Result(ResultCode.SUCCESS));
        super.unRegister(listener);
    }

    @Override
    public void addMessage(IMessage msg, ISentValidationListener sentValidationListener) {
        super.addMessage(msg, sentValidationListener);
    }

    @Override
    public void addMessage(IMessage msg) {
        super.addMessage(msg);
    }

}
