/*
 * Adds lookups of a user's place by name, home and work to the in-memory generic dao. Storage
 * stays in the inherited GenericMemoryDao map, and the three lookups are forwarded to a PlacesDao
 * built around this object.
 */
package com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.memory;

import com.intel.wearable.platform.timeiq.dblayer.interfaces.IDBSourceDefinition;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IPlaceDao;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSemanticPlace;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.modules.PlacesDao;

public class MemoryPlacesDao<T extends ITSOSemanticPlace> extends GenericMemoryDao<T> implements IPlaceDao<T> {

	private IPlaceDao<T>	m_placeDao;

	public MemoryPlacesDao(IDBSourceDefinition idbSourceDefinition, Class<T> tClass) {
		super(idbSourceDefinition, tClass);
		// Created after super() so the map already exists, and given this dao itself rather than a
		// separate store.
		m_placeDao = new PlacesDao<>(this);

	}

	@Override
	public T getUserPlaceByName(String userId, String placeName) throws TSODBException {
		return m_placeDao.getUserPlaceByName(userId, placeName);
	}

	@Override
	public T getUserHome(String userId) throws TSODBException {
		return m_placeDao.getUserHome(userId);
	}

	@Override
	public T getUserWork(String userId) throws TSODBException {
		return (T) m_placeDao.getUserWork(userId);
	}

}
