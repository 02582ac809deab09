/*
 * Records each API result in the audit log. Both sendAudit overloads take the code and message and
 * pass them to sendToAudit, which adds the calling method's name from the current stack, the
 * current time from the time utility and a formatted copy of that time. It then hands the record
 * to the audit manager under the API usage label. The no-argument constructor looks up both
 * collaborators in the class factory.
 */
package com.intel.wearable.platform.timeiq.common.utils.apiUsageAudit;

import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.eAuditLabels;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ApiUsageUtil implements IApiUsageUtil {
    ITSOTimeUtil timeUtil;
    IAuditManager auditManager;
    /**
     * Stack index of the frame whose class and method name are reported. It depends on the exact
     * call chain through getStackTrace, getCallingMethodName, sendToAudit and sendAudit, so adding
     * or removing a call layer between them changes which method is recorded.
     */
    private static final int API_CALLING_METHOD_SLOT = 4;

    public ApiUsageUtil() {
        this(ClassFactory.getInstance().resolve(ITSOTimeUtil.class), ClassFactory.getInstance().resolve(IAuditManager.class));
    }

    public ApiUsageUtil(ITSOTimeUtil timeUtil, IAuditManager auditManager) {
        this.timeUtil = timeUtil;
        this.auditManager = auditManager;
    }

    @Override
    public void sendAudit(Result result) {
        sendToAudit(result.getResultCode(), result.getMessage());
    }

    @Override
    public void sendAudit(ResultData resultData){
        sendToAudit(resultData.getResultCode(), resultData.getMessage());
    }

    private void sendToAudit(ResultCode resultCode, String resultMessage){
        String functionName = getCallingMethodName();
        long timeStamp = timeUtil.getCurrentTimeMillis();
        String  timeStampStr  = getTimeStr(timeStamp);
        ApiUsageAuditObj apiUsageAuditObj = new ApiUsageAuditObj(timeStamp,timeStampStr,functionName,resultCode,resultMessage);
        if (apiUsageAuditObj != null) {
            auditManager.audit(apiUsageAuditObj, eAuditLabels.API_USAGE_AUDIT);
        }
    }

    // The public API method that triggered the audit sits at a fixed depth in the stack
    private String getCallingMethodName(){
        StackTraceElement stack = Thread.currentThread().getStackTrace()[API_CALLING_METHOD_SLOT];
        return stack.getClassName() + "." + stack.getMethodName();
    }

    /**
     * Formats to minute precision as year-month-day hour:minute in the default time zone.
     * Locale.US keeps the digits ASCII, and a new SimpleDateFormat is built on each call because
     * instances hold mutable state and must not be shared between threads.
     */
    private String getTimeStr(long time){
        Date date = new Date(time);
        Calendar calendar = Calendar.getInstance();
        TimeZone tz = calendar.getTimeZone();
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        df.setTimeZone(tz);
        return df.format(date);
    }
}
