package com.intel.wearable.platform.timeiq.extended_events.templates;

/**
 * DoAtTimeOfDayTemplate - an alarm clock to be triggered at the current or following day at the given time
 * DoAtTimeBeforeEventTemplate - an alarm offset from event, e.g. 30 min before an event
 * NotifyAtTimeOfDayTemplate - fire an action to several people in the address book, e.g. send an sms/whatsapp/email at noon etc to buddies which attend to the meeting
 */

public enum eExtendedEventReminderType {
    DO_AT_TIME_OF_DAY,
    DO_AT_TIME_BEFORE_EVENT,
    /**
     * NotifyAtTimeOfDayTemplate passes this constant to its superclass to tag its type.
     */
    NOTIFY_AT_TIME_OF_DAY
}
