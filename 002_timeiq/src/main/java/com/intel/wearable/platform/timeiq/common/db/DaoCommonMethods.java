/*
 * Runs database-wide delete and sync operations over every DAO class listed by an
 * IDBSourceDefinition, and offers helpers that walk DAO decorator chains. The delete and sync
 * loops fetch each class's DAO from DaoFactory and act on it one class at a time, choosing DAOs by
 * their DataBaseControl role (MASTER or SLAVE) and by whether they implement ISyncMethods.
 * Remote-slave-to-local-master sync is handed to the SyncSlaveDbs instance that each constructor
 * creates. The current user id is read from an IAuthorizationManager resolved through ClassFactory
 * at call time. The extract methods recurse through IDaoDecorator.getDecoratedDao() to find one
 * layer of a given kind, or the innermost DAO.
 */
package com.intel.wearable.platform.timeiq.common.db;

import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.LOG_LEVEL;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.TSOLoggerPlaces;
import com.intel.wearable.platform.timeiq.common.network.http.HttpProviderSettings;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProviderWrapper;
import com.intel.wearable.platform.timeiq.dblayer.DaoFactory;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.DataBaseControl;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IDBSourceDefinition;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IDaoDecorator;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.ISyncEventListener;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.ISyncMethods;
import com.intel.wearable.platform.timeiq.dblayer.sync.decorators.GenericSyncDaoDecorator;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOBaseDBObject;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSyncDbObject;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlace;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.protocol.request.TSOUserIdRequest;
import com.intel.wearable.platform.timeiq.protocol.response.TSORetCodeResponse;

import java.util.Set;

public class DaoCommonMethods implements IDaoCommonMethods {

    /**
     * The TAG.
     */
    private static String TAG = DaoCommonMethods.class.getName();

    /**
     * The m_db source definition.
     */
    private IDBSourceDefinition m_dbSourceDefinition;

    /**
     * The m_sync slave dbs.
     */
    private SyncSlaveDbs m_syncSlaveDbs;

    /**
     * Resolves the source definition from ClassFactory, so an IDBSourceDefinition must already be
     * registered in the container when this runs.
     */
    public DaoCommonMethods(){
        m_dbSourceDefinition = ClassFactory.getInstance().resolve(IDBSourceDefinition.class);
        m_syncSlaveDbs = new SyncSlaveDbs();
    }

    /**
     * Takes the source definition from the caller, but the SyncSlaveDbs created here still
     * resolves its HTTP provider from ClassFactory.
     */
    public DaoCommonMethods(IDBSourceDefinition dbSourceDefinition) {
        m_dbSourceDefinition = dbSourceDefinition;
        m_syncSlaveDbs = new SyncSlaveDbs();
    }


