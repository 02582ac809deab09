/*
 * Opens and caches streams on one file, located at the storage base folder from SystemUtilsHelper,
 * then the directory name, then the file name. The directory and file names can each be set only
 * once. The output stream is opened lazily in append mode, creating the directory and file if
 * needed. It serves writes, size queries and archiving until closeOutputStream drops it. zipFile
 * first appends a marker line, then copies the file into a sibling ".zip" archive. A static helper
 * lists the files in a base-folder subdirectory whose names contain a given text, newest first.
 */
package com.intel.wearable.platform.timeiq.common.storage.file;

import com.intel.wearable.platform.timeiq.common.logger.placeslogger.TSOLoggerPlaces;
import com.intel.wearable.platform.timeiq.common.system.SystemUtilsHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.intel.wearable.platform.timeiq.common.logger.placeslogger.LOG_LEVEL.DEBUG;
import static com.intel.wearable.platform.timeiq.common.logger.placeslogger.LOG_LEVEL.ERROR;

public class FileStreamManager {

    private static final String TAG = FileStreamManager.class.getSimpleName();
    /**
     * Directory path relative to the storage base folder; it is joined as a child of that folder
     * on every lookup.
     */
    private String m_dirName;
    private String m_fileName;

    /**
     * Cached input stream, opened on the first getFileInputStream call and returned by each later
     * call; no method here closes or clears it.
     */
    FileInputStream fileInputStream = null;
    FileOutputStream fileOutputStream = null;

    public FileStreamManager() {
    }

    public FileStreamManager(String dirName, String fileName) {
        this.m_dirName = dirName;
        this.m_fileName = fileName;
    }

    public String getDirName() {
        return m_dirName;
    }

    public String getFileName() {
        return m_fileName;
    }

    /**
     * Assigns only while the field is still null, so a name given to the constructor or an earlier
     * setter cannot be replaced; later calls are ignored.
     */
    public void setDirName(String m_dirName) {
        if(this.m_dirName == null) {
            this.m_dirName = m_dirName;
        }
    }

    public void setFileName(String m_fileName) {
        if(this.m_fileName == null) {
            this.m_fileName = m_fileName;
        }
    }

    /**
     * When the directory exists but the file does not, getInputFile still returns a File, so the
     * constructor throws FileNotFoundException, which is logged; the field stays null and the next
     * call retries.
     */
    public FileInputStream getFileInputStream() {
        if(fileInputStream == null) {
            File inputFile = getInputFile(m_dirName, m_fileName);
            if (inputFile == null) {
                return null;
            }
            try {
                fileInputStream = new FileInputStream(inputFile);
                TSOLoggerPlaces.get().addToLog(DEBUG, TAG, "File input stream set to " + m_fileName);
            } catch (FileNotFoundException e) {
                TSOLoggerPlaces.get().addToLog(ERROR, TAG, "failed reading input file: " + m_fileName, e);
            }
        }

        return fileInputStream;
    }

    //if no output file found creates a new one
    public FileOutputStream getFileOutputStream(){
        // The stream is opened with the append flag, so existing content in the file is kept.
        if(fileOutputStream == null){
            // Null here means a name is null, storage is unavailable, or the directory could not
            // be created or resolved.
            File outputFile = getOutputFile(m_dirName, m_fileName);
            if (outputFile == null) {
                return null;
            }
            try {
                fileOutputStream = new FileOutputStream(outputFile, true);
            } catch (FileNotFoundException e) {
                TSOLoggerPlaces.get().addToLog(ERROR, TAG, "failed reading output file: " + m_fileName, e);
            }
        }

        return fileOutputStream;
    }

    /**
     * Reads the size through the output stream's channel, so calling this opens the output stream
     * first and may create the file; it throws IOException when the stream cannot be opened.
     */
    public long getFileSizeInBytes() throws IOException {
        return getOutputStreamOrThrow().getChannel().size();
    }

    /**
     * Turns the null result of getFileOutputStream into an IOException, so write and
     * getFileSizeInBytes need no null checks.
     */
    private FileOutputStream getOutputStreamOrThrow() throws IOException {
        FileOutputStream stream = getFileOutputStream();
        if (stream == null) {
            throw new IOException("failed opening output file: " + m_fileName);
        }
        return stream;
    }

    public void deleteFile(){
        // getOutputFile creates the directory and an empty file when they are missing, just before
        // the file is deleted.
        File outputFile = getOutputFile(m_dirName, m_fileName);
        outputFile.delete();
    }

    public boolean zipFile() throws IOException {

        boolean isArchived = false;
        // Goes through the unbuffered output stream, so the marker is in the file before it is
        // read below and ends up as the last text in the archive; if the output cannot be opened,
        // this throws before any zip file is made.
        write("------------------------------------------------- ARCHIVING -------------------------------------------------");

        // The archive sits next to the source, e.g. "a.log" gives "a.log.zip"; the stream below
        // opens it without the append flag, so each call replaces the previous archive.
        File zipFile = getOutputFile(m_dirName, m_fileName + ".zip");
        if(zipFile == null) {
            return isArchived;
        }

        ZipOutputStream out = null;
        BufferedInputStream archivedBufStream = null;
        // 131072 bytes (128 KiB) is used both as the read chunk and as the BufferedInputStream
        // buffer size.
        int BUFFER = 131072;//here you must set the size of the buffer, you can try 1024 o any other value
        try {
            out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
            if(out == null) {
                return isArchived;
            }

            byte data[] = new byte[BUFFER];
            File archivedFile = getInputFile(m_dirName, m_fileName);
            archivedBufStream = new BufferedInputStream(new FileInputStream(archivedFile), BUFFER);

            // The entry carries only the base file name, so the archive holds a single entry with
            // no directory path.
            ZipEntry entry = new ZipEntry(archivedFile.getName());
            out.putNextEntry(entry);
            int count;

            // Copies up to BUFFER bytes per read and writes exactly the count read, stopping when
            // read returns -1 at end of file.
            while ((count = archivedBufStream.read(data, 0, BUFFER)) != -1) {
                out.write(data, 0, count);
            }

        } finally {
            // The nested finally closes the zip stream even if closing the input throws; closing a
            // ZipOutputStream also finishes the archive.
            try {
                if (archivedBufStream != null) {
                    archivedBufStream.close();
                }
            } finally {
                if (out != null) {
                    out.close();
                }
            }
        }

        // Reached only when no exception was thrown; copy failures surface as IOException, and
        // false is returned only when the zip file could not be resolved.
        isArchived = true;
        return isArchived;
    }

