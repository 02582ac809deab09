/*
 * Works out the time at which a TTL alert should next notify. The main path needs a successful
 * route result: unless the alert is DONE, it adds the repository's next reminder offset to a base
 * time. The base is the route's departure time for DRIVE, DRIVE_WHILE_DRIVING and WALK routes, and
 * the alert's arrival time for any other route type. A time that is not in the future becomes now.
 * calcNotificationFallbackTime follows the same steps without a route and always uses the arrival
 * time, while a failed route result maps to SHOULD_RE_TRY unless its code is one of three final
 * codes.
 */
package com.intel.wearable.platform.timeiq.ttlAlerts.nextNotificationCalculator;

import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.route.RouteDataType;
import com.intel.wearable.platform.timeiq.api.route.TtlRouteData;
import com.intel.wearable.platform.timeiq.common.factory.CommonClassPool;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.common.utils.time.TimeFormatUtil;
import com.intel.wearable.platform.timeiq.ttlAlerts.repository.AlertState;
import com.intel.wearable.platform.timeiq.ttlAlerts.repository.ITSOAlertsRepository;
import com.intel.wearable.platform.timeiq.ttlAlerts.repository.TSOAlertInner;

public class NextNotificationCalculator implements INextNotificationCalculator {

    private static final String TAG = "TSO " + NextNotificationCalculator.class.getSimpleName();

    private final ITSOLogger m_logger;
    private final ITSOAlertsRepository m_alertsRepository;
    private final ITSOTimeUtil m_timeUtil;



    /**
     * Resolves the repository and time utility from ClassFactory and the logger from
     * CommonClassPool.
     */
    public NextNotificationCalculator(){
        this(CommonClassPool.getTSOLogger(), ClassFactory.getInstance().resolve(ITSOAlertsRepository.class), ClassFactory.getInstance().resolve(ITSOTimeUtil.class));
    }

    public NextNotificationCalculator(ITSOLogger logger, ITSOAlertsRepository alertsRepository, ITSOTimeUtil timeUtil) {
        m_logger = logger;
        m_alertsRepository = alertsRepository;
        m_timeUtil = timeUtil;
    }

    @Override
    public ResultData<Long> calcNextNotificationTime(TSOAlertInner tsoAlertInner, ResultData<TtlRouteData> routeDataRes){
        ResultData<Long> nextNotifyTime;
        // The checks run in this order: null alert, then successful route, then retryable or
        // missing route, then any other route failure.
        if(tsoAlertInner == null){
            nextNotifyTime = new ResultData<Long>(ResultCode.GENERAL_NULL_ERROR,null);
            m_logger.addToLog(false,TAG,"calcNextWakeUpTime: NO alertData");
        }
        else if(routeDataRes != null && routeDataRes.isSuccess()){
            // A DONE alert gets TTL_ALERT_ALREADY_NOTIFIED without asking the repository for an
            // offset.
            if(tsoAlertInner.getState() != AlertState.DONE){
                Long reminderTimeDiff = m_alertsRepository.getNextReminderTimeDiff(tsoAlertInner.getAlert().getId());
                // When the repository gives no offset for this alert id, there is nothing to
                // schedule, and the result is TTL_ALERT_ALREADY_NOTIFIED.
                if(reminderTimeDiff == null){
                    nextNotifyTime = new ResultData<Long>(ResultCode.TTL_ALERT_ALREADY_NOTIFIED,null);
                    m_logger.addToLog(false,TAG,"calcNextNotificationTime reminderTimeDiff = null");
                }
                else {
                    TtlRouteData routeData = routeDataRes.getData();
                    RouteDataType routeDataType = routeData.getRouteDataType();
                    long departureTime = routeData.getDepartureTime();
                    long timeToTtlAlert;

                    // The time is base plus offset; for example, a base of 5,000,000 and an offset
                    // of -600,000 give 4,400,000.
                    if (shouldUseRouteDepartureTime(routeDataType)) {
                        timeToTtlAlert = departureTime + reminderTimeDiff;
                    } else {
                        timeToTtlAlert = tsoAlertInner.getAlert().getAlertArrivalTime() + reminderTimeDiff;
                    }

                    long now = m_timeUtil.getCurrentTimeMillis();
                    // The comparison is strict, so a time equal to now is treated as passed. A
                    // passed time still returns SUCCESS, but with now as the value, so the caller
                    // notifies at once.
                    if (timeToTtlAlert > now) {
                        nextNotifyTime = new ResultData<Long>(ResultCode.SUCCESS, timeToTtlAlert);
                        m_logger.addToLog(false, TAG, "calcNextNotificationTime OK:" +
                                " diff time to alert=" + TimeFormatUtil.delayToStr(timeToTtlAlert - now) +
                                " diff departure time = " + TimeFormatUtil.delayToStr(departureTime - now) +
                                " reminderTimeDiff = " + TimeFormatUtil.delayToStr(reminderTimeDiff) +
                                " routeDataType = " + routeDataType);
                    } else {
                        nextNotifyTime = new ResultData<>(ResultCode.SUCCESS, now);
                        m_logger.addToLog(false, TAG, "calcNextNotificationTime time has passed - so return now:" +
                                " diff time to alert=" + TimeFormatUtil.delayToStr(timeToTtlAlert - now) +
                                " diff departure time = " + TimeFormatUtil.delayToStr(departureTime - now) +
                                " reminderTimeDiff = " + TimeFormatUtil.delayToStr(reminderTimeDiff) +
                                " routeDataType = " + routeDataType);
                    }
                }
            }
            else{
                nextNotifyTime = new ResultData<Long>(ResultCode.TTL_ALERT_ALREADY_NOTIFIED,null);
            }
        }
        else if(routeDataRes == null || shouldRetryOnThisError(routeDataRes.getResultCode())) {
            nextNotifyTime = new ResultData<Long>(ResultCode.SHOULD_RE_TRY, null);
            m_logger.addToLog(false, TAG, "calcNextWakeUpTime: NO ROUTE");
        }
        else{
            // Final route failures keep the route result's own code and message, with no time.
            nextNotifyTime = new ResultData<Long>(routeDataRes.getResultCode(), routeDataRes.getMessage(), null);
            m_logger.addToLog(false, TAG, "calcNextWakeUpTime: SHOULD NOT RETRY");
        }

        return nextNotifyTime;
    }

