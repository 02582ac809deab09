/*
 * Pulls the current user's slave-database objects from a server and stores, per object type, those
 * the local store does not already hold. syncSlaveDbs sends a user-id request to the sync URL and
 * waits up to 15 seconds. handleResult then walks the response map by DaoType, and
 * convertToObjectsAndCommitToDB parses each JSON string into the class mapped from that DaoType.
 * commitToDB drops objects whose id already exists locally and adds the rest through the innermost
 * DAO. The overall result is true only when a response map arrived and every type committed.
 * syncUrl is read from HttpProviderSettings once, when the class is initialised.
 */
package com.intel.wearable.platform.timeiq.common.db;

import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.externallibs.IJSONUtils;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.LOG_LEVEL;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.TSOLoggerPlaces;
import com.intel.wearable.platform.timeiq.common.network.http.HttpProviderSettings;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProviderWrapper;
import com.intel.wearable.platform.timeiq.dblayer.DaoFactory;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IDaoDecorator;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dbobjects.DBResponse;
import com.intel.wearable.platform.timeiq.dbobjects.DaoTypeToClassConvertor;
import com.intel.wearable.platform.timeiq.dbobjects.QueryResult;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOBaseDBObject;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSyncDbObject;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.protocol.request.DaoType;
import com.intel.wearable.platform.timeiq.protocol.request.TSOUserIdRequest;
import com.intel.wearable.platform.timeiq.protocol.response.RetCode;
import com.intel.wearable.platform.timeiq.protocol.response.TSOSlaveDBSyncResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The Class SyncSlaveDbs.
 */
public class SyncSlaveDbs {

    /**
     * The TAG.
     */
    private static String TAG = SyncSlaveDbs.class.getName();
    /**
     * The sync URL.
     */
    private static String syncUrl = HttpProviderSettings.m_syncSlaveDBSURLS;
    /**
     * The m_http provider.
     */
    private IHttpProviderWrapper m_httpProvider;

    /**
     * Instantiates a new sync slave dbs.
     */
    public SyncSlaveDbs() {
        // Resolved at construction, so an IHttpProviderWrapper must be registered in ClassFactory
        // before this is built.
        m_httpProvider = ClassFactory.getInstance().resolve(IHttpProviderWrapper.class);
    }

    /**
     * Instantiates a new sync slave dbs.
     *
     * @param httpProvider
     */

    public SyncSlaveDbs(IHttpProviderWrapper httpProvider) {
        // Lets a caller supply the provider instead of resolving it from ClassFactory.
        this.m_httpProvider = httpProvider;
    }


    /**
     * Sync slave dbs.
     *
     * @return boolean
     */

    @SuppressWarnings("unchecked")

