/*
 * Returns the sync records of one object type, optionally capped to the first x in sorted order.
 * getAllObjectsBySourceType loads the user's records through the generic sync DAO from DaoFactory
 * and removes, in place, each one whose stored type differs from the type mapped from the
 * requested class. getFirstXObjectsBySourceType maps a DaoType to its class, reuses that filter
 * with a null userId, sorts a copy with SyncComparator and cuts it to at most x entries.
 */
package com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.modules;

import com.intel.wearable.platform.timeiq.dblayer.DaoFactory;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dblayer.sync.SyncComparator;
import com.intel.wearable.platform.timeiq.dblayer.sync.SyncObject;
import com.intel.wearable.platform.timeiq.dbobjects.DaoTypeToClassConvertor;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOBaseDBObject;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.protocol.request.DaoType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

public class SyncDao implements ISyncDao {

	@SuppressWarnings("unchecked")
	@Override
	public Collection<SyncObject> getAllObjectsBySourceType(String userId, Class<? extends ITSOBaseDBObject> deserializeClassName) throws TSODBException {
		IGenericDaoImpl<SyncObject> genericSyncDao = DaoFactory.getDaoBySourceType(SyncObject.class);
		Collection<SyncObject> allObjectsByUserId = genericSyncDao.getAllObjectsByUserId(userId);
		Iterator<SyncObject> iterator = allObjectsByUserId.iterator();
		while (iterator.hasNext()) {
			SyncObject syncObject = iterator.next();
			// The requested class is mapped back to its DaoType for each record and compared with
			// the record's own type; mismatches are removed through the iterator so the loop can
			// keep walking the same collection.
			if (syncObject.getDeserializeClassType() != DaoTypeToClassConvertor.getDaoTypeByDaoClass(deserializeClassName)) {
				iterator.remove();
			}
		}
		return allObjectsByUserId;
	}

	@Override
	public Collection<SyncObject> getFirstXObjectsBySourceType(DaoType daoType, int x) throws TSODBException {
		Collection<SyncObject> allObjectsBySourceType = getAllObjectsBySourceType(null, DaoTypeToClassConvertor.getDaoClassByDaoType(daoType));

		// sort using SyncComparator
		ArrayList<SyncObject> list = new ArrayList<>(allObjectsBySourceType);
		// Sorting a new ArrayList leaves the filtered collection unchanged; only the copy is
		// ordered.
		Collections.sort(list, new SyncComparator());

		// Clamps x to the number of matches, so 10 matches with x = 25 gives x = 10 and the whole
		// sorted list.
		if (x > allObjectsBySourceType.size()) {
			x = allObjectsBySourceType.size();
		}
		// The result is a subList view backed by the sorted copy, not a separate list.
		return list.subList(0, x);
	}

}
