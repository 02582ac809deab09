/*
 * Appends timestamped, level-tagged lines to a time-named file through FileStreamManager and rolls
 * over to a new file when the current one grows past a configured size. Every write goes through
 * the four-argument addToLog, which formats the line and then, under the object's lock, checks the
 * size, zips and replaces the file if needed, and writes. Errors inside addToLog are printed to
 * standard error rather than thrown.
 */
package com.intel.wearable.platform.timeiq.common.logger.placeslogger;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.preferences.IBuildPrefs;
import com.intel.wearable.platform.timeiq.common.storage.file.FileStreamManager;
import com.intel.wearable.platform.timeiq.common.utils.time.DateFormatType;
import com.intel.wearable.platform.timeiq.common.utils.time.PlacesTimeFormatUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;

public class TSOLoggerPlacesFileImpl implements ITSOLoggerPlaces {
    private static final String TAG = TSOLoggerPlacesFileImpl.class.getSimpleName();

    private FileStreamManager m_fileStreamManager = null;
    /**
     * Starts at Long.MAX_VALUE, meaning no rollover, and the constructor replaces it with the
     * build preference.
     */
    private long m_maxFileSizeInBytes = Long.MAX_VALUE;

    public TSOLoggerPlacesFileImpl() {
        settingFileStreamManager();
        m_maxFileSizeInBytes = ClassFactory.getInstance()
                .resolve(IBuildPrefs.class)
                .getLong(LogFilePrefs.MAX_LOG_FILE_SIZE);
    }


    private void settingFileStreamManager() {
        // Names the file from the current time plus a fixed suffix; this runs again on each
        // rollover.
        String fileName = PlacesTimeFormatUtil.convertTimeStampToDateString(System.currentTimeMillis()) + "_V5.60_Places.log";
        m_fileStreamManager = new FileStreamManager("/SensorPlaces", fileName );
    }


    @Override
    public void addToLog(LOG_LEVEL level, String tag, String log) {
        this.addToLog(level, tag, log, null);
    }

    @Override
    public void addToLog(LOG_LEVEL level, String tag, String log, Throwable ex) {
        StringBuilder line = new StringBuilder();

        try {
            // Line format is trimmed time, level, tag, then message, e.g. "<time>, ERROR , Places
            // : no fix".
            line.append(PlacesTimeFormatUtil.convertTimeStampToDateString(System.currentTimeMillis(), DateFormatType.TRIMMED)
                    + ", " + level.toString() + " , " + tag  + " : " + log + "\n");
            if (ex != null)
            {
                StringWriter exStackTrace = new StringWriter();
                PrintWriter pw = new PrintWriter(exStackTrace);
                ex.printStackTrace( pw );
                exStackTrace.toString();
                line.append(exStackTrace.toString() + "\n");
            }

            // The lock makes the size check, any rollover and the write one step, so two threads
            // cannot both archive or write into a file being replaced.
            synchronized (this) {
                archiveIfNeeded();
                m_fileStreamManager.write(line.toString());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void archiveIfNeeded()
    {
        try {
            // The check runs before the write and needs a size strictly above the limit, so with a
            // 1000-byte limit the file can exceed it by one line before rolling over.
            if (m_fileStreamManager != null &&
                m_fileStreamManager.getFileSizeInBytes() > m_maxFileSizeInBytes)
            {
                // If zipping fails the current file is kept and written to; otherwise the old file
                // is removed and a new manager is created.
                if (m_fileStreamManager.zipFile()) {
                    m_fileStreamManager.deleteFile();
                    m_fileStreamManager.closeOutputStream();
                    m_fileStreamManager = null;
                    settingFileStreamManager();
                }
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void printStringCollectionToLog(LOG_LEVEL level, String tag, String prefix, String[] stringArray) {
        Iterable<String> stringCollection = Arrays.asList(stringArray);
        StringBuilder stringBuilder = new StringBuilder();
        for (String string : stringCollection)
            stringBuilder.append(string).append("\n");
        // Each element ends with a newline and the prefix is concatenated as is, so a null prefix
        // becomes the text "null".
        this.addToLog(level, tag, prefix + stringBuilder.toString());
    }

    @Override
    public void resetLog() {
        try {
            // Closes the current output stream; any exception is printed, not thrown.
            m_fileStreamManager.closeOutputStream();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
