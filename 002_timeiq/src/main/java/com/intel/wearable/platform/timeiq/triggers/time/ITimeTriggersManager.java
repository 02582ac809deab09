package com.intel.wearable.platform.timeiq.triggers.time;

import com.intel.wearable.platform.timeiq.triggers.IBaseTriggersManager;
import com.intel.wearable.platform.timeiq.triggers.IManagersListener;
import com.intel.wearable.platform.timeiq.triggers.ITriggerLifeCycleListener;

/**
 * manages time triggers.
 */
public interface ITimeTriggersManager extends IBaseTriggersManager<TimeTriggerInner> {

	/**
	 * Takes the raw listener, as ABaseTriggersManager does, so one listener of all inner triggers
	 * can be passed to every manager.
	 */
	@Override
	void start(IManagersListener triggersListener, ITriggerLifeCycleListener triggerLifeCycleListener);
}
