/*
 * Hands out the one JavaSqlDb it was built with and closes it on request; the name is only stored
 * and returned.
 */
package com.intel.wearable.platform.timeiq.platform.java.db;

import com.intel.wearable.platform.timeiq.common.storage.db.ISqlDb;
import com.intel.wearable.platform.timeiq.common.storage.db.ISqlHelper;

/**
 * One named database over one connection, which serves both reads and writes.
 */
public class JavaSqlHelper implements ISqlHelper {

    private final String m_dbName;
    private final JavaSqlDb m_db;

    public JavaSqlHelper(String dbName, JavaSqlDb db) {
        m_dbName = dbName;
        m_db = db;
    }

    @Override
    public ISqlDb getDb(boolean isWritable) {
        // isWritable is ignored, so readers and writers share one JavaSqlDb and its single lock.
        return m_db;
    }

    @Override
    public void closeDb() {
        m_db.close();
    }

    @Override
    public String getDbName() {
        return m_dbName;
    }
}
