package com.intel.wearable.platform.timeiq.places.modules.modulesapi;

/**
 * A module that runs its detection on demand over stored data, rather than on each sensor
 * sample, and exposes the detected entities by reference key.
 */
public interface IPeriodicDetectionModule<Entity, RefEntity, Listener> extends IModule<Listener>, IModuleApi<Entity, RefEntity> {

    /**
     * run one detection pass and notify the listeners when it ends
     */
    void runDetection();
}
