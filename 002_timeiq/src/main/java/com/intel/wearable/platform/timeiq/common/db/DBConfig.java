/*
 * Holds static, process-wide lists of repository file names: class-based ".repo" repositories,
 * files kept on replay, and files deleted when the DB is flushed. The static initializer fills all
 * three lists once, and the getters expose them for file handling elsewhere.
 */
package com.intel.wearable.platform.timeiq.common.db;

import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOBaseDBObject;

import java.util.ArrayList;
import java.util.List;

public abstract class DBConfig {

    private static final String FILE_EXTENSION = ".repo";

    public static final String PREFS_FILENAME = "UserPrefs.dat";

    // version DB (mostly used for keeping data structure version)
    public static final String VERSION_FILENAME = "Version.dat";

    /**
     * Holds bare names without an extension; getAllRepoFiles appends the extension to them.
     */
    private static List<String> s_repoClassesList = new ArrayList<String>();
    private static List<String> s_repoKeepOnReplayList = new ArrayList<String>();
    private static List<String> s_repoClearDBList = new ArrayList<String>();


    static {
        // repositories (objectDB)
        s_repoClassesList.add("DBWifiSignature");
        s_repoClassesList.add("FuseSensorData");
        s_repoClassesList.add("EventIdManagerPersistanceData");
        s_repoClassesList.add("EventsManagerPersistenceData");

        // not list in the classes but in the DB.
        s_repoKeepOnReplayList.add(PREFS_FILENAME);
        s_repoKeepOnReplayList.add("ManualPlace" + FILE_EXTENSION);

        // add files to delete whenever the DB is flushed.
        s_repoClearDBList.add("motMemory.dump");
        s_repoClearDBList.add("EventIdManagerPersistanceData"+ FILE_EXTENSION);
        s_repoClearDBList.add("EventsManagerPersistenceData"+ FILE_EXTENSION);
        s_repoClearDBList.add("PlaceTriggerInner"+ FILE_EXTENSION);

    }


    /**
     * Derives the file name from the class's simple name. For example, a class named Foo gives
     * "/Foo.repo", with a leading slash that getAllRepoFiles entries lack. A null class gives
     * null.
     */
    public static <T extends ITSOBaseDBObject> String getRepoFile(Class<T> clazz) {
        if (clazz != null) {
            return "/" + clazz.getSimpleName() + FILE_EXTENSION;
        }
        return null;
    }

    public static String[] getAllRepoFiles() {
        // Works on a fresh array, so appending the extension leaves the stored names unchanged;
        // "DBWifiSignature" becomes "DBWifiSignature.repo".
        String[] repoFileNames = s_repoClassesList.toArray(new String[s_repoClassesList.size()]);

        for (int i = 0; i < repoFileNames.length; i++) {
            repoFileNames[i] = repoFileNames[i] + FILE_EXTENSION;
        }
        return repoFileNames;
    }

    public static List<String> getClearDBList() {
        // Returns the static list itself, so anything a caller adds or removes changes the shared
        // list.
        return s_repoClearDBList;
    }

    public static List<String> getKeepOnReplayDBList() {
        return s_repoKeepOnReplayList;
    }



}
