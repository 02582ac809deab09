/*
 * Maps user-chosen calendar IDs to ICalendar objects from ITSOCalendarsManager and keeps two
 * stores in step: the manager's live read and write selection, and the IUserPrefs entries under
 * CalendarPrefs keys. Getters read stored IDs from preferences and resolve them against the
 * manager's current available calendars, so a stored ID with no available calendar is ignored.
 * Setters check IDs against the available list first and change nothing when one is unknown;
 * otherwise they update the manager, then preferences, and return the preference write's Result.
 */
package com.intel.wearable.platform.timeiq.common.calendar;

import com.intel.wearable.platform.timeiq.api.common.calendar.CalendarDetails;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.preferences.IUserPrefs;

import java.util.ArrayList;
import java.util.List;

public class CalendarDetailsProviderModule implements ICalendarDetailsProviderModule {

    private IUserPrefs userPrefs;
    private ITSOCalendarsManager calendarsManager;

    public CalendarDetailsProviderModule() {
        this(ClassFactory.getInstance().resolve(IUserPrefs.class),
                ClassFactory.getInstance().resolve(ITSOCalendarsManager.class));
    }

    public CalendarDetailsProviderModule(final IUserPrefs userPrefs, final ITSOCalendarsManager calendarsManager) {

        this.userPrefs = userPrefs;
        this.calendarsManager = calendarsManager;
    }


    @Override
    public ResultData<List<CalendarDetails>> getAvailableCalendars() {
        // Always SUCCESS; when the manager reports no calendars the list is simply empty.
        List<CalendarDetails> calendarDetailsList = new ArrayList<>();
        List<ICalendar> allAvailableCalendars =  calendarsManager.getAllAvailableCalendars();
        for (ICalendar calendar : allAvailableCalendars){
            calendarDetailsList.add(calendar.getCalendarDetails());
        }
        ResultData<List<CalendarDetails>> resultData = new ResultData<>(ResultCode.SUCCESS, calendarDetailsList);
        return resultData;
    }

    @Override
    public ResultData<CalendarDetails> getWriteCalendar() {
        CalendarDetails calendarDetails = null;
        // Stays WRITE_CALENDAR_UNDEFINED with null details when no preference is stored or the
        // stored ID matches no available calendar.
        ResultCode resultCode = ResultCode.WRITE_CALENDAR_UNDEFINED;

        boolean containsWrite = userPrefs.contains(CalendarPrefs.WRITE_CALENDAR);
        if(containsWrite){
            String writeCalendarId = userPrefs.getString(CalendarPrefs.WRITE_CALENDAR);
            List<ICalendar> allAvailableCalendars =  calendarsManager.getAllAvailableCalendars();
            // The loop does not break, so if two available calendars share the ID the later one's
            // details are returned.
            for (ICalendar calendar : allAvailableCalendars){
                if(calendar.getCalendarId().equals(writeCalendarId)){
                    calendarDetails = calendar.getCalendarDetails();
                    resultCode = ResultCode.SUCCESS;
                }
            }
        }

        ResultData<CalendarDetails> resultData = new ResultData<>(resultCode, calendarDetails);
        return resultData;
    }


    @Override
    public Result setWriteCalendar(String calendarId) {
        Result res;
        // A null or empty ID clears the selection: the manager's write calendar becomes null and
        // an empty string is stored rather than the key being removed.
        if(calendarId == null || calendarId.isEmpty()) {
            calendarsManager.setWriteCalendar(null);
            res = userPrefs.setString(CalendarPrefs.WRITE_CALENDAR, "");
            return res;
        }

        ICalendar writeCalendar = null;
        List<ICalendar> calendars = calendarsManager.getAllAvailableCalendars();
        for(ICalendar availableCalendar : calendars) {
            if(availableCalendar.getCalendarId().equals(calendarId)) {
                writeCalendar = availableCalendar;
                break;
            }
        }

        // An unknown ID returns UNKNOWN_CALENDAR_ID before anything changes, so manager and
        // preferences keep their old values.
        if(writeCalendar == null) {
            res = new Result(ResultCode.UNKNOWN_CALENDAR_ID, "calendarId " + calendarId + " not found");
            return res;
        }

        // The manager is updated first; if the preference write then fails, the returned Result
        // reports it while the manager already holds the new calendar.
        calendarsManager.setWriteCalendar(writeCalendar);
        res = userPrefs.setString(CalendarPrefs.WRITE_CALENDAR, calendarId);
        return res;
    }


    @Override
    public ResultData<List<CalendarDetails>> getReadCalendars() {
        List<CalendarDetails> calendarDetailsList = new ArrayList<>();
        // Remains READ_CALENDARS_UNDEFINED unless at least one stored ID matches an available
        // calendar; list order follows the manager's available list, not the stored ID order.
        ResultCode resultCode = ResultCode.READ_CALENDARS_UNDEFINED;

        boolean containsRead = userPrefs.contains(CalendarPrefs.READ_CALENDARS_LIST);
        if(containsRead) {
            List<String> readCalendarsIds = userPrefs.getStringArray(CalendarPrefs.READ_CALENDARS_LIST);
            List<ICalendar> allAvailableCalendars =  calendarsManager.getAllAvailableCalendars();
            for (ICalendar calendar : allAvailableCalendars){
                if(readCalendarsIds.contains(calendar.getCalendarId())){
                    calendarDetailsList.add(calendar.getCalendarDetails());
                    resultCode = ResultCode.SUCCESS;
                }
            }
        }

        ResultData<List<CalendarDetails>> resultData = new ResultData<>(resultCode, calendarDetailsList);
        return resultData;
    }

    @Override
    public Result setReadCalendars(List<String> calendarIds) {
        Result res;

        List<ICalendar> readCalendars = new ArrayList<>();
        List<ICalendar> calendars = calendarsManager.getAllAvailableCalendars();
        // Each requested ID takes the first matching available calendar, so the sizes below match
        // only when every ID was found. Duplicates count again: IDs ["a","a"] give two entries for
        // calendar a and pass. An empty list also passes and clears the read set.
        for(String calendarId : calendarIds ) {
            for(ICalendar availableCalendar : calendars) {
                if(availableCalendar.getCalendarId().equals(calendarId)) {
                    readCalendars.add(availableCalendar);
                    break;
                }
            }
        }

        if (calendarIds.size() != readCalendars.size()) {
            // Example: IDs ["a","x"] with only "a" available give sizes 2 and 1, so this error is
            // returned and neither store changes.
            res = new Result(ResultCode.UNKNOWN_CALENDAR_ID, "not all of " + calendarIds + " ids are found. found: " + readCalendars);
            return res;
        }


        calendarsManager.setReadCalendars(readCalendars);
        res = userPrefs.setStringArray(CalendarPrefs.READ_CALENDARS_LIST, calendarIds);
        return res;
    }
}
