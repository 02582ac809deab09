/*
 * Keys the stores held by StorageManager; AUDIT is the only one.
 */
package com.intel.wearable.platform.timeiq.common.storage.basicstorage;

public enum StorageType {
    AUDIT;
}
