package com.intel.wearable.platform.timeiq.common.db;

import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.ISyncEventListener;
import com.intel.wearable.platform.timeiq.dblayer.sync.decorators.GenericSyncDaoDecorator;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSyncDbObject;
import com.intel.wearable.platform.timeiq.exception.TSODBException;

/**
 * Whole-database operations for the signed-in user: local and remote deletion, sync in both
 * directions between master and slave stores, and helpers that search a chain of IDaoDecorator
 * wrappers. In DaoCommonMethods the extract methods return null rather than throwing when the
 * input is null or the wanted layer is absent, so callers must check the result.
 */
public interface IDaoCommonMethods {
    /**
     * Delete all user local master db objects.
     *
     * @throws TSODBException the TSO db exception
     */
    void deleteAllUserLocalMasterDBObjects() throws TSODBException;

    /**
     * Delete all user remote master db objects.
     *
     * @throws TSODBException the TSO db exception
     */
    void deleteAllUserRemoteMasterDBObjects() throws TSODBException;

    /**
     * Sync all user local master db with remote.
     *
     * @throws TSODBException the TSO db exception
     */
    void syncAllUserLocalMasterDBWithRemote() throws TSODBException;

    /**
     * Sync from all remote slave to local master.
     *
     * @return the boolean
     */
    boolean syncFromAllRemoteSlaveToLocalMaster();

    /**
     * Sync from all remote master to local slaves.
     *
     * @return the boolean
     * @throws TSODBException the TSO db exception
     */
    boolean syncFromAllRemoteMasterToLocalSlaves() throws TSODBException;

    /**
     * Extract generic sync dao.
     *
     * @param <T>     the type parameter
     * @param rootDao the root dao
     * @return the generic sync dao decorator
     */
    <T extends ITSOSyncDbObject> GenericSyncDaoDecorator<T> extractGenericSyncDao(IGenericDaoImpl<T> rootDao);

    /**
     * Extract sync event listener dao.
     *
     * @param <T>     the type parameter
     * @param rootDao the root dao
     * @return the i sync event listener
     */
    <T extends ITSOSyncDbObject> ISyncEventListener extractSyncEventListenerDao(IGenericDaoImpl<T> rootDao);

    /**
     * Extract base dao.
     *
     * @param <T>     the type parameter
     * @param rootDao the root dao
     * @return the i generic dao impl
     */
    <T extends ITSOSyncDbObject> IGenericDaoImpl<T> extractBaseDao(IGenericDaoImpl<T> rootDao);
}
