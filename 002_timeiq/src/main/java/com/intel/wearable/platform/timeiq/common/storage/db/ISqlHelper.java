/*
 * Wraps one named database; returns handles in read or write mode and closes it.
 */
package com.intel.wearable.platform.timeiq.common.storage.db;

public interface ISqlHelper {

    ISqlDb getDb(boolean isWritable); 
    void closeDb();
    String getDbName();
}
