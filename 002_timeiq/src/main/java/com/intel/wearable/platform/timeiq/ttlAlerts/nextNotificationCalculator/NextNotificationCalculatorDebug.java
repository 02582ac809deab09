/*
 * Uses a fixed delay set by setNextAlertDelay when it is zero or more; otherwise it asks the
 * repository for the alert's next reminder offset. Each of the two methods returns its own
 * configurable result code, so a test can make the main path and the fallback path fail in
 * different ways.
 */
package com.intel.wearable.platform.timeiq.ttlAlerts.nextNotificationCalculator;

import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.route.TtlRouteData;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.ttlAlerts.repository.ITSOAlertsRepository;
import com.intel.wearable.platform.timeiq.ttlAlerts.repository.TSOAlertInner;

/**
 * Test calculator with no clamping to now and no DONE or route checks. The result is arrival time
 * plus a delay, with a result code set per method; with no reminder diff left it is
 * TTL_ALERT_ALREADY_NOTIFIED, as in NextNotificationCalculator.
 */
public class NextNotificationCalculatorDebug implements INextNotificationCalculator {


    private final ITSOTimeUtil m_timeUtil;
    private final ITSOAlertsRepository m_alertsRepository;
    /**
     * A negative value, -1 by default, means the repository offset is used instead of a fixed
     * delay.
     */
    private long m_nextNotificationDelay = -1;
    private ResultCode m_nextNotificationResultCode = ResultCode.SUCCESS;
    private ResultCode m_notificationFallbackResultCode = ResultCode.SUCCESS;


    public NextNotificationCalculatorDebug(){
        this(ClassFactory.getInstance().resolve(ITSOTimeUtil.class), ClassFactory.getInstance().resolve(ITSOAlertsRepository.class));
    }

    public NextNotificationCalculatorDebug(ITSOTimeUtil timeUtil, ITSOAlertsRepository alertsRepository) {
        m_timeUtil = timeUtil;
        m_alertsRepository = alertsRepository;
    }

    @Override
    public ResultData<Long> calcNextNotificationTime(TSOAlertInner tsoAlertInner, ResultData<TtlRouteData> routeData){
        // tsoAlertInner must not be null, and routeData is ignored. For example, an arrival time
        // of 2,000,000 with a fixed delay of 300,000 gives 2,300,000, even when that time is
        // already past.
        Long delay = (m_nextNotificationDelay < 0) ? m_alertsRepository.getNextReminderTimeDiff(tsoAlertInner.getAlert().getId()) : m_nextNotificationDelay;
        if (delay == null) {
            return new ResultData<Long>(ResultCode.TTL_ALERT_ALREADY_NOTIFIED, null);
        }
        return new ResultData<>(m_nextNotificationResultCode, tsoAlertInner.getAlert().getAlertArrivalTime() + delay);
    }

    @Override
    public ResultData<Long> calcNotificationFallbackTime(TSOAlertInner tsoAlertInner) {
        // The delay comes from the same source as in calcNextNotificationTime; only the result
        // code returned on success differs.
        Long delay = (m_nextNotificationDelay < 0) ? m_alertsRepository.getNextReminderTimeDiff(tsoAlertInner.getAlert().getId()) : m_nextNotificationDelay;
        if (delay == null) {
            return new ResultData<Long>(ResultCode.TTL_ALERT_ALREADY_NOTIFIED, null);
        }
        return new ResultData<>(m_notificationFallbackResultCode, tsoAlertInner.getAlert().getAlertArrivalTime() + delay);
    }

    /**
     * A negative delay returns to the repository offset; zero or more fixes the delay for both
     * methods.
     */
    public void setNextAlertDelay(long delay){
        m_nextNotificationDelay = delay;
    }

    public void setNextNotificationResultCode(ResultCode resultCode){
        m_nextNotificationResultCode = resultCode;
    }

    public void setNotificationFallbackResultCode(ResultCode resultCode){
        m_notificationFallbackResultCode = resultCode;
    }

}
