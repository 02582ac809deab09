/*
 * Creates the audit store once, at construction, and hands out that same instance on every
 * request.
 */
package com.intel.wearable.platform.timeiq.common.storage.basicstorage;

import com.intel.wearable.platform.timeiq.tsoaudit.protocol.TSOAuditObject;

import java.util.HashMap;
import java.util.Map;

public class StorageManager implements IStorageManager {

    private Map<StorageType, IStorage> storage = new HashMap<>();

    public StorageManager() {
        // Uses the single-argument constructor, so the store's helpers come from the global
        // ClassFactory.
        storage.put(StorageType.AUDIT , new StorageFSImpl(ConfigStorage.AUDIT_STORAGE_SETTINGS));
    }

    @Override
    public IStorage<TSOAuditObject> getAuditStorage() {
        return storage.get(StorageType.AUDIT);
    }
}
