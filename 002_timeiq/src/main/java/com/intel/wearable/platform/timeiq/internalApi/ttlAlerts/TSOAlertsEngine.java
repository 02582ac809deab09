package com.intel.wearable.platform.timeiq.internalApi.ttlAlerts;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.ttlAlerts.TSOAlertsEngineImpl;

/**
 * Hands out the one {@link ITSOAlertsEngine}, held by ClassFactory as a singleton.
 */
public class TSOAlertsEngine {

    private TSOAlertsEngine() {
    }

    /**
     * Resolves ITSOAlertsEngine from ClassFactory; when nothing is registered yet, registers
     * TSOAlertsEngineImpl as the singleton first, so every caller gets the same engine.
     */
    public static synchronized ITSOAlertsEngine getInstance() {
        ClassFactory classFactory = ClassFactory.getInstance();
        ITSOAlertsEngine engine = classFactory.tryResolve(ITSOAlertsEngine.class);
        if (engine == null) {
            classFactory.register(ITSOAlertsEngine.class, TSOAlertsEngineImpl.class);
            engine = classFactory.resolve(ITSOAlertsEngine.class);
        }
        return engine;
    }
}
