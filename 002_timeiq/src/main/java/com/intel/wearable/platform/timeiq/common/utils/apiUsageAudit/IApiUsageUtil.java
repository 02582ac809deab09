package com.intel.wearable.platform.timeiq.common.utils.apiUsageAudit;

import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;

/**
 * Audits the result of every public API call
 */
public interface IApiUsageUtil {

    void sendAudit(Result result);

    void sendAudit(ResultData resultData);
}
