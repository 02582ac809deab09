package com.intel.wearable.platform.timeiq.places.modules.modulesapi;

import java.util.Vector;

/**
 * Read access to a module's entities, all at once or by reference key.
 */
public interface IModuleApi<Entity, RefEntity> {
    /**
     * @return Vector<Entity>
     */
    Vector<Entity> getAll();

    /**
     * @param key
     * @return Entity
     */
    Entity find(RefEntity key);
}
