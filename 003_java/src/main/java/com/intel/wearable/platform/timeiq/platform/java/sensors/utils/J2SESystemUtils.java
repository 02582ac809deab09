/*
 * Supplies fixed file locations for plain Java under the relative folder ./sample-data/, which
 * resolves against the working directory. Storage is always reported as available.
 */
package com.intel.wearable.platform.timeiq.platform.java.sensors.utils;

import com.intel.wearable.platform.timeiq.common.system.ISystemUtils;

import java.io.File;

public class J2SESystemUtils implements ISystemUtils {
    private static final String BASE_FOLDER = "./sample-data/";


    public boolean isStorageDiskAvailable() {
        return true;
    }

    public File getSystemRepositoryFolder(){
        // BASE_FOLDER already ends in a slash, and java.io.File collapses the doubled separator.
        return new File(BASE_FOLDER+"/SensorPlaces/db_places");
    }

    public File getSystemRepositoryBackUpFolder() {
        return new File(BASE_FOLDER+"/SensorPlaces/db_places_priorTo_V5.60");
    }

    public File getSystemBaseFolder(){
        return new File(BASE_FOLDER);
    }

    @Override
    public File getSystemExternalBaseFolder() {
        // The external base folder is the same as the internal one.
        return getSystemBaseFolder();
    }

}
