/*
 * Reads recorded sensor dump files back line by line, treating a list of input streams as one
 * continuous sequence. Factory methods open each named file in /SensorPlaces, or in a given
 * folder, through FileStreamManager and pass the streams to the constructor, which points the
 * reader at the first one. readLine then returns lines from the current stream and, at its end,
 * closes it and moves to the next. The reader and stream iterator are static fields, so readLine
 * works on whatever the most recently constructed instance set up.
 */
package com.intel.wearable.platform.timeiq.sensors.replay;

import com.intel.wearable.platform.timeiq.common.logger.placeslogger.LOG_LEVEL;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.TSOLoggerPlaces;
import com.intel.wearable.platform.timeiq.common.storage.file.FileStreamManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlaybackFileManager
{
    private static final String TAG = PlaybackFileManager.class.getSimpleName();
    static BufferedReader m_myReader = null;
    static Iterator<InputStream> m_fileNamesItr;

    public PlaybackFileManager(List<InputStream> dumpFileNames)
    {
        m_fileNamesItr = dumpFileNames.iterator();
        populateReader();
    }

    public static PlaybackFileManager getPlaybackFileManagerFromFile(String dumpFileName)
    {
        return PlaybackFileManager.getPlaybackFileManagerFromFile(dumpFileName, null);
    }

    public static PlaybackFileManager getPlaybackFileManagerFromFile(String dumpFileName, String dirName)
    {
        ArrayList<String> dumpFileNames = new ArrayList<String>();
        dumpFileNames.add(dumpFileName);
        return PlaybackFileManager.getPlaybackFileManagerFromFileList(dumpFileNames, dirName);
    }

    public static PlaybackFileManager getPlaybackFileManagerFromFileList(ArrayList<String> dumpFileNames)
    {
        return PlaybackFileManager.getPlaybackFileManagerFromFileList(dumpFileNames, null);
    }

    public static PlaybackFileManager getPlaybackFileManagerFromFileList(ArrayList<String> dumpFileNames, String dirName)
    {
        final List<InputStream> readers = new ArrayList<InputStream>();
        // The default folder is the one SensorDumpFileLogger writes its dump files to.
        String folderName = dirName == null ? "/SensorPlaces" : dirName;
        for (String fileName: dumpFileNames)
        {
            FileStreamManager sensorFileStreamManager = new FileStreamManager(folderName, fileName);
            readers.add(sensorFileStreamManager.getFileInputStream());
        }

        return new PlaybackFileManager(readers);
    }


    /**
     * Closes the previous reader, logging any close error, then returns true if another stream was
     * opened, or false once the list is exhausted.
     */
    private static boolean populateReader()
    {

        try
        {
            if (m_myReader != null)
            {
                m_myReader.close();
            }
        }
        catch (IOException e)
        {
            TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "failed on populate reader", e);
        }
        if (m_fileNamesItr.hasNext())
        {
            InputStream readFromFile = m_fileNamesItr.next();
            m_myReader = new BufferedReader(new InputStreamReader(readFromFile));
            return true;
        }
        return false;
    }

    public static String readLine()
    {
        String line = null;
        try
        {
            line = m_myReader.readLine();

            // At the end of the current stream, advance and read the first line of the next; the
            // result is null when no streams remain or when an IOException is logged.
            if (line == null)
            {
                boolean populated = populateReader();
                if (populated)
                {
                    line = m_myReader.readLine();

                }
            }
        }
        catch (IOException e)
        {
            TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "failed read line", e);
        }
        return line;
    }


}