    protected boolean syncSlaveDbs() {
        // Used here only to serialise the request into the failure log messages.
        IJSONUtils JSONUtils = ClassFactory.getInstance().resolve(IJSONUtils.class);
        boolean boolRes = false;
        TSOUserIdRequest request = new TSOUserIdRequest();
        IAuthorizationManager authMgr = ClassFactory.getInstance().resolve(IAuthorizationManager.class);
        String userId = authMgr.getUserInfo().getIdentifier();
        request.setUserId(userId);
        TSOSlaveDBSyncResponse result = null;
        // A missing URL or user id skips the request. result stays null and handleResult returns
        // false.
        if (syncUrl != null && userId != null) {
            Future<ResultData<TSOSlaveDBSyncResponse>> objectResultData = m_httpProvider.sendAndReceive(request, TSOSlaveDBSyncResponse.class, syncUrl);
            if (objectResultData != null) {
                try {
                    // Blocks for at most 15 seconds. A timeout, interruption or execution failure
                    // is logged and treated like no response, so the method returns false.
                    ResultData<TSOSlaveDBSyncResponse> tResultData = objectResultData.get(15L, TimeUnit.SECONDS);
                    result = tResultData.getData();
                } catch (InterruptedException e) {
                    TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "Failed to send Sync Slave DB" + JSONUtils.toJson(request));
                } catch (ExecutionException e) {
                    TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "Failed to send Sync Slave DB" + JSONUtils.toJson(request));
                } catch (TimeoutException e) {
                    TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "Failed to send Sync Slave DB" + JSONUtils.toJson(request));
                }
            }
        }
        boolRes = handleResult(result);
        return boolRes;

    }

    /**
     * Handle result.
     *
     * @param result the result
     * @return the ret code
     */
    private boolean handleResult(TSOSlaveDBSyncResponse result) {
        boolean retCode = false;
        if (result != null) {
            Map<DaoType, Collection<String>> responseObjects = result.getResponseObjects();
            if (responseObjects != null) {
                // An empty map still yields true because no type can fail. For example, a response
                // map of {} returns true with nothing written.
                retCode = true;
                Set<DaoType> dbSourceTypes = responseObjects.keySet();
                // Types are processed in the key set's order, and the loop stops at the first
                // failure. Types committed before that failure stay written even though false is
                // returned.
                for (DaoType sourceType : dbSourceTypes) {
                    // An exception from one type counts as a failure of that type and stops the loop.
                    try {
                        // A null collection for a type throws in the parsing loop, and the catch
                        // below counts that as that type's failure.
                        Collection<String> stringCollection = responseObjects.get(sourceType);
                        if (!convertToObjectsAndCommitToDB(stringCollection, sourceType)) {
                            retCode = false;
                            break;
                        }
                    } catch (Exception e) {
                        TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "Failed to commit objects of type " + sourceType);
                        retCode = false;
                        break;
                    }
                }
            }
        }
        return retCode;
    }

    /**
     * Parse server strings to object.
     *
     * @param stringCollection the str collection
     * @param daoType          the source type
     * @return the ret code
     */
    private <T extends ITSOSyncDbObject> boolean convertToObjectsAndCommitToDB(Collection<String> stringCollection, DaoType daoType) {
        IJSONUtils JSONUtils = ClassFactory.getInstance().resolve(IJSONUtils.class);
        // The DaoType picks the concrete class used for parsing. The cast to T below is unchecked,
        // so it does not verify the parsed type.
        Class<? extends ITSOBaseDBObject> classDefinition = DaoTypeToClassConvertor.getDaoClassByDaoType(daoType);
        List<T> resultObjects = new ArrayList<T>();
        for (String str : stringCollection) {
            T resObj = (T) JSONUtils.fromJson(str, classDefinition);
            resultObjects.add(resObj);
        }
        return commitToDB(classDefinition, resultObjects);
    }


    /**
     * Persist list of parsed objects to DB.
     *
     * @param <T>                       the generic type
     * @param classDefinition           the class definition
     * @param resultObjectsFromServer   the result objects
     * @return the ret code
     */
    private <T extends ITSOSyncDbObject> boolean commitToDB(Class<? extends ITSOBaseDBObject> classDefinition, List<T> resultObjectsFromServer) {
        IJSONUtils JSONUtils = ClassFactory.getInstance().resolve(IJSONUtils.class);
        boolean retCode = false;
        // If this DAO is a decorator, it is unwrapped below so that reads and writes go through
        // the innermost DAO rather than the decorating layers.
        IGenericDaoImpl<T> rootDao = (IGenericDaoImpl<T>) DaoFactory.getDaoBySourceType(classDefinition);
        IGenericDaoImpl<T> localDao = rootDao;
        IDaoCommonMethods daoCommonMethods = ClassFactory.getInstance().resolve(IDaoCommonMethods.class);
        // If DaoFactory returns null, localDao stays null and the call below throws. That
        // exception is not caught here but is caught in handleResult.
        if (rootDao != null && rootDao instanceof IDaoDecorator) {
            localDao = daoCommonMethods.extractBaseDao(localDao);
        }
        try {
            IAuthorizationManager authMgr = ClassFactory.getInstance().resolve(IAuthorizationManager.class);
            String userId = authMgr.getUserInfo().getIdentifier();
            // Loads every local object of the current user so that mergeWithLocalRepo can drop
            // remote objects already present.
            Collection<T> allLocalObjects = localDao.getAllObjectsByUserId(userId);
            List<T> mergeWithLocalRepo = mergeWithLocalRepo(allLocalObjects, resultObjectsFromServer);
            // addObjects is called even when the merged list is empty.
            Future<QueryResult<DBResponse>> queryResultFuture = localDao.addObjects(mergeWithLocalRepo);
            if (queryResultFuture != null) {
                // Waits with no timeout, unlike the 15-second limit on the network call.
                QueryResult<DBResponse> dbResponseQueryResult = queryResultFuture.get();
                if (dbResponseQueryResult != null) {
                    DBResponse result = dbResponseQueryResult.getResult();
                    // Only RetCode.SUCCESS counts. A null future, null query result, null response
                    // or any other code leaves false without a log entry.
                    if (result != null && result.getRetCode() == RetCode.SUCCESS) {
                        TSOLoggerPlaces.get().addToLog(LOG_LEVEL.INFO, TAG, "write objects to DB return with DBResponse" + JSONUtils.toJson(result));
                        retCode = true;
                    }
                }
            }
        } catch (TSODBException e) {
            TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "Failed to write objects to DB" + JSONUtils.toJson(resultObjectsFromServer));
            retCode = false;
        } catch (InterruptedException e) {
            TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "Failed to write objects to DB" + JSONUtils.toJson(resultObjectsFromServer));
            retCode = false;
        } catch (ExecutionException e) {
            TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "Failed to write objects to DB" + JSONUtils.toJson(resultObjectsFromServer));
            retCode = false;
        }
        return retCode;
    }

    /**
     * Keeps only the remote objects whose id is not already stored locally.
     */
    private <T extends ITSOSyncDbObject> List<T> mergeWithLocalRepo(Collection<T> localObjects, List<T> remoteObjects) {
        // Compares every remote id with every local id using equals. For example, remote ids [a,
        // b, c] against local [b] give [a, c]. A null remote object id throws, and two remote
        // objects with the same new id are both kept.
        List<T> mergedSet = new ArrayList<T>();
        for (T remoteObj: remoteObjects){
           boolean objFound = false;
            for (T localObj: localObjects){
                if (remoteObj.getObjectId().equals(localObj.getObjectId())){
                    objFound = true;
                    break;
                }
            }
            if(!objFound){
                mergedSet.add(remoteObj);
            }
        }
        return mergedSet;
    }
}
