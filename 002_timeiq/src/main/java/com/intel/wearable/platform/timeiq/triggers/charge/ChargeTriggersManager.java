/*
 * Turns battery readings into charge-trigger firings. The manager listens to the device state
 * manager only while storage holds at least one active trigger. It registers on start or when a
 * trigger is added, and unregisters when a cancel or a firing leaves no trigger active. Each
 * battery event is compared with the last known BatteryState: triggers for the current connection
 * are collected on every event, while threshold triggers are checked only when the level moved in
 * their direction. On start every active trigger is checked once against the last state, and on
 * add the new trigger is; when the condition already holds, the trigger is passed to delayTrigger.
 */
package com.intel.wearable.platform.timeiq.triggers.charge;

import com.intel.wearable.platform.timeiq.api.triggers.charge.ChargeTriggerType;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateListener;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateManager;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.BatteryStateInfo;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.ChargeMethod;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.DeviceStateData;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.DeviceStateType;
import com.intel.wearable.platform.timeiq.common.factory.CommonClassPool;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.ReceiverSensorsRequest;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.SensorModeRequest;
import com.intel.wearable.platform.timeiq.triggers.ABaseTriggersManager;
import com.intel.wearable.platform.timeiq.triggers.IManagersListener;
import com.intel.wearable.platform.timeiq.triggers.ITriggerLifeCycleListener;
import com.intel.wearable.platform.timeiq.triggers.TriggerStatus;
import com.intel.wearable.platform.timeiq.triggers.TriggersListenerList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

/**
 *
 *
 * manages charge triggers.
 */
