/*
 * Decides when to hand audit data to an IForwarder, limited by a per-user last-send time kept in
 * the database and by device conditions that loosen as the time since the last send grows. init
 * loads or creates the last-send record, derives a send-time level from the elapsed time and arms
 * one approximate alarm. Each alarm tries the current level's conditions; if they fail, it arms a
 * shorter retry and advances the level. Device state callbacks retry the current level without
 * advancing it. Every send goes through sendAudit, which enforces the two-hour minimum, forwards
 * on a new thread, rearms the full-interval alarm and resets the level to one.
 */
package com.intel.wearable.platform.timeiq.common.audit;

import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateListener;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateManager;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.BatteryStateInfo;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.ChargeMethod;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.DeviceStateData;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.DeviceStateType;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.NetworkStateInfo;
import com.intel.wearable.platform.timeiq.common.factory.CommonClassPool;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmListener;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmManager;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.dblayer.DaoFactory;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.exception.TSODBException;

import java.util.List;
import java.util.UUID;

/**
 * this audit forward strategy is based on Wifi and Battery device states.
 * depending on those states, audit forward time level will be determined.
 * every audit forward time level represents a different time window from the last audit forward.
 * on every "audit send time level increment", US is becoming much more laxing and allowing more opportunities
 * for audit forward to be done (vs. ignoring the request).
 * once an audit forward is actually being sent, timer and time levels are reset.
 * check implementation for explicit details.
 */
public class AuditWifiBatteryStrategy implements IAuditForwardStrategy, ITSOAlarmListener, IDeviceStateListener {

    private static final String TAG = "TSO " + AuditWifiBatteryStrategy.class.getSimpleName();

    private static final String SCHEDULED_AUDIT_ACTION_ALERT = "FORWARD_AUDIT_STRATEGY";
    /**
     * Thresholds on the time since the last send, used by setSendTimeLevel. Retry delays of
     * scheduledTime/2 and scheduledTime/4 from a 6h base (3h, then 1.5h, then 1.5h) place the
     * alarms at these same 6, 9, 10.5 and 12 hour marks.
     */
    private static final long SEND_TIME_LEVEL1 = 21600000; //  6 Hours = 6*60*60*1000
    private static final long SEND_TIME_LEVEL2 = 32400000; //  9 Hours = 3*60*60*1000 + SEND_TIME_LEVEL1
    private static final long SEND_TIME_LEVEL3 = 37800000; // 10.5 Hours = 1.5*60*60*1000 + SEND_TIME_LEVEL2
    private static final long SEND_TIME_LEVEL4_MAX_TIME = 43200000; // 12 Hours = 1.5*60*60*1000 + SEND_TIME_LEVEL3
    /**
     * Floor between two sends, checked by isItTimeToSend on every path, including level five and
     * device-triggered attempts.
     */
    private static final long MINIMUM_SEND_TIME = 2 * 60 * 60 * 1000; // 2 Hours
    /**
     * Battery must be strictly above this value; sendLevel2 compares against the literal 5, which
     * equals it.
     */
    public static final int CRITICAL_BATTERY_LEVEL = 5;

    /**
     * Holds the single persisted AuditSendTime for the user; init reads it and sendAudit updates
     * it.
     */
    private IGenericDaoImpl<AuditSendTime> auditSendTimeDao = DaoFactory.getDaoBySourceType(AuditSendTime.class);
    private final ITSOLogger logger;
    private final ITSOTimeUtil timeUtil;
    private IForwarder forward;
    private ITSOAlarmManager alarmManager;
    protected long scheduledTime;
    /**
     * Key of the one pending alarm; reusing it lets reScheduleAlarm cancel the previous alarm
     * before arming a new one.
     */
    protected final UUID alarmUUID = UUID.randomUUID();
    /**
     * Always this object; used as the alarm listener and from the anonymous Runnable in sendAudit.
     */
    private final AuditWifiBatteryStrategy instance;
    private final IDeviceStateManager deviceStateManager;
    /**
     * Current level: set from elapsed time in init, advanced by failed alarm attempts, and reset
     * to level one after each send. Nothing sets it before init.
     */
    private AuditSendTimeLevel sendTimeLevel;
    private AuditSendTime lastSendAuditTime;


