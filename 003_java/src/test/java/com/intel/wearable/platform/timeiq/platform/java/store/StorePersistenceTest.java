package com.intel.wearable.platform.timeiq.platform.java.store;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import java.io.File;

/**
 * The FILE daos across two starts in two child JVMs on one folder keep a place, a removed place,
 * a reminder and user prefs (see StoreChild).
 */
public class StorePersistenceTest {

    @Test
    public void fileDaosKeepPlacesRemindersAndPrefsAcrossARestart() throws Exception {
        File folder = new File("target/store-file");
        FileUtils.deleteDirectory(folder);
        folder.mkdirs();
        StoreChild.runChild(folder, "FILE", "write", true);
        StoreChild.runChild(folder, "FILE", "verify", true);
    }
}
