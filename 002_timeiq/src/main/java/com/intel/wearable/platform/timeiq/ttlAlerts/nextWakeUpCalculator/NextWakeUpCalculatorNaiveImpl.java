/*
 * Decides when the alert processing should next wake up for an alert. calcFirstWakeUpTime delays
 * the first wake-up to a configured lead time before the alert's current reminder, using the
 * reminder offset held by the repository. calcNextWakeUpTime scales the time left until the next
 * alert by a configured factor, so successive waits get shorter as the alert nears. When the
 * scaled wait would end too close to the alert, it falls back to a fixed lead time before the
 * alert. Thresholds are read from the SDK default preferences on every call, and "now" comes from
 * the injected time utility.
 */
package com.intel.wearable.platform.timeiq.ttlAlerts.nextWakeUpCalculator;

import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.route.TtlRouteData;
import com.intel.wearable.platform.timeiq.common.factory.CommonClassPool;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.preferences.ISdkDefaultPrefs;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.common.utils.time.TimeFormatUtil;
import com.intel.wearable.platform.timeiq.ttlAlerts.repository.ITSOAlertsRepository;
import com.intel.wearable.platform.timeiq.ttlAlerts.repository.TSOAlertInner;

public class NextWakeUpCalculatorNaiveImpl implements INextWakeUpCalculator {

    private static final String TAG = "TSO " + NextWakeUpCalculatorNaiveImpl.class.getSimpleName();

    private final ITSOLogger m_logger;
    private final ITSOTimeUtil m_timeUtil;
    private final ITSOAlertsRepository m_alertsRepository;
    private final ISdkDefaultPrefs m_sdkDefaultPrefs;

    /**
     * The no-argument constructor resolves its collaborators from the common pool and the IoC
     * class factory; the four-argument one lets callers inject them directly.
     */
    public NextWakeUpCalculatorNaiveImpl() {
        this(
                CommonClassPool.getTSOLogger(),
                ClassFactory.getInstance().resolve(ITSOTimeUtil.class),
                ClassFactory.getInstance().resolve(ITSOAlertsRepository.class),
                ClassFactory.getInstance().resolve(ISdkDefaultPrefs.class)
        );
    }

    public NextWakeUpCalculatorNaiveImpl(ITSOLogger logger, ITSOTimeUtil timeUtil, ITSOAlertsRepository alertsRepository, ISdkDefaultPrefs sdkDefaultPrefs) {
        m_logger = logger;
        m_timeUtil = timeUtil;
        m_alertsRepository = alertsRepository;
        m_sdkDefaultPrefs = sdkDefaultPrefs;
    }

    @Override
    public ResultData<Long> calcFirstWakeUpTime(TSOAlertInner tsoAlertInner) {
        ResultData<Long> nextWakeTime;
        if (tsoAlertInner != null) {
            // Offset of the reminder at the alert's current reminder index; it is null when the id
            // is not in the repository or when every reminder has been used.
            Long reminderTimeDiff = m_alertsRepository.getNextReminderTimeDiff(tsoAlertInner.getAlert().getId());
            if (reminderTimeDiff != null) { //if reminderDiff == null operation failed
                // The absolute reminder time is the alert's arrival time plus the offset of the
                // current reminder.
                long reminderTime = tsoAlertInner.getAlert().getAlertArrivalTime() + reminderTimeDiff;
                long now = m_timeUtil.getCurrentTimeMillis();
                long timeBeforeStart = m_sdkDefaultPrefs.getLong(NextWakeUpPrefs.LONG_MIN_TIME_BEFORE_START_IN_MILLIS);

                // Example: reminderTime 9:30, now 6:00, timeBeforeStart 2 h; 9:30 is later than
                // 8:00, so the first wake-up is 7:30, which is 2 h before the reminder.
                if (reminderTime > now + timeBeforeStart) {
                    nextWakeTime = new ResultData<>(ResultCode.SUCCESS, reminderTime - timeBeforeStart);
                    m_logger.addToLog(false, TAG, "calcFirstWakeUpTime: timeTillNextWakeUp > 5H: "
                            + "reminderTime =" + TimeFormatUtil.delayToStr(reminderTime)
                            + " now = " + TimeFormatUtil.delayToStr(now)
                            + " now + timeBeforeStart = " + TimeFormatUtil.timeToStr(now + timeBeforeStart));
                } else {
                    // The reminder already falls inside the lead window, so no time is returned;
                    // the distinct code lets callers tell this case apart from an error.
                    nextWakeTime = new ResultData<>(ResultCode.NO_NEED_TO_POSTPONE_FIRST_WAKE_UP, null);
                    m_logger.addToLog(false, TAG, "calcFirstWakeUpTime: no need to postpone first wake up");
                }
            } else {
                // A null offset is reported as a null error, the same code used when the alert
                // itself is null.
                nextWakeTime = new ResultData<>(ResultCode.GENERAL_NULL_ERROR, null);
                m_logger.addToLog(false, TAG, "calcFirstWakeUpTime: reminderTimeDiff is null");
            }
        } else {
            nextWakeTime = new ResultData<>(ResultCode.GENERAL_NULL_ERROR, null);
            m_logger.addToLog(false, TAG, "calcFirstWakeUpTime: tsoAlertInner is null");
        }
        return nextWakeTime;
    }

