package com.intel.wearable.platform.timeiq.ttlAlerts.nextWakeUpCalculator;

import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.route.TtlRouteData;
import com.intel.wearable.platform.timeiq.ttlAlerts.repository.TSOAlertInner;

/**
 * Decides when an alert should next wake up. A result is either success with an absolute time from
 * the time util's clock, a code with null data meaning no wake-up, or an error.
 */
public interface INextWakeUpCalculator {
    /**
     * @param tsoAlertInner
     * @param routeDataRes
     * @param nextAlertResult
     * @return next Wake Up Time (OK)
     * or a result without data (if no more WakeUp are needed)
     * or error
     */
    ResultData<Long> calcNextWakeUpTime(TSOAlertInner tsoAlertInner, ResultData<TtlRouteData> routeDataRes, ResultData<Long> nextAlertResult);

    /**
     * @param tsoAlertInner
     * @return first Wake Up Time (OK)
     *         or a result without data (if there is no need to postpone the first WakeUp)
     *         or error
     */
    ResultData<Long> calcFirstWakeUpTime(TSOAlertInner tsoAlertInner);
}
