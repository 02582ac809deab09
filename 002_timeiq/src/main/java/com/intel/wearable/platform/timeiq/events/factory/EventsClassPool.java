/*
 * Static lookup points for the events module's services: each getter asks the ClassFactory
 * singleton to resolve one type and returns the result. Nothing is cached or created here. Whether
 * two calls return the same object, and whether a type can be resolved at all, depend on how
 * ClassFactory was set up before the call.
 */
package com.intel.wearable.platform.timeiq.events.factory;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.events.BeManager;
import com.intel.wearable.platform.timeiq.events.CalendarEventsManager;
import com.intel.wearable.platform.timeiq.events.EventIdManager;
import com.intel.wearable.platform.timeiq.events.EventsManager;
import com.intel.wearable.platform.timeiq.events.EventsPersistenceUtil;
import com.intel.wearable.platform.timeiq.events.IEventsEngineModule;
import com.intel.wearable.platform.timeiq.events.TSOEventsSync;
import com.intel.wearable.platform.timeiq.events.audit.EventsAudit;

public class EventsClassPool {

    /**
     * Resolves the engine through its interface type, IEventsEngineModule, while the other getters
     * resolve concrete classes.
     */
    public static IEventsEngineModule getEventsEngine() {
        return ClassFactory.getInstance().resolve(IEventsEngineModule.class);
    }

    public static BeManager getBeManager() {
        return ClassFactory.getInstance().resolve(BeManager.class);
    }

    public static CalendarEventsManager getCalendarEventsManager() {
        return ClassFactory.getInstance().resolve(CalendarEventsManager.class);
    }

    public static EventsManager getEventsManager() {
        return ClassFactory.getInstance().resolve(EventsManager.class);
    }

    /**
     * The method name differs from the resolved type: this returns the EventsAudit instance.
     */
    public static EventsAudit getEventsAuditManager() {
        return ClassFactory.getInstance().resolve(EventsAudit.class);
    }

    public static TSOEventsSync getTSOEventsSync() {
        return ClassFactory.getInstance().resolve(TSOEventsSync.class);
    }

    public static EventsPersistenceUtil getEventsPersistenceUtil() {
        return ClassFactory.getInstance().resolve(EventsPersistenceUtil.class);
    }

    public static EventIdManager getEventIdManager() {
        return ClassFactory.getInstance().resolve(EventIdManager.class);
    }

}
