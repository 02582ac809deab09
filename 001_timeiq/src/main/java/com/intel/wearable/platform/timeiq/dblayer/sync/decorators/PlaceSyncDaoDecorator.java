/*
 * Adds home, work and by-name place lookups to the sync decorator by casting the wrapped DAO to
 * IPlaceDao and delegating. Writes keep the inherited stamping and sync behaviour; these lookups
 * bypass it.
 */
package com.intel.wearable.platform.timeiq.dblayer.sync.decorators;

import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IPlaceDao;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.ISyncPlatformHandler;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSemanticPlace;
import com.intel.wearable.platform.timeiq.exception.TSODBException;

public class PlaceSyncDaoDecorator<T extends ITSOSemanticPlace> extends GenericSyncDaoDecorator<T> implements IPlaceDao<T> {

    public PlaceSyncDaoDecorator(IGenericDaoImpl<T> daoImpl, ISyncPlatformHandler<T> syncHandler) {
        super(daoImpl, syncHandler);
    }

    @Override
    public T getUserHome(String userId) throws TSODBException {
        // The cast runs on every call, so a wrapped DAO that does not implement IPlaceDao fails
        // here, not at construction.
        return ((IPlaceDao<T>) m_daoImpl).getUserHome(userId);
    }

    @Override
    public T getUserPlaceByName(String userId, String placeName) throws TSODBException {
        return ((IPlaceDao<T>) m_daoImpl).getUserPlaceByName(userId, placeName);
    }

    @Override
    public T getUserWork(String userId) throws TSODBException {
        return ((IPlaceDao<T>) m_daoImpl).getUserWork(userId);
    }

}