    @Override
    public void deleteAllUserLocalMasterDBObjects() throws TSODBException {
        TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "Deleting all user Local Master DataBase's Data");
        Set<Class<? extends ITSOBaseDBObject>> daoClasses = m_dbSourceDefinition.getDaoClasses();
        // ManualPlace rows are skipped so they survive. Every other class loses all rows for the
        // current user. A TSODBException from one DAO leaves the loop, so classes later in the set
        // are not deleted.
        for (Class<? extends ITSOBaseDBObject> clazz : daoClasses) {
            //keep the manual places
            if (!clazz.equals(ManualPlace.class)) {
                // The authorization manager and user id are resolved again on each pass. No null
                // check is made before the id reaches deleteAllObjectsByUserId.
                IAuthorizationManager authMgr = ClassFactory.getInstance().resolve(IAuthorizationManager.class);
                String userId = authMgr.getUserInfo().getIdentifier();
                DaoFactory.getDaoBySourceType(clazz).deleteAllObjectsByUserId(userId);
                TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, clazz.getName() + " all data deleted.");
            }
        }
    }

    @Override
    public void deleteAllUserRemoteMasterDBObjects() throws TSODBException {
        TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "Deleting all user Remote Master DataBase's Data");
        IHttpProviderWrapper httpProvider = ClassFactory.getInstance().resolve(IHttpProviderWrapper.class);
        TSOUserIdRequest request = new TSOUserIdRequest();
        IAuthorizationManager authMgr = ClassFactory.getInstance().resolve(IAuthorizationManager.class);
        String userId = authMgr.getUserInfo().getIdentifier();
        // With no user id, no request is sent, but the closing debug log is still written.
        if (userId != null) {
            request.setUserId(userId);
            // The call's return value is not kept, so this method reports nothing about the
            // server's reply.
            httpProvider.sendAndReceive(request, TSORetCodeResponse.class, HttpProviderSettings.m_resetAuditURL);
        }
        TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "Done Deleting all user Remote Master DataBase's Data");
    }

    @Override
    public void syncAllUserLocalMasterDBWithRemote() throws TSODBException {
        TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "Syncing all user Local Master DataBase's with Remote Slaves");
        Set<Class<? extends ITSOBaseDBObject>> daoClasses = m_dbSourceDefinition.getDaoClasses();
        for (Class<? extends ITSOBaseDBObject> clazz : daoClasses) {
            IGenericDaoImpl<? extends ITSOBaseDBObject> daoBySourceType = DaoFactory.getDaoBySourceType(clazz);
            // Only DAOs that are both MASTER and ISyncMethods push local data to the remote side.
            // Any other DAO is skipped without logging.
            if (daoBySourceType.getDBControl() == DataBaseControl.MASTER && daoBySourceType instanceof ISyncMethods) {
                ((ISyncMethods) daoBySourceType).syncFromLocalMasterToRemoteSlave();
                TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, clazz.getName() + " Synced Local Master with Remote Slave");
            }
        }
    }

    @Override
    public boolean syncFromAllRemoteSlaveToLocalMaster() {
        TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "Syncing DB's, getting all remote slave and align with local masters");
        // Returns false when no response arrived, when it held no object map, or when any type
        // failed to commit.
        boolean retCode = m_syncSlaveDbs.syncSlaveDbs();

        TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "Done Syncing Slave DB's");
        return retCode;
    }

    @Override
    public boolean syncFromAllRemoteMasterToLocalSlaves() throws TSODBException {
        TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "Syncing all user Remote Master DataBase's with Local Slaves");
        IAuthorizationManager authMgr = ClassFactory.getInstance().resolve(IAuthorizationManager.class);
        String userId = authMgr.getUserInfo().getIdentifier();
        Set<Class<? extends ITSOBaseDBObject>> daoClasses = m_dbSourceDefinition.getDaoClasses();
        for (Class<? extends ITSOBaseDBObject> clazz : daoClasses) {
            IGenericDaoImpl<? extends ITSOBaseDBObject> daoBySourceType = DaoFactory.getDaoBySourceType(clazz);
            // This is the SLAVE counterpart of the MASTER filter in
            // syncAllUserLocalMasterDBWithRemote. Only slave DAOs with ISyncMethods pull remote
            // master data.
            if (daoBySourceType.getDBControl() == DataBaseControl.SLAVE && daoBySourceType instanceof ISyncMethods) {
                ISyncMethods<? extends ITSOBaseDBObject> daoDetectedPlace = (ISyncMethods) daoBySourceType;
                // The same user id and a fixed 0L are passed to every matching slave DAO.
                daoDetectedPlace.syncFromRemoteMasterToLocalSlave(userId, 0L);
                TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, clazz.getName() + " Synced Remote Master with Local Slave");
            }
        }
        // Returns true whenever the loop completes. Failures reach the caller only as a thrown
        // TSODBException.
        return true;
    }


    /**
     * Extract generic sync dao object.
     *
     * @param rootDao the root dao
     * @return the generic sync dao
     */
    @Override
    public <T extends ITSOSyncDbObject> GenericSyncDaoDecorator<T> extractGenericSyncDao(IGenericDaoImpl<T> rootDao) {
        // null gives null, a GenericSyncDaoDecorator is returned as is, and a decorator is
        // unwrapped and searched again. For example, outer decorator → GenericSyncDaoDecorator →
        // base returns the middle layer, while a chain with no such layer returns null.
        if (rootDao == null)
            return null;
        else if (rootDao instanceof GenericSyncDaoDecorator)
            return (GenericSyncDaoDecorator<T>) rootDao;
        else if (rootDao instanceof IDaoDecorator) {
            IDaoDecorator rootDaoAsDecor = (IDaoDecorator) rootDao;
            if (rootDaoAsDecor.getDecoratedDao() == null)
                return null;
            return extractGenericSyncDao(rootDaoAsDecor.getDecoratedDao());
        } else
            return null;
    }

    /**
     * Extract sync event listenerdao object.
     *
     * @param <T>     the type parameter
     * @param rootDao the root dao
     * @return the sync event listener
     */
    @Override
    public <T extends ITSOSyncDbObject> ISyncEventListener extractSyncEventListenerDao(IGenericDaoImpl<T> rootDao) {
        if (rootDao == null)
            return null;
        else if (rootDao instanceof ISyncEventListener)
            return (ISyncEventListener) rootDao;
        else if (rootDao instanceof IDaoDecorator) {
            IDaoDecorator rootDaoAsDecor = (IDaoDecorator) rootDao;
            // Recursion goes on only when the wrapped DAO is itself an IDaoDecorator. So a
            // decorator D wrapping a plain listener L that is not a decorator gives null, not L.
            if (rootDaoAsDecor.getDecoratedDao() == null || !(rootDaoAsDecor.getDecoratedDao() instanceof IDaoDecorator))
                return null;
            else
                return extractSyncEventListenerDao(rootDaoAsDecor.getDecoratedDao());
        } else
            return null;
    }

    /**
     * Extract base dao object.
     *
     * @param <T>
     * @param rootDao
     * @return base Dao
     */
    @Override
    public <T extends ITSOSyncDbObject> IGenericDaoImpl<T> extractBaseDao(IGenericDaoImpl<T> rootDao) {
        // Unwraps decorators down to the first layer that is not an IDaoDecorator. For example, D1
        // → D2 → base returns base.
        if (rootDao == null)
            return null;
        if (!(rootDao instanceof IDaoDecorator))
            return rootDao;
        IDaoDecorator rootDaoAsDecor = (IDaoDecorator) rootDao;
        // A decorator whose wrapped DAO is null is treated as the innermost layer and is returned
        // itself.
        if (rootDaoAsDecor.getDecoratedDao() == null)
            return rootDao;
        return extractBaseDao(rootDaoAsDecor.getDecoratedDao());
    }
}
