package com.intel.wearable.platform.timeiq.common.audit;

import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateListener;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateManager;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.DeviceStateData;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.DeviceStateType;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.NetworkStateInfo;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmListener;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmManager;

import java.util.List;
import java.util.UUID;

/**
 * this audit forward strategy is based on Wifi device state.
 * this audit forward strategy is using a time based strategy as well,
 * but will actually forward audit only when there is Wifi.
 * if when a time thres'h is reached Wifi is not available, it will ignore it and expect a Wifi to be available,
 * at which time audit will be actually be forwarded.
 * Note: in order to avoid grid locking the battery on a STALL flow,
 * in case of big enough elapsed time between last audit and a new one,
 * US will forward audit whether Wifi available or not.
 *
 */
public class AuditWifiStrategy implements IAuditForwardStrategy, ITSOAlarmListener, IDeviceStateListener {

    private IForwarder m_forward;
    private ITSOAlarmManager m_alarmManager;
    protected long scheduledTime;
    protected final UUID alarmUUID = UUID.randomUUID();
    /**
     * Action string used for every alarm. onAlarm does not check it.
     */
    private static final String ACTION = "Forward Audit";
    private final AuditWifiStrategy m_Instance;
    private final IDeviceStateManager m_deviceStateManager;
    private int m_numberOfAlarmsTriggered;


    public AuditWifiStrategy() {
        this(ClassFactory.getInstance());
    }

    public AuditWifiStrategy(ClassFactory classFactory) {
        this(classFactory.resolve(ITSOAlarmManager.class),
             classFactory.resolve(IDeviceStateManager.class));
    }

    public AuditWifiStrategy(ITSOAlarmManager alarmManager, IDeviceStateManager deviceStateManager) {
        m_alarmManager = alarmManager;
        m_Instance = this;
        m_deviceStateManager = deviceStateManager;
    }

    @Override
    public void init(IForwarder forward) {
        //only one registration is allowed
        if (m_forward != null) {
            return;
        }
        //register to periodic alarms
        m_forward = forward;
        // 6 hours. Each Wi-Fi retry waits half of this.
        m_Instance.setScheduledTime(21600000L); // 6 hours
        m_alarmManager.setApproximateAlarm(this, ACTION, alarmUUID.toString(), null, getScheduledTime());
        m_deviceStateManager.registerListener(this);
        // Counts alarms that found no Wi-Fi since the last send.
        m_numberOfAlarmsTriggered = 0;
    }

    @Override
    public void onAlarm(String action, String id, String data) {

        if (!m_deviceStateManager.isNetworkOverWifi()) { //no Wifi available, lets expect another time
            // At most two 3h retries. The alarm at 6h+3h+3h = 12h sends even without Wi-Fi.
            if (m_numberOfAlarmsTriggered < 2) { //maximal number of alarm triggers until audit will be forwarded withot WiFi available.
                m_numberOfAlarmsTriggered++;
                //no Wifi, lets fire another alarm
                long retryScheduledTime = getScheduledTime() / 2;
                m_alarmManager.setApproximateAlarm(m_Instance, ACTION, alarmUUID.toString(), null, retryScheduledTime);
                return;
            }
        }

        //wifi available or it is time to forward audit even without Wifi
        sendAudit();
    }

    private void sendAudit() {
        // Reset before the thread starts, so a Wi-Fi change arriving meanwhile does not send
        // again.
        m_numberOfAlarmsTriggered = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The next full-interval alarm is set only after forward() returns.
                m_Instance.forward();
                //enable next scheduled alarm
                m_alarmManager.setApproximateAlarm(m_Instance, ACTION, alarmUUID.toString(), null, getScheduledTime());
            }
        }).start();
    }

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

    @Override
    public <T extends DeviceStateData> void onDeviceStateChange(T deviceStateData, List<DeviceStateType> deviceStateTypeChanges) {
        if (deviceStateTypeChanges.contains(DeviceStateType.NETWORK_WIFI_AVAILABLE)) {
            boolean wifiAvailable = ((NetworkStateInfo) deviceStateData.getData()).isNetworkOverWifi();
            // The count is non-zero only between a Wi-Fi-less alarm and the next send, so Wi-Fi
            // alone never forces an early send.
            if (wifiAvailable && m_numberOfAlarmsTriggered > 0) { //happens only if alarm was triggered and no Wifi was available at that time
                sendAudit();
            }
        }
    }
}
