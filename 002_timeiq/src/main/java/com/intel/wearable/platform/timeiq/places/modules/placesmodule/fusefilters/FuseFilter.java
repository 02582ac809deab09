/*
 * Two static filters thin a time-ordered list of fused location samples before later processing.
 * One keeps only the samples that fall within a number of days before the last sample. The other
 * drops samples that come too soon after the previously kept one. Both return a new list, except
 * that filterByDaysWindow returns the input list itself when the window is not positive or the
 * list is empty.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule.fusefilters;

import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.ILocationData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.position.FuseSensorData;

import java.util.ArrayList;
import java.util.List;

public class FuseFilter {

    /**
     * The newest time is taken from the last element, so the list is expected in ascending time
     * order. A sample is kept when it is strictly less than daysWindow days older than that time:
     * with daysWindow 2 the limit is 172,800,000 ms. Samples later than the last one give a
     * negative gap and are also kept.
     */
    public static List<FuseSensorData> filterByDaysWindow(List<FuseSensorData> fuseLocations, int daysWindow) {
        if (daysWindow <= 0){
            return fuseLocations;
        }
        if (fuseLocations.isEmpty() ){
            return fuseLocations;
        }
        List<FuseSensorData> filtered = new ArrayList<>();
        long lastSampleDate = fuseLocations.get(fuseLocations.size()-1).getLocationData().getTime();
        for (FuseSensorData fuse : fuseLocations){
            ILocationData locationData = fuse.getLocationData();
            long time = locationData.getTime();
            if ((lastSampleDate - time) < (daysWindow*24L*60*60*1000)){
                filtered.add(fuse);
            }
        }
        return filtered;
    }


    /**
     * Greedy thinning that compares each sample only to the last kept one, not to its immediate
     * neighbour. With a 5 minute limit and samples at T, T+4, T+6, T+11 and T+12 minutes, it keeps
     * T, T+6 and T+12, because 11-6 is not strictly greater than 5.
     */
    public static List<FuseSensorData> filterByDensity(List<FuseSensorData> fuseLocations, int minutesBetweenSamples) {

        List<FuseSensorData> filtered = new ArrayList<>();

        // Starting at -1 means the first sample is kept whenever its time is at least the
        // threshold in ms, which holds for ordinary epoch times.
        long currentTime = -1;
        for (FuseSensorData fuse : fuseLocations){
            ILocationData locationData = fuse.getLocationData();
            long time = locationData.getTime();
            if ((time - currentTime) > (minutesBetweenSamples*60*1000)){
                filtered.add(fuse);
                currentTime = time;
            }
        }
        return filtered;
    }




}