    public AuditWifiBatteryStrategy() {
        this(ClassFactory.getInstance());
    }

    /**
     * Resolves the alarm manager, device state manager and time utility from the given factory;
     * the logger comes from CommonClassPool.
     */
    public AuditWifiBatteryStrategy(ClassFactory classFactory) {
        this(classFactory.resolve(ITSOAlarmManager.class),
                classFactory.resolve(IDeviceStateManager.class),
                classFactory.resolve(ITSOTimeUtil.class),
                CommonClassPool.getTSOLogger());
    }

    public AuditWifiBatteryStrategy(ITSOAlarmManager alarmManager, IDeviceStateManager deviceStateManager, ITSOTimeUtil timeUtil, ITSOLogger logger) {
        this.alarmManager = alarmManager;
        this.instance = this;
        this.deviceStateManager = deviceStateManager;
        this.timeUtil = timeUtil;
        this.logger = logger;
    }

    @Override
    public void init(IForwarder forward) {
        //only one registration is allowed
        if (this.forward != null) {
            // A second init keeps the first forwarder and arms no alarm.
            return;
        }
        //register to periodic alarms
        this.forward = forward;
        // Base interval of 6 hours; every alarm delay, retries included, is derived from
        // getScheduledTime.
        instance.setScheduledTime(SEND_TIME_LEVEL1);
        deviceStateManager.registerListener(this);

        IAuthorizationManager authMgr = ClassFactory.getInstance().resolve(IAuthorizationManager.class);
        String userId = authMgr.getUserInfo().getIdentifier();

        // get the last sent time of audit upon init
        lastSendAuditTime = null;
        try {
            // The user identifier keys the record. A database error is logged as a non-error and
            // handled like a missing record.
            lastSendAuditTime = auditSendTimeDao.getObjectById(userId, "-1");
        } catch (TSODBException e) {
            logger.addToLog(false, TAG, "AuditSendTime is not in persistency", e);
        }

        boolean checkSendAndSetNewAlarm = false;

        // No stored record: arm the full 6h alarm and start a record at the current time. The
        // level below then comes out as level one, and no send can happen for two hours.
        if (lastSendAuditTime == null) {
            //start the first scheduled alarm
            alarmManager.setApproximateAlarm(this, SCHEDULED_AUDIT_ACTION_ALERT, alarmUUID.toString(), null, getScheduledTime());

            lastSendAuditTime = new AuditSendTime();
            lastSendAuditTime.setLastSendTime(timeUtil.getCurrentTimeMillis());

            try {
                // A failure only logs; the in-memory record still drives the timing.
                auditSendTimeDao.addObject(lastSendAuditTime);
            } catch (TSODBException e) {
                logger.addToLog(true, TAG, "Failed adding AuditSendTime to persistency", e);
            }
        } else {
            // Within the 2h minimum, an alarm is set below. Otherwise sendAuditOnAlarm below either
            // sends, which re-arms after forwarding, or sets a retry alarm.
            logger.addToLog(false, TAG, "lastSendTimeAudit loaded from persistence =" + lastSendAuditTime.getLastSendTime());

            // persistent data was loaded
            // A good case for try to send and set next alarm on it's timing
            checkSendAndSetNewAlarm = true;
        }

        // Needs lastSendAuditTime to be non-null, which both branches above guarantee.
        setSendTimeLevel();

        //persistent data was loaded. lets try to send.
        if (checkSendAndSetNewAlarm) {
            // Example: a last send 7h ago gives level two. Since 7h is past the 2h minimum,
            // sendAuditOnAlarm checks Wifi and battery; if that fails, it arms a 1.5h retry and
            // moves to level three. Under 2h, only the normal alarm is armed.
            if (isItTimeToSend())
                sendAuditOnAlarm();
            else
                alarmManager.setApproximateAlarm(this, SCHEDULED_AUDIT_ACTION_ALERT, alarmUUID.toString(), null, getScheduledTime());
        }

    }

