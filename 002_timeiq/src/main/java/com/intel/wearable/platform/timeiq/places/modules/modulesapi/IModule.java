package com.intel.wearable.platform.timeiq.places.modules.modulesapi;

/**
 * Base interface for all modules
 */
public interface IModule<Listener> {
    /**
     * register listener
     *
     * @param listener
     */
    void registerListener(Listener listener);

    /**
     * unregister listener
     *
     * @param listener
     */
    void unregisterListener(Listener listener);

    /**
     * store module
     */
    void storeModule();

    /**
     * restore module
     */
    void restoreModule();

    /**
     * @return ModuleType of this module
     */
    ModuleType getModuleType();
}
