package com.intel.wearable.platform.timeiq.common.db;

import com.intel.wearable.platform.timeiq.common.externallibs.IFileUtils;
import com.intel.wearable.platform.timeiq.common.externallibs.IJSONUtils;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.LOG_LEVEL;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.TSOLoggerPlaces;
import com.intel.wearable.platform.timeiq.common.system.SystemUtilsHelper;
import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOBaseDBObject;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOBaseDBObject;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.protocol.response.RetCode;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Implementation of the DB layer. this layer holds a dictionary with keys
 */
public class DBRepositoryFileImpl implements IDBRepositoryImpl {

	private final static String TAG = DBRepositoryFileImpl.class.getSimpleName();

	public static final String ENCODING = "UTF-8";

	/**
	 * Maps a repo file name to the object ids stored in that file. It is static, so it is shared
	 * by every caller, and the constructor fills it from the files on disk.
	 */
	private static Hashtable<String, Vector<String>>  s_dbKeys = new Hashtable<>();

	/**
	 * Fair lock around file reads, appends and deletes, so each read or write on a repo file runs
	 * whole.
	 */
	private static final ReentrantLock s_lock = new ReentrantLock(true);

    private static IFileUtils s_fileUtils;

	private boolean isChanged = false;

	/**
	 * This instance is created during static initialisation, and its constructor reads s_dbKeys,
	 * s_lock and s_fileUtils. Those fields are declared above this line, so they are initialised
	 * first. Moving this line above them would make the constructor see null fields.
	 */
	private static final DBRepositoryFileImpl s_instance = new DBRepositoryFileImpl();
	private final IJSONUtils m_JSONUtils;

	/**
	 * Use the static getInstance method
	 */
	private DBRepositoryFileImpl() {
		this(ClassFactory.getInstance());
	}

	private DBRepositoryFileImpl(ClassFactory classFactory) {
		this(classFactory.resolve(IFileUtils.class),classFactory.resolve(IJSONUtils.class));
	}

