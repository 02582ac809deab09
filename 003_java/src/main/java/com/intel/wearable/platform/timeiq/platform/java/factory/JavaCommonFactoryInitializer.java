/*
 * Binds each of the platform's common service interfaces to a plain-Java implementation class in
 * the ClassFactory it is given, so later resolve calls for those interfaces yield these classes.
 * All work happens in one static method with no state of its own, and it has to run before any
 * code resolves one of these interfaces. The DAO initializers, for example, resolve
 * IDBSourceDefinition from ClassFactory.getInstance(), so when that is the factory passed here,
 * this method must be called before their init.
 */
package com.intel.wearable.platform.timeiq.platform.java.factory;

import com.intel.wearable.platform.timeiq.common.audit.AuditManagerForTests;
import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.platform.timeiq.common.calendar.ITSOCalendarsManager;
import com.intel.wearable.platform.timeiq.common.calendar.TSOCalendarsManager;
import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.externallibs.IBase64Utils;
import com.intel.wearable.platform.timeiq.common.externallibs.IFileUtils;
import com.intel.wearable.platform.timeiq.common.externallibs.IJSONUtils;
import com.intel.wearable.platform.timeiq.common.externallibs.ITimeUtil_ISO8601;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.messagehandler.ExternalEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.IExternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.IInternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.InternalEngine;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProvider;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProviderWrapper;
import com.intel.wearable.platform.timeiq.common.preferences.BuildPrefs;
import com.intel.wearable.platform.timeiq.common.preferences.IBuildPrefs;
import com.intel.wearable.platform.timeiq.common.preferences.IPrefsLoader;
import com.intel.wearable.platform.timeiq.common.preferences.ISdkDefaultPrefs;
import com.intel.wearable.platform.timeiq.common.preferences.IUserPrefs;
import com.intel.wearable.platform.timeiq.common.preferences.SdkDefaultPrefs;
import com.intel.wearable.platform.timeiq.common.preferences.StubPrefsLoader;
import com.intel.wearable.platform.timeiq.common.preferences.UserPrefs;
import com.intel.wearable.platform.timeiq.common.storage.basicstorage.IStorageManager;
import com.intel.wearable.platform.timeiq.common.storage.basicstorage.StorageManager;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import com.intel.wearable.platform.timeiq.common.system.IWakeLock;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmManager;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.common.utils.time.TSOTimeUtil;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IDBSourceDefinition;
import com.intel.wearable.platform.timeiq.places.http.HttpProviderWrapper;
import com.intel.wearable.platform.timeiq.platform.java.auth.AuthorizationManagerImpl;
import com.intel.wearable.platform.timeiq.platform.java.common.JavaPlatformServices;
import com.intel.wearable.platform.timeiq.platform.java.common.JavaWakeLock;
import com.intel.wearable.platform.timeiq.platform.java.common.externallibs.JavaBase64Utils;
import com.intel.wearable.platform.timeiq.platform.java.common.externallibs.JavaFileUtils;
import com.intel.wearable.platform.timeiq.platform.java.common.externallibs.TimeUtil_ISO8601;
import com.intel.wearable.platform.timeiq.platform.java.common.gson.JavaJSONUtils;
import com.intel.wearable.platform.timeiq.platform.java.common.logger.JavaTSOLogger;
import com.intel.wearable.platform.timeiq.platform.java.common.network.http.HttpProviderNull;
import com.intel.wearable.platform.timeiq.platform.java.common.timer.JavaAlarmManager;
import com.intel.wearable.platform.timeiq.platform.java.db.DBSourceDefinition;

/**
 * Holds no fields and is used only through its static method, so there is nothing to construct or
 * tear down.
 */
public class JavaCommonFactoryInitializer {

    // ////////////////////////////////////////////////////////////////////
    // ///// R E G I S T E R ///////
    // ////////////////////////////////////////////////////////////////////
    public static void initFactoryGeneral(ClassFactory classFactory) {
        // Each call passes only Class objects keyed by the interface, so code that resolves
        // ITSOLogger receives a JavaTSOLogger without referring to the Java platform package.
        classFactory.register(ITSOLogger.class, JavaTSOLogger.class);
        classFactory.register(IPlatformServices.class, JavaPlatformServices.class);
        // IWakeLock is the only binding in this method chained with asMultiInstance(); every other
        // line here keeps whatever instance mode the factory applies by default.
        classFactory.register(IWakeLock.class, JavaWakeLock.class).asMultiInstance();
        classFactory.register(IPrefsLoader.class, StubPrefsLoader.class);
        classFactory.register(ITSOAlarmManager.class, JavaAlarmManager.class);
        // IHttpProvider is bound to HttpProviderNull, while the next line binds
        // IHttpProviderWrapper on its own to a wrapper class from the places package, so the two
        // bindings can be changed independently.
        classFactory.register(IHttpProvider.class, HttpProviderNull.class);
        classFactory.register(IHttpProviderWrapper.class, HttpProviderWrapper.class);
        classFactory.register(IJSONUtils.class, JavaJSONUtils.class);
        classFactory.register(IStorageManager.class, StorageManager.class);
        classFactory.register(IAuditManager.class, AuditManagerForTests.class);
        classFactory.register(ITSOTimeUtil.class, TSOTimeUtil.class);
        classFactory.register(IFileUtils.class, JavaFileUtils.class);
        classFactory.register(ITimeUtil_ISO8601.class, TimeUtil_ISO8601.class);
        classFactory.register(IBase64Utils.class, JavaBase64Utils.class);
        classFactory.register(IAuthorizationManager.class, AuthorizationManagerImpl.class);
        classFactory.register(IExternalMessageEngine.class, ExternalEngine.class);
        classFactory.register(IInternalMessageEngine.class, InternalEngine.class);
        // The calendar manager and the three preference interfaces below each get their own
        // implementation class, alongside the IPrefsLoader bound earlier to StubPrefsLoader.
        classFactory.register(ITSOCalendarsManager.class, TSOCalendarsManager.class);
        classFactory.register(IBuildPrefs.class, BuildPrefs.class);
        classFactory.register(ISdkDefaultPrefs.class, SdkDefaultPrefs.class);
        classFactory.register(IUserPrefs.class, UserPrefs.class);
        // getDaoClasses on this definition supplies the set of classes that
        // CommonDaoInitializerFile and CommonDaoInitializerMemory build generic DAOs for, and both
        // resolve it through ClassFactory, so this binding must exist before either init runs.
        classFactory.register(IDBSourceDefinition.class, DBSourceDefinition.class);
    }
}