public class ChargeTriggersManager extends
		ABaseTriggersManager<IChargeTriggerStorage, ChargeTriggerInner>
		implements IChargeTriggersManager, IDeviceStateListener {

    private static final String TAG = "TSO " + ChargeTriggersManager.class.getSimpleName();
	/**
	 * Read and changed under m_lock by the two IfNeeded methods.
	 */
	private boolean m_isRegistered = false;
	/**
	 * Holds the last accepted reading. It stays null until a level other than -1 and a non-null
	 * charge method are seen, and is reset to null on unregister.
	 */
	private BatteryState m_prevBatteryState = null;
	private final IDeviceStateManager m_deviceStateManager;
    private final ITSOLogger m_logger;


	/**
	 * Static, so every manager instance shares this one lock.
	 */
	private static final Object m_lock = new Object();


	public ChargeTriggersManager() {
        this(ClassFactory.getInstance().resolve(IDeviceStateManager.class),
                ClassFactory.getInstance().resolve(IChargeTriggerStorage.class),
                CommonClassPool.getTSOLogger());
	}

    public ChargeTriggersManager(IDeviceStateManager deviceStateManager, IChargeTriggerStorage triggerStorage, ITSOLogger logger) {
        super(triggerStorage);
        m_deviceStateManager = deviceStateManager;
        m_logger = logger;
    }

    @Override
    public void start(IManagersListener triggerListener, ITriggerLifeCycleListener triggerLifeCycleListener) {
        // The battery state is read before triggerAllActiveTriggers, which does nothing unless
        // updateBatteryState produced a state.
        super.start(triggerListener, triggerLifeCycleListener);
        registerChargeChangeIfNeeded();
        updateBatteryState();
        triggerAllActiveTriggers();
    }

    private void triggerAllActiveTriggers() {
        if (m_prevBatteryState != null){
            final Collection<ChargeTriggerInner> allActiveTriggers = m_triggerStorage.getAllTriggersByStatus(EnumSet.of(TriggerStatus.Active));
            for (ChargeTriggerInner activeTrigger : allActiveTriggers) {
                triggerTriggerIfStateIsAppropriate(activeTrigger);
            }
        }

    }

    private void registerChargeChangeIfNeeded() {
        m_logger.addToLog(false, TAG, "registerChargeChangeIfNeeded");
        synchronized (m_lock) {
            // Active triggers are counted in storage on each call; nothing is registered while
            // there are none.
            if ((!m_isRegistered) && (m_triggerStorage.getAllTriggersByStatus(EnumSet.of(TriggerStatus.Active)).size()) > 0) {
                register();
            }
        }
    }

    private void register() {
        ReceiverSensorsRequest batteryRequest = new ReceiverSensorsRequest();
        batteryRequest.addSensorSingleRequest(SensorType.BATTERY,new SensorModeRequest(30000L));
        m_logger.addToLog(false, TAG, "registerChargeChangeIfNeeded - registerReceiverOnSpecificSensors");
        m_deviceStateManager.registerListener(this);
        m_isRegistered = true;
    }

    private void unRegisterChargeChangeIfNeeded() {
        synchronized (m_lock) {
            // Unregisters only when no active trigger remains. This also drops the saved state, so
            // the next registration starts from a fresh reading.
            if ((m_isRegistered) && (m_triggerStorage.getAllTriggersByStatus(EnumSet.of(TriggerStatus.Active)).size()) == 0) {
                unregister();
            }
        }
    }

    private void unregister() {
        m_deviceStateManager.unRegisterListener(this);
        m_prevBatteryState = null;
        m_isRegistered = false;
    }

    @Override
	protected boolean onTriggerAdded(ChargeTriggerInner trigger) {
        m_logger.addToLog(false, TAG, "onTriggerAdded");
        // Reads the battery directly when no state is cached, for example before any event has
        // arrived, so the new trigger can be checked at once.
        if (m_prevBatteryState == null){
            updateBatteryState();
        }
        triggerTriggerIfStateIsAppropriate(trigger);
        // Registration depends on storage holding an active trigger, not on whether this trigger's
        // condition held.
        registerChargeChangeIfNeeded();
        return true;
    }

    private void updateBatteryState() {
        int deviceCurrentPercent = m_deviceStateManager.getBatteryLevel();
        final ChargeMethod chargingMethod = m_deviceStateManager.getChargingMethod();
        // Any charge method other than NA counts as connected.
        boolean isConnected =  chargingMethod != ChargeMethod.NA;
        // -1 marks an unknown level. With that level or a null method, the previous state is kept,
        // even when it is null.
        if (deviceCurrentPercent != -1 && chargingMethod != null) {
            m_prevBatteryState = new BatteryState(deviceCurrentPercent, isConnected);
        }
    }

    private void triggerTriggerIfStateIsAppropriate(ChargeTriggerInner trigger) {
        if (m_prevBatteryState != null && trigger != null){
            final ChargeTriggerType chargeTriggerType = trigger.getChargeTriggerType();
            int batteryPercent = trigger.getPercent();
            // This is the same test as the event path, but made against the cached state. For
            // example, with a cached level of 15, BATTERY_LOW at 20 and BATTERY_OK at 10 both
            // qualify, while CHARGING needs a connected charger.
            if (chargeTriggerType != null && ((chargeTriggerType == ChargeTriggerType.CHARGING && m_prevBatteryState.isConnected) ||
                    (chargeTriggerType == ChargeTriggerType.NOT_CHARGING && !m_prevBatteryState.isConnected) ||
                    (chargeTriggerType == ChargeTriggerType.BATTERY_OK && ChargeDataHelper.isBatteryPercentOk(m_prevBatteryState.batteryLevel, batteryPercent)) ||
                    (chargeTriggerType == ChargeTriggerType.BATTERY_LOW && ChargeDataHelper.isBatteryPercentLow(m_prevBatteryState.batteryLevel, batteryPercent)))){
                delayTrigger(trigger.getId());
            }
        }
    }

    @Override
	public void cancelTrigger(ChargeTriggerInner trigger) {
        m_logger.addToLog(false, TAG, "cancelTrigger");
		// Only the listener registration is adjusted here.
		unRegisterChargeChangeIfNeeded();
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unlike the IfNeeded variants this is unconditional, so the cached state is cleared even
        // if triggers remain active.
        unregister();
    }

    @Override
    protected void onTriggerSetAsTriggered(final ChargeTriggerInner chargeTrigger){
        // A fired trigger may have been the last active one, so the listener may be released.
        unRegisterChargeChangeIfNeeded();
    }

    @Override
    public synchronized <T extends DeviceStateData> void onDeviceStateChange(T deviceStateData, List<DeviceStateType> deviceStateTypeChanges) {
        for (DeviceStateType deviceStateType : deviceStateTypeChanges) {
            switch (deviceStateType) {
                case BATTERY_LEVEL:
                case BATTERY_CHARGE:
                    final BatteryStateInfo data = (BatteryStateInfo) deviceStateData.getData();
                    int deviceCurrentPercent = data.getBatteryLevel();
                    // An unknown level of -1 is not used or stored, as in updateBatteryState.
                    if (deviceCurrentPercent == -1) {
                        break;
                    }
                    final ChargeMethod chargingMethod = data.getChargeMethod();
                    boolean isConnected = chargingMethod != ChargeMethod.NA;
                    checkTriggersAndTriggerIfNeeded(deviceCurrentPercent, isConnected);
                    // The state is saved after the check, since the check compares the new reading
                    // against the previous one.
                    m_prevBatteryState = new BatteryState(deviceCurrentPercent, isConnected);
                    break;
            }
        }
    }

    private void checkTriggersAndTriggerIfNeeded(int deviceCurrentPercent, boolean isConnected) {
        // Connection triggers ignore percent, so -1 is passed; they are queried on every event,
        // not only when the connection changes.
        ChargeTriggerType chargeTriggerTypeConnected = isConnected ? ChargeTriggerType.CHARGING : ChargeTriggerType.NOT_CHARGING;
        final ArrayList<TriggersListenerList<ChargeTriggerInner>> toTrigger = new ArrayList<>();
        toTrigger.addAll(m_triggerStorage.getTriggersWithType(chargeTriggerTypeConnected, -1));
        // With no previous reading, every threshold trigger that fits the current level is
        // collected, both low and ok.
        if (m_prevBatteryState == null) {
            toTrigger.addAll(m_triggerStorage.getTriggersWithType(ChargeTriggerType.BATTERY_LOW, deviceCurrentPercent));
            toTrigger.addAll(m_triggerStorage.getTriggersWithType(ChargeTriggerType.BATTERY_OK, deviceCurrentPercent));
        }else if (m_prevBatteryState.batteryLevel != deviceCurrentPercent) {
            // Low triggers are checked only when the level fell, and ok triggers only when it
            // rose. For example, previous 30 and now 20 collects BATTERY_LOW triggers set at 20 or
            // above and skips BATTERY_OK.
            if (ChargeDataHelper.isBatteryPercentLow(deviceCurrentPercent, m_prevBatteryState.batteryLevel) )
                 toTrigger.addAll(m_triggerStorage.getTriggersWithType(ChargeTriggerType.BATTERY_LOW, deviceCurrentPercent));
            if (ChargeDataHelper.isBatteryPercentOk(deviceCurrentPercent, m_prevBatteryState.batteryLevel) ){
                 toTrigger.addAll(m_triggerStorage.getTriggersWithType(ChargeTriggerType.BATTERY_OK, deviceCurrentPercent));
            }
        }
        triggerTriggers(toTrigger);

    }

    private void triggerTriggers(final Collection<TriggersListenerList<ChargeTriggerInner>> toTrigger) {
        if (toTrigger != null && !toTrigger.isEmpty()) {
            // The groups go through the base class's setAsTriggered, and its result is what the
            // listener receives.
            Collection<TriggersListenerList<ChargeTriggerInner>> triggers = super.setAsTriggered(toTrigger);
            m_triggerListener.onTrigger(triggers);
        }
    }

	boolean isRegistered() {
		return m_isRegistered;
	}

    /**
     * Snapshot of one reading: the level in percent and whether any charge method was active.
     */
    private class BatteryState {
        private int batteryLevel;
        private boolean isConnected;
        public BatteryState(int batteryLevel, boolean isConnected) {
            this.batteryLevel = batteryLevel;
            this.isConnected = isConnected;
        }
    }
}