    /**
     * calculates the time to wake up in order to check the Time2Alert status and see if it's time to send the alert.
     * calculation is timeTillNextWakeUp = timeFromNowTillNextAlert * alertTimeFactor
     * if  timeFromNextWakeUpTillNextAlert > timeBeforeNotify then
     *          nextWakeUpTime = now + timeTillNextWakeUp
     * else if timeFromNowTillNextAlert > timeBeforeNotify then
     *          nextWakeUpTime = nextAlert - timeBeforeNotify
     * else no need to wake up again
     *
     * @param tsoAlertInner
     * @param routeDataRes
     * @param nextAlertResult
     * @return next Wake Up Time (OK)
     * or a result without data (if no more WakeUp are needed)
     * or the error of nextAlertResult
     */
    @Override
    public ResultData<Long> calcNextWakeUpTime(TSOAlertInner tsoAlertInner, ResultData<TtlRouteData> routeDataRes, ResultData<Long> nextAlertResult) {

        ResultData<Long> nextWakeTime = null;

        // Only a successful result that carries a non-null time is computed on; every other result
        // is handled by the branches below.
        if (nextAlertResult != null && nextAlertResult.isSuccess() && (nextAlertResult.getData() != null)) {

            // Preferences are read on each call, so a changed value applies from the next
            // calculation.
            long timeBeforeNotify = m_sdkDefaultPrefs.getLong(NextWakeUpPrefs.LONG_MIN_TIME_BEFORE_NOTIFY_IN_MILLIS);
            double alertTimeFactor = m_sdkDefaultPrefs.getDouble(NextWakeUpPrefs.DOUBLE_ALERT_TIME_FACTOR);
            long now = m_timeUtil.getCurrentTimeMillis();
            long nextAlertTime = nextAlertResult.getData();
            long timeFromNowTillNextAlert = nextAlertTime - now; //should be greater than 0
            // The cast truncates toward zero; with factor 0.5 and 60 min left, the wait is 30 min.
            long timeTillNextWakeUp = (long) (timeFromNowTillNextAlert * alertTimeFactor);
            long timeFromNextWakeUpTillNextAlert = timeFromNowTillNextAlert - timeTillNextWakeUp;//should be greater then TimeBeforeNotify

            // Example with factor 0.5 and timeBeforeNotify 10 min: the next alert is 60 min away,
            // so the wait is 30 min and 30 min then remain; 30 exceeds 10, so wake at now + 30
            // min.
            if (timeFromNextWakeUpTillNextAlert > timeBeforeNotify) { //OK - all is good !!

                nextWakeTime = new ResultData<>(ResultCode.SUCCESS, timeTillNextWakeUp + now);
                m_logger.addToLog(false, TAG, "calcNextWakeUpTime: all OK: timeTillNextWakeUp =" + TimeFormatUtil.delayToStr(timeTillNextWakeUp)
                        + " timeFromNowTillNextAlert = " + TimeFormatUtil.delayToStr(timeFromNowTillNextAlert)
                        + " nextAlertTime = " + TimeFormatUtil.timeToStr(nextAlertTime));

            } else {
                // Example: the next alert is 15 min away, so the wait is 7.5 min and leaves 7.5
                // min, which is below 10; 15 still exceeds 10, so wake at nextAlertTime - 10 min,
                // which is 5 min from now.
                if(timeFromNowTillNextAlert > timeBeforeNotify){
                    nextWakeTime = new ResultData<>(ResultCode.SUCCESS, nextAlertTime - timeBeforeNotify);
                    m_logger.addToLog(false, TAG, "calcNextWakeUpTime: time From Next WakeUp Till Next Alert is smaller than timeBeforeNotify: "
                            + " timeTillNextWakeUp =" + TimeFormatUtil.delayToStr(timeTillNextWakeUp)
                            + " timeFromNowTillNextAlert = " + TimeFormatUtil.delayToStr(timeFromNowTillNextAlert)
                            + " nextAlertTime = " + TimeFormatUtil.timeToStr(nextAlertTime)
                            + " set the time to nextAlertTime - 5 min: " + TimeFormatUtil.timeToStr(nextAlertTime - timeBeforeNotify));
                } else {
                    // Example: the next alert is 8 min away, which is already inside
                    // timeBeforeNotify, so no further wake-up is scheduled.
                    nextWakeTime = new ResultData<>(ResultCode.TTL_NO_NEED_TO_WAKE_UP_AGAIN, null);
                    m_logger.addToLog(false, TAG, "calcNextWakeUpTime: too late to set another wakeUp: timeTillNextWakeUp =" + TimeFormatUtil.delayToStr(timeTillNextWakeUp)
                            + " timeFromNowTillNextAlert = " + TimeFormatUtil.delayToStr(timeFromNowTillNextAlert)
                            + " nextAlertTime = " + TimeFormatUtil.timeToStr(nextAlertTime));
                }
            }
        }  else if(nextAlertResult != null){
            // The incoming code is passed on so the caller sees the original cause; a SUCCESS
            // result with null data therefore comes back as SUCCESS with no data.
            nextWakeTime = new ResultData<>(nextAlertResult.getResultCode(), null);
            m_logger.addToLog(false, TAG, "calcNextWakeUpTime: pass the Error in nextAlertResult: " + nextAlertResult.getResultCode().name());

        } else {
            nextWakeTime = new ResultData<>(ResultCode.GENERAL_NULL_ERROR, null);
            m_logger.addToLog(false, TAG, "calcNextWakeUpTime: nextAlertResult is null - so return null error");
        }

        return nextWakeTime;
    }
}