    /**
     * A close failure is logged and swallowed.
     */
    public void closeOutputStream(){
        if(fileOutputStream != null) {
            try {
                fileOutputStream.close();
            } catch (IOException ex) {
                TSOLoggerPlaces.get().addToLog(ERROR, TAG, "failed to close file: "
                        + m_fileName, ex);
            }
            // Clearing the field makes the next write reopen the file, which appends to it.
            fileOutputStream = null;
        }
    }

    /**
     * Encodes with the platform default charset and adds no line separator; the caller supplies
     * any newlines.
     */
    public void write(String msg) throws IOException {
        FileOutputStream fileOutputStream = getOutputStreamOrThrow();
        fileOutputStream.write(msg.getBytes());
    }

    /**
     * Resolves the path without creating anything. It returns null when a name is null, storage is
     * unavailable or the directory is missing, and returns a File even when the file itself is
     * absent.
     */
    private File getInputFile(String dirName, String fileName){
        File inputFile = null;

        if(dirName != null && fileName != null && SystemUtilsHelper.isStorageDiskAvailable()) {
            File dir = new File(SystemUtilsHelper.getSystemBaseFolder(), dirName);
            if (!dir.exists()) {
                TSOLoggerPlaces.get().addToLog(ERROR, TAG, "could not find directory: " + dirName);
            }
            else {
                inputFile = new File(dir.getPath(), fileName);
                if (!inputFile.exists()) {
                    TSOLoggerPlaces.get().addToLog(ERROR, TAG, "could not find file: " + fileName);
                }
            }
        }

        return inputFile;
    }

    /**
     * Creates the directory chain and an empty file when missing. The File is still returned when
     * createNewFile fails or throws after it was assigned; null comes back only before that
     * assignment.
     */
    private File getOutputFile(String dirName, String fileName){
        File outputFile = null;

        if(dirName != null && fileName != null && SystemUtilsHelper.isStorageDiskAvailable()) {
            try {
                File dir = new File(SystemUtilsHelper.getSystemBaseFolder(), dirName);
                if (dir.exists() || dir.mkdirs()) {
                    outputFile = new File(dir.getPath(), fileName);
                    if (!outputFile.exists() && !outputFile.createNewFile()) {
                        TSOLoggerPlaces.get().addToLog(ERROR, TAG, "could not create file: " + fileName);
                    }
                }
            } catch (Exception ex) {
                TSOLoggerPlaces.get().addToLog(ERROR, TAG, "failed to create file: " + fileName, ex);
            }
        }

        return outputFile;
    }

    /**
     * Static and independent of the instance fields; returns null instead of an empty array when
     * the base folder is unreadable, the subdirectory is missing, nothing matches, or any
     * exception is caught.
     */
    public static String[] getExternalFolderFilesList(String ExternalFolderName, final String filterFileName)
    {
        String[] list = null;
        try
        {
            File sd = SystemUtilsHelper.getSystemBaseFolder();
            if (sd.canRead())
            {
                File externalDir = new File(sd, ExternalFolderName);

                if(externalDir.exists() && externalDir.isDirectory()) {
                    FilenameFilter filter = new FilenameFilter() {

                        public boolean accept(File dir, String filename) {
                            // Matches the text anywhere in the name, e.g. the filter "_Places.log"
                            // accepts "x_V5.60_Places.log".
                            return filename.contains(filterFileName);
                        }
                    };

                    // listFiles can return null on an I/O error; the sort then throws, the catch
                    // below logs it and null is returned.
                    File[] files = externalDir.listFiles(filter);

                    // newest files first
                    Arrays.sort(files, new Comparator<File>() {

                        public int compare(File f1, File f2) {
                            // Compares f2 to f1 so that larger timestamps sort first: with f1 at
                            // 100 and f2 at 200 the result is positive, placing f2 ahead of f1.
                            return Long.valueOf(f2.lastModified()).compareTo
                                    (f1.lastModified());
                        }
                    });

                    int count = files.length;
                    // An empty match leaves list null rather than a zero-length array.
                    if(count > 0){
                        list = new String[count];
                        for (int i = 0; i < count; i++) {
                            list[i] = files[i].getName();
                        }
                    }
                }else{
                    TSOLoggerPlaces.get().addToLog(ERROR, TAG, "folder not exist or can't be read :" + externalDir);
                }
            }
        }
        catch (Exception e)
        {
            TSOLoggerPlaces.get().addToLog(ERROR, TAG, "Failed on getExternalFolderFilesList", e);
        }

        return list;
    }


}
