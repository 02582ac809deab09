/*
 * Keeps one process-wide ISystemUtils instance in a static field and forwards storage and folder
 * queries to it. initSystemUtils installs it only while none is set, and dispose clears it so
 * another can be installed. Every getter dereferences the instance, so initSystemUtils must run
 * first; otherwise the calls throw NullPointerException. The repository, backup and external
 * folder getters also create their folder when it does not exist.
 */
package com.intel.wearable.platform.timeiq.common.system;

import com.intel.wearable.platform.timeiq.common.logger.placeslogger.TSOLoggerPlaces;

import java.io.File;

import static com.intel.wearable.platform.timeiq.common.logger.placeslogger.LOG_LEVEL.DEBUG;

public class SystemUtilsHelper
{

    private static final String TAG = SystemUtilsHelper.class.getSimpleName();
	private static ISystemUtils m_currentSysUtils = null;
    private static boolean performedClearDB = false;

	/**
	 * Returns null before initSystemUtils has installed an instance and after dispose.
	 */
	public static ISystemUtils getSystemUtils() throws RuntimeException{
		return m_currentSysUtils;
	}

	public static boolean isStorageDiskAvailable()   {
        return getSystemUtils().isStorageDiskAvailable();

    }

	/**
	 * The first non-null argument wins, and null arguments are ignored; synchronized together with
	 * dispose so installing and clearing do not interleave.
	 */
	public static synchronized void initSystemUtils(ISystemUtils sysUtils){
		if((m_currentSysUtils == null) && (sysUtils != null)){
			m_currentSysUtils = sysUtils;
		}
	}

	public static File getSystemBaseFolder(){
		return getSystemUtils().getSystemBaseFolder();
	}

	public static File getSystemRepositoryFolder(){

		if(getSystemUtils() == null){
			TSOLoggerPlaces.get().addToLog(DEBUG,"TEST","");
		}
		File systemRepositoryFolder = getSystemUtils().getSystemRepositoryFolder();
		// Uses mkdirs, which also creates missing parents, whereas the backup and external getters
		// use mkdir, which creates only the last level; neither result is checked.
		if(!systemRepositoryFolder.exists()){
			systemRepositoryFolder.mkdirs();
		}
		return systemRepositoryFolder;
	}

	public static File getSystemRepositoryBackUpFolder(){

		if(getSystemUtils() == null){
			TSOLoggerPlaces.get().addToLog(DEBUG,"TEST","");
		}
		File systemRepositoryBackUpFolder = getSystemUtils().getSystemRepositoryBackUpFolder();
		if(!systemRepositoryBackUpFolder.exists()){
			systemRepositoryBackUpFolder.mkdir();
		}
		return systemRepositoryBackUpFolder;
	}

    public static File getSystemExternalBaseFolder(){

        if(getSystemUtils() == null){
            TSOLoggerPlaces.get().addToLog(DEBUG,"TEST","");
        }
        File systemExternalBaseFolder = getSystemUtils().getSystemExternalBaseFolder();
        if(!systemExternalBaseFolder.exists()){
            systemExternalBaseFolder.mkdir();
        }
        return systemExternalBaseFolder;
    }


	public static synchronized void dispose(){
		m_currentSysUtils = null;
	}

}
