package com.intel.wearable.platform.timeiq.triggers.mot;

import com.intel.wearable.platform.timeiq.triggers.IBaseTriggersManager;
import com.intel.wearable.platform.timeiq.triggers.IManagersListener;
import com.intel.wearable.platform.timeiq.triggers.ITriggerLifeCycleListener;

/**
 * manages mot triggers.
 */
public interface IMotTriggersManager extends IBaseTriggersManager<MotTriggerInner> {

	/**
	 * Takes the raw listener, as ABaseTriggersManager does, so one listener of all inner triggers
	 * can be passed to every manager.
	 */
	@Override
	void start(IManagersListener triggersListener, ITriggerLifeCycleListener triggerLifeCycleListener);
}
