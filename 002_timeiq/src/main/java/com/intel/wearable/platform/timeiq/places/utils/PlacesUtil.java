/*
 * Collects files for export: the newest files whose names end in a given suffix, and the database
 * files that exist in a directory, leaving out the Wi-Fi repository.
 */
package com.intel.wearable.platform.timeiq.places.utils;

import com.intel.wearable.platform.timeiq.common.db.DBConfig;
import com.intel.wearable.platform.timeiq.common.storage.db.ADbManager;
import com.intel.wearable.platform.timeiq.sensors.datatypes.wifi.WifiBaseSensorData;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

//Defines Java util function used by places SDK
public class PlacesUtil {
    private static final String TAG = PlacesUtil.class.getSimpleName();

    /**
     * retrieve filtered files in desc order
     *
     * @param externalDir directory to search
     * @param filterStr required file name suffix
     * @param maxFiles maximum number of files returned
     * @return the newest matching files
     */
    public static ArrayList<File> retrieveFilteredFiles(File externalDir, final String filterStr, int maxFiles) {
        ArrayList<File> files = new ArrayList<>();
        FilenameFilter sensorDumpfilter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith(filterStr);
            }
        };

        // listFiles gives null when the path is not a readable directory, and then the empty list
        // is returned.
        File[] allFiles = externalDir.listFiles(sensorDumpfilter);
        if(allFiles != null){
            Arrays.sort( allFiles, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    // Comparing f2 to f1 puts the newest first. For example, files modified at 10,
                    // 30 and 20 with maxFiles 2 give the files at 30 and 20.
                    return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
                }
            } );
            if(allFiles!=null && allFiles.length>0) {
                // A maxFiles of zero or less yields an empty list.
                for (int i = 0; i < allFiles.length && i < maxFiles; i++) {
                    files.add(allFiles[i]);
                }
            }
        }
        return files;
    }

    /*Add db files*/
    public static ArrayList<File> retrieveDBFiles(File externalDBDir){
        ArrayList<File> files = new ArrayList<>();

        /*fetch repos excluding Wifi*/
        for(String repoFile: DBConfig.getAllRepoFiles()){
            // Both names are compared with every slash removed, so a leading slash on either side
            // still lets the Wi-Fi repo be skipped.
            if(!repoFile.replace("/","").equals(DBConfig.getRepoFile(WifiBaseSensorData.class).replace("/",""))) {
                repoFile=repoFile.replace("/","");
                File file = new File(externalDBDir, repoFile);
                // Only files that exist are added, in this order: repos, then UserPrefs.dat, then
                // the main DB.
                if(file.exists()) {
                    files.add(file);
                }
            }
        }

        // UserPrefs
        File file = new File(externalDBDir, "UserPrefs.dat");
        if(file.exists()) {
            files.add(file);
        }

        //Main backup DB file
        File backupDB = new File(externalDBDir, ADbManager.MAIN_DB_NAME + ".db");
        if(backupDB.exists()) {
            files.add(backupDB);
        }

        return files;
    }
}
