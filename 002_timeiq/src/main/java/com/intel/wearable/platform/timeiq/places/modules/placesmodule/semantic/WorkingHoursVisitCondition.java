/*
 * Working-hours condition: Monday through Thursday, 08:00 to 19:59 by the hour derived from
 * longitude, with day changes splitting stays since isOvernightVisit is false.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule.semantic;

import java.util.Calendar;

public class WorkingHoursVisitCondition implements VisitTimeofDay {

    private static int MinDuration = ProcessedClusterData.T_6_HOURS_IN_MINUTES;
    private static int MinStayHours = MinDuration / 4;

    @Override
    public boolean isVisitTime(long time, double longitude) {
        int dayOfWeek = ProcessedClusterData.getDayOfWeek(time, longitude);
        if (dayOfWeek < Calendar.MONDAY || dayOfWeek > Calendar.THURSDAY) {
            return false;
        }
        int hourOfDay = ProcessedClusterData.getHourOfDay(time, longitude);
        return hourOfDay >= 8 && hourOfDay <= 19; // 8:00 till 20:00
    }

    @Override
    public boolean isLongStay(int stayInMinutes, double duration) {
        if (stayInMinutes >= MinDuration) {
            return true;
        }
        // A stay is also long when its bucket span reaches 360 minutes with more than 90 minutes
        // held, so 120 minutes held across a 360-minute span passes.
        if (duration >= MinDuration && stayInMinutes > MinStayHours) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isOvernightVisit() {
        return false;
    }

}
