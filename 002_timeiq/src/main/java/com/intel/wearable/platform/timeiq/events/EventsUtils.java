/*
 * Runs event work on shared static executors and builds recurrence start times and readable date
 * strings. The submit methods put tasks on a fixed pool, a single-thread executor or a one-thread
 * scheduler. When an EventContext is given, each method registers the returned future with it. All
 * executor reads and swaps go through executorLock, so submits and waitForAllThreads cannot
 * interleave. calculateStartTimesForRecurrence expands a RecurrenceDetails into a sorted list of
 * epoch-millisecond start times. It is capped by an end time, an occurrence count or
 * LAST_SUPPORTED_DATE.
 */
package com.intel.wearable.platform.timeiq.events;

import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.events.RecurrenceDetails;
import com.intel.wearable.platform.timeiq.api.events.RecurrenceType;
import com.intel.wearable.platform.timeiq.common.utils.time.PlacesTimeFormatUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class EventsUtils {

    /**
     * Computed once at class load in the JVM's default time zone. Serves as the deadline when a
     * recurrence has no end date or is limited only by a count.
     */
    public static final long LAST_SUPPORTED_DATE = new GregorianCalendar(2020,0,1).getTimeInMillis();
    public static final String TAG_EVENTS = "EVENTS_";
    /**
     * Not final because waitForAllThreads replaces all three executors. Read or write them only
     * while holding executorLock.
     */
    private static ExecutorService multiExecutor = Executors.newFixedThreadPool(10);
    /**
     * Tasks here run one at a time, in submission order.
     */
    private static ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
    /**
     * One thread, so delayed tasks whose times overlap run one after another.
     */
    private static ScheduledThreadPoolExecutor scheduledExecutor = new ScheduledThreadPoolExecutor(1);
    private static final Object executorLock = new Object();

    /**
     * Submits under executorLock so the task never reaches an executor that waitForAllThreads has
     * just shut down, which would throw RejectedExecutionException. A null context skips
     * registration.
     */
    public static void submit(Runnable runnable, EventContext eventContext){
        final Future<?> future;
        synchronized (executorLock) {
            future = multiExecutor.submit(runnable);
        }
        if(eventContext != null) {
            eventContext.addFuture(future);
        }
    }

    /**
     * Same as the Runnable overload, but returns the future so the caller can read the Callable's
     * result.
     */
    public static <T> Future submit(Callable<T> callable, EventContext eventContext){
        final Future<T> future;
        synchronized (executorLock) {
            future = multiExecutor.submit(callable);
        }
        if(eventContext != null) {
            eventContext.addFuture(future);
        }
        return future;
    }

    public static void submitToSingleThread(Runnable runnable, EventContext eventContext){
        final Future<?> future;
        synchronized (executorLock) {
            future = singleExecutor.submit(runnable);
        }
        if(eventContext != null) {
            eventContext.addFuture(future);
        }
    }

    public static <T> Future submitToSingleThread(Callable<T> callable, EventContext eventContext){
        final Future<T> future;
        synchronized (executorLock) {
            future = singleExecutor.submit(callable);
        }
        if(eventContext != null) {
            eventContext.addFuture(future);
        }
        return future;
    }

    /**
     * The delay is in milliseconds. The future is returned so the caller can cancel the task
     * before it fires.
     */
    public static ScheduledFuture submitScheduled(Runnable runnable, long delayInMilliseconds, EventContext eventContext){
        ScheduledFuture<?> future;
        synchronized (executorLock) {
            future = scheduledExecutor.schedule(runnable, delayInMilliseconds, TimeUnit.MILLISECONDS);
        }
        if(eventContext != null) {
            eventContext.addFuture(future);
        }
        return future;
    }

    public static ScheduledFuture submitScheduled(Callable callable, long delayInMilliseconds, EventContext eventContext){
        ScheduledFuture<?> future;
        synchronized (executorLock) {
            future = scheduledExecutor.schedule(callable, delayInMilliseconds, TimeUnit.MILLISECONDS);
        }
        if(eventContext != null) {
            eventContext.addFuture(future);
        }
        return future;
    }

    /**
     * Uses the shorter 100 ms pre-wait.
     */
    public static synchronized boolean waitForAllThreads() {
        return waitForAllThreads(false);
    }

    /**
     * Drains every task submitted so far and leaves fresh executors for later work. It sleeps 100
     * or 500 ms, swaps and shuts down the executors under the lock, and then waits up to 10 s for
     * each old one, so up to 30 s in total. Being static synchronized, concurrent callers run one
     * after another.
     */
    public static synchronized boolean waitForAllThreads(boolean longerWait) {
        long waitTime = longerWait ? 500 : 100;
        try {
            boolean success = true;
            // The sleep happens before the swap, so work submitted during it still lands on the
            // old executors and is awaited.
            Thread.sleep(waitTime);
            final ExecutorService oldSingle;
            final ExecutorService oldMulti;
            final ScheduledThreadPoolExecutor oldScheduled;
            synchronized (executorLock) {
                oldSingle = singleExecutor;
                oldMulti = multiExecutor;
                oldScheduled = scheduledExecutor;
                // New executors are swapped in before the old ones shut down, so later submits
                // keep working even when a wait times out or is interrupted.
                multiExecutor = Executors.newFixedThreadPool(10);
                singleExecutor = Executors.newSingleThreadExecutor();
                scheduledExecutor = new ScheduledThreadPoolExecutor(1);
                // shutdown lets queued tasks finish. With the default ScheduledThreadPoolExecutor
                // policy, pending delayed tasks still run at their time, so a delay over 10 s
                // makes the await below return false.
                oldSingle.shutdown();
                oldMulti.shutdown();
                oldScheduled.shutdown();
            }
            success &= oldSingle.awaitTermination(10, TimeUnit.SECONDS);
            success &= oldMulti.awaitTermination(10, TimeUnit.SECONDS);
            success &= oldScheduled.awaitTermination(10, TimeUnit.SECONDS);
            // A false result only reports that something was still running.
            return success;
        } catch (InterruptedException e) {
            // An interrupt during the sleep or the awaits is rethrown unchecked, so callers never
            // see a false result for it.
            throw new RuntimeException(e);
        }
    }

    /**
     * Waits only on the futures registered with this context, not on the shared executors.
     */
    public static Result waitForAllThreads(EventContext eventsContext) {
        return eventsContext.waitForSubTasks();
    }

    /**
     * Builds a log-style line of id, type, place and arrival time. The place name is preferred,
     * the address is the fallback, and neither appears when the location is null. A null event
     * gives an empty string.
     */
    public static String getEventDescriptionStr(ITSOEvent event){

        StringBuilder msg = new StringBuilder();

        if(event != null){

            msg.append("ID: " + event.getEventId());
            msg.append(" " + event.getEventType().toString() );

            if(event.getLocation() != null ){
                if(event.getLocation().getName() != null){
                    msg.append(" " + event.getLocation().getName());
                } else if (event.getLocation().getAddress() != null) {
                    msg.append(" " + event.getLocation().getAddress());
                }
            }

            msg.append(" At: " + getTimeValueStr(event.getArrivalTime()));
        }

        return msg.toString();
    }

    public static String getTimeValueStr(long timeInMillis) {

        return PlacesTimeFormatUtil.convertTimeStampToDateString(timeInMillis);
    }

    /**
     * Expands a recurrence from startTime into ascending start times. A -1 interval means 1. For
     * the deadline, noEndDate wins, then endTime (with the count made unlimited), then a set count
     * with LAST_SUPPORTED_DATE. If none of these is set, the deadline stays 0 and no positive
     * start time passes the checks.
     */
    public static List<Long> calculateStartTimesForRecurrence(long startTime, RecurrenceDetails recDetails) {

        List<Long> returnList = new ArrayList<>();
        long deadLine = 0;
        boolean noEnd = recDetails.isNoEndDate();
        int interval = recDetails.getRecurInterval();
        int numberOfOccurrences = recDetails.getNumberOfOccurrences();
        List<Integer> daysOfWeek = recDetails.getDaysOfWeek();
        long nextOccurrence;
        long firstOccurrence;
        long endTime = recDetails.getEndTime();
        int i ,j, k;
        RecurrenceType recurrenceType = recDetails.getRecurrenceType();

        if(interval == -1) {// case interval not set , use default  = 1
            interval = 1;
        }
        if(noEnd) {//set number of occurrences out of the loop
            deadLine = LAST_SUPPORTED_DATE;//endless
            numberOfOccurrences = Integer.MAX_VALUE;
        } else if(endTime != -1) {//use end-time date stamp as dead line
            deadLine = endTime;
            numberOfOccurrences = Integer.MAX_VALUE;
        } else if(numberOfOccurrences != -1) {
            deadLine = LAST_SUPPORTED_DATE;
        }

        int numOfLoops = 0;
        boolean keepLooping = true;
        Calendar calendarObj = Calendar.getInstance();
        long[] startTimes;

        switch (recurrenceType) {
            case DAILY:
                nextOccurrence = startTime;
                // Each step starts again from startTime and adds interval*n days. For example,
                // with interval 2 the third step adds 6 days. Calendar keeps the wall-clock time
                // across daylight-saving shifts.
                while(nextOccurrence <= deadLine && numOfLoops < numberOfOccurrences) {
                    returnList.add(nextOccurrence);
                    numOfLoops ++;
                    calendarObj.setTimeInMillis(startTime);
                    calendarObj.add(Calendar.DATE,interval * numOfLoops);
                    nextOccurrence = calendarObj.getTimeInMillis();
                }
                break;

            case WEEKLY:
                startTimes = new long[daysOfWeek.size()];
                k = 0;
                // For each weekday, moves startTime to that day in the same week. If that lands
                // before startTime, it moves forward by interval weeks, so every first slot is at
                // or after startTime.
                for(Integer dayOfWeek : daysOfWeek) {//go over the days of week and calculate for the first week the starting times
                    calendarObj.setTimeInMillis(startTime);
                    calendarObj.set(Calendar.DAY_OF_WEEK, dayOfWeek);
                    if(calendarObj.getTimeInMillis() < startTime) {
                        calendarObj.add(Calendar.WEEK_OF_YEAR, interval);
                    }
                    startTimes[k] = calendarObj.getTimeInMillis();
                    k++;

                }
                Arrays.sort(startTimes);//order the days of week
                //first loop will fill all the initial starting times that should be the interval recurrence Type
                do {
                    // i cycles through the sorted first-week slots and j counts completed cycles.
                    // With two days and interval 2, loops 0..3 give slot0, slot1, slot0+2 weeks,
                    // slot1+2 weeks.
                    i = numOfLoops % startTimes.length;
                    j = numOfLoops / startTimes.length; //every 2 weeks specific days than add 2 weeks
                    calendarObj.setTimeInMillis(startTimes[i]);
                    calendarObj.add(Calendar.WEEK_OF_YEAR, interval * j);
                    nextOccurrence = calendarObj.getTimeInMillis();
                    // The candidate is tested before it is added. The count is checked against
                    // numOfLoops before the increment, so exactly numberOfOccurrences slots are
                    // kept when the count limits the loop.
                    keepLooping = (nextOccurrence <= deadLine && numOfLoops < numberOfOccurrences);
                    numOfLoops++;//ensure maximum occurrences amount and not deadLine occurrences
                    if(keepLooping) {
                        returnList.add(nextOccurrence);
                    }
                } while(keepLooping);
                break;

            case MONTHLY:
                calendarObj.setTimeInMillis(startTime);
                //TODO handle months with 30 days
                calendarObj.set(Calendar.DAY_OF_MONTH, recDetails.getDayOfMonth());
                if(calendarObj.getTimeInMillis() < startTime) {
                    calendarObj.add(Calendar.MONTH, interval);
                }
                firstOccurrence = calendarObj.getTimeInMillis();
                nextOccurrence = firstOccurrence;

                while(nextOccurrence <= deadLine && numOfLoops < numberOfOccurrences) {
                    returnList.add(nextOccurrence);
                    numOfLoops ++;
                    calendarObj.setTimeInMillis(firstOccurrence);
                    //TODO handle months with 30 days
                    calendarObj.add(Calendar.MONTH,interval * numOfLoops);
                    nextOccurrence = calendarObj.getTimeInMillis();
                }
                break;

            case YEARLY:
                calendarObj.setTimeInMillis(startTime);
                //TODO handle months with 30 days and leap year
                calendarObj.set(Calendar.DAY_OF_MONTH, recDetails.getDayOfMonth());
                // Day and month are set on startTime's year. The month value is passed straight to
                // Calendar, whose months count from 0.
                calendarObj.set(Calendar.MONTH , recDetails.getMonthOfYear());
                if(calendarObj.getTimeInMillis() < startTime) {
                    calendarObj.add(Calendar.YEAR, interval);
                }
                firstOccurrence = calendarObj.getTimeInMillis();
                nextOccurrence = firstOccurrence;

                while(nextOccurrence <= deadLine && numOfLoops < numberOfOccurrences) {
                    returnList.add(nextOccurrence);
                    numOfLoops ++;
                    calendarObj.setTimeInMillis(firstOccurrence);
                    //TODO handle months with 30 days and leap year
                    calendarObj.add(Calendar.YEAR,interval * numOfLoops);
                    nextOccurrence = calendarObj.getTimeInMillis();
                }
                break;

            default:
                break;
        }
        // Sorting makes the result ascending even when the WEEKLY first-week slots, once pushed
        // forward, span more than one cycle.
        Collections.sort(returnList);
        return returnList;

    }

    /**
     * Formats as "yyyy-MM-dd HH:mm" in the default time zone. Locale.US keeps the digits ASCII. A
     * new SimpleDateFormat per call avoids sharing that non-thread-safe class.
     */
    public static String getDateStringFromTime(long time) {
        Date date = new Date(time);
        Calendar calendar = Calendar.getInstance();
        TimeZone timeZone = calendar.getTimeZone();
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        sdf.setTimeZone(timeZone);
        return sdf.format(date);
    }

}
