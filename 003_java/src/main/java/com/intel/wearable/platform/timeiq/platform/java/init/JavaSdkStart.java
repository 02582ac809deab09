package com.intel.wearable.platform.timeiq.platform.java.init;

import com.intel.wearable.platform.timeiq.api.common.auth.TSOUserInfo;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessageHandler;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessageListener;
import com.intel.wearable.platform.timeiq.common.calendar.ICalendar;
import com.intel.wearable.platform.timeiq.common.calendar.ITSOCalendarsManager;
import com.intel.wearable.platform.timeiq.common.calendar.JavaCalendar;
import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.core.config.SDKPreferences;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.messagehandler.IExternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.network.http.HttpProviderSettings;
import com.intel.wearable.platform.timeiq.common.preferences.IBuildPrefs;
import com.intel.wearable.platform.timeiq.common.preferences.ISdkDefaultPrefs;
import com.intel.wearable.platform.timeiq.common.preferences.IUserPrefs;
import com.intel.wearable.platform.timeiq.common.system.SystemUtilsHelper;
import com.intel.wearable.platform.timeiq.events.IEventsEngineModule;
import com.intel.wearable.platform.timeiq.extended_events.ExtendedEventsManager;
import com.intel.wearable.platform.timeiq.places.engine.IPlacesEngine;
import com.intel.wearable.platform.timeiq.places.modules.externalplaces.ExternalPlacesModule;
import com.intel.wearable.platform.timeiq.places.modules.motmodule.MotDetectionModule;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.PlaceDetectionModule;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.VisitInPlaceModule;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.VisitDetectionModule;
import com.intel.wearable.platform.timeiq.platform.java.factory.JavaCommonFactoryInitializer;
import com.intel.wearable.platform.timeiq.platform.java.factory.JavaTSOModulesFactoryInitializer;
import com.intel.wearable.platform.timeiq.platform.java.factory.JavaTSOPlacesFactoryInitializer;
import com.intel.wearable.platform.timeiq.platform.java.sensors.utils.J2SESystemUtils;
import com.intel.wearable.platform.timeiq.reminders.IRemindersManagerModule;
import com.intel.wearable.platform.timeiq.sensors.engine.ISensorDataReceiver;
import com.intel.wearable.platform.timeiq.sensors.engine.SensorStateManager;
import com.intel.wearable.platform.timeiq.sensors.engine.SensorsEngine;
import com.intel.wearable.platform.timeiq.sensors.replay.SensorsEnginePlatformImplTest;
import com.intel.wearable.platform.timeiq.sensors.replay.SimulatedSensor;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.ResourceManager;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Starts the SDK on plain Java: binds the implementations, signs the user in, builds the daos and
 * sets the engines going. Call once per process; afterwards the API facades (new RemindersManager(),
 * new EventsEngine(), new PlaceRepo(), ...) work, and the SDK's messages reach the given listener
 * and those registered on the returned handler.
 */
public class JavaSdkStart {

    /** Id of the in-memory calendar the start hands to the calendars manager. */
    public static final String CALENDAR_ID = "java-calendar";

    /** Which daos back the SDK's storage. */
    public enum Daos {
        FILE { @Override void init() { CommonDaoInitializerFile.init(); } },
        MEMORY { @Override void init() { CommonDaoInitializerMemory.init(); } },
        SQL { @Override void init() { CommonDaoInitializerSql.init(); } };

        abstract void init();
    }

    /**
     * @param cloudHost e.g. "http://host:port", or null to run without a cloud (nothing is sent)
     * @param listener  may be null; registered before the engines start, so it also gets the
     *                  messages raised while starting
     * @return the external message handler, to register or unregister listeners later
     */
    public static synchronized IMessageHandler start(TSOUserInfo userInfo, Object credentials, Daos daos, String cloudHost,
                                                     IMessageListener listener) {
        ClassFactory classFactory = ClassFactory.getInstance();
        SystemUtilsHelper.initSystemUtils(new J2SESystemUtils());
        if (cloudHost != null) {
            // Before any route class loads: BasicRouteProviderImpl copies the URLs into static finals.
            SDKPreferences.setCloudServerHost(cloudHost);
            HttpProviderSettings.updateSettings();
        }
        JavaCommonFactoryInitializer.initFactoryGeneral(classFactory);
        JavaTSOPlacesFactoryInitializer.initFactoryGeneral(classFactory);
        JavaTSOModulesFactoryInitializer.initFactoryGeneral(classFactory);
        if (cloudHost != null) {
            JavaTSOModulesFactoryInitializer.initFactoryCloud(classFactory);
        }

        classFactory.resolve(IAuthorizationManager.class).init(userInfo, credentials);
        daos.init();
        classFactory.resolve(IBuildPrefs.class).init();
        classFactory.resolve(ISdkDefaultPrefs.class).init();
        classFactory.resolve(IUserPrefs.class).init();
        IMessageHandler messageHandler = classFactory.resolve(IExternalMessageEngine.class);
        if (listener != null) {
            messageHandler.register(listener);
        }

        // Sensors and places, on the replay platform that SimulatedSensor feeds.
        SensorStateManager.init();
        ResourceManager.init();
        SensorsEngine.init(new SensorsEnginePlatformImplTest());
        MotDetectionModule.init();
        VisitDetectionModule.init();
        PlaceDetectionModule.init();
        ExternalPlacesModule.init();
        VisitInPlaceModule.init();
        classFactory.resolve(IPlacesEngine.class).activateAllModules();
        // Builds PlaceRepoModule, which inits the internal message engine.
        ResourceManager.getInstance().initialRegistration();
        ISensorDataReceiver deviceStateManager = (ISensorDataReceiver) classFactory.resolve(IDeviceStateManager.class);
        SensorsEngine.getInstance().registerReceiverOnSpecificSensors(deviceStateManager, deviceStateManager.generateReceiverSensorsRequest());
        SimulatedSensor.init();

        // The in-memory calendar; the caller chooses read and write calendars (CalendarDetailsProvider).
        ICalendar calendar = new JavaCalendar(CALENDAR_ID);
        classFactory.resolve(ITSOCalendarsManager.class).setAllAvailableCalendars(new ArrayList<ICalendar>(Collections.singletonList(calendar)));

        // Triggers, reminders, user state, events and TTL alerts: each registers its trigger
        // listener or alerts listener when built. ExtendedEventsManager inits the external engine.
        classFactory.resolve(IRemindersManagerModule.class);
        classFactory.resolve(IEventsEngineModule.class);
        ExtendedEventsManager.getInstance();
        return messageHandler;
    }
}
