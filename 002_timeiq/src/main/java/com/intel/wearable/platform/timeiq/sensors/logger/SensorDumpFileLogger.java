/*
 * Appends every received sensor sample as one line of JSON, prefixed by its timestamp inside a
 * block comment, to a dump file under /SensorPlaces; it also serves as a plain text writer through
 * write and close. The file is opened lazily on the first write and named from the timestamp of
 * the latest sample. Once the file grows past the size limit taken from build preferences, it is
 * zipped, deleted and closed, so the next write starts a new file. writeToLogFile and closeLogFile
 * are synchronized on the instance, so each message is written whole even when several threads
 * call in.
 */
package com.intel.wearable.platform.timeiq.sensors.logger;

import com.intel.wearable.platform.timeiq.common.externallibs.IJSONUtils;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.LOG_LEVEL;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.TSOLoggerPlaces;
import com.intel.wearable.platform.timeiq.common.preferences.IBuildPrefs;
import com.intel.wearable.platform.timeiq.common.storage.file.FileStreamManager;
import com.intel.wearable.platform.timeiq.common.utils.time.PlacesTimeFormatUtil;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;
import com.intel.wearable.platform.timeiq.sensors.engine.ISensorDataReceiver;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.ReceiverSensorsRequest;

public class SensorDumpFileLogger implements ISensorDataReceiver, ISensorDumpFileLogger {
    private FileStreamManager m_fileStreamManager;
    /**
     * The Long.MAX_VALUE default is always overwritten by the build preference in the constructor.
     */
    private long m_maxFileSizeInBytes = Long.MAX_VALUE;
    private long m_firstTimeStamp = -1;
    /**
     * Updated by onDataReceived before each write and used to name a newly opened file; text
     * written through write() uses whatever timestamp the last sample left, or -1 if no sample has
     * arrived yet.
     */
    private long m_recentTimeStamp = -1;
    private static final String TAG = SensorDumpFileLogger.class.getSimpleName();

    public SensorDumpFileLogger() {
        this(ClassFactory.getInstance());
    }

    public SensorDumpFileLogger(ClassFactory classFactory) {
        this(classFactory.resolve(IBuildPrefs.class));
    }

    public SensorDumpFileLogger(IBuildPrefs buildPrefs) {
        m_maxFileSizeInBytes = buildPrefs.getLong("LogFilePrefs.MAX_LOG_FILE_SIZE");
    }

    @Override
    public void onDataReceived(BaseSensorData data) {
        IJSONUtils jsonUtils = ClassFactory.getInstance().resolve(IJSONUtils.class);
        m_recentTimeStamp = data.getTimeStamp();

        String timeStr = "/*" + PlacesTimeFormatUtil.convertTimeStampToDateString(m_recentTimeStamp) + "*/";


        writeToLogFile(timeStr + jsonUtils.toJson(data) + "\n");
    }

    @Override
    public void onResetReceiver() {
        closeLogFile();
    }

    @Override
    public void onSampleIntervalChanged(SensorType sensorType, long sampleInterval) {
    }

    @Override
    public ReceiverSensorsRequest generateReceiverSensorsRequest() {
        // Returns null rather than a request that lists sensors.
        return null;
    }


    public synchronized void writeToLogFile(String msg) {

        try {
            // archive and start a new file once the current one grows past the size limit
            if (m_fileStreamManager != null && m_fileStreamManager.getFileSizeInBytes() > m_maxFileSizeInBytes) {
                TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "DEBUG ARCHIVE SIZE is " + m_fileStreamManager.getFileSizeInBytes());
                // Only a successful zip leads to delete and close, which nulls the manager so the
                // block below opens a fresh file; if zipping fails, writing continues into the
                // oversized file and archiving is retried on the next write.
                if (m_fileStreamManager.zipFile()) {
                    m_fileStreamManager.deleteFile();
                    closeLogFile();
                } else {
                    TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "FAILED TO ARCHIVE File ");
                }
            }
            // A new file is named from the date of the most recent sample plus a fixed suffix, in
            // the same /SensorPlaces folder that PlaybackFileManager reads by default.
            if (m_fileStreamManager == null) {
                m_firstTimeStamp = m_recentTimeStamp;
                String dateStr = PlacesTimeFormatUtil.convertTimeStampToDateString(m_firstTimeStamp);
                String fileName = dateStr + "_V5.60_sensorDump.log";
                m_fileStreamManager = new FileStreamManager("/SensorPlaces", fileName);
            }

            m_fileStreamManager.write(msg);

        } catch (Exception e) {
            // Any failure is logged and the message is lost; nothing is thrown to the sensor
            // pipeline.
            TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "failed to write to dump file", e);
            e.printStackTrace();
        }
    }

    public synchronized void closeLogFile() {
        if (m_fileStreamManager != null) {
            try {
                m_fileStreamManager.closeOutputStream();
                // The manager is cleared only after a successful close; if closeOutputStream
                // throws, the old manager stays and later writes keep using it.
                m_fileStreamManager = null;
            } catch (Exception e) {
                TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "failed to close dump file", e);
                e.printStackTrace();
            }

        }
    }

    @Override
    public void write(String msg) {
        writeToLogFile(msg);
    }

    @Override
    public void close() {
        closeLogFile();
    }
}
