package com.intel.wearable.platform.timeiq.common.audit;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmListener;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmManager;

import java.util.UUID;

/**
 * Forwards audit data on a repeating approximate alarm, rearmed after each forward.
 */
public class AuditSchedulerStrategy implements IAuditForwardStrategy, ITSOAlarmListener {

    //region Members
    private IForwarder m_forward;
    private ITSOAlarmManager m_alarmManager;
    protected long scheduledTime;
    /**
     * Random for each instance, so every strategy has its own alarm id.
     */
    protected final UUID alarmUUID = UUID.randomUUID();
    private static final String ACTION = "Forward Audit";
    private final AuditSchedulerStrategy m_Instance;
    //endregion

    //region Constructor
    public AuditSchedulerStrategy() {
        this(ClassFactory.getInstance());
    }

    public AuditSchedulerStrategy(ClassFactory classFactory) {
        this(classFactory.resolve(ITSOAlarmManager.class));
    }

    public AuditSchedulerStrategy(ITSOAlarmManager alarmManager) {
        m_alarmManager = alarmManager;
        m_Instance = this;
    }
    //endregion

    //region IAuditForwardStrategy implemenation
    @Override
    public void init(IForwarder forward) {
        // Only the first init takes effect. Later calls keep the first forwarder and schedule.
        if (m_forward != null) {
            return;
        }

        m_forward = forward;
        m_Instance.setScheduledTime(AuditSettings.DEFAULT_SCHEDULED_TIME);
        // The first alarm uses the default interval of six hours.
        m_alarmManager.setApproximateAlarm(this, ACTION, alarmUUID.toString(), null, getScheduledTime());
    }
    //endregion

    //region ITSOAlarmListener implemenation
    @Override
    public void onAlarm(String action, String id, String data) {
        // A new thread keeps forwarding off the alarm callback. The next alarm is set after
        // forward returns or throws, so an exception in forward does not end the cycle.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    m_Instance.forward();
                } finally {
                    m_alarmManager.setApproximateAlarm(m_Instance, ACTION, alarmUUID.toString(), null, getScheduledTime()); //repeat the audit in X time.
                }
            }
        }).start();
    }
    //endregion

    //region Protected methods
    @Override
    public void forward() {
        m_forward.forward();
    }

    protected long getScheduledTime() {
        return scheduledTime;
    }

    protected void setScheduledTime(long scheduledTime) {
        this.scheduledTime = scheduledTime;
    }
    //endregion

}
