/*
 * Two static methods fill the given ClassFactory with bindings. Most pair an interface with one
 * implementation class, and a few register a class by itself. Neither method keeps state or
 * resolves anything; each only calls register on the factory passed in, so a binding made here
 * matters only to later lookups on that factory. initFactoryCloud is a separate call. A caller
 * that skips it keeps whatever network and audit bindings the factory already had, and gets no
 * transmitter or forward-strategy binding from this class.
 */
package com.intel.wearable.platform.timeiq.platform.java.factory;

import com.intel.wearable.platform.timeiq.common.audit.AuditManager;
import com.intel.wearable.platform.timeiq.common.audit.AuditWifiBatteryStrategy;
import com.intel.wearable.platform.timeiq.common.audit.HttpAuditTransmitter;
import com.intel.wearable.platform.timeiq.common.audit.IAuditForwardStrategy;
import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.platform.timeiq.common.audit.IHttpAuditTransmitter;
import com.intel.wearable.platform.timeiq.common.calendar.CalendarDetailsProviderModule;
import com.intel.wearable.platform.timeiq.common.calendar.ICalendarDetailsProviderModule;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.ITSOLoggerPlaces;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProvider;
import com.intel.wearable.platform.timeiq.common.utils.apiUsageAudit.ApiUsageUtil;
import com.intel.wearable.platform.timeiq.common.utils.apiUsageAudit.IApiUsageUtil;
import com.intel.wearable.platform.timeiq.events.BeManager;
import com.intel.wearable.platform.timeiq.events.CalendarEventsManager;
import com.intel.wearable.platform.timeiq.events.EventIdManager;
import com.intel.wearable.platform.timeiq.events.EventsEngineModule;
import com.intel.wearable.platform.timeiq.events.EventsManager;
import com.intel.wearable.platform.timeiq.events.EventsPersistenceUtil;
import com.intel.wearable.platform.timeiq.events.IEventsEngineModule;
import com.intel.wearable.platform.timeiq.events.TSOEventsSync;
import com.intel.wearable.platform.timeiq.events.audit.EventsAudit;
import com.intel.wearable.platform.timeiq.internalApi.route.IBasicRouteProvider;
import com.intel.wearable.platform.timeiq.internalApi.route.IMotRecommender;
import com.intel.wearable.platform.timeiq.internalApi.route.IRouteProviderInner;
import com.intel.wearable.platform.timeiq.internalApi.route.ISegmentedRouteProvider;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.ITSOAlertsEngine;
import com.intel.wearable.platform.timeiq.places.repo.IPlaceRepoModule;
import com.intel.wearable.platform.timeiq.places.repo.PlaceRepoModule;
import com.intel.wearable.platform.timeiq.platform.java.common.network.http.HttpProvider;
import com.intel.wearable.platform.timeiq.platform.java.sensors.logger.TSOLoggerPlacesStdoutImpl;
import com.intel.wearable.platform.timeiq.reminders.IRemindersManagerModule;
import com.intel.wearable.platform.timeiq.reminders.ISnoozeOptionsProvider;
import com.intel.wearable.platform.timeiq.reminders.RemindersManagerModule;
import com.intel.wearable.platform.timeiq.reminders.SnoozeOptionsProvider;
import com.intel.wearable.platform.timeiq.reminders.doReminder.DoRemindersManager;
import com.intel.wearable.platform.timeiq.reminders.doReminder.DoRemindersPersistentStorage;
import com.intel.wearable.platform.timeiq.reminders.doReminder.IDoRemindersManager;
import com.intel.wearable.platform.timeiq.reminders.doReminder.IDoRemindersStorage;
import com.intel.wearable.platform.timeiq.reminders.phoneBasedReminder.callReminder.CallRemindersManager;
import com.intel.wearable.platform.timeiq.reminders.phoneBasedReminder.callReminder.CallRemindersPersistentStorage;
import com.intel.wearable.platform.timeiq.reminders.phoneBasedReminder.callReminder.ICallRemindersManager;
import com.intel.wearable.platform.timeiq.reminders.phoneBasedReminder.callReminder.ICallRemindersStorage;
import com.intel.wearable.platform.timeiq.reminders.phoneBasedReminder.notificationReminder.INotificationRemindersManager;
import com.intel.wearable.platform.timeiq.reminders.phoneBasedReminder.notificationReminder.INotificationRemindersStorage;
import com.intel.wearable.platform.timeiq.reminders.phoneBasedReminder.notificationReminder.NotificationRemindersManager;
import com.intel.wearable.platform.timeiq.reminders.phoneBasedReminder.notificationReminder.NotificationRemindersPersistentStorage;
import com.intel.wearable.platform.timeiq.resolver.IResolverModule;
import com.intel.wearable.platform.timeiq.resolver.ResolverModule;
import com.intel.wearable.platform.timeiq.route.BasicRouteProviderImpl;
import com.intel.wearable.platform.timeiq.route.MotRecommenderImpl;
import com.intel.wearable.platform.timeiq.route.RouteProviderInnerImpl;
import com.intel.wearable.platform.timeiq.route.SegmentedRouteProviderImpl;
import com.intel.wearable.platform.timeiq.route.cache.IRouteProviderCache;
import com.intel.wearable.platform.timeiq.route.cache.RouteProviderCacheImpl;
import com.intel.wearable.platform.timeiq.triggers.ITriggerLifeCycleAuditManager;
import com.intel.wearable.platform.timeiq.triggers.ITriggersManager;
import com.intel.wearable.platform.timeiq.triggers.TriggerLifeCycleAuditManager;
import com.intel.wearable.platform.timeiq.triggers.TriggersManagerImpl;
import com.intel.wearable.platform.timeiq.triggers.charge.ChargeTriggersManager;
import com.intel.wearable.platform.timeiq.triggers.charge.ChargeTriggersPersistentStorage;
import com.intel.wearable.platform.timeiq.triggers.charge.IChargeTriggerStorage;
import com.intel.wearable.platform.timeiq.triggers.charge.IChargeTriggersManager;
import com.intel.wearable.platform.timeiq.triggers.mot.IMotTriggerStorage;
import com.intel.wearable.platform.timeiq.triggers.mot.IMotTriggersManager;
import com.intel.wearable.platform.timeiq.triggers.mot.MotTriggersManager;
import com.intel.wearable.platform.timeiq.triggers.mot.MotTriggersPersistentStorage;
import com.intel.wearable.platform.timeiq.triggers.place.IPlacesTriggersManager;
import com.intel.wearable.platform.timeiq.triggers.place.IPlacesTriggersStorage;
import com.intel.wearable.platform.timeiq.triggers.place.PlacesTriggersManager;
import com.intel.wearable.platform.timeiq.triggers.place.PlacesTriggersPersistentStorage;
import com.intel.wearable.platform.timeiq.triggers.time.ITimeTriggerStorage;
import com.intel.wearable.platform.timeiq.triggers.time.ITimeTriggersManager;
import com.intel.wearable.platform.timeiq.triggers.time.TimeTriggersManager;
import com.intel.wearable.platform.timeiq.triggers.time.TimeTriggersPersistentStorage;
import com.intel.wearable.platform.timeiq.ttlAlerts.ITSOAlertProvider;
import com.intel.wearable.platform.timeiq.ttlAlerts.ITSOAlertsMotChangeListener;
import com.intel.wearable.platform.timeiq.ttlAlerts.TSOAlertsEngineImpl;
import com.intel.wearable.platform.timeiq.ttlAlerts.TSOAlertsMotChangeListener;
import com.intel.wearable.platform.timeiq.ttlAlerts.TSOAlertsProviderImpl;
import com.intel.wearable.platform.timeiq.ttlAlerts.nextNotificationCalculator.INextNotificationCalculator;
import com.intel.wearable.platform.timeiq.ttlAlerts.nextNotificationCalculator.NextNotificationCalculator;
import com.intel.wearable.platform.timeiq.ttlAlerts.nextWakeUpCalculator.INextWakeUpCalculator;
import com.intel.wearable.platform.timeiq.ttlAlerts.nextWakeUpCalculator.NextWakeUpCalculatorNaiveImpl;
import com.intel.wearable.platform.timeiq.ttlAlerts.repository.AlertsRepository;
import com.intel.wearable.platform.timeiq.ttlAlerts.repository.ITSOAlertsRepository;
import com.intel.wearable.platform.timeiq.userstate.IMotStateDataProvider;
import com.intel.wearable.platform.timeiq.userstate.IUserStateFilter;
import com.intel.wearable.platform.timeiq.userstate.IUserStateManagerModule;
import com.intel.wearable.platform.timeiq.userstate.IUserStateMonitor;
import com.intel.wearable.platform.timeiq.userstate.IVipStateDataProvider;
import com.intel.wearable.platform.timeiq.userstate.MotStateDataProvider;
import com.intel.wearable.platform.timeiq.userstate.UserStateFilter;
import com.intel.wearable.platform.timeiq.userstate.UserStateManagerModule;
import com.intel.wearable.platform.timeiq.userstate.UserStateMonitor;
import com.intel.wearable.platform.timeiq.userstate.VipStateDataProvider;
import com.intel.wearable.platform.timeiq.userstate.audit.IUserStateAuditManager;
import com.intel.wearable.platform.timeiq.userstate.audit.UserStateAuditManager;

