/*
 * Bridge the sync decorator calls to reach the sync platform: it pushes written objects tagged
 * with DAO type and operation, reads changes after a timestamp, and triggers on-demand sync.
 */
package com.intel.wearable.platform.timeiq.dblayer.interfaces;

import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSyncDbObject;
import com.intel.wearable.platform.timeiq.protocol.DBOperation;
import com.intel.wearable.platform.timeiq.protocol.request.DaoType;

import java.util.List;

public interface ISyncPlatformHandler<T extends ITSOSyncDbObject> {	
	void handleRemoteWriteExecution(List<T> objectToWrite, DaoType daoType, DBOperation operation);
	List<T> handleRemoteReadExecution(String userId, long timeStamp);
	
	void trySyncByDemand();
}
