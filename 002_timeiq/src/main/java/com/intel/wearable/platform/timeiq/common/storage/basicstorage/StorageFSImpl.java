/*
 * Persists objects as one JSON line each, in files under a storage folder inside the device
 * repository, so they outlive restarts and can be shipped out in batches. The constructor collects
 * files left by earlier runs as pending. append writes to a current file and opens a fresh
 * temporary file when none is open or the current one has grown past the size limit. move,
 * getAllObjects and clearAll first retire the current file into the pending list, then
 * transfer-and-delete, read, or delete the pending files. Each method that takes both locks takes
 * pendingFilesLock before currentFileLock, so the locks are always acquired in the same order.
 */
package com.intel.wearable.platform.timeiq.common.storage.basicstorage;

import com.intel.wearable.platform.timeiq.common.externallibs.IFileUtils;
import com.intel.wearable.platform.timeiq.common.externallibs.IJSONUtils;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.system.SystemUtilsHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StorageFSImpl <T> implements IStorage<T> {
    private final ITSOLogger m_logger;
    private static final String TAG = "TSO " + StorageFSImpl.class.getName();
    private static final String ENCODING = "UTF-8";
    /**
     * Roll-over threshold of 262,144 bytes. It is checked before writing, so a file can exceed it
     * by one record: at 262,000 bytes a 1,000-byte record brings it to 263,000, and the next
     * append starts a new file.
     */
    private static final long MAX_FILE_SIZE = 256 * 1024;   // 256 KB
    private IJSONUtils m_JSONUtils;
    private StorageTypeData m_storageTypeData;

    private File storageDir;    // current storage directory
    private File currentFile;   // current file opened for append operation
    private List<File> pendingFiles;    // list of all files inside the storage directory except "current file"
    /**
     * Guards currentFile; always taken while pendingFilesLock is already held.
     */
    private Object currentFileLock = new Object();
    /**
     * Guards pendingFiles and the files it lists; taken first by every method that locks.
     */
    private Object pendingFilesLock = new Object();
    private final IFileUtils m_fileUtils;

    /**
     * Resolves the logger, JSON and file helpers from the global ClassFactory instance.
     */
    public StorageFSImpl(StorageTypeData storageTypeData){
        this(storageTypeData, ClassFactory.getInstance());
    }

    public StorageFSImpl(StorageTypeData storageTypeData, ClassFactory classFactory){
        this(storageTypeData, classFactory.resolve(ITSOLogger.class) , classFactory.resolve(IJSONUtils.class), classFactory.resolve(IFileUtils.class));
    }

    /**
     * Builds storageDir as the configured folder under the device repository, creating it if
     * absent. Any matching files already there are registered as pending, so records from earlier
     * runs can still be transferred or read. No current file is opened until the first append.
     */
    public StorageFSImpl(StorageTypeData storageTypeData, ITSOLogger logger, IJSONUtils JSONUtils, IFileUtils fileUtils) {
        m_logger = logger;
        m_JSONUtils = JSONUtils;
        m_fileUtils = fileUtils;
        File deviceRepository = getDeviceRepository();
        m_storageTypeData = storageTypeData;
        if (deviceRepository == null) {
            m_logger.addToLog(true, TAG, "Device repository is NULL");
            return;
        }
        storageDir = new File(deviceRepository, m_storageTypeData.getStorageFolderName());
        if (!storageDir.exists()) {
            if (!storageDir.mkdirs()){
                m_logger.addToLog(true, TAG, "Failed to create directory " + storageDir.getAbsolutePath());
                return;
            }
        }
        pendingFiles = loadPendingFiles();
        currentFile = null;
    }

    //find all files inside the storage directory
    private List<File> loadPendingFiles() {
        final List<File> files = new ArrayList<>();
        // The filter is used only for its side effect: every name containing the file-name pattern
        // is added to files, and the array that listFiles returns is ignored.
        storageDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(final File dir, final String filename) {
                // Matching is by substring, so a name holding the pattern anywhere, such as
                // AUDIT_FILE-123.tsodb, counts.
                if (filename.contains(m_storageTypeData.getStorageFileNamePattern())) {
                    files.add(new File(dir, filename));
                }
                return true;
            }
        });
        return files;
    }

    /**
     * Returns the storage_db folder under the system base folder and creates it when missing.
     * Returns null if it can't be created, which makes the constructor stop before setting up
     * storageDir.
     */
    protected File getDeviceRepository() {
        File baseFolder = SystemUtilsHelper.getSystemBaseFolder();
        File deviceRepositoryDir = new File(baseFolder, ConfigStorage.DB_DIR);
        if (!deviceRepositoryDir.exists()) {
            if (!deviceRepositoryDir.mkdirs()){
                m_logger.addToLog(true, TAG, "Failed to create directory, please check permissions in AndroidManifest " + deviceRepositoryDir.getAbsolutePath());
                return null;
            }
        }
        return deviceRepositoryDir;
    }

    @Override
    public void append(T object) {
        // Both locks are held so that a concurrent move, getAllObjects or clearAll can't retire
        // the current file in the middle of a write.
        synchronized (pendingFilesLock) {
            synchronized (currentFileLock) {
                try {
                    // The first append after construction, or after the file was retired, opens a
                    // new file.
                    if (currentFile == null) {
                        currentFile = getNewStorageFile();
                    } else if (currentFile.length() > MAX_FILE_SIZE) {
                        pendingFiles.add(currentFile);
                        currentFile = getNewStorageFile();
                    }
                    String objAsString = m_JSONUtils.toJson(object);
                    // The newline keeps one record per line, which getObjectFromStorage relies on
                    // when it reads files back line by line.
                    objAsString += "\n";
                    m_fileUtils.write(currentFile, objAsString, ENCODING, true);
                } catch (Exception e) {
                    // A failure to serialize or write is logged and the object is dropped; the
                    // caller gets no exception.
                    m_logger.addToLog(true, TAG, "StorageFSImpl.append() Failed", e);
                }
            }
        }
    }

    @Override
    public void move(ITransfer transferInstance) {
        File file = null;
        // The current file is retired first so its records are sent too. The current-file lock is
        // then released, but pendingFilesLock stays held for the whole transfer, which blocks
        // appends until it ends.
        synchronized (pendingFilesLock) {
            synchronized (currentFileLock) {
                if (currentFile != null) {
                    pendingFiles.add(currentFile);
                    currentFile = null;
                }
            }

            //go over all the files in store and transfer each one separately
            for (Iterator<File> iterator = pendingFiles.iterator(); iterator.hasNext(); ) {
                FileInputStream inputStream = null;
                try {
                    file = iterator.next();
                    inputStream = new FileInputStream(file);
                    if (inputStream != null) {
                        //if transferred delete file
                        if (transferInstance.transfer(inputStream)) {
                            // A file is deleted and dropped from the list only when transfer
                            // reports success. A false result or an exception leaves it pending
                            // for the next move.
                            file.delete();
                            iterator.remove();
                        }
                    } else {
                        file.delete();
                        iterator.remove();
                    }
                } catch (Exception e) {
                    // The error is logged and the loop goes on with the next file.
                    m_logger.addToLog(true, TAG, "Failed to move file" + (file != null ? file.getAbsolutePath() : ""));
                } finally {
                    // Each stream is closed whatever the outcome; errors on close are ignored.
                    try {
                        if (inputStream != null)
                            inputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    @Override
    public List<T> getAllObjects() {
        File file = null;
        List<T> list = new ArrayList<>();
        // Reads every pending file, the retired current file included, and concatenates their
        // objects in list order. Files stay on disk and in the pending list.
        synchronized (pendingFilesLock) {
            synchronized (currentFileLock) {
                if (currentFile != null) {
                    pendingFiles.add(currentFile);
                    currentFile = null;
                }
            }
            for (Iterator<File> iterator = pendingFiles.iterator(); iterator.hasNext(); ) {
                try {
                    file = iterator.next();
                    List<T> objects = getObjectFromStorage(file);
                    // A null result means the file could not be read, so its records are skipped.
                    if (objects != null && objects.size() > 0)
                        list.addAll(objects);
                } catch (Exception e) {
                    m_logger.addToLog(true, TAG, "Failed to move file " + (file != null ? file.getAbsolutePath() : ""));
                }
            }
        }
        return list;
    }

    /**
     * Parses each line as JSON into the configured data class. A bad line is logged and skipped
     * while the rest of the file is kept, but a failure to read the file itself returns null.
     */
    private List<T> getObjectFromStorage(File file) {
        List<T> objects = new ArrayList<>();
        try {
            List<String> fileLines = m_fileUtils.readLines(file);
            m_logger.addToLog(false, TAG, "File-" + file + " was read successfully");
            for (String line : fileLines) {
                try {
                    // The unchecked casts rely on the configured class matching T, for example
                    // TSOAuditObject for the audit store.
                    T object = (T) m_JSONUtils.fromJson(line, (Class<T>) m_storageTypeData.getDataObjectClass());
                    objects.add(object);
                } catch (Exception e) {
                    m_logger.addToLog(true, TAG, "Gson Parsing error for Line:" + line);
                }
            }
            return objects;
        } catch (Exception e) {
            m_logger.addToLog(true, TAG, "StorageFSImpl.getObjectFromStorage() Failed, cannot load file " + (file != null ? file.getAbsolutePath() : ""), e);
            return null;
        }
    }

    // call only if synched by currentFileLock.
    private File getNewStorageFile() {
        File file = null;
        try {
            // Creates a uniquely named file such as AUDIT_FILE-<random>.tsodb in storageDir.
            // Because the name contains the pattern, loadPendingFiles finds it after a restart. On
            // failure null is returned.
            file = File.createTempFile(m_storageTypeData.getStorageFileNamePattern() + "-", ".tsodb", storageDir);
            return file;
        } catch (IOException e) {
            m_logger.addToLog(true, TAG, "StorageFSImpl.getNewStorageFile failed to generate new File", e);
            return file;
        }
    }

    /**
     * Deletes every pending file, the current one included, and empties the list. A file that
     * fails is logged and the loop moves on.
     */
    public void clearAll() {
        synchronized (pendingFilesLock) {
            synchronized (currentFileLock) {
                if (currentFile != null) {
                    pendingFiles.add(currentFile);
                    currentFile = null;
                }
            }
            File file = null;
            for (Iterator<File> iterator = pendingFiles.iterator(); iterator.hasNext(); ) {
                try {
                    file = iterator.next();
                    file.delete();
                    iterator.remove();
                } catch (Exception e) {
                    m_logger.addToLog(true, TAG, "StorageFSImpl.clearAll() Failed, cannot delete file " + (file != null ? file.getAbsolutePath() : ""), e);
                }
            }
        }
    }
}
