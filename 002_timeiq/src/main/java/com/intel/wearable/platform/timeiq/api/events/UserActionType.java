package com.intel.wearable.platform.timeiq.api.events;

/**
 * All possible user actions
 */
public enum UserActionType {
    /**
     * The set offered for a rule comes from IEventsEngine.getUserActionOptions.
     */
    OK_GOT_IT, DISMISS, GO_NOW, TIME_SNOOZE
}
