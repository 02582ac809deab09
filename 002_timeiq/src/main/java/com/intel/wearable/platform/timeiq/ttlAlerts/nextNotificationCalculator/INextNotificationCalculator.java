/*
 * Computes when an alert should next notify, as a ResultData of a Long time. It works either from
 * the alert together with its route data, or from the alert alone as a fallback.
 */
package com.intel.wearable.platform.timeiq.ttlAlerts.nextNotificationCalculator;

import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.route.TtlRouteData;
import com.intel.wearable.platform.timeiq.ttlAlerts.repository.TSOAlertInner;

/**
 * Calculates when an alert's next notification is due.
 */
public interface INextNotificationCalculator {

    /**
     * The route arrives as a whole ResultData, so an implementation sees a failed route lookup as
     * well as a successful one.
     */
    ResultData<Long> calcNextNotificationTime(TSOAlertInner tsoAlertInner, ResultData<TtlRouteData> routeData);

    ResultData<Long> calcNotificationFallbackTime(TSOAlertInner tsoAlertInner);
}
