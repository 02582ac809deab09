package com.intel.wearable.platform.timeiq.internalApi.ttlAlerts;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;

/**
 * Hands out the one {@link ITSOAlertsEngine}, held by ClassFactory as a singleton.
 */
public class TSOAlertsEngine {

    private TSOAlertsEngine() {
    }

    /**
     * Resolves ITSOAlertsEngine from ClassFactory, where the start binds it as a singleton, so
     * every caller gets the same engine.
     */
    public static ITSOAlertsEngine getInstance() {
        return ClassFactory.getInstance().resolve(ITSOAlertsEngine.class);
    }
}
