/*
 * Adds place lookups by name, home and work to the user-id decorator, each done by casting the
 * wrapped DAO to IPlaceDao. Unlike the inherited readers, these pass userId on exactly as given,
 * so a null is not replaced by the signed-in user's id. The wrapped DAO must implement IPlaceDao,
 * or these calls throw ClassCastException.
 */
package com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls;

import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IPlaceDao;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSemanticPlace;
import com.intel.wearable.platform.timeiq.exception.TSODBException;

public class PlacesClientUserIdDaoDecorator<T extends ITSOSemanticPlace> extends GenericClientUserIDDaoDecorator<T> implements IPlaceDao<T> {
    public PlacesClientUserIdDaoDecorator(IGenericDaoImpl<T> daoImpl) {
        super(daoImpl);
    }

    @Override
    public T getUserPlaceByName(String userId, String name) throws TSODBException {
        return (T)((IPlaceDao)m_daoImpl).getUserPlaceByName(userId,name);
    }

    @Override
    public T getUserHome(String userId) throws TSODBException {
        return (T)((IPlaceDao)m_daoImpl).getUserHome(userId);
    }

    @Override
    public T getUserWork(String userId) throws TSODBException {
        return (T)((IPlaceDao)m_daoImpl).getUserWork(userId);
    }
}
