/*
 * Wraps the calendar-details module so every public call is audited: each method forwards to
 * ICalendarDetailsProviderModule, hands the returned Result or ResultData to
 * IApiUsageUtil.sendAudit, and returns that same object unchanged. Both collaborators come either
 * from ClassFactory in the no-argument constructor or are injected directly, and neither may be
 * null. Lookups, validation and persistence all happen in the module.
 */
package com.intel.wearable.platform.timeiq.common.calendar;

import com.intel.wearable.platform.timeiq.api.common.calendar.CalendarDetails;
import com.intel.wearable.platform.timeiq.api.common.calendar.ICalendarDetailsProvider;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.apiUsageAudit.IApiUsageUtil;

import java.util.List;

public class CalendarDetailsProvider implements ICalendarDetailsProvider {

    private ICalendarDetailsProviderModule calendarDetailsProviderModule;
    private IApiUsageUtil apiUsageUtil;

    public CalendarDetailsProvider() {
        // Resolves both dependencies from the shared ClassFactory instance; if either resolves to
        // null, the check in the two-argument constructor throws.
        this(ClassFactory.getInstance().resolve(ICalendarDetailsProviderModule.class), ClassFactory.getInstance().resolve(IApiUsageUtil.class));
    }


    public CalendarDetailsProvider(final ICalendarDetailsProviderModule calendarDetailsProviderModule, final IApiUsageUtil apiUsageUtil) {
        // Fails fast at construction with IllegalStateException instead of failing on the first
        // API call.
        if (calendarDetailsProviderModule == null || apiUsageUtil == null) {
            throw new IllegalStateException();
        }

        this.calendarDetailsProviderModule = calendarDetailsProviderModule;
        this.apiUsageUtil = apiUsageUtil;
    }


    @Override
    public ResultData<List<CalendarDetails>> getAvailableCalendars() {
        ResultData<List<CalendarDetails>> resultData = calendarDetailsProviderModule.getAvailableCalendars();
        // The audit runs after the module call whatever its result code, so failed results are
        // audited as well as successful ones.
        apiUsageUtil.sendAudit(resultData);
        return resultData;
    }

    @Override
    public ResultData<CalendarDetails> getWriteCalendar() {
        ResultData<CalendarDetails> resultData = calendarDetailsProviderModule.getWriteCalendar();
        apiUsageUtil.sendAudit(resultData);
        return resultData;
    }

    @Override
    public Result setWriteCalendar(String calendarId) {
        Result res = calendarDetailsProviderModule.setWriteCalendar(calendarId);
        apiUsageUtil.sendAudit(res);
        return res;
    }

    @Override
    public ResultData<List<CalendarDetails>> getReadCalendars() {
        ResultData<List<CalendarDetails>> resultData = calendarDetailsProviderModule.getReadCalendars();
        apiUsageUtil.sendAudit(resultData);
        return resultData;
    }

    @Override
    public Result setReadCalendars(List<String> calendarIds) {
        Result res = calendarDetailsProviderModule.setReadCalendars(calendarIds);
        apiUsageUtil.sendAudit(res);
        return res;
    }
}
