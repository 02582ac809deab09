/*
 * Registers named databases, hands out handles by name or through a settable default, and closes
 * them on unregistration.
 */
package com.intel.wearable.platform.timeiq.common.storage.db;

import java.util.ArrayList;

public interface IDbManager {
	
	void registerDb(String dbName, int dbVersion, ArrayList<IDaoCreateUpdateConsumer> autoCreatorConsumerList);
	void unregisterAllDbs();
	void unregisterSpecificDb(String dbName);
	
	
	ISqlDb getDbByName(String dbName, boolean isWritable);
	
	void setDefaultDb(String dbName); 
	ISqlDb getDefaultDb(boolean isWritable);
}
