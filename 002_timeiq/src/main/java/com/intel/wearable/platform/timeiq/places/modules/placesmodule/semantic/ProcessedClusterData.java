/*
 * Collects location samples that lie closer than NEAR_CLUSTER_CENTER_DISTANCE to a cluster's
 * center, then counts separate long stays within a time-of-day window given by a VisitTimeofDay
 * condition. addFuseData or addAllFuseData must run first to fill the sample list: in-range
 * samples are chained and out-of-range ones only counted. countVisits then walks the list in
 * insertion order and marks the half-hour buckets covered between samples. It asks the condition
 * whether the buckets make a long stay, and after each counted visit it ignores samples for 18
 * hours. Local time comes from an hour offset derived from longitude, not from a real time zone.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule.semantic;

import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.ILocationData;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.djcluster.Cluster;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.GeoUtil;
import com.intel.wearable.platform.timeiq.sensors.datatypes.position.FuseSensorData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeSet;

public class ProcessedClusterData {

    /**
     * Width of the buckets that countVisits marks; each bucket held adds 30 minutes to a stay.
     */
    private static final long HASH_RES_IN_MILLIES = 30 * 60 * 1000; // 30 min
    private static final long T_30_MINUTES_IN_MILLIES = 30 * 60 * 1000;
    private static final long T_60_MINUTES_IN_MILLIES = 60 * 60 * 1000;
    private static final long T_5_MINUTES_IN_MILLIES = 5 * 60 * 1000;
    private static final long T_18_HOURS_IN_MILLIES = 18 * 60 * 60 * 1000;
    private static final long T_12_HOURS_IN_MILLIES = 12 * 60 * 60 * 1000;
    private static final int T_4_HOURS_IN_MINUTES = 4 * 60;
    static final int T_3_HOURS_IN_MINUTES = 3 * 60;
    static final int T_6_HOURS_IN_MINUTES = 6 * 60;
    /**
     * Compared with GeoUtil.calculateDistance from the cluster center; samples at or beyond this
     * count as out of the cluster.
     */
    private static final double NEAR_CLUSTER_CENTER_DISTANCE = 100;

    private Cluster cluster;
    private List<ClusterLocation> locationsInCluster;
    private int longVisitsCount;
    private int countOut;
    private boolean verbose = false;
    /**
     * Last sample added in the current run of in-range samples; any out-of-range sample sets it to
     * null, so each chain of previous links stops at the last gap.
     */
    ClusterLocation previousClusterLocation = null;
    /**
     * Bucket minutes of the stay built by the latest countVisits call; zeroed on a reset and on
     * samples outside visit hours.
     */
    private int recordedMinutes;
    /**
     * End of the suppression window after the last counted visit, or -1 when the latest
     * countVisits call counted none.
     */
    private long lastUpdateVisitTime;

    public ProcessedClusterData(Cluster cluster) {
        this.cluster = cluster;
        this.locationsInCluster = new ArrayList<>();
    }

    public Cluster getCluster() {
        return cluster;
    }

    public int getNightsVisits() {
        return longVisitsCount;
    }

    public void addAllFuseData(List<FuseSensorData> allFuseSensorData) {
        for (FuseSensorData fuse : allFuseSensorData) {
            addFuseData(fuse);
        }
    }

    /**
     * Samples are kept in call order; countVisits measures gaps and bucket steps against the
     * previous entry, so out-of-order samples distort the count.
     */
    public void addFuseData(FuseSensorData fuse) {
        ILocationData ld = fuse.getLocationData();
        Coord coord = new Coord(ld.getLatitude(), ld.getLongitude());
        if (isCloseToClusterCenter(coord)) {
            ClusterLocation cl = new ClusterLocation(ld, previousClusterLocation);
            locationsInCluster.add(cl);
            previousClusterLocation = cl;
        }
        else {
            ++countOut;
            previousClusterLocation = null;
        }
    }

    private boolean isCloseToClusterCenter(Coord coord) {
        Coord center = cluster.getCenter();
        double distance = GeoUtil.calculateDistance(center, coord);
        return distance < NEAR_CLUSTER_CENTER_DISTANCE;
    }

    public int getCountOut() {
        return countOut;
    }

    public int countNigntsVisits() {
        VisitTimeofDay visitContidion = new NightVisitCondition();
        int countVisits = countVisits(visitContidion, "Nights");
        return countVisits;
    }

    public int getWorkingDaysVisits() {
        VisitTimeofDay visitContidion = new WorkingHoursVisitCondition();
        int countVisits = countVisits(visitContidion, "Working days");
        return countVisits;
    }

    /**
     * Returns the number of long stays found under the given condition and also stores it in
     * longVisitsCount; title is used only in verbose output.
     */
    public int countVisits(VisitTimeofDay visitContidion, String title) {
        if (locationsInCluster.isEmpty()) {
            return 0;
        }
        int localLongVisitCount = 0;
        ILocationData prevLocation = null;
        if (!locationsInCluster.isEmpty()) {
            prevLocation = locationsInCluster.get(0).getLocationData();
        }
        // -1 lets the first in-window sample pass the suppression check.
        lastUpdateVisitTime = -1;
        TreeSet<Long> hashset = new TreeSet<>();
        int currentVisitDayOfTheYear = -1;
        int locationsPrintCnt = 0;
        // Loop of all location in cluster
        for (ClusterLocation cloc : locationsInCluster) {
            ILocationData currentLocation = cloc.getLocationData();
            long currentTime = currentLocation.getTime();

            if (visitContidion.isVisitTime(currentTime, currentLocation.getLongitude())) {
                // skip locations until the suppression period after the last counted visit ends
                if (currentTime > lastUpdateVisitTime) {
                    int dayOfYear = getDayOfYear(currentTime, currentLocation.getLongitude());
                    // on change day
                    if ((dayOfYear != currentVisitDayOfTheYear) && !visitContidion.isOvernightVisit()
                            || currentTime - prevLocation.getTime() > T_12_HOURS_IN_MILLIES) {
                        // Reached when the day changes under a condition that isn't overnight, or
                        // under any condition when more than 12 hours separate this sample from
                        // the one before it; && binds before ||, so night stays reset only on the
                        // gap test.
                        hashset.clear(); // resets
                        recordedMinutes = 0; // resets
                        if (verbose) {
                            System.out.println(" clear visit ");
                        }
                    }
                    currentVisitDayOfTheYear = dayOfYear; // update current day
                    // print
                    locationsPrintCnt = printLocation(locationsPrintCnt, currentTime, cluster.getPlaceId());

                    // The start is the previous sample's time, so the loop adds every bucket
                    // between the two samples; after a reset only the current bucket is added. A
                    // sample older than its predecessor adds nothing.
                    long previousTime = hashset.isEmpty() ? currentTime : prevLocation.getTime();
                    for (long time = previousTime; time <= currentTime; time += T_5_MINUTES_IN_MILLIES) {
                        // count times within visiting hours
                        if (visitContidion.isVisitTime(time, currentLocation.getLongitude())) {
                            // Half-hour index counted from the epoch; a previous sample at 23:10
                            // and a current one at 01:40 step through buckets starting 23:00,
                            // 23:30, 00:00, 00:30, 01:00 and 01:30, six in all.
                            long hash = time / HASH_RES_IN_MILLIES; // count in half hour interval
                            hashset.add(hash);
                        }
                    }

                    // Stay length is bucket count times 30, so the six buckets above give 180
                    // minutes, which is not yet a night long stay since that needs more than 180.
                    int minutesOfCurrentStay = (int) ((HASH_RES_IN_MILLIES * hashset.size()) / 1000.0 / 60.0);

                    recordedMinutes = minutesOfCurrentStay;
                    // visit check
                    if (hashset.size() > 0) {
                        // computes the duration of the time interval recorded
                        long from = hashset.first() * HASH_RES_IN_MILLIES;
                        // to is the start of the last bucket, so a stay filling buckets 09:00
                        // through 14:30 reports a 330-minute span, not 360.
                        long to = hashset.last() * HASH_RES_IN_MILLIES;
                        if (visitContidion.isLongStay(minutesOfCurrentStay, (to - from) / 1000.0 / 60.0)) {
                            localLongVisitCount++;
                            // Samples within 18 hours of a counted visit fail the time check
                            // above, so one long stay counts once; clearing the buckets starts the
                            // next stay empty.
                            lastUpdateVisitTime = currentTime + T_18_HOURS_IN_MILLIES;
                            hashset.clear(); // reset
                            printProgress(localLongVisitCount, dayOfYear, minutesOfCurrentStay, from, to);
                        }
                    }
                }
            }
            else {
                // Only the minute figure is zeroed here; buckets already held stay in the set
                // until a reset or a counted visit clears them.
                recordedMinutes = 0;
            }
            // Updated for every sample, skipped ones included, so gap tests and bucket steps start
            // from the sample just before.
            prevLocation = cloc.getLocationData();
        } // for
        printFinalCount(localLongVisitCount, title, cluster.getCenter(), cluster.getPlaceId());
        // getNightsVisits returns this field, so it holds the count of the most recent countVisits
        // call, whatever its condition.
        longVisitsCount = localLongVisitCount;
        return localLongVisitCount;
    }

    public int getRecordedMinutes() {
        return recordedMinutes;
    }

    public long getLastUpdateVisitTime() {
        return lastUpdateVisitTime;
    }

    /**
     * Prints only when verbose is set; the [V] mark appears when more than one visit was counted.
     */
    private void printFinalCount(int visitCount, String title, Coord location, String placeId) {
        if (!verbose) {
            return;
        }
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        System.out.printf("+++++++++++++   %s %s\t visits-count:%d\t location:%.5f,%.5f  \tplace-id:%s\n\n",
                          title,
                          visitCount > 1 ? "[V]" : "",
                          visitCount,
                          lat,
                          lng,
                          placeId);
    }

    private void printProgress(int localLongVisitCount,
                               int dayOfYear,
                               int minutesOfCurrentStay,
                               long from,
                               long to) {
        if (!verbose) {
            return;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String fromStr = sdf.format(from);
        String toStr = sdf.format(to);
        System.out.printf("-- minutes:%d  vcnt:%d  duration:[%s-%s]  place-id:%s\n",
                          minutesOfCurrentStay,
                          localLongVisitCount,
                          fromStr,
                          toStr,
                          cluster.getPlaceId());
    }

    /**
     * Returns the counter plus one when it prints, unchanged otherwise.
     */
    private int printLocation(int count, long currentTime, String placeId) {
        if (!verbose) {
            return count;
        }
        if (count++ % 1 == 0) {
            SimpleDateFormat sdf = new SimpleDateFormat("DDD dd EEE HH:mm");
            System.out.println(sdf.format(currentTime) + "      time=" + currentTime + "   place-id=" + placeId);
        }
        return count;
    }

    public List<ClusterLocation> getLocationsInCluster() {
        return locationsInCluster;
    }

    /**
     * Clears the samples and both counters; previousClusterLocation, recordedMinutes and
     * lastUpdateVisitTime keep their values.
     */
    public void reset() {
        locationsInCluster.clear();
        longVisitsCount = 0;
        countOut = 0;
    }

    /**
     * Integer division truncates toward zero, so a 90-minute gap gives 1 in differenceInHours, and
     * the result is negative when time1 is later.
     */
    long differenceInMinutes(long time1, long time2) {
        long diff = time2 - time1; // The differences 2 dates in
        // milliseconds
        long diffMinutes = diff / (60 * 1000);
        return diffMinutes;
    }

    long differenceInHours(long time1, long time2) {
        long diff = time2 - time1; // The differences 2 dates in
        // milliseconds
        long diffHours = diff / (60 * 60 * 1000);
        return diffHours;
    }

    long differenceInDays(long time1, long time2) {
        long diff = time2 - time1; // The differences 2 dates in
        // milliseconds
        long diffDays = diff / (24 * 60 * 60 * 1000);
        return diffDays;
    }

    /**
     * Calendar fields are read after setTimeZone, so day, weekday and hour follow the offset
     * derived from longitude.
     */
    int getDayOfYear(long time, double longitude) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        setTimeZone(longitude, calendar);
        int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        return dayOfYear;
    }

    static int getDayOfWeek(long time, double longitude) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        setTimeZone(longitude, calendar);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        return dayOfWeek;
    }

    static int getHourOfDay(long time, double longitude) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        setTimeZone(longitude, calendar);
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        return hourOfDay;
    }

    private static void setTimeZone(double longitude, Calendar calendar) {
        TimeZone tz = TimeZone.getDefault();
        // Rounds longitude/15 to the nearest whole hour: 34.8 gives floor(2.32 + 0.5) = 2, and
        // -73.9 gives floor(-4.93 + 0.5) = -5.
        int offset = (int) Math.floor(((longitude * 24) / 360) + 0.5); // offset in hours
        tz.setRawOffset((int) (1000 * 60 * 60 * offset));
        calendar.setTimeZone(tz);
    }

}
