/*
 * Keeps a registry of named SQL databases, each opened through a platform-specific helper that
 * subclasses supply in getAndInitPlatformDb. A database must be registered before getDbByName or
 * getDefaultDb can reach it. Unregistering closes the helper and forgets the name. The registry is
 * static, so every manager instance sees the same databases.
 */
package com.intel.wearable.platform.timeiq.common.storage.db;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

public abstract class ADbManager implements IDbManager{
	public static String MAIN_DB_NAME = "MainDb";
	public static String TEST_DB_NAME = "TestDb";
	
	/**
	 * Defaults to MainDb. setDefaultDb changes it without checking registration, so an unknown
	 * name fails only when getDefaultDb is called.
	 */
	protected String m_defaultDb = MAIN_DB_NAME;

	private static Hashtable<String, ISqlHelper> m_dbs = new Hashtable<String,ISqlHelper>(); 

	@Override
	public synchronized void registerDb(String dbName, int dbVersion, ArrayList<IDaoCreateUpdateConsumer> autoCreatorConsumerList) {
		// Registering a name twice throws and leaves the first registration in place.
		if(m_dbs.containsKey(dbName))
			throw new RuntimeException("Db already registered!");

		ISqlHelper newDb = getAndInitPlatformDb(dbName, dbVersion, autoCreatorConsumerList);
		m_dbs.put(dbName, newDb);
	}

	@Override
	public synchronized void unregisterSpecificDb(String dbName)
	{
		if (m_dbs != null) {
			Collection<ISqlHelper> values = m_dbs.values();
			Iterator<ISqlHelper> iter = values.iterator();
			ISqlHelper currentDBHelperInstance = null;

			while (iter.hasNext()) {
				currentDBHelperInstance = (ISqlHelper)iter.next();
				if (currentDBHelperInstance != null){
					// Matches on the helper's own name, then removes by that key, so it expects
					// each helper to be registered under its own name. An unknown name does
					// nothing.
					if (currentDBHelperInstance.getDbName() != null && currentDBHelperInstance.getDbName().equals(dbName)){
						currentDBHelperInstance.closeDb();
						m_dbs.remove(dbName);
						return;
					}
				}
			}
		}
	}

	@Override
	public synchronized void unregisterAllDbs() {
		if (m_dbs != null) {
			Collection<ISqlHelper> values = m_dbs.values();
			Iterator<ISqlHelper> iter = values.iterator();
			ISqlHelper currentDBHelperInstance = null;

			while (iter.hasNext()) {
				currentDBHelperInstance = (ISqlHelper)iter.next();
				if (currentDBHelperInstance != null){
					currentDBHelperInstance.closeDb();
				}
			}
			m_dbs.clear();
		}
	}
	
	/**
	 * platform-specific db initialization code
	 * @param dbName
	 * @param dbVersion
	 * @param autoCreatorConsumerList
	 * @return platform-specific dbHelper
	 */
	protected abstract ISqlHelper getAndInitPlatformDb(String dbName, int dbVersion, ArrayList<IDaoCreateUpdateConsumer> autoCreatorConsumerList);
	
	@Override
	public ISqlDb getDbByName(String dbName, boolean isWritable) {
		// Each call asks the helper for a handle in the requested mode; an unregistered name
		// throws.
		if (m_dbs.containsKey(dbName))
			return m_dbs.get(dbName).getDb(isWritable);
		else 
			throw new RuntimeException("Db not registered!");
	}


	@Override
	public ISqlDb getDefaultDb(boolean isWritable) {
		return getDbByName(m_defaultDb, isWritable);
	}


	@Override
	public void setDefaultDb(String dbName) {
		m_defaultDb = dbName;
	}
}