/**
 * Binds the core modules (triggers, reminders, events, alerts, routes, user state, resolver) to
 * their implementations. Runs after the common and places initializers, on the same factory.
 */
public class JavaTSOModulesFactoryInitializer {

    // ////////////////////////////////////////////////////////////////////
    // ///// R E G I S T E R ///////
    // ////////////////////////////////////////////////////////////////////
    public static void initFactoryGeneral(ClassFactory classFactory) {
        // TSOLoggerPlaces resolves this in a static field, so it is bound before anything logs.
        classFactory.register(ITSOLoggerPlaces.class, TSOLoggerPlacesStdoutImpl.class);
        // The module bindings below decide which concrete class this factory gives to any code
        // that looks up the interface. Changing one line swaps the implementation for every such
        // lookup.
        classFactory.register(IApiUsageUtil.class, ApiUsageUtil.class);
        classFactory.register(ICalendarDetailsProviderModule.class, CalendarDetailsProviderModule.class);
        classFactory.register(IPlaceRepoModule.class, PlaceRepoModule.class);
        classFactory.register(IResolverModule.class, ResolverModule.class);

        // These are the user-state bindings: the module, its filter and monitor, the VIP and MOT
        // state data providers, and the user-state audit manager.
        classFactory.register(IUserStateManagerModule.class, UserStateManagerModule.class);
        classFactory.register(IUserStateFilter.class, UserStateFilter.class);
        classFactory.register(IUserStateMonitor.class, UserStateMonitor.class);
        classFactory.register(IVipStateDataProvider.class, VipStateDataProvider.class);
        classFactory.register(IMotStateDataProvider.class, MotStateDataProvider.class);
        classFactory.register(IUserStateAuditManager.class, UserStateAuditManager.class);

        // Of the events types, only the engine module goes through an interface. The seven classes
        // after it are registered under their own class, so lookups name the concrete class.
        classFactory.register(IEventsEngineModule.class, EventsEngineModule.class);
        classFactory.register(BeManager.class);
        classFactory.register(CalendarEventsManager.class);
        classFactory.register(EventsManager.class);
        classFactory.register(EventIdManager.class);
        classFactory.register(EventsAudit.class);
        classFactory.register(EventsPersistenceUtil.class);
        classFactory.register(TSOEventsSync.class);

        // RemindersManagerModule casts the resolved ITriggersManager to ITriggersManagerInner,
        // which TriggersManagerImpl is.
        classFactory.register(ITriggersManager.class, TriggersManagerImpl.class);
        // The trigger life-cycle audit manager is bound next to the triggers manager it sits
        // beside.
        classFactory.register(ITriggerLifeCycleAuditManager.class, TriggerLifeCycleAuditManager.class);
        // Each trigger kind (time, places, MOT and charge) gets a manager here and a storage in
        // the block below. All four storages are the classes named PersistentStorage.
        classFactory.register(ITimeTriggersManager.class, TimeTriggersManager.class);
        classFactory.register(IPlacesTriggersManager.class, PlacesTriggersManager.class);
        classFactory.register(IMotTriggersManager.class, MotTriggersManager.class);
        classFactory.register(IChargeTriggersManager.class, ChargeTriggersManager.class);
        // The storages follow the same order as the managers above, one per trigger kind.
        classFactory.register(ITimeTriggerStorage.class, TimeTriggersPersistentStorage.class);
        classFactory.register(IPlacesTriggersStorage.class, PlacesTriggersPersistentStorage.class);
        classFactory.register(IMotTriggerStorage.class, MotTriggersPersistentStorage.class);
        classFactory.register(IChargeTriggerStorage.class, ChargeTriggersPersistentStorage.class);

        // The reminders module depends on the triggers binding above for its cast.
        classFactory.register(IRemindersManagerModule.class, RemindersManagerModule.class);
        // The do, call and notification reminders each get a manager here and a PersistentStorage
        // class below, in the same layout as the triggers.
        classFactory.register(IDoRemindersManager.class, DoRemindersManager.class);
        classFactory.register(ICallRemindersManager.class, CallRemindersManager.class);
        classFactory.register(INotificationRemindersManager.class, NotificationRemindersManager.class);
        classFactory.register(IDoRemindersStorage.class, DoRemindersPersistentStorage.class);
        classFactory.register(ICallRemindersStorage.class, CallRemindersPersistentStorage.class);
        classFactory.register(INotificationRemindersStorage.class, NotificationRemindersPersistentStorage.class);
        // The snooze options provider is the one reminders binding with no matching manager or
        // storage pair.
        classFactory.register(ISnoozeOptionsProvider.class, SnoozeOptionsProvider.class);

        // The alerts group holds the engine, the alert provider, the repository and the MOT change
        // listener.
        classFactory.register(ITSOAlertsEngine.class, TSOAlertsEngineImpl.class);
        classFactory.register(ITSOAlertProvider.class, TSOAlertsProviderImpl.class);
        classFactory.register(ITSOAlertsRepository.class, AlertsRepository.class);
        classFactory.register(ITSOAlertsMotChangeListener.class, TSOAlertsMotChangeListener.class);
        // The two calculators are bound separately, so the next-notification and next-wake-up
        // logic can each be replaced on its own line.
        classFactory.register(INextNotificationCalculator.class, NextNotificationCalculator.class);
        // INextWakeUpCalculator is bound to NextWakeUpCalculatorNaiveImpl; another wake-up
        // calculator is chosen by changing only this binding.
        classFactory.register(INextWakeUpCalculator.class, NextWakeUpCalculatorNaiveImpl.class);

        // The route group covers the inner route provider, the basic and segmented providers, the
        // MOT recommender and the route cache.
        classFactory.register(IRouteProviderInner.class, RouteProviderInnerImpl.class);
        classFactory.register(IBasicRouteProvider.class, BasicRouteProviderImpl.class);
        classFactory.register(ISegmentedRouteProvider.class, SegmentedRouteProviderImpl.class);
        classFactory.register(IMotRecommender.class, MotRecommenderImpl.class);
        // The cache is a separate binding, so it can be replaced without touching the route
        // providers.
        classFactory.register(IRouteProviderCache.class, RouteProviderCacheImpl.class);
    }

    /**
     * With a cloud host: the real HTTP client and audit manager replace the common initializer's
     * HttpProviderNull and AuditManagerForTests.
     */
    public static void initFactoryCloud(ClassFactory classFactory) {
        classFactory.register(IHttpProvider.class, HttpProvider.class);
        classFactory.register(IAuditManager.class, AuditManager.class);
        // The transmitter and the forward strategy are bound only in this method, not in
        // initFactoryGeneral.
        classFactory.register(IHttpAuditTransmitter.class, HttpAuditTransmitter.class);
        // IAuditForwardStrategy is bound to AuditWifiBatteryStrategy; a different forwarding rule
        // is chosen by changing only this line.
        classFactory.register(IAuditForwardStrategy.class, AuditWifiBatteryStrategy.class);
    }
}
