/*
 * Adds place lookups to a semantic-place DAO: a user's home, their work, or a place by name, each
 * looked up by user id.
 */
package com.intel.wearable.platform.timeiq.dblayer.interfaces;

import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSemanticPlace;
import com.intel.wearable.platform.timeiq.exception.TSODBException;

public interface IPlaceDao<T extends ITSOSemanticPlace> {
    T getUserHome(final String userId) throws TSODBException;

    T  getUserWork(final String userId) throws TSODBException;

    T  getUserPlaceByName(final String userId, final String placeName) throws TSODBException;
}
