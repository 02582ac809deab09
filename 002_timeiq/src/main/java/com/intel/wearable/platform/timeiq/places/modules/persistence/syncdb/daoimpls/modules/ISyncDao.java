package com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.modules;

import com.intel.wearable.platform.timeiq.dblayer.sync.SyncObject;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOBaseDBObject;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.protocol.request.DaoType;

import java.util.Collection;

/**
 * Queries over the objects pending sync, by the type of the object they carry
 */
public interface ISyncDao {

	Collection<SyncObject> getAllObjectsBySourceType(String userId, Class<? extends ITSOBaseDBObject> deserializeClassName) throws TSODBException;

	Collection<SyncObject> getFirstXObjectsBySourceType(DaoType daoType, int x) throws TSODBException;
}
