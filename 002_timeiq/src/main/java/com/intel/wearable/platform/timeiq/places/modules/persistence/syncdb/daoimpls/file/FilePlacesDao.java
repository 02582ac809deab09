/*
 * Adds place lookups by name, home and work to the file-backed generic dao. Storage calls run
 * through the inherited GenericFileDao methods, while the three lookups are forwarded to a
 * PlacesDao that is built around this same object.
 */
package com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.file;

import com.intel.wearable.platform.timeiq.dblayer.interfaces.IDBSourceDefinition;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IPlaceDao;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSemanticPlace;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.modules.PlacesDao;

public class FilePlacesDao<T extends ITSOSemanticPlace> extends GenericFileDao<T> implements IPlaceDao<T> {

	public IPlaceDao<T>	m_placeDao;
	
	public FilePlacesDao(IDBSourceDefinition idbSourceDefinition, Class<T> deserializeClassName) {
		super(idbSourceDefinition, deserializeClassName);
		// Created after super() has set up the file storage, and handed this dao itself, so the
		// helper holds a reference to it rather than to a separate store.
		m_placeDao= new PlacesDao<>(this);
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
		return m_placeDao.getUserWork(userId);
	}


}
