package com.intel.wearable.platform.timeiq.places.modules.modulesapi;

import com.intel.wearable.platform.timeiq.places.modules.ModuleState;
import com.intel.wearable.platform.timeiq.sensors.engine.ISensorDataReceiver;

/**
 * A module that derives current and previous entities from sensor data, which it receives through
 * its data receiver, and reports its state.
 */
public interface IDetectionModule<Entity, Listener> extends IModule<Listener> {

    /**
     * @return the current entity
     */
    Entity getCurrent();

    /**
     * @return the previous entity
     */
    Entity getPrevious();

    /**
     * @return ISensorDataReceiver
     */
    ISensorDataReceiver getDataReceiverListener();

    /**
     * @return ModuleState
     */
    ModuleState getModuleState();

}
