package com.intel.wearable.platform.timeiq.platform.java.store;

import com.intel.wearable.platform.timeiq.api.common.auth.TSOUserInfo;
import com.intel.wearable.platform.timeiq.platform.java.init.JavaSdkStart;
import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;

/**
 * The MEMORY daos in this JVM, and the FILE daos across two starts in two child JVMs on one
 * folder, keep a place, a removed place, a reminder and user prefs (see StoreChild).
 */
public class StorePersistenceTest {

    @BeforeClass
    public static void startOnMemory() {
        JavaSdkStart.start(new TSOUserInfo("store-user", "Store User"), null, JavaSdkStart.Daos.MEMORY, null, null);
    }

    @Test
    public void memoryDaosStoreAndQueryWithinOneRun() throws Exception {
        StoreChild.write();
        StoreChild.verify();
    }

    @Test
    public void fileDaosKeepPlacesRemindersAndPrefsAcrossARestart() throws Exception {
        File folder = new File("target/store-file");
        FileUtils.deleteDirectory(folder);
        folder.mkdirs();
        StoreChild.runChild(folder, "FILE", "write", true);
        StoreChild.runChild(folder, "FILE", "verify", true);
    }
}
