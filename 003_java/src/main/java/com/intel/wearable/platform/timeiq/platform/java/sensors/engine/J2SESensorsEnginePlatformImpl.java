/*
 * Stub sensors-engine platform for plain Java, whose sensor initialisation ignores the given
 * policy and does nothing.
 */
package com.intel.wearable.platform.timeiq.platform.java.sensors.engine;

import com.intel.wearable.platform.timeiq.sensors.engine.ASensorsEnginePlatformAPI;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.policy.SDKPolicy;

public class J2SESensorsEnginePlatformImpl extends ASensorsEnginePlatformAPI {
    /**
     * No sensors are set up here, whatever the policy says.
     */
    @Override
    public void initPlatformSensors(SDKPolicy policy) {}
}
