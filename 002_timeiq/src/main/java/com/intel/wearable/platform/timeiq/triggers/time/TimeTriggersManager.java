/*
 * Turns stored time triggers into alarms and alarms back into trigger events. On start it replays
 * every stored trigger through onTriggerAdded, which sets an exact or approximate alarm keyed by
 * the trigger's alarm id. When an alarm with the timeTrigger action fires, it asks storage for all
 * active triggers due by now, marks them triggered through the base class and passes them to the
 * listener. The storage, alarm manager and clock come from ClassFactory unless they are injected.
 */
package com.intel.wearable.platform.timeiq.triggers.time;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmListener;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmManager;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.triggers.ABaseTriggersManager;
import com.intel.wearable.platform.timeiq.triggers.IManagersListener;
import com.intel.wearable.platform.timeiq.triggers.ITriggerLifeCycleListener;
import com.intel.wearable.platform.timeiq.triggers.TriggersListenerList;

import java.util.Collection;

public class TimeTriggersManager extends ABaseTriggersManager<ITimeTriggerStorage,TimeTriggerInner> implements ITimeTriggersManager, ITSOAlarmListener {

    /**
     * Action tag on every alarm this manager sets; onAlarm ignores alarms with any other action.
     */
    protected static final String TIME_TRIGGER_ACTION = "timeTrigger";

    private final ITSOAlarmManager m_alarmManager;
    private final ITSOTimeUtil m_timeUtils;

    public TimeTriggersManager() {
		this(ClassFactory.getInstance().resolve(ITimeTriggerStorage.class), ClassFactory.getInstance().resolve(ITSOAlarmManager.class), ClassFactory.getInstance().resolve(ITSOTimeUtil.class));
	}

	public TimeTriggersManager(ITimeTriggerStorage timeTriggerStorage, ITSOAlarmManager alarmManager, ITSOTimeUtil timeUtils) {
        super(timeTriggerStorage);
        m_alarmManager = alarmManager;
		m_timeUtils = timeUtils;
	}

	/*************************
	 * ITriggersManager
	 **************************/

	@Override
	public void start(IManagersListener triggerListener, ITriggerLifeCycleListener triggerLifeCycleListener) {
		super.start(triggerListener, triggerLifeCycleListener);
        registerTriggersFromStorage();
	}

    private void registerTriggersFromStorage() { // restore triggers from offline status
        // Returns early when storage is absent or empty, so no alarms are set.
        if (m_triggerStorage == null || m_triggerStorage.isEmpty()) { //nothing to resume
			return;
		}

        Collection<TimeTriggerInner> triggers = m_triggerStorage.getAllTriggers();
        for (TimeTriggerInner trigger : triggers) {
            onTriggerAdded(trigger);
        }
	}

	/********************************
	 * ITriggerLifeCycleListener
	 ********************************/
	@Override
	protected boolean onTriggerAdded(TimeTriggerInner trigger) {

		// The delay is relative to now and goes negative for an overdue trigger, e.g. due at
		// 10,000 ms with now at 12,000 gives -2,000, which is passed on unchanged.
		long delay = trigger.getTriggerTime() - m_timeUtils.getCurrentTimeMillis();
		if (trigger.isExact()) { // exact - set exact alarm, otherwise approximate alarm
			// The alarm id is also passed as the alarm's data; onAlarm uses neither, because it
			// scans storage by time.
			m_alarmManager.setExactAlarm(this, TIME_TRIGGER_ACTION, trigger.getAlarmId(), trigger.getAlarmId(), delay);
		} else {
			m_alarmManager.setApproximateAlarm(this, TIME_TRIGGER_ACTION, trigger.getAlarmId(), trigger.getAlarmId(), delay);
		}

		return true;
	}

	@Override
	public void cancelTrigger(TimeTriggerInner trigger) {
		// Only the alarm is cancelled; this method does not touch storage.
		m_alarmManager.cancelAlarm(this, trigger.getAlarmId());
	}

    @Override
    protected void onTriggerSetAsTriggered(TimeTriggerInner trigger) {

    }

    /***************************
	 * ITSOAlarmListener
	 **************************/
	
	@Override
	public void onAlarm(String action, String id, String data) {
		if (action.equals(TIME_TRIGGER_ACTION)) {
			// One alarm can release several triggers, because every active trigger due by now is
			// collected, not only the one whose id fired.
			Collection<TriggersListenerList<TimeTriggerInner>> toTrigger = m_triggerStorage.getAllTriggersForTime(m_timeUtils.getCurrentTimeMillis());

			if (toTrigger != null && !toTrigger.isEmpty()) {
				// The listener receives the collection returned by setAsTriggered, not the raw
				// lookup.
				toTrigger = super.setAsTriggered(toTrigger);
				m_triggerListener.onTrigger(toTrigger);
			}
		}
	}

	/*********
	 * life cycle override
	 **********/
	@Override
	public void onDestroy() {
		super.onDestroy();
		// After the base teardown, every pending alarm is cancelled through the alarm manager.
		m_alarmManager.cancelAllAlarms();
	}
}