    @Override
    public ResultData<Long> calcNotificationFallbackTime(TSOAlertInner tsoAlertInner) {
        ResultData<Long> nextNotifyTime;
        if(tsoAlertInner == null){
            nextNotifyTime = new ResultData<Long>(ResultCode.GENERAL_NULL_ERROR,null);
            m_logger.addToLog(false,TAG,"calcNotificationFallbackTime: NO alertData");
        }

        else if(tsoAlertInner.getState() != AlertState.DONE){
            Long reminderTimeDiff = m_alertsRepository.getNextReminderTimeDiff(tsoAlertInner.getAlert().getId());
            if(reminderTimeDiff == null){
                nextNotifyTime = new ResultData<Long>(ResultCode.TTL_ALERT_ALREADY_NOTIFIED,null);
                m_logger.addToLog(false,TAG,"calcNotificationFallbackTime reminderTimeDiff = null");
            }
            else {
                long timeToTtlAlert = tsoAlertInner.getAlert().getAlertArrivalTime() + reminderTimeDiff;
                long now = m_timeUtil.getCurrentTimeMillis();
                if (timeToTtlAlert > now) {
                    nextNotifyTime = new ResultData<Long>(ResultCode.SUCCESS, timeToTtlAlert);
                    m_logger.addToLog(false, TAG, "calcNotificationFallbackTime OK:" +
                            " diff time to alert=" + TimeFormatUtil.delayToStr(timeToTtlAlert - now) +
                            " reminderTimeDiff = " + TimeFormatUtil.delayToStr(reminderTimeDiff));
                } else {
                    nextNotifyTime = new ResultData<>(ResultCode.SUCCESS, now);
                    m_logger.addToLog(false, TAG, "calcNotificationFallbackTime time has passed - so return now:" +
                            " diff time to alert=" + TimeFormatUtil.delayToStr(timeToTtlAlert - now) +
                            " reminderTimeDiff = " + TimeFormatUtil.delayToStr(reminderTimeDiff));
                }
            }
        }
        else {
            m_logger.addToLog(false, TAG, "calcNotificationFallbackTime: Alert state = DONE");
            nextNotifyTime = new ResultData<Long>(ResultCode.TTL_ALERT_ALREADY_NOTIFIED,null);
        }

        return nextNotifyTime;
    }

    /**
     * Route types not listed fall to the default and use the arrival time. A null routeDataType
     * makes the switch throw NullPointerException.
     */
    private boolean shouldUseRouteDepartureTime(RouteDataType routeDataType){
        boolean useRouteDepartureTime = false;
        switch(routeDataType){

            case DRIVE_WHILE_DRIVING:
            case DRIVE:
            case WALK:
                useRouteDepartureTime = true;
                break;
            default:
                break;

        }

        return useRouteDepartureTime;
    }

    /**
     * Only these three codes are final; every other code, SUCCESS included, counts as retryable.
     */
    private boolean shouldRetryOnThisError(ResultCode resultCode) {
        boolean shouldRetry;
        switch(resultCode){

            // no retry on the following errors
            case TTL_ALERT_ALREADY_NOTIFIED :
            case TTL_IS_OVERDUE:
            case TTL_CANNOT_REACH_DESTINATION_IN_TIME:
                shouldRetry = false;
                break;
            default:
                shouldRetry = true;
        }
        return shouldRetry;
    }
}
