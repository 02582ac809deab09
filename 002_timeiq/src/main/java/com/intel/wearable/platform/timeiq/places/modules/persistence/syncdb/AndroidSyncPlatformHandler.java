/*
 * Sends DAO writes to a remote-sync strategy and passes remote reads and on-demand sends through
 * to it. A write turns each object into a JSON string, pairs the list with the signed-in user's
 * id, DAO type and operation in a SyncObject, and hands that to the strategy. The strategy is
 * fixed at construction, either a timer-interval strategy built for the given class or one passed
 * in. The user id is looked up through ClassFactory on every write. Strategy failures are logged
 * and never rethrown to the caller.
 */
package com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb;

import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.externallibs.IJSONUtils;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.LOG_LEVEL;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.TSOLoggerPlaces;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.ISyncPlatformHandler;
import com.intel.wearable.platform.timeiq.dblayer.sync.SyncObject;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSyncDbObject;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.syncstrategy.DaoSendSyncTimerIntervalStrategy;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.syncstrategy.IDaoSendSyncStrategy;
import com.intel.wearable.platform.timeiq.protocol.DBOperation;
import com.intel.wearable.platform.timeiq.protocol.request.DaoType;

import java.util.ArrayList;
import java.util.List;

public class AndroidSyncPlatformHandler<T extends ITSOSyncDbObject> implements ISyncPlatformHandler<T>{

    private static final String TAG = AndroidSyncPlatformHandler.class.getName();
    private IDaoSendSyncStrategy m_daoSendSyncStrategy;

    /**
     * Builds the default timer-interval strategy, which deserializes into tClass.
     */
    public AndroidSyncPlatformHandler(Class<T> tClass ){
        this.m_daoSendSyncStrategy = new DaoSendSyncTimerIntervalStrategy<>(tClass);
    }

    public AndroidSyncPlatformHandler(IDaoSendSyncStrategy sendSyncStrategy ){
        this.m_daoSendSyncStrategy = sendSyncStrategy;
    }

    /**
     * The SyncObject is built before the user id is checked, so a failed attempt can still log its
     * full JSON. When no user id is found, the objects never reach the strategy and the caller
     * gets no error, only a log entry.
     */
    @Override
    public void handleRemoteWriteExecution(List<T> objectsToSync, DaoType daoType, DBOperation operation){
        List<String> convertedList = convertConcreteListToJsonList(objectsToSync);
        TSOLoggerPlaces.get().addToLog(LOG_LEVEL.INFO, TAG,"trying to Sync-" + daoType.name() + " To Remote server");
        String userId = getUserId();
        SyncObject syncObject = new SyncObject(userId, convertedList, daoType, operation);
        if(userId!=null) {
            try {
                m_daoSendSyncStrategy.notifyWriteStrategy(syncObject);
            } catch (TSODBException e) {
                IJSONUtils jsonUtil = ClassFactory.getInstance().resolve(IJSONUtils.class);
                TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR,TAG, "was unable to add object " + jsonUtil.toJson(syncObject) + " to pending sync objects DB",e);
            }
        } else{
            IJSONUtils jsonUtil = ClassFactory.getInstance().resolve(IJSONUtils.class);
            TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR,TAG,"was unable to add object "+ jsonUtil.toJson(syncObject) + " to pending sync objects DB, UserID could not be retrieved from device");

        }
    }

    /**
     * Serializes each object in list order, so two objects give two JSON strings in the same
     * order; a null list yields an empty list rather than null.
     */
    private List<String> convertConcreteListToJsonList(List<T> objectsToSync) {

        IJSONUtils resolve = ClassFactory.getInstance().resolve(IJSONUtils.class);
        List<String> convertedList = new ArrayList<>();
        if (objectsToSync != null) {
            for (T obj : objectsToSync) {
                convertedList.add(resolve.toJson(obj));
            }
        }
        return convertedList;
    }

    /**
     * Returns null, not an empty list, when the strategy throws, so callers must tell "read
     * failed" apart from "nothing new since syncFromTimeStamp".
     */
    @Override
    public List<T> handleRemoteReadExecution(String userId, long syncFromTimeStamp) {

        List<T> retList = null;
        TSOLoggerPlaces.get().addToLog(LOG_LEVEL.INFO,TAG, "trying to Sync-" + m_daoSendSyncStrategy.getDeserializeClass().getName() + " from Remote server");
        try {
            retList = m_daoSendSyncStrategy.notifyReadStrategy(userId, syncFromTimeStamp);
        } catch (TSODBException e) {
            TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR,TAG, "was unable to read remote server db for " + m_daoSendSyncStrategy.getDeserializeClass().getName(),e);
        }
        return retList;
    }

    /**
     * Asks the strategy to send whatever it holds now instead of waiting for its own schedule.
     */
    public void trySyncByDemand() {
        TSOLoggerPlaces.get().addToLog(LOG_LEVEL.INFO,TAG,"trying to Sync-" + m_daoSendSyncStrategy.getDeserializeClass().getName() + " by demand");
        m_daoSendSyncStrategy.sendDataImmediately();
    }

    /**
     * Returns null when the authorization manager can't be resolved or has no user info, which
     * makes handleRemoteWriteExecution skip the write.
     */
    private String getUserId() {
        IAuthorizationManager authMgr = ClassFactory.getInstance().resolve(IAuthorizationManager.class);
        String userId = null;
        if(authMgr!=null&&authMgr.getUserInfo()!=null){
            userId = authMgr.getUserInfo().getIdentifier();
        }
        return userId;
    }
}
