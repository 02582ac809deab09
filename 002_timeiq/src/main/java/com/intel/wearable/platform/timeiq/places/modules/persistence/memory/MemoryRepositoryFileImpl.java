/*
 * Persists a map with Java object serialization to one file per class, named by
 * PlacesConfig.getMemoryFile from the class name and placed in the system repository folder. Store
 * replaces any existing file with a single serialized map. Restore reads that map back and then
 * deletes the file, so each stored snapshot is read at most once. A null class or no configured
 * file name makes both calls return quietly, and restore also returns null when no file exists.
 * NotSerializableException is logged and rethrown as is; other exceptions are logged and wrapped
 * in TSODBException.
 */
package com.intel.wearable.platform.timeiq.places.modules.persistence.memory;

import com.intel.wearable.platform.timeiq.common.logger.placeslogger.LOG_LEVEL;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.TSOLoggerPlaces;
import com.intel.wearable.platform.timeiq.common.system.SystemUtilsHelper;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.places.utils.PlacesConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

public class MemoryRepositoryFileImpl implements IMemoryRepositoryImpl {

	@Override
	public <K, V, T> void storeMemoryObject(Map<K, V> obj, Class<T> clazz) throws TSODBException, NotSerializableException {
		// A null class writes nothing and raises no error.
		if(clazz == null) {
			return;
		}
		String fileName = PlacesConfig.getMemoryFile(clazz.getName());
		if(fileName == null) {
			return;
		}
		
		ObjectOutputStream oos = null;
		try {
			File fileHandler = new File(SystemUtilsHelper.getSystemRepositoryFolder(), fileName);
			// Removing the old file first leaves only this snapshot on disk.
			if (fileHandler.exists()) {
				fileHandler.delete();
			}
			fileHandler.createNewFile();

			oos = new ObjectOutputStream(new FileOutputStream(fileHandler));
			// Serializes the map with all its keys and values; any entry that is not Serializable
			// throws NotSerializableException, handled by the next catch.
			oos.writeObject(obj);
		} catch (NotSerializableException nse) {
			TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, MemoryRepositoryFileImpl.class.getSimpleName(), "was unable to store memory to file-" + fileName + " Class is not fully serialized!!", nse);
			// Rethrown unwrapped so callers receive it under its own declared type.
			throw nse;
		} catch (Exception ex) {
			TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, MemoryRepositoryFileImpl.class.getSimpleName(), "was unable to store memory to file-" + fileName, ex);
			throw new TSODBException("was unable to store memory to file-" + fileName, ex);
		} finally {
			if (oos != null) {
				// A close failure is ignored so it cannot replace the exception or result from the
				// write.
				try { oos.close(); } catch (IOException ex) {}
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public <K, V, T> Map<K, V> restoreMemoryObject(Class<T> clazz) throws TSODBException, NotSerializableException {
		// Null is the result of every early return below.
		Map<K,V> readObj = null;
		if(clazz == null) {
			return readObj;
		}
		String fileName = PlacesConfig.getMemoryFile(clazz.getName());
		if(fileName == null) {
			return readObj;
		}
		File fileHandler = new File(SystemUtilsHelper.getSystemRepositoryFolder(), fileName);
		// No file means nothing was stored or it was already consumed, which gives null rather
		// than an error.
		if (!fileHandler.exists()) {
			return readObj;
		}

		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = new FileInputStream(fileHandler);
			ois = new ObjectInputStream(fis);
			// The cast is unchecked because of erasure, so a map with different key or value types
			// fails only later, where its entries are used.
			readObj = (Map<K,V>) ois.readObject();
		} catch (NotSerializableException nse) {
			TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, MemoryRepositoryFileImpl.class.getSimpleName(), "was unable to restore memory from file-" + fileName + " Class is not fully serialized!!", nse);
			throw nse;
		} catch(Exception ex) {
			TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, MemoryRepositoryFileImpl.class.getSimpleName(), "was unable to restore memory from file-" + fileName, ex);
			throw new TSODBException("was unable to restore memory from file-" + fileName, ex);
		} finally {
			// Deletion depends on the file having opened, so a file read by readObject is
			// deleted even when that read or its stream header throws.
			if (fis != null) {
				try {
					// Closing the object stream also closes the file stream, which is closed
					// directly only when the object stream was never built.
					if (ois != null) {
						ois.close();
					} else {
						fis.close();
					}
					// the stored memory is consumed once it has been read
					if (fileHandler.exists()) {
						fileHandler.delete();
					}
				} catch (Exception ex) {}
			}
		}
		return readObj;
	}

}
