/*
 * Holds the database directory name and the audit store settings: folder "/audit.repo", file
 * pattern "AUDIT_FILE", records of TSOAuditObject.
 */
package com.intel.wearable.platform.timeiq.common.storage.basicstorage;

import com.intel.wearable.platform.timeiq.tsoaudit.protocol.TSOAuditObject;

public class ConfigStorage {
    public static final String DB_DIR = "/storage_db";

    public static final StorageTypeData AUDIT_STORAGE_SETTINGS = new StorageTypeData("/audit.repo", "AUDIT_FILE", TSOAuditObject.class);
}