    private void setSendTimeLevel() {
        // Example: 10h is 36,000,000 ms, which exceeds 32,400,000 but not 37,800,000, giving level
        // three; anything over 12h gives level five.
        long timeDiff = timeUtil.getCurrentTimeMillis() - lastSendAuditTime.getLastSendTime();

        if (timeDiff <= SEND_TIME_LEVEL1)
            sendTimeLevel = AuditSendTimeLevel.SEND_TIME_LEVEL1;
        else if (timeDiff <= SEND_TIME_LEVEL2)
            sendTimeLevel = AuditSendTimeLevel.SEND_TIME_LEVEL2;
        else if (timeDiff <= SEND_TIME_LEVEL3)
            sendTimeLevel = AuditSendTimeLevel.SEND_TIME_LEVEL3;
        else if (timeDiff <= SEND_TIME_LEVEL4_MAX_TIME)
            sendTimeLevel = AuditSendTimeLevel.SEND_TIME_LEVEL4;
        else
            sendTimeLevel = AuditSendTimeLevel.SEND_TIME_LEVEL5;


        logger.addToLog(false, TAG, "Audit sendTimeLevel=" + sendTimeLevel);
    }

    @Override
    public void onAlarm(String action, String id, String data) {
        // The listener may receive other actions; only this strategy's action triggers a send
        // attempt.
        if (!SCHEDULED_AUDIT_ACTION_ALERT.equals(action)) {
            return;
        }
        sendAuditOnAlarm();

    }

    private void sendAuditOnAlarm() {

        // Passing true lets a failed check arm a retry alarm and advance the level. Level five
        // skips device checks and sends directly, subject only to the minimum interval.
        switch (sendTimeLevel) {
            case SEND_TIME_LEVEL1:
                sendLevel1(true);
                break;

            case SEND_TIME_LEVEL2:
                sendLevel2(true);
                break;

            case SEND_TIME_LEVEL3:
                sendLevel3(true);
                break;

            case SEND_TIME_LEVEL4:
                sendLevel4(true);
                break;

            case SEND_TIME_LEVEL5:
                sendAudit();
                break;
        }
    }

    private void sendLevel1(boolean setNextAlarm) {
        logger.addToLog(false, TAG, "Audit sendTimeLevel1. Wifi=" + deviceStateManager.isNetworkOverWifi()+" .Charge= "+deviceStateManager.getChargingMethod()+
                        ".Battery="+deviceStateManager.getBatteryLevel()+".setNextAlarm="+setNextAlarm)  ;
        // Strictest level: needs Wifi, a known charge method and battery above critical.
        if ((deviceStateManager.isNetworkOverWifi())
                && (deviceStateManager.getChargingMethod() != null && deviceStateManager.getChargingMethod() != ChargeMethod.NA)
                && (deviceStateManager.getBatteryLevel() > CRITICAL_BATTERY_LEVEL)) {
            sendAudit();
        } else {
            // this means audit was not sent, better to schedule a new alarm to try with next Level timing
            if (setNextAlarm) {
                // With the 6h base this retries after 3h, about 9h after the last send, which is
                // where level two begins.
                long retryScheduledTime = getScheduledTime() / 2;
                alarmManager.setApproximateAlarm(instance, SCHEDULED_AUDIT_ACTION_ALERT, alarmUUID.toString(), null, retryScheduledTime);
                // set level to next level
                sendTimeLevel = AuditSendTimeLevel.SEND_TIME_LEVEL2;
            }
        }
    }

