/*
 * Replaces auditing with counting: both sendAudit overloads only increment a counter instead of
 * writing an audit record. Callers read the count with getUsageCounter and reset it to zero with
 * initUsageCounter.
 */
package com.intel.wearable.platform.timeiq.common.utils.apiUsageAudit;

import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;

public class ApiUsageDebug extends ApiUsageUtil {
    private int usageCounter = 0;

    public ApiUsageDebug() {
        this(ClassFactory.getInstance().resolve(ITSOTimeUtil.class), ClassFactory.getInstance().resolve(IAuditManager.class));
    }

    public ApiUsageDebug(ITSOTimeUtil timeUtil, IAuditManager auditManager) {
        super(timeUtil, auditManager);
    }

    @Override
    public void sendAudit(Result result) {
        // Does not call super, so neither the stack lookup nor the audit manager is reached.
        usageCounter++;
    }

    @Override
    public void sendAudit(ResultData resultData){
        usageCounter++;
    }

    public int getUsageCounter() {
        return usageCounter;
    }

    public void initUsageCounter(){
        usageCounter = 0;
    }
}
