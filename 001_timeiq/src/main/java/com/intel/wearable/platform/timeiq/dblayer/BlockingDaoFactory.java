package com.intel.wearable.platform.timeiq.dblayer;

import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOBaseDBObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The Class BlockingDaoFactory keeps a separate collection of the blocking DAOs.
 */
public class BlockingDaoFactory {

    /**
     * Factory static data
     */
    private static Map<Class<? extends ITSOBaseDBObject>, IGenericDaoImpl<? extends ITSOBaseDBObject>> m_daoMapBlocking = new HashMap<>();

    /**
     * Put dao to the factory (can't register more than one per class)
     * @param <T>
     *            the generic type
     * @param deserializeClass
     *            the deserialize class
     * @param dao
     *            the dao
     */
    public static synchronized <T extends ITSOBaseDBObject> void putDao(final Class<T> deserializeClass, final IGenericDaoImpl<T> dao) {
        // The first registration for a class wins, and later calls for that class are silently
        // ignored. A null dao is never stored. This map is separate from DaoFactory's, so a class
        // can have one DAO in each.
        if (!m_daoMapBlocking.containsKey(deserializeClass) && (dao != null)) {
            m_daoMapBlocking.put(deserializeClass, dao);
        }

    }

    /**
     * Gets the DAO by deserialization class
     * @param deserializeClass
     *            the deserialize class
     * @return the dao
     */
    public static <T extends ITSOBaseDBObject> IGenericDaoImpl<T> getDaoBySourceType(final Class<T> deserializeClass) {
        // Returns null when nothing is registered. The unchecked cast holds because putDao only
        // pairs Class<T> with IGenericDaoImpl<T>. This read is not synchronized.
        return (IGenericDaoImpl<T>) m_daoMapBlocking.get(deserializeClass);
    }

}