    private void sendLevel2(boolean setNextAlarm) {
        logger.addToLog(false, TAG, "Audit sendTimeLevel2. Wifi=" + deviceStateManager.isNetworkOverWifi()+".Battery="+deviceStateManager.getBatteryLevel()+
                ".setNextAlarm="+setNextAlarm)  ;
        // Drops the charging requirement: Wifi and battery above 5 are enough.
        if ((deviceStateManager.isNetworkOverWifi())
                && (deviceStateManager.getBatteryLevel() > 5)) {
            sendAudit();
        } else {
            // this means audit was not sent, better to schedule a new alarm to try with next Level timing
            if (setNextAlarm) {
                // 6h/4 = 1.5h, which reaches the 10.5h mark for level three.
                long retryScheduledTime = getScheduledTime() / 4;
                alarmManager.setApproximateAlarm(instance, SCHEDULED_AUDIT_ACTION_ALERT, alarmUUID.toString(), null, retryScheduledTime);
                // set level to next level
                sendTimeLevel = AuditSendTimeLevel.SEND_TIME_LEVEL3;
            }
        }
    }

    private void sendLevel3(boolean setNextAlarm) {
        logger.addToLog(false, TAG, "Audit sendTimeLevel3."+"Battery=" + deviceStateManager.getBatteryLevel() +
                " .Roaming=" + deviceStateManager.isNetworkRoaming()+".setNextAlarm="+setNextAlarm)  ;
        // Drops Wifi: any non-roaming network with battery above critical is enough.
        if ((deviceStateManager.getBatteryLevel() > CRITICAL_BATTERY_LEVEL)
                && (!deviceStateManager.isNetworkRoaming())) {
            sendAudit();
        } else {
            // this means audit was not sent, better to schedule a new alarm to try with next Level timing
            if (setNextAlarm) {
                // Another 1.5h brings the next attempt to the 12h mark for level four.
                long retryScheduledTime = getScheduledTime() / 4;
                alarmManager.setApproximateAlarm(instance, SCHEDULED_AUDIT_ACTION_ALERT, alarmUUID.toString(), null, retryScheduledTime);
                // set level to next level
                sendTimeLevel = AuditSendTimeLevel.SEND_TIME_LEVEL4;
            }
        }
    }

    private void sendLevel4(boolean setNextAlarm) {
        logger.addToLog(false, TAG, "Audit sendTimeLevel4."+"Charge=" + deviceStateManager.getChargingMethod() +
                " .Roaming=" + deviceStateManager.isNetworkRoaming()+".setNextAlarm="+setNextAlarm)  ;
        // && binds tighter than ||, so on the alarm path (setNextAlarm true) this always sends.
        // From a charge event (false) it needs charging and no roaming. No retry alarm is set at
        // this level.
        if (((deviceStateManager.getChargingMethod() != null) && deviceStateManager.getChargingMethod() != ChargeMethod.NA)
                && (!deviceStateManager.isNetworkRoaming()) || setNextAlarm) {
            sendAudit();
        }
    }

