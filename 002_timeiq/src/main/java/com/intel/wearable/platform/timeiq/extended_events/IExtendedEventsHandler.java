package com.intel.wearable.platform.timeiq.extended_events;

import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.route.IRouteData;

/**
 * ***************************************************************************************
 * hosting application needs to implement this
 * ***************************************************************************************
 */
public interface IExtendedEventsHandler {
    //originated from a reminder that was triggered
    void onRemindersTriggered(ExtendedEventInstance instance, IReminder triggeredReminder);

    //originated from event
    void onBeEventTriggered(ExtendedEventInstance instance, IRouteData routeData);
}
