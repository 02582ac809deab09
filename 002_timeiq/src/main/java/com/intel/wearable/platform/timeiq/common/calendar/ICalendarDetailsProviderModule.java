/*
 * Contract for listing available calendars and getting or setting the write calendar and read
 * calendars by ID; getters return ResultData carrying a result code, setters a plain Result.
 */
package com.intel.wearable.platform.timeiq.common.calendar;

import com.intel.wearable.platform.timeiq.api.common.calendar.CalendarDetails;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;

import java.util.List;

public interface ICalendarDetailsProviderModule {
    ResultData<List<CalendarDetails>> getAvailableCalendars();

    ResultData<CalendarDetails> getWriteCalendar();

    Result setWriteCalendar(String calendarId);

    ResultData<List<CalendarDetails>> getReadCalendars();

    Result setReadCalendars(List<String> calendarIds);
}
