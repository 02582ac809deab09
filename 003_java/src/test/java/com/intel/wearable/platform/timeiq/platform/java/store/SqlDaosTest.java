package com.intel.wearable.platform.timeiq.platform.java.store;

import com.intel.wearable.platform.timeiq.common.system.SystemConfig;
import org.apache.commons.io.FileUtils;
import org.junit.Test;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The SQL daos (SQLite): places, reminders and prefs are stored, queried, updated and deleted
 * through the public API by a start in a child JVM, and a later start in another child JVM that
 * reopens the database finds them (see StoreChild); an older database is upgraded, a newer one
 * refused.
 */
public class SqlDaosTest {

    @Test
    public void sqlDaosKeepTheStoreAcrossAStartUpgradeAnOlderDatabaseAndRefuseANewerOne() throws Exception {
        File folder = new File("target/store-sql");
        FileUtils.deleteDirectory(folder);
        folder.mkdirs();
        StoreChild.runChild(folder, "SQL", "write", true);
        StoreChild.runChild(folder, "SQL", "verify", true);
        String db = "jdbc:sqlite:" + new File(folder, "sample-data/SensorPlaces/db_places/MainDb.db").getAbsolutePath();

        // As left by an older version that lacked a table: the upgrade adds it and keeps the rows.
        execute(db, "PRAGMA user_version = " + (SystemConfig.DB_VERSION - 1), "DROP TABLE CallReminderInner_DB");
        StoreChild.runChild(folder, "SQL", "verify", true);
        try (Connection connection = DriverManager.getConnection(db); Statement statement = connection.createStatement()) {
            ResultSet version = statement.executeQuery("PRAGMA user_version");
            assertEquals(SystemConfig.DB_VERSION, version.getInt(1));
            assertTrue(statement.executeQuery("SELECT name FROM sqlite_master WHERE name = 'CallReminderInner_DB'").next());
        }

        execute(db, "PRAGMA user_version = " + (SystemConfig.DB_VERSION + 1));
        assertTrue(StoreChild.runChild(folder, "SQL", "verify", false).contains("Can't downgrade db"));
    }

    private static void execute(String db, String... statements) throws Exception {
        try (Connection connection = DriverManager.getConnection(db); Statement statement = connection.createStatement()) {
            for (String sql : statements) {
                statement.executeUpdate(sql);
            }
        }
    }
}
