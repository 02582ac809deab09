/*
 * Adds place lookups to the SQL-backed table store. GenericSQLDao handles the rows, and a
 * PlacesDao built over this same instance answers by-name lookups by scanning the objects from
 * getAllObjectsByUserId. Home and work requests go to PlacesDao, which throws
 * UnsupportedOperationException for both.
 */
package com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.sql;

import com.intel.wearable.platform.timeiq.dblayer.interfaces.IDBSourceDefinition;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IPlaceDao;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSemanticPlace;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.modules.PlacesDao;

/**
 * Semantic place sql based Dao implementation
 */
public class SqlPlacesDao<T extends ITSOSemanticPlace> extends GenericSQLDao<T> implements IPlaceDao<T> {

	private IPlaceDao<T> m_placeDao;

	public SqlPlacesDao(IDBSourceDefinition idbSourceDefinition, Class<T> deserializeClassName) {
		super(idbSourceDefinition, deserializeClassName);
		// Passing this is possible here because the superclass constructor has already set up the
		// table and JSON helpers that PlacesDao will read through.
		m_placeDao = new PlacesDao<>(this);
	}

	@Override
	public T getUserPlaceByName(String userId, String placeName) throws TSODBException {
		// Returns the first place whose normalized description equals placeName, or null if none
		// does; a null userId throws TSODBException.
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
