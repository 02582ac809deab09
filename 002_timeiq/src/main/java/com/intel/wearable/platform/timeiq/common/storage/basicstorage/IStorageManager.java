/*
 * Gives access to the store that keeps audit records.
 */
package com.intel.wearable.platform.timeiq.common.storage.basicstorage;

import com.intel.wearable.platform.timeiq.tsoaudit.protocol.TSOAuditObject;

public interface IStorageManager {
    IStorage<TSOAuditObject> getAuditStorage();
}
