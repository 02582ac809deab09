package com.intel.wearable.platform.timeiq.platform.java.db;

import com.intel.wearable.platform.timeiq.common.storage.db.ADbManager;
import com.intel.wearable.platform.timeiq.common.storage.db.IDaoCreateUpdateConsumer;
import com.intel.wearable.platform.timeiq.common.storage.db.ISqlHelper;
import com.intel.wearable.platform.timeiq.common.system.SystemUtilsHelper;
import com.intel.wearable.platform.timeiq.exception.TSODBException;

import java.io.File;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Opens each registered database as the SQLite file "dbName.db" in the system repository folder
 * (under the system base folder, beside the file daos' repository files).
 */
public class JavaDbManager extends ADbManager {

    private static final String DB_FILE_SUFFIX = ".db";

    /**
     * A new file (user_version 0) runs every consumer's create command; an older version runs
     * their upgrade commands. Either way the commands and the new version are written in one
     * transaction. A newer version on file than dbVersion is refused.
     */
    @Override
    protected ISqlHelper getAndInitPlatformDb(String dbName, int dbVersion, ArrayList<IDaoCreateUpdateConsumer> autoCreatorConsumerList) {
        File dbFile = new File(SystemUtilsHelper.getSystemRepositoryFolder(), dbName + DB_FILE_SUFFIX);
        JavaSqlDb db;
        try {
            db = new JavaSqlDb(DriverManager.getConnection("jdbc:sqlite:" + dbFile.getAbsolutePath()));
        } catch (SQLException e) {
            throw new RuntimeException("Failed to open db " + dbFile.getAbsolutePath(), e);
        }
        try {
            createOrUpgrade(db, dbVersion, autoCreatorConsumerList);
        } catch (RuntimeException e) {
            db.close();
            throw e;
        }
        return new JavaSqlHelper(dbName, db);
    }

    private void createOrUpgrade(JavaSqlDb db, int newVersion, ArrayList<IDaoCreateUpdateConsumer> consumers) {
        int oldVersion = db.getVersion();
        if (oldVersion == newVersion) {
            return;
        }
        if (oldVersion > newVersion) {
            throw new RuntimeException("Can't downgrade db from version " + oldVersion + " to " + newVersion);
        }
        db.beginTransaction();
        try {
            for (IDaoCreateUpdateConsumer consumer : consumers) {
                if (oldVersion == 0) {
                    consumer.onCreateCommand(db);
                } else {
                    consumer.onUpgradeCommand(db, oldVersion, newVersion);
                }
            }
            db.setVersion(newVersion);
            db.setTransactionSuccessful();
        } catch (TSODBException e) {
            throw new RuntimeException(e);
        } finally {
            db.endTransaction();
        }
    }
}