    private void sendAudit() {
        // Every send path passes through here, so nothing is forwarded within 2h of the last
        // recorded send.
        if(!isItTimeToSend()){
            return;
        }
        //sending audit to server in new thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Forwarding runs off the caller's thread, and the full-interval alarm is rearmed
                // only after forward returns.
                instance.forward();
                //enable next scheduled alarm
                reScheduleAlarm();
            }
        }).start();

        // once audit is sent, reset alarms/level and set lastSendTimeAudit
        if (lastSendAuditTime == null)
            lastSendAuditTime = new AuditSendTime();

        logger.addToLog(false, TAG, "Sending Audit now. SendTimeLevel = " + sendTimeLevel + ", Last send time was before " + (timeUtil.getCurrentTimeMillis() - lastSendAuditTime.getLastSendTime()) + " millis.");

        // The new send time is recorded and persisted on the calling thread right away, without
        // waiting for forward to finish on the other thread.
        lastSendAuditTime.setLastSendTime(timeUtil.getCurrentTimeMillis());

        try {
            auditSendTimeDao.updateObject(lastSendAuditTime);
        } catch (TSODBException e) {
            logger.addToLog(true, TAG, "Failed updating lastSendTimeAudit to persistency", e);
        }

        // Back to the strictest level, so the next cycle starts over.
        sendTimeLevel = AuditSendTimeLevel.SEND_TIME_LEVEL1;
    }

    /**
     * Cancels any alarm still pending under alarmUUID before arming a 6h one, so a send triggered
     * by device state leaves no extra alarm behind.
     */
    private void reScheduleAlarm() {
        //dont forget to cancel previous non-expired alarm (if exists)
        alarmManager.cancelAlarm(this, alarmUUID.toString());
        //re-schedule a new maximal interval alarm
        alarmManager.setApproximateAlarm(instance, SCHEDULED_AUDIT_ACTION_ALERT, alarmUUID.toString(), null, getScheduledTime());
    }

    @Override
    public void forward() {
        // Delegates to the forwarder given to init.
        forward.forward();
    }

    /**
     * These protected accessors let a subclass change the base interval from which all alarm
     * delays derive.
     */
    protected long getScheduledTime() {
        return scheduledTime;
    }

    protected void setScheduledTime(long scheduledTime) {
        this.scheduledTime = scheduledTime;
    }

    @Override
    public <T extends DeviceStateData> void onDeviceStateChange(T deviceStateData, List<DeviceStateType> deviceStateTypeChanges) {
        // Each change type retries only the levels whose condition it can satisfy: Wifi for levels
        // one and two, charging for levels one and four, battery for levels one to three. Passing
        // false means a failed attempt neither arms an alarm nor advances the level.
        if (deviceStateTypeChanges.contains(DeviceStateType.NETWORK_WIFI_AVAILABLE)) {
            boolean wifiAvailable = ((NetworkStateInfo) deviceStateData.getData()).isNetworkOverWifi();
            if (wifiAvailable) {
                switch (sendTimeLevel) {
                    case SEND_TIME_LEVEL1:
                        sendLevel1(false);
                        break;

                    case SEND_TIME_LEVEL2:
                        sendLevel2(false);
                        break;
                }
            }
        }

        if (deviceStateTypeChanges.contains(DeviceStateType.BATTERY_CHARGE)) {
            // The data is cast according to the change type, and the same deviceStateData object
            // is cast for every matching type in the list.
            ChargeMethod chargeMethod = ((BatteryStateInfo) deviceStateData.getData()).getChargeMethod();
            if (chargeMethod != null && chargeMethod != ChargeMethod.NA) {
                switch (sendTimeLevel) {
                    case SEND_TIME_LEVEL1:
                        sendLevel1(false);
                        break;

                    case SEND_TIME_LEVEL4:
                        sendLevel4(false);
                        break;
                }

            }
        }

        if (deviceStateTypeChanges.contains(DeviceStateType.BATTERY_LEVEL)) {
            int batteryLevel = ((BatteryStateInfo) deviceStateData.getData()).getBatteryLevel();
            if (batteryLevel > CRITICAL_BATTERY_LEVEL) {
                switch (sendTimeLevel) {
                    case SEND_TIME_LEVEL1:
                        sendLevel1(false);
                        break;

                    case SEND_TIME_LEVEL2:
                        sendLevel2(false);
                        break;

                    case SEND_TIME_LEVEL3:
                        sendLevel3(false);
                        break;
                }
            }
        }
    }

    /**
     * True once at least MINIMUM_SEND_TIME has passed since the recorded send. For a last send at
     * t, now = t+7,199,999 ms gives false and t+7,200,000 gives true.
     */
    private boolean isItTimeToSend() {
        boolean isItTimeToSend = timeUtil.getCurrentTimeMillis() >= (lastSendAuditTime.getLastSendTime() + MINIMUM_SEND_TIME);
        logger.addToLog(false,TAG, "Audit isItSendTime = "+ isItTimeToSend + ". now="+ timeUtil.getCurrentTimeMillis() + ", lastSend="+lastSendAuditTime.getLastSendTime()+".MIN="+MINIMUM_SEND_TIME);
        return (timeUtil.getCurrentTimeMillis() >= (lastSendAuditTime.getLastSendTime() + MINIMUM_SEND_TIME));
    }
}
