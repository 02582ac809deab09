package com.intel.wearable.platform.timeiq.dblayer;

import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dbobjects.DaoTypeToClassConvertor;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOBaseDBObject;
import com.intel.wearable.platform.timeiq.protocol.request.DaoType;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The Class DaoFactory is a static class that stores and returns the relevant object DAO
 */
public class DaoFactory {

    /** the m_daoMap. */
    private static Map<Class<? extends ITSOBaseDBObject>,IGenericDaoImpl<? extends ITSOBaseDBObject>> m_daoMap = new HashMap<>();

    /**
     * Put dao for this Generic Dao Impl object
     * @param <T>
     *            the generic type
     * @param deserializeClass
     *            Generic Dao Impl object class object
     * @param dao
     *            Generic Dao Impl object.
     */
    public static synchronized <T extends ITSOBaseDBObject> void putDao(final Class<T> deserializeClass,
                                                                        final IGenericDaoImpl<T> dao) {
        // The first registration wins, and a null dao is ignored. To replace a DAO, call
        // clearDaoFacroty and register everything again.
        if (!m_daoMap.containsKey(deserializeClass) && (dao != null)) {
            m_daoMap.put(deserializeClass, dao);
        }
    }

    /**
     * Gets the dao.
     * @param <T>
     *            the generic type
     * @param deserializeClass
     *            the deserialize class
     * @return the dao
     */
    public static <T extends ITSOBaseDBObject> IGenericDaoImpl<T> getDaoBySourceType(final Class<T> deserializeClass) {
        // Returns null for a class that is not registered. The unchecked cast relies on putDao's
        // typing of the key and value.
        return (IGenericDaoImpl<T>) m_daoMap.get(deserializeClass);
    }

    /**
     * Gets the dao by dao type.
     * @param <T>
     *            the required dao type of <T>. must be fit to daoType
     * @param daoType
     *            the dao type
     * @return the dao by dao type
     * @throws ClassNotFoundException
     *             the class not found exception
     */
    public static <T extends ITSOBaseDBObject> IGenericDaoImpl<T> getDaoByDaoType(final DaoType daoType) throws ClassNotFoundException {
        // A null daoType returns null without any lookup.
        if (daoType != null) {
            // Resolves the class by name through Class.forName. If that name cannot be loaded,
            // ClassNotFoundException is thrown. The caller's T must match the class the dao type
            // maps to.
            Class<T> deserializeClass = (Class<T>) Class.forName(DaoTypeToClassConvertor.getDaoClassByDaoType(daoType).getName());
            return (IGenericDaoImpl<T>) m_daoMap.get(deserializeClass);
        } else {
            return null;
        }
    }

    /**
     * Checks if is dao registered.
     * @param <T>
     *            the generic type
     * @param deserializeClass
     *            the deserialize class
     * @return true, if is dao registered
     */
    public static <T extends ITSOBaseDBObject> boolean isDaoRegistered(final Class<T> deserializeClass) {
        // Checks only the key. Because putDao never stores a null value, a registered class always
        // has a DAO.
        if (m_daoMap.containsKey(deserializeClass)) {
            return true;
        }
        return false;
    }

    /**
     * Gets the registered DAOs
     * @return the system doas
     */
    public static Collection<IGenericDaoImpl<? extends ITSOBaseDBObject>> getSystemDoas() {
        // Returns a live view of the map rather than a copy, so later registrations or
        // clearDaoFacroty change what callers see.
        return m_daoMap.values();
    }

    /**
     * Gets the system doas deserialize classes
     * @return the system doas deserialize classes
     */
    public static Set<Class<? extends ITSOBaseDBObject>> getSystemDoasDeserializeClasses() {
        // Returns a live key view of the map, so it reflects later registrations and clears.
        return m_daoMap.keySet();
    }

    /**
     * Clear the DAO Factory
     */
    public static synchronized void clearDaoFacroty() {
        // Empties the registry, after which putDao can register any class again.
        m_daoMap.clear();
    }

}