	private DBRepositoryFileImpl(IFileUtils fileUtils, IJSONUtils JSONUtils) {

        s_fileUtils = fileUtils;
        m_JSONUtils = JSONUtils;
		manageVersionChangeAndClearDB();

		// populate keys with existing data from files
		// every .repo file on disk: the generic file daos write one per class, not only DBConfig's
		String [] allRepoFiles = SystemUtilsHelper.getSystemRepositoryFolder().list((dir, name) -> name.endsWith(".repo"));
		for (int i = 0 ; allRepoFiles != null && i < allRepoFiles.length ; i++){
			File repFile = null;
			if (allRepoFiles[i]!=null){
				repFile = new File(SystemUtilsHelper.getSystemRepositoryFolder(), allRepoFiles[i]);

				String mapKeyFromFile = getMapKeyFromFile(repFile);

				if (repFile.exists() && mapKeyFromFile != null) {
					try {
						List<String> fileLines;
						s_lock.lock();
						try {
							fileLines = s_fileUtils.readLines(repFile, Charset.forName(ENCODING));
						} finally {
							s_lock.unlock();
						}

						List<ITSOBaseDBObject> allObj = new ArrayList<>();
						for (String str : fileLines){
							// All lines are parsed before any key is added. If one line fails to
							// parse, the catch below skips this file and no ids from it are
							// registered.
							allObj.add(JSONUtils.fromJson(str, ATSOBaseDBObject.class));
						}

						for (ITSOBaseDBObject idbObject : allObj){
							// Objects read without an id are left out of the key map and are not
							// given one here.
							if (idbObject.getObjectId()!=null){
								addObjectKeyToMap(mapKeyFromFile , idbObject);
							}
						}
					} catch (Exception ex) {
						TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "was unable to read file-" + repFile.getAbsolutePath(), ex);

					}

				}
			}
		}
	}

	/**
	 * an instance of a single tone DB file implementetion of the DB layer
	 *
	 * @return DBRepositoryFileImpl instance
	 */
	public static DBRepositoryFileImpl getInstance(){
		return s_instance;
	}
	private void manageVersionChangeAndClearDB(){
		File versionFile = new File(SystemUtilsHelper.getSystemRepositoryFolder(), "Version.dat");
		try {
			//check if file exists
			if (versionFile != null && versionFile.exists()){
				String currentVersion = null;
				List<String> data = s_fileUtils.readLines(versionFile);
				currentVersion = data.get(0);
				String appConfigTemp = "V5.60";
				if (currentVersion != null && !currentVersion.equals(appConfigTemp)){
					// new version detected, clear specific Tables and copy others (include the db list file update)
					TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "New Version detected "+appConfigTemp);
					isChanged = true;
				}
			} else {
				// file does not exists
				isChanged = true;
			}
			if (isChanged){
				clearDB();
				updateVersionFile();
			}
		}
		catch (IOException e) {
			TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "Can't read Version.dat file", e);
		}
	}

	/**
	 * used to know if the db was upgraded in a greater version
	 *
	 * @return true if the version was upgraded, false otherwise
	 */
	@Override
	public boolean upgradeOccurred() {
		return isChanged;
	}
	private void updateVersionFile(){
		try {
			TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "Update version file");

			File versionFile = new File(SystemUtilsHelper.getSystemRepositoryFolder(), "Version.dat");
			if (versionFile.exists()){
				versionFile.delete();
			}
			versionFile = new File(SystemUtilsHelper.getSystemRepositoryFolder(), "Version.dat");
			versionFile.createNewFile();
			String appConfigTemp = "V5.60";
			s_fileUtils.writeStringToFile(versionFile, appConfigTemp + "\n", ENCODING,true);
			s_fileUtils.writeStringToFile(versionFile, "Cleared from DB: " + DBConfig.getClearDBList().toString() + "\n", ENCODING,true);
		}
		catch (IOException e) {
			TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "Failed to update version File");
		}

	}
	private void clearDB(){
		File systemRepositoryFolder = SystemUtilsHelper.getSystemRepositoryFolder();
		File systemRepositoryBackFolder = SystemUtilsHelper.getSystemRepositoryBackUpFolder();

		List<String> clearDbFilesList = DBConfig.getClearDBList();

		TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "Clear DB, the following repo files will be removed "+clearDbFilesList.toString());
		try {
			if (systemRepositoryFolder.isDirectory()) {
				String[] children = systemRepositoryFolder.list();
				for (int i = 0; i < children.length; i++) {
					File sourceRepoFile = new File(systemRepositoryFolder, children[i]);
					File copyRepoFile = new File(systemRepositoryBackFolder, children[i]);
                    s_fileUtils.copyFile(sourceRepoFile, copyRepoFile);
					if (clearDbFilesList.contains(children[i])) {
						sourceRepoFile.delete();
					}
				}
			}
		} catch (Exception ex) {
			TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, "f", "f");
		}
	}

	/**
	 * returns all objects for a specific class type query
	 *
	 * @param <T>
	 *            will filter results according over the same class type
	 * @param clazz
	 *            represents the class type to return
	 * @return a list of objects which will be the type of the class sent
	 * @throws TSODBException
     * 				Thrown when an unexpected error is occurred
	 */
	@Override
	public <T extends ITSOBaseDBObject> List<T> getAll(Class<T> clazz) throws TSODBException {
		// Returns an empty list when the class has no repo file or the file does not exist yet.
		// Each line holds one serialised object.
		List<T> retList = new ArrayList<>();
		File file = getRepoFileForClass(clazz);
		if (file != null && file.exists()) {
			try {

				if (file.exists()) {
					List<String> fileLines;
					s_lock.lock();
					try {
						fileLines = s_fileUtils.readLines(file, Charset.forName(ENCODING));
					} finally {
						s_lock.unlock();
					}

					TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "File-" + file.getAbsolutePath() + " was read successfully!");

					for (String str : fileLines){
						retList.add(m_JSONUtils.fromJson(str, clazz));
					}
				}

			} catch (Exception ex) {
				TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "was unable to read file-" + file.getAbsolutePath(), ex);
				// A single unreadable line fails the whole read.
				throw new TSODBException("was unable to read file-" + file.getAbsolutePath(), ex);
			}

		}
		return retList;
	}

	/**
	 * Persist A list of entries provided with the class type
	 * in the DB in this case the file system
	 *
	 * @param <T>
	 * @param entries
	 *            a list of object entries to persist
	 * @param clazz
	 * @throws TSODBException
     *          Thrown when an unexpected error is occurred
	 */
	@Override
	public <T extends ITSOBaseDBObject> RetCode persistAll(List<T> entries, Class<T> clazz) throws TSODBException {
		RetCode isPersisted = RetCode.FAILED;
		StringBuilder dataToAppend = new StringBuilder();
		File repoFile = getRepoFileForClass(clazz);
		// Duplicate ids in the batch throw before the key map or the file is touched.
		boolean bValidList = isValidList(entries);
		if (!bValidList){
			TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG,"persistAll() - entries list is not valid!");
			throw new TSODBException("persistAll() - entries list is not valid!");
		}

		if (entries != null && bValidList) {

			boolean persistAll = true;
			int registered = 0;
			for (T element : entries) {

				// The map key is the file name only, so it is the same for every entry.
				String mapKeyFromFile = getMapKeyFromFile(repoFile);
				// Stops at the first id already in the map. Ids registered by earlier iterations
				// are then removed from the map again, as nothing is written.
				if (mapKeyFromFile!=null && !isObjectKeyInKeyMap(mapKeyFromFile, element.getObjectId())) {
					addObjectKeyToMap(mapKeyFromFile,element);
					registered++;
				} else {
					if (registered > 0) {
						removeObjectsKeysFromMap(mapKeyFromFile, entries.subList(0, registered));
					}
					persistAll = false;
					break;
				}

				String validData = getSingleLineAsString(element);
				if (validData!=null)
					dataToAppend.append(validData);
				else {
					persistAll = false;
					break;
				}
			}

			try {
				if (persistAll){
					// The whole batch is appended with one write under the lock. If the class has
					// no repo file, the result stays FAILED.
					if (repoFile != null && appendDataToFile(dataToAppend.toString(), repoFile)) {
			                isPersisted = RetCode.SUCCESS;
					}
				}

			} catch (IOException ex) {
				TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "was unable to write to file-" + repoFile.getAbsolutePath(), ex);
				throw new TSODBException("was unable to write to file-" + repoFile.getAbsolutePath(), ex);
			}

		}
			return isPersisted;
	}

	/**
	 * Persist A single entry provided with the class type
	 * in the DB in this case the file system
	 *
	 * @param data
	 *            a entry of object to persist
	 * @param clazz
	 * @throws TSODBException
     *          Thrown when an unexpected error is occurred
	 */
	@Override
	public <T extends ITSOBaseDBObject> RetCode appendSingleRowData(T data, Class<T> clazz)
			throws TSODBException {
		RetCode isPersisted = RetCode.FAILED;
		if (data != null) {
			if (data.getObjectId() == null){
				generateId(data);
			}
			File repoFile = getRepoFileForClass(clazz);
			try {

				String mapKeyFromFile = getMapKeyFromFile(repoFile);
				boolean bKeyExists = mapKeyFromFile != null && isObjectKeyInKeyMap(mapKeyFromFile, data.getObjectId());
				if (bKeyExists){
					TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG,"appendSingleRowData() - duplicated object key! : " + "Object: " + m_JSONUtils.toJson(data));
					// This exception is caught by the catch below and rethrown as a write failure
					// for the file.
					throw new TSODBException("appendSingleRowData() - duplicated object key! : " + "ObjectId(): " + m_JSONUtils.toJson(data));
				}
				if (mapKeyFromFile!=null && !bKeyExists) {
					// The key is registered before the line is serialised because
					// addObjectKeyToMap assigns a random UUID when the id is null. The generated
					// id then ends up in the written JSON.
					addObjectKeyToMap(mapKeyFromFile,data);
					String validData = getSingleLineAsString(data);
					if (validData != null && appendDataToFile(validData, repoFile)) {
				                isPersisted = RetCode.SUCCESS;
					}
				}
			} catch (Exception ex) {
				TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "was unable to write to file-" + repoFile.getAbsolutePath(), ex);
				throw new TSODBException("was unable to write to file-" + repoFile.getAbsolutePath(), ex);
			}

		}
			return isPersisted;
	}
	private <T extends ITSOBaseDBObject>  void generateId(T data) {
		// intentionally empty, a missing id is assigned when the key is added to the key map
	}

	/**
	 * drops a specific table from the DB, in this case delete the file from the
	 * system.
	 *
	 * @param <T>
	 * @param clazz
	 * @throws TSODBException
     *          Thrown when an unexpected error is occurred
	 */
	@Override
	public <T extends ITSOBaseDBObject> void dropTable(Class<T> clazz) throws TSODBException {

		// The file is deleted and its ids are forgotten. When the file does not exist, the ids are
		// still removed, so the map follows the disk.
		File repFile = getRepoFileForClass(clazz);
		if (repFile != null && repFile.exists()) {
			try {
				s_lock.lock();
				repFile.delete();
				s_lock.unlock();
				String mapKeyFromFile = getMapKeyFromFile(repFile);
				if (mapKeyFromFile!=null) {
					s_dbKeys.remove(mapKeyFromFile);
				}
			} catch (Exception ex) {
				TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "was unable to drop table-" + repFile.getAbsolutePath(), ex);
				throw new TSODBException("was unable to drop table in file-" + repFile.getAbsolutePath(), ex);
			}
		} else {
			String mapKeyFromFile = getMapKeyFromFile(repFile);
			if (mapKeyFromFile!=null) {
				s_dbKeys.remove(mapKeyFromFile);
			}
		}
	}

	/**
	 * drops a specific table from the DB, in this case delete the file from the
	 * system.
	 *
	 * @param tableName
	 * @throws TSODBException
     *          Thrown when an unexpected error is occurred
	 */
	@Override
	public void dropTable(String tableName) throws TSODBException {
		File repFile = getRepoFileForTableName(tableName);
		if (repFile != null && repFile.exists()) {
			try {
				s_lock.lock();
				repFile.delete();
				s_lock.unlock();
				String mapKeyFromFile = getMapKeyFromFile(repFile);
				if (mapKeyFromFile!=null) {
					s_dbKeys.remove(mapKeyFromFile);
				}
			} catch (Exception ex) {
				TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "was unable to drop table-" + repFile.getAbsolutePath(), ex);
				throw new TSODBException("was unable to drop table in file-" + repFile.getAbsolutePath(), ex);
			}
		} else {
			String mapKeyFromFile = getMapKeyFromFile(repFile);
			if (mapKeyFromFile!=null) {
				s_dbKeys.remove(mapKeyFromFile);
			}
		}
	}

	/**
	 * updates a specific row in the table (in file)
	 *
	 * @param <T>
	 * @param data
	 *            a object to replace if matched or insert
	 * @param clazz
	 * @throws TSODBException
     *          Thrown when an unexpected error is occurred
	 */
	@Override
	public <T extends ITSOBaseDBObject> RetCode updateTableRow(T data, Class<T> clazz) throws TSODBException {
		TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG,"updateTableRow check data="+data+ " ,class="+clazz);
		RetCode isUpdated = RetCode.FAILED;
		if (data != null) {
			File repoFile = getRepoFileForClass(clazz);
			if (repoFile != null) {
				try {
					String mapKeyFromFile = getMapKeyFromFile(repoFile);
					if (mapKeyFromFile !=null) {
						boolean bKeyExists = isObjectKeyInKeyMap(mapKeyFromFile, data.getObjectId());
						if (bKeyExists) {

							// check if the data object is already in the file
							List<T> currentTableData = getAll(clazz);
							int listObjID = getListDataId(currentTableData,data);

							if (listObjID>=0){
								// if exist in the file -> update by id
								currentTableData.set(listObjID,data);
								boolean bValidList = isValidList(currentTableData);
								if (!bValidList){
									TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG,"persistAll() - entries list is not valid!");
									throw new TSODBException("persistAll() - entries list is not valid!");
								}
								// dropTable removes this file's entry from the key map, so
								// persistAll can register every id again. Without the drop,
								// persistAll would find each id already present and write nothing.
								dropTable(clazz);
								isUpdated = persistAll(currentTableData,clazz);
							} else {
								// if not exist in the file -> insert
								if (appendDataToFile(getSingleLineAsString(data), repoFile)) {
				          isUpdated = RetCode.SUCCESS;
								}
							}
						} else {
							// if not exist in keys -> insert
							addObjectKeyToMap(mapKeyFromFile , data);
							if (appendDataToFile(getSingleLineAsString(data), repoFile)) {
			            isUpdated = RetCode.SUCCESS;
							}
						}
					}

				} catch (Exception ex) {
					TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "updateTableRow() - was unable to write file-" + repoFile.getAbsolutePath(), ex);
					throw new TSODBException("updateTableRow() - was unable to write file-" + repoFile.getAbsolutePath(), ex);
				}

			}
		}
			return isUpdated;
	}

	/**
	 * deletes specific row from the table (in file)
	 *
	 * @param data
	 *            an object to search and delete from the file
	 * @throws TSODBException
     *          Thrown when an unexpected error is occurred
	 */

	@Override
	public <T extends ITSOBaseDBObject> RetCode deleteTableRow(T data, Class<T> clazz) throws TSODBException {
		RetCode isDeleted = RetCode.FAILED;
		if (data != null) {
			File repoFile = getRepoFileForClass(clazz);
			if (repoFile != null) {
				try {
					String mapKeyFromFile = getMapKeyFromFile(repoFile);

					if (mapKeyFromFile!=null && isObjectKeyInKeyMap(mapKeyFromFile , data .getObjectId())) {

						List<T> currentTableData = getAll(clazz);
						int listObjID = getListDataId(currentTableData,data);
						if (listObjID>=0) {
							// Removes by position, found by matching object id.
							boolean modified = currentTableData.remove(listObjID) != null;
							dropTable(clazz);

							removeObjectKeyFromMap(mapKeyFromFile, data);
							// Rewrites the remaining rows and registers their ids again, because
							// dropTable removed the file's key entry.
							isDeleted = persistAll(currentTableData, clazz);
							if (!modified) {
								TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "No Objects were removed from file-" + repoFile.getAbsolutePath());
								isDeleted = RetCode.FAILED;
							}
						}
						}


				} catch (Exception ex) {
					TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "was unable to write file-" + repoFile.getAbsolutePath(), ex);
					throw new TSODBException("was unable to write file-" + repoFile.getAbsolutePath(), ex);
				}
			}
		}
		return isDeleted;
	}

	/**
	 * Deletes a batch by rewriting the whole file without the matching rows. removeAll matches
	 * rows by equals, not by object id. If nothing matched, the file is still rewritten, but
	 * FAILED is returned.
	 */
	@Override
	public <T extends ITSOBaseDBObject> RetCode deleteAll(List<T> data, Class<T> clazz) throws TSODBException {
		RetCode isDeleted = RetCode.FAILED;
		if (data != null && ! data.isEmpty()) {
			File repoFile = getRepoFileForClass(clazz);
			if (repoFile != null) {
				try {
					String mapKeyFromFile = getMapKeyFromFile(repoFile);

					if (mapKeyFromFile!=null && isObjectsKeysInKeyMap(mapKeyFromFile , data)) {

						List<T> currentTableData = getAll(clazz);
						boolean modified = currentTableData.removeAll(data);
						dropTable(clazz);
						removeObjectsKeysFromMap(mapKeyFromFile, data);
						isDeleted = persistAll(currentTableData, clazz);
						if (!modified){
							TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "No Objects were removed from file-" + repoFile.getAbsolutePath());
							isDeleted = RetCode.FAILED ;
						}
					}


				} catch (Exception ex) {
					TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "was unable to write file-" + repoFile.getAbsolutePath(), ex);
					throw new TSODBException("was unable to write file-" + repoFile.getAbsolutePath(), ex);
				}
			}
		}
		return isDeleted;
	}

	private boolean isObjectKeyInKeyMap(String keyName, String id) {

		// Linear scan over the file's ids. A null id never matches.
		if (s_dbKeys.containsKey(keyName)){
			List<String> tableKeys = s_dbKeys.get(keyName);
			for ( String key : tableKeys){
				if (key.equals(id)){
					return true;
				}
			}
		}
		return false;
	}


	/**
	 * Answers true when the map has no entry for this file. Otherwise every object's id must be
	 * present. An object with a null id throws here.
	 */
	private <T extends ITSOBaseDBObject> boolean isObjectsKeysInKeyMap(String keyName, List<T> objs) {

		//if table exists in map
		if (s_dbKeys.containsKey(keyName)){
			List<String> tableKeys = s_dbKeys.get(keyName);

			for (T objWithID : objs){
				boolean found = false;
				for ( String key : tableKeys){
					if (objWithID.getObjectId().equals(key)){
						found = true;
						break;
					}
				}
				if(! found){
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Mutates the caller's object by giving it a random UUID when its id is null. Duplicates are
	 * not checked here, so callers check first.
	 */
	private <T extends ITSOBaseDBObject> void addObjectKeyToMap(String keyName, T element) {
		if (element != null) {
			if (element.getObjectId() == null) {
				element.setObjectId(UUID.randomUUID().toString());
			}

			if (s_dbKeys.containsKey(keyName)) {
				Vector<String> keys = s_dbKeys.get(keyName);
				keys.add(element.getObjectId());
			} else {
				Vector<String> keys = new Vector<>();
				keys.add(element.getObjectId());
				s_dbKeys.put(keyName, keys);
			}
		}
	}
	/**
	 * Vector.remove drops only the first occurrence of the id. An object without an id gets a
	 * fresh UUID, which matches nothing.
	 */
	private <T extends ITSOBaseDBObject> void removeObjectKeyFromMap(String keyName, T element) {
		if (element != null) {
			if (element.getObjectId() == null) {
				element.setObjectId(UUID.randomUUID().toString());
			}

			if (s_dbKeys.containsKey(keyName)) {
				Vector<String> keys = s_dbKeys.get(keyName);
				keys.remove(element.getObjectId());
			}
		}
	}
	private <T extends ITSOBaseDBObject> void removeObjectsKeysFromMap(String keyName, List<T> elements) {
		Vector<String> keys = new Vector<>();
		if (s_dbKeys.containsKey(keyName)) {
			keys = s_dbKeys.get(keyName);

			// Null, empty or unregistered input leaves the map unchanged.
			if ( elements!=null && !elements.isEmpty() && !keys.isEmpty()) {
				for (T elem : elements) {

					if (elem.getObjectId() == null) {
						elem.setObjectId(UUID.randomUUID().toString());
					}
					keys.remove(elem.getObjectId());

				}
			}

		}
	}
	/**
	 * return the Map Key(File name in this case)
	 * @param repoFile
	 * @return
	 */
	private String getMapKeyFromFile(File repoFile){
		if (repoFile != null){
			// The name alone is the key, so files with the same name share one key entry.
			return repoFile.getName();
		}
		return null;
	}



	/**
	 * Checks that every entry in the list has a distinct object id,
	 * by comparing the list size with the number of unique ids
	 * @param entries
	 * @param <T>
	 * @return true if both sizes are equal, false otherwise
	 */
	private <T extends ITSOBaseDBObject> boolean isValidList (List<T> entries){
		// A null id counts as one distinct value. For ids a, b, a the set holds 2 against a list
		// size of 3, so the list is invalid. Two entries without an id are also invalid.
		Set<String> ids = new HashSet<>();
		for (T element : entries){
			ids.add(element.getObjectId());
		}
		if (entries.size() != ids.size()){
			TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG,"isValidList=false. entries size = "+ entries.size() +", ids.size = " + ids.size() +", entries= "+entries);
			return false;
		}
		return true;
	}
	private <T extends ITSOBaseDBObject> int getListDataId(List<T> allAsListLineByLine, T data){
		if (data!=null && data.getObjectId() != null && allAsListLineByLine != null){
			for (int i = 0 ; i< allAsListLineByLine.size() ; i++ ){
				T listObj = allAsListLineByLine.get(i);
				// Returns the first row with the same id. It returns -1 when data has no id or no
				// row matches.
				if (listObj.getObjectId() != null && listObj.getObjectId().equals(data.getObjectId())){
					return i;
				}
			}
		}
		return -1;
	}

	private <T extends ITSOBaseDBObject> File getRepoFileForClass(Class<T> clazz) {
		File repFile = null;
		// Null when DBConfig maps no file to the class. Callers then return FAILED or an empty
		// result.
		String fileName = DBConfig.getRepoFile(clazz);
		if (fileName != null) {
			repFile = new File(SystemUtilsHelper.getSystemRepositoryFolder(), fileName);
		}
		return repFile;
	}
	private File getRepoFileForTableName(String tableName) {
		File repFile = null;
		// The leading slash still resolves under the repository folder, because File(parent,
		// child) treats the child as relative to the parent.
		String fileName = "/" + tableName;
		if (fileName != null) {
			repFile = new File(SystemUtilsHelper.getSystemRepositoryFolder(), fileName);
		}
		return repFile;
	}

	/**
	 * Appends, never overwrites. Returns false only for a null file or data. Otherwise it returns
	 * true once the write returns without throwing.
	 */
	private boolean appendDataToFile(String dataAsString, File repoFile) throws IOException{
		boolean appended = false;
		if (repoFile != null && dataAsString!=null) {
			s_lock.lock();
			try {
				s_fileUtils.writeStringToFile(repoFile, dataAsString, ENCODING, true);
			} finally {
				s_lock.unlock();
			}
			TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "File-" + repoFile.getAbsolutePath() + " data appended successfully!");
			appended = true;
		}
		return appended;

	}

	/**
	 * Files are read back with readLines, one object per line, so the JSON text must not contain a
	 * line break.
	 */
	private <T extends ITSOBaseDBObject> String getSingleLineAsString(T data){
		String dataAsString = m_JSONUtils.toJson(data);
		dataAsString += "\n";
		return dataAsString;
	}
}
