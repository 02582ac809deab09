package com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.modules;

import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IPlaceDao;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSemanticPlace;
import com.intel.wearable.platform.timeiq.exception.TSODBException;

import java.util.Collection;

/**
 * Users places dao - common logic code
 */
public class PlacesDao<T extends ITSOSemanticPlace> implements IPlaceDao<T> {

	public static final String HOME = "home";
	public static final String WORK = "work";
	private IGenericDaoImpl<T> m_genericDao;

	public PlacesDao(IGenericDaoImpl<T> genericDao) {
		m_genericDao = genericDao;
	}

	/**
	 * Get a place by its name
	 * 
	 * @param userId
	 *            - the user id
	 * @param placeName
	 *            - the place name, may be not unique
	 * @return the first matching place or null if not found
	 */
	@Override
	public T getUserPlaceByName(String userId, String placeName) throws TSODBException {
		// Only userId is checked; a null placeName matches no place, so the result is null.
		if (userId == null) {
			throw new TSODBException("userId cannot be null!");
		}

		// Loads every place of the user and scans them in order, so with duplicate names the first
		// one the generic DAO returns wins.
		Collection<T> allObjectsByUserId = m_genericDao.getAllObjectsByUserId(userId);
		for (T place : allObjectsByUserId) {
			if (place.getNormalizedPlaceDescription().equals(placeName)) {
				return place;
			}
		}

		return null;
	}

	/**
	 * Not supported in the client
	 *
	 * @param userId
	 *            - user id
	 * @throws UnsupportedOperationException
	 *             always
	 */
	@Override
	public T getUserHome(String userId) throws TSODBException {
		// Always throws, for any userId; callers must not depend on this DAO for the home place.
		throw new UnsupportedOperationException("getUserHome shouldn't be called directly in the client.");
	}

	/**
	 * Not supported in the client
	 *
	 * @param userId
	 *            - user id
	 * @throws UnsupportedOperationException
	 *             always
	 */
	@Override
	public T getUserWork(String userId) throws TSODBException {
		throw new UnsupportedOperationException("getUserWork shouldn't be called directly in the client.");
	}
}
