/*
 * Calculator with fixed behaviour: every next wake-up is now plus a delay set through
 * setNextWakeUpDelay, whatever alert, route or next-alert time is passed in, and the first wake-up
 * is never postponed.
 */
package com.intel.wearable.platform.timeiq.ttlAlerts.nextWakeUpCalculator;

import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.route.TtlRouteData;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.ttlAlerts.repository.TSOAlertInner;

public class NextWakeUpCalculatorStub implements INextWakeUpCalculator {

    private final ITSOTimeUtil m_timeUtil;
    /**
     * Starts at 0, so until setNextWakeUpDelay is called the next wake-up equals the current time.
     */
    private long m_nextWakeUpDelay;

    public NextWakeUpCalculatorStub() {
        this(ClassFactory.getInstance().resolve(ITSOTimeUtil.class));
    }

    public NextWakeUpCalculatorStub(ITSOTimeUtil timeUtil) {
        m_timeUtil = timeUtil;
    }

    @Override
    public ResultData<Long> calcNextWakeUpTime(TSOAlertInner tsoAlertInner, ResultData<TtlRouteData> routeDataRes, ResultData<Long> nextAlertTime) {
        return new ResultData<>(ResultCode.SUCCESS, m_timeUtil.getCurrentTimeMillis() + m_nextWakeUpDelay );
    }

    @Override
    public ResultData<Long> calcFirstWakeUpTime(TSOAlertInner tsoAlertInner) {
        return new ResultData<>(ResultCode.NO_NEED_TO_POSTPONE_FIRST_WAKE_UP, null);
    }

    public void setNextWakeUpDelay(long delay) {
        this.m_nextWakeUpDelay = delay;
    }
}
