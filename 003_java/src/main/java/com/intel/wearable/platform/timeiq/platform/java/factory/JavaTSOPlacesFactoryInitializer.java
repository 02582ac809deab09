/*
 * Registers the places, sensor-logging and device-state implementations for the plain-Java
 * platform in the given ClassFactory, in one stateless static method. It complements
 * JavaCommonFactoryInitializer, which binds the shared services; neither calls the other, so each
 * must be invoked on its own.
 */
package com.intel.wearable.platform.timeiq.platform.java.factory;

import com.intel.wearable.platform.timeiq.common.db.DaoCommonMethods;
import com.intel.wearable.platform.timeiq.common.db.IDaoCommonMethods;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.places.engine.IPlacesEngine;
import com.intel.wearable.platform.timeiq.places.engine.PlacesEngineImpl;
import com.intel.wearable.platform.timeiq.places.locationprovider.ILocationProvider;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.SemanticDetectionModule;
import com.intel.wearable.platform.timeiq.platform.java.sensors.locationprovider.TSOLocationProviderImplNull;
import com.intel.wearable.platform.timeiq.sensors.audit.ISensorRawDataAudit;
import com.intel.wearable.platform.timeiq.sensors.audit.SensorRawDataAudit;
import com.intel.wearable.platform.timeiq.sensors.devicestatemanager.DeviceStateManager;
import com.intel.wearable.platform.timeiq.sensors.logger.ISensorDumpFileLogger;
import com.intel.wearable.platform.timeiq.sensors.logger.IStatsFileLogger;
import com.intel.wearable.platform.timeiq.sensors.logger.SensorDumpFileLogger;
import com.intel.wearable.platform.timeiq.sensors.logger.StatsFileLogger;

public class JavaTSOPlacesFactoryInitializer {

    // ////////////////////////////////////////////////////////////////////
    // ///// R E G I S T E R ///////
    // ////////////////////////////////////////////////////////////////////
    public static void initFactoryGeneral(ClassFactory classFactory) {

        classFactory.register(IPlacesEngine.class, PlacesEngineImpl.class);
        // Any code resolving ILocationProvider from this factory gets TSOLocationProviderImplNull.
        classFactory.register(ILocationProvider.class, TSOLocationProviderImplNull.class);
        classFactory.register(IDeviceStateManager.class, DeviceStateManager.class);
        classFactory.register(IStatsFileLogger.class, StatsFileLogger.class);
        classFactory.register(ISensorDumpFileLogger.class, SensorDumpFileLogger.class);
        classFactory.register(ISensorRawDataAudit.class, SensorRawDataAudit.class);
        // SemanticDetectionModule is its own key, so callers resolve it by the concrete class
        // rather than through an interface; it is the only such binding in either factory
        // initializer.
        classFactory.register(SemanticDetectionModule.class, SemanticDetectionModule.class);
        // IDaoCommonMethods is bound here rather than with the common services, though it lives in
        // the common db package.
        classFactory.register(IDaoCommonMethods.class, DaoCommonMethods.class);
    }
}
