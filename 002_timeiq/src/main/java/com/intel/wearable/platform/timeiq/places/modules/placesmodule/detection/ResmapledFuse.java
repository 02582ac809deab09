package com.intel.wearable.platform.timeiq.places.modules.placesmodule.detection;

import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.ILocationData;
import com.intel.wearable.platform.timeiq.dbobjects.places.policy.DBPolicyHistoryInfo;
import com.intel.wearable.platform.timeiq.dbobjects.places.policy.PolicyMode;
import com.intel.wearable.platform.timeiq.sensors.datatypes.location.LocationData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.position.FuseSensorData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * applay local policy change on fuse data, return sampled fuse data points.
 * This class get the list of all fuse data and list of all local policies and resample the fuse based on sample rules.
 */
public class ResmapledFuse {

    public static final int HighSampleRateMinutes = 1;

    /**
     * generate a rsampled fuse. if there is no policy history it return the input.
     * otherwise, it return a new Fuse list accorging to the policies.
     *
     * @param fuseSensorDataHistory sorted sampled FUSE data
     * @param policyHistory         the location manager policy
     * @return resampled fuse.
     */
    public static List<FuseSensorData> applyPolicyChange(List<FuseSensorData> fuseSensorDataHistory, Collection<DBPolicyHistoryInfo> policyHistory) {
        // The input list itself is returned here. The pair walk below needs at least two samples.
        if (policyHistory == null || policyHistory.isEmpty() || fuseSensorDataHistory.size() < 2) {// nothing to apply, return the input.
            return fuseSensorDataHistory;
        }

        List<FuseSensorData> resampledFuse = new ArrayList<>();
        // Gaps are not filled until a policy lookup has decided otherwise.
        boolean isNormalPolicy = true;

        Iterator<DBPolicyHistoryInfo> policyIterator = policyHistory.iterator();
        DBPolicyHistoryInfo currentAppliedPolicy = null;

        // The two iterators are one element apart, so each pass sees a consecutive pair (fuse1,
        // fuse2).
        Iterator<FuseSensorData> firstIterator = fuseSensorDataHistory.iterator();
        Iterator<FuseSensorData> secondIterator = fuseSensorDataHistory.iterator();
        secondIterator.next();


        while(secondIterator.hasNext())
        {
            FuseSensorData fuse1 = firstIterator.next();
            FuseSensorData fuse2 = secondIterator.next();

            // Only the first sample of each pair is added here, so the last sample is added after
            // the loop.
            resampledFuse.add(fuse1);

            // The gap is truncated to whole minutes. For example, 150,000 ms gives 2 (filled) and
            // 119,999 ms gives 1 (not filled).
            long timeDiff = (long) ((fuse2.getTimeStamp() - fuse1.getTimeStamp()) / 1000. / 60);

            if (timeDiff > HighSampleRateMinutes) {
                // check what policy was applied before.
                if (currentAppliedPolicy == null || currentAppliedPolicy.getTimeStamp() <= fuse2.getTimeStamp()) {
                    // Policies are read once, forward, in collection order. They must be in
                    // ascending time order.
                    while (policyIterator.hasNext()) {
                        DBPolicyHistoryInfo nextPolicy = policyIterator.next();
                        long policyChangeTime = nextPolicy.getTimeStamp();
                        if (policyChangeTime > fuse2.getTimeStamp()) {
                            // At the first policy later than fuse2, the gap counts as normal only
                            // if the last policy at or before fuse2 is REGULAR. That later policy
                            // is kept, so the lookup only runs again once fuse2 reaches its time.
                            isNormalPolicy = currentAppliedPolicy != null && currentAppliedPolicy.getNewPolicy() == PolicyMode.REGULAR;
                            currentAppliedPolicy = nextPolicy;
                            break;
                        }
                        currentAppliedPolicy = nextPolicy;
                    }
                }
                if (!isNormalPolicy) {
                    // Under a non-REGULAR policy, the gap is filled with 1-minute samples.
                    sampleInBetween(fuse1, fuse2, resampledFuse);
                }

            }
        }

        resampledFuse.add(fuseSensorDataHistory.get(fuseSensorDataHistory.size() -1));
        return resampledFuse;
    }

    /**
     * sample fuse point in between two points.
     *
     * @param fuse1   start point
     * @param fuse2   end point
     * @param fuseOut output fuse
     */
    public static void sampleInBetween(FuseSensorData fuse1, FuseSensorData fuse2, List<FuseSensorData> fuseOut) {
        // Synthetic samples repeat fuse1's location and summary at 1-minute steps, strictly before
        // fuse2. With fuse1 at 0 and fuse2 at 3.5 min, samples are added at 1, 2 and 3 min.
        long timestamp = fuse1.getTimeStamp() + HighSampleRateMinutes * 60 * 1000;
        ILocationData locationData = new LocationData(fuse1.getLocationData(), timestamp);
        FuseSensorData fuse = new FuseSensorData(fuse1.getSummary(), timestamp, locationData);
        while (timestamp > fuse1.getTimeStamp() && timestamp < fuse2.getTimeStamp()) {
            fuseOut.add(fuse);
            timestamp += HighSampleRateMinutes * 60 * 1000;
            locationData = new LocationData(fuse1.getLocationData(), timestamp);
            fuse = new FuseSensorData(fuse1.getSummary(), timestamp, locationData);
        }
    }

    /**
     * @param fuseData fuse locations
     * @return number of unique days that this location data contains.
     */
    public static int uniqueFuseDataDays(List<FuseSensorData> fuseData) {
        Set<Integer> uniqueDaysSet = new HashSet<>();
        for (FuseSensorData fuse : fuseData) {
            // The calendar uses the default time zone, so days are local calendar days.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(fuse.getTimeStamp());
            // The key is day-of-year times 1000 plus the year, e.g. day 45 of 2020 gives 47020.
            // Keys differ for any two dates less than 1000 years apart.
            int day = calendar.get(Calendar.DAY_OF_YEAR) * 1000 + calendar.get(Calendar.YEAR);
            uniqueDaysSet.add(day);

        }
        return uniqueDaysSet.size();
    }

    /**
     * cut days from start until it reaches maxUniqueDays.
     * @param fuseData fuse locations
     * @param maxUniqueDays maximum days
     * @return new list.
     */
    public static List<FuseSensorData> cutUniqeDays(List<FuseSensorData> fuseData, int maxUniqueDays) {
        int uniqueDaysCount = 0;
        List<FuseSensorData> filtered = new ArrayList<>();
        Set<Integer> uniqueDaysSet = new HashSet<>();

        for (FuseSensorData fuse : fuseData) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(fuse.getTimeStamp());
            int day = calendar.get(Calendar.DAY_OF_YEAR) * 1000 + calendar.get(Calendar.YEAR);
            uniqueDaysSet.add(day);
            // The loop stops at the first sample of day maxUniqueDays+1. Later samples are dropped
            // even if their day was already counted, and 0 gives an empty list.
            if (uniqueDaysSet.size() > maxUniqueDays) {
                break;
            }
            filtered.add(fuse);
        }
        return filtered;
    }
}
