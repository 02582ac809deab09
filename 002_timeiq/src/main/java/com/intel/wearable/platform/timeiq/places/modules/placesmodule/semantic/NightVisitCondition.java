/*
 * Night condition for visit counting: samples from 23:00 through 05:59 local time count, a stay
 * over 180 minutes is long whatever its span, and day changes don't split a stay.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule.semantic;

public class NightVisitCondition implements VisitTimeofDay {

    @Override
    public boolean isVisitTime(long time, double longitude) {
        int hourOfDay = ProcessedClusterData.getHourOfDay(time, longitude);
        return hourOfDay >= 23 || hourOfDay <= 5;
    }

    @Override
    public boolean isLongStay(int stayInMinuts, double duration) {
        final int nightTrsashold = 180;
        return stayInMinuts > nightTrsashold;
    }

    @Override
    public boolean isOvernightVisit() {
        return true;
    }
}
