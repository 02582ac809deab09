/*
 * Read-only view of the fields common to every trigger, implemented by BaseTrigger for each kind.
 */
package com.intel.wearable.platform.timeiq.api.triggers;

import com.intel.wearable.platform.timeiq.triggers.TriggerStatus;

/**
 * The interface Trigger.
 */
public interface ITrigger {
   TriggerType getTriggerType();

   String getId();

   String getTag();

   TriggerStatus getStatus();

   long getTriggeredTime();

}
