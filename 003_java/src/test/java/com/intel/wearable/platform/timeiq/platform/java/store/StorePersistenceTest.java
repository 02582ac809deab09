package com.intel.wearable.platform.timeiq.platform.java.store;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The FILE daos across two starts in two child JVMs on one folder keep a place, a removed place,
 * a reminder and user prefs (see StoreChild); a start after a version change also keeps them, and
 * moves the tables cleared on an upgrade to the backup folder.
 */
public class StorePersistenceTest {

    @Test
    public void fileDaosKeepPlacesRemindersAndPrefsAcrossARestart() throws Exception {
        File folder = new File("target/store-file");
        FileUtils.deleteDirectory(folder);
        folder.mkdirs();
        StoreChild.runChild(folder, "FILE", "write", true);
        StoreChild.runChild(folder, "FILE", "verify", true);

        File repo = new File(folder, "sample-data/SensorPlaces/db_places");
        File version = new File(repo, "Version.dat");
        assertEquals("V5.60", FileUtils.readLines(version, StandardCharsets.UTF_8).get(0));
        FileUtils.writeStringToFile(version, "V5.50\n", StandardCharsets.UTF_8);
        assertTrue(new File(repo, "PlaceTriggerInner.repo").createNewFile());
        StoreChild.runChild(folder, "FILE", "verify", true);
        assertFalse("the upgrade did not clear PlaceTriggerInner", new File(repo, "PlaceTriggerInner.repo").exists());
        assertTrue(new File(repo.getParentFile(), "db_places_priorTo_V5.60/PlaceTriggerInner.repo").exists());
        assertEquals("V5.60", FileUtils.readLines(version, StandardCharsets.UTF_8).get(0));
    }
}
