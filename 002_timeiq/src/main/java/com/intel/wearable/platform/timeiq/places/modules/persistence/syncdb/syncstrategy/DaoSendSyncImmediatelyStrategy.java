/*
 * Pushes locally queued sync objects of one object type to a remote server as soon as they are
 * written, and fetches that type's changes from the server on request. A write first queues the
 * object through the SyncObject dao and waits up to 15 seconds for that add. Then, if the network
 * is up and a user is signed in, it drains the queue in batches of 50. Each batch is sent as a
 * write request and deleted locally only after the server returns SUCCESS. The outcome of the
 * drain goes to the sync event listener of the dao for the object type. A device state change that
 * turns network sending on starts the same drain.
 */
package com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.syncstrategy;

import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.db.IDaoCommonMethods;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateManager;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.DeviceStateData;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.DeviceStateType;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.NetworkStateInfo;
import com.intel.wearable.platform.timeiq.common.externallibs.IJSONUtils;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.LOG_LEVEL;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.TSOLoggerPlaces;
import com.intel.wearable.platform.timeiq.common.network.http.HttpProviderSettings;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProviderWrapper;
import com.intel.wearable.platform.timeiq.dblayer.DaoFactory;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.ISyncEventListener;
import com.intel.wearable.platform.timeiq.dblayer.sync.NonBlockFuture;
import com.intel.wearable.platform.timeiq.dblayer.sync.SyncObject;
import com.intel.wearable.platform.timeiq.dbobjects.DBResponse;
import com.intel.wearable.platform.timeiq.dbobjects.DaoTypeToClassConvertor;
import com.intel.wearable.platform.timeiq.dbobjects.QueryResult;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSyncDbObject;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.modules.ISyncDao;
import com.intel.wearable.platform.timeiq.protocol.request.TSOPlaceGetSyncRequest;
import com.intel.wearable.platform.timeiq.protocol.request.TSOPlacesWriteRequest;
import com.intel.wearable.platform.timeiq.protocol.response.RetCode;
import com.intel.wearable.platform.timeiq.protocol.response.TSOPlacesGetSyncResponse;
import com.intel.wearable.platform.timeiq.protocol.response.TSOPlacesWriteResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class DaoSendSyncImmediatelyStrategy<T extends ITSOSyncDbObject> implements IDaoSendSyncStrategy<T>{

    private static final String TAG = DaoSendSyncImmediatelyStrategy.class.getName();
	/**
	 * Batch size for each queue read: 120 pending objects go out as batches of 50, 50 and 20, and
	 * then one more read, which comes back empty, ends the loop.
	 */
	private static final int SYNC_LIMIT = 50;
	/**
	 * Selects the DaoType for queue queries and server reads, the class used for JSON decoding,
	 * and the dao whose listener receives sync results.
	 */
	protected Class<T> m_deserializeClass;

    private IDeviceStateManager m_deviceStateManager;
    private IHttpProviderWrapper m_httpProvider;
    private IDaoCommonMethods m_idaoCommonMethods;

	/**
	 * Resolves its collaborators from the ClassFactory container; the second constructor takes the
	 * same collaborators as arguments.
	 */
	public DaoSendSyncImmediatelyStrategy(Class<T> deserializeClass){
		m_deserializeClass = deserializeClass;
		m_deviceStateManager = ClassFactory.getInstance().resolve(IDeviceStateManager.class);
        m_httpProvider = ClassFactory.getInstance().resolve(IHttpProviderWrapper.class);
        m_idaoCommonMethods = ClassFactory.getInstance().resolve(IDaoCommonMethods.class);
	}

    public DaoSendSyncImmediatelyStrategy(Class<T> deserializeClass, IDeviceStateManager iDeviceStateManager,
                                          IHttpProviderWrapper providerWrapper,IDaoCommonMethods iDaoCommonMethods){
        m_deviceStateManager = iDeviceStateManager;
        m_deserializeClass = deserializeClass;
        m_httpProvider = providerWrapper;
        m_idaoCommonMethods = iDaoCommonMethods;
    }
	
    @Override
    public void notifyWriteStrategy(SyncObject syncObject) throws TSODBException{
		// send insert Immediately
		IGenericDaoImpl<SyncObject> daoBySourceType =  DaoFactory.getDaoBySourceType(SyncObject.class);
		// insert data
        TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "DaoSendSyncImmediatelyStrategy, sending-"+m_deserializeClass.getSimpleName().toString()+" Immediately");
		// The object is queued before any send, so it stays queued if the send below fails and can
		// go out in a later drain.
		Future<QueryResult<DBResponse>> queryResultFuture = daoBySourceType.addObject(syncObject);
		try {
			// The add result is only awaited, not inspected; a timeout or error is logged, and the
			// drain still runs and sends whatever is already queued.
			queryResultFuture.get(15, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
            TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "DaoSendSyncImmediatelyStrategy, Failed get result from future", e);
		} catch (ExecutionException e) {
            TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "DaoSendSyncImmediatelyStrategy, Failed get result from future", e);
		} catch (TimeoutException e) {
            TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "DaoSendSyncImmediatelyStrategy, Failed get result from future", e);
		}
        sendDataImmediately();

	}

    @Override
    public List<T> notifyReadStrategy(String userId, long timeStamp) throws TSODBException{
        // send get Immediately
        TSOPlaceGetSyncRequest request =
                new TSOPlaceGetSyncRequest(userId, timeStamp, DaoTypeToClassConvertor.getDaoTypeByDaoClass(m_deserializeClass));
        // send request
        String url = HttpProviderSettings.m_getDBObjectURL;
        TSOPlacesGetSyncResponse result = null;
        // A null URL or user id skips the call and leaves result null, which
        // handleResultFromServer turns into a null list.
        if (url != null && userId != null) {
            Future<ResultData<TSOPlacesGetSyncResponse>> objectResultData =
                    m_httpProvider.sendAndReceive(request, TSOPlacesGetSyncResponse.class, url);
            if (objectResultData != null) {
                try {
                    // Waits at most 15 seconds; any interruption, execution error or timeout is
                    // logged and leaves result null.
                    ResultData<TSOPlacesGetSyncResponse> tResultData = objectResultData.get(15, TimeUnit.SECONDS);
                    result = tResultData.getData();
                } catch (InterruptedException e) {
                    TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "Failed to read-" +
                            m_deserializeClass.getSimpleName() + " Remote server with exception", e);
                } catch (ExecutionException e) {
                    TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "Failed to read-" +
                            m_deserializeClass.getSimpleName() + " Remote server with exception", e);
                } catch (TimeoutException e) {
                    TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "Failed to read-" +
                            m_deserializeClass.getSimpleName() + " Remote server with exception", e);

                }
            }
        }
        return handleResultFromServer(result);
    }

    /**
     * A null response, a null JSON list or a null DBResponse give null; a code other than SUCCESS
     * is logged and also gives null; SUCCESS gives a list, which is empty when the server sent no
     * objects.
     */
    private List<T> handleResultFromServer(TSOPlacesGetSyncResponse result){
        IJSONUtils JSONUtils = ClassFactory.getInstance().resolve(IJSONUtils.class);
        List<T> resultObjects = null;
        if (result != null){
            List<String> jsonObjects = result.getJsonObjects();
            DBResponse dbResponse = result.getDbResponse();
            if (jsonObjects == null || dbResponse == null){
                return resultObjects;
            }
            else {
                if (dbResponse.getRetCode() != null && dbResponse.getRetCode() == RetCode.SUCCESS) {
                    resultObjects = new ArrayList<>();
                    for (String jsonObject : jsonObjects) {
                        // Each JSON string is decoded into m_deserializeClass, keeping the order
                        // the server sent them in.
                        T resObj = (T) JSONUtils.fromJson(jsonObject, m_deserializeClass);
                        resultObjects.add(resObj);
                    }
                }
                else {
                    TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "Failed to read-" +
                            m_deserializeClass.getSimpleName() + " Remote server with retCode-" +
                            dbResponse.getRetCode()+", and message-"+dbResponse.getMessage() );
                }
            }
        }
        return resultObjects;
    }

	@Override
	public void sendDataImmediately() {
		try {
			// Without a network or a signed-in user nothing is sent and the queue is left for a
			// later call.
			if (m_deviceStateManager != null && m_deviceStateManager.isNetworkAvailable()){
                IAuthorizationManager authMgr = ClassFactory.getInstance().resolve(IAuthorizationManager.class);
                if (authMgr != null && authMgr.getUserInfo() != null) {
                    String userId = authMgr.getUserInfo().getIdentifier();
					Future<QueryResult<DBResponse>> retFuture = trySyncPendingObject(userId);
					// The listener is told only when the drain returns; if reading the queue
					// throws, the catch below logs it and no event is sent.
					sendSyncEventToSyncListener(retFuture);
				}
			}
		} catch (TSODBException e) {
       		TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "DaoSendSyncImmediatelyStrategy, Failed get objects from History Dao", e);
		} catch (InterruptedException e) {
            TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "DaoSendSyncImmediatelyStrategy, Failed get objects from History Dao", e);
		} catch (ExecutionException e) {
            TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "DaoSendSyncImmediatelyStrategy, Failed get objects from History Dao", e);
		}
	}

	/**
	 * Looks up the dao registered for m_deserializeClass and passes the future to its sync event
	 * listener, when extractSyncEventListenerDao yields one.
	 */
	protected void sendSyncEventToSyncListener(Future<QueryResult<DBResponse>> retFuture) {
        IGenericDaoImpl<T> daoToSendSyncEvent = DaoFactory.getDaoBySourceType(m_deserializeClass);
		ISyncEventListener syncEventListener = m_idaoCommonMethods
				.extractSyncEventListenerDao(daoToSendSyncEvent);
		if (syncEventListener != null){
			syncEventListener.onSyncEvent(retFuture);
		}
	}

    /**
     * try sync - sends the pending objects of this DaoType to the server in batches until none are left.
     */
	private synchronized Future<QueryResult<DBResponse>> trySyncPendingObject(String userId) throws TSODBException, ExecutionException,
			InterruptedException {
        // The method is synchronized on this strategy, so a write and a network change arriving
        // together drain one after the other instead of both reading the same oldest batch.
        Future<QueryResult<DBResponse>> retResponse = null;
        IJSONUtils JSONUtils = ClassFactory.getInstance().resolve(IJSONUtils.class);
		IGenericDaoImpl<SyncObject> syncPendingObjectsDoa =  DaoFactory.getDaoBySourceType(SyncObject.class);
		Collection<SyncObject> allObjectsBySourceType = null;
		do {
			// Each pass re-reads the oldest SYNC_LIMIT rows, so progress depends on deleteObjects
			// having removed the previous batch; otherwise the same batch would be sent again.
			allObjectsBySourceType =
					((ISyncDao)syncPendingObjectsDoa).getFirstXObjectsBySourceType(
							DaoTypeToClassConvertor.getDaoTypeByDaoClass(m_deserializeClass),SYNC_LIMIT);
			if (allObjectsBySourceType != null && !allObjectsBySourceType.isEmpty()) {
				ArrayList<SyncObject> allSorted = new ArrayList<>(allObjectsBySourceType);
				try {
					// send request
					TSOPlacesWriteRequest request = createWriteRequest(userId,allSorted);
                    TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "trying to sync-"+JSONUtils.toJson(request));

					// A null response covers a null URL, a missing future, a timeout or a
					// transport error inside sendRemoteCallWriteExecution.
					TSOPlacesWriteResponse response = sendRemoteCallWriteExecution(request,
							HttpProviderSettings.m_clientToMasterSyncURL);
					// in case of failure, return a pending sync result
					if (response == null || response.getDbResponse().getRetCode() != RetCode.SUCCESS) {
						retResponse = new NonBlockFuture<>(new QueryResult<>(
								new DBResponse(RetCode.PENDING_SYNC)));
                        TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "Failed to sync-"+JSONUtils.toJson(request));

						// Returning before deleteObjects leaves this batch and all later ones
						// queued for the next attempt.
						return retResponse;
					}

                    TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "synced successfully-"+JSONUtils.toJson(request));

					// delete the synced objects
					syncPendingObjectsDoa.deleteObjects(allSorted);
				} catch (Exception e) {
                    TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "DaoSendSyncImmediatelyStrategy, Failed to send remote call to-"
                            + HttpProviderSettings.m_clientToMasterSyncURL + "  with exception", e);
					// Any exception in the batch ends the drain with FAILED, including one thrown
					// by deleteObjects after the server accepted the batch.
					retResponse = new NonBlockFuture<>(new QueryResult<>(
							new DBResponse(RetCode.FAILED)));
					return retResponse;
				}
			} 
			else {
				// stop condition, but notify client that sync done
				retResponse = new NonBlockFuture<>(new QueryResult<>(
						new DBResponse(RetCode.FULLY_SYNCED)));
			}
		} while (allObjectsBySourceType != null && !allObjectsBySourceType.isEmpty()); // complete loop till finish
		// This point is reached only through the empty-queue branch, so a drain that completes
		// always reports FULLY_SYNCED.
		return retResponse;
	}

	/**
	 * Sends one write request and waits up to 15 seconds; it returns null when the URL is null,
	 * the provider gives no future, or the wait fails.
	 */
	private TSOPlacesWriteResponse sendRemoteCallWriteExecution(
			TSOPlacesWriteRequest request, String url) throws Exception {
        IJSONUtils JSONUtils = ClassFactory.getInstance().resolve(IJSONUtils.class);
        TSOPlacesWriteResponse result = null;
		if (url != null) {
			Future<ResultData<TSOPlacesWriteResponse>> objectResultData =
					m_httpProvider.sendAndReceive(request,TSOPlacesWriteResponse.class,url);
			if (objectResultData != null) {
				try {
					ResultData<TSOPlacesWriteResponse> tResultData = objectResultData.get(15, TimeUnit.SECONDS);
					result = tResultData.getData();
				} catch (InterruptedException e) {
                    TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "DaoSendSyncImmediatelyStrategy, Failed to sent request to server-"+JSONUtils.toJson(request), e);
				} catch (ExecutionException e) {
                    TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "DaoSendSyncImmediatelyStrategy, Failed to sent request to server-"+JSONUtils.toJson(request), e);
				} catch (TimeoutException e) {
                    TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "DaoSendSyncImmediatelyStrategy, Failed to sent request to server-"+JSONUtils.toJson(request), e);
				}
			}
		}
		return result;
	}

	private TSOPlacesWriteRequest createWriteRequest(String userId,
			List<SyncObject> objList) {
		TSOPlacesWriteRequest pwr = new TSOPlacesWriteRequest(userId, objList);

		return pwr;
	}

    @Override
    public <T extends DeviceStateData> void onDeviceStateChange(T deviceStateData,List<DeviceStateType> deviceStateTypeChanges) {
        // Only a change that includes NETWORK_SEND_DATA is handled; its data is then cast to
        // NetworkStateInfo, and a drain starts only when sending over the network is on.
        if (deviceStateData != null && deviceStateTypeChanges != null &&
                deviceStateTypeChanges.contains(DeviceStateType.NETWORK_SEND_DATA)) {
            boolean sendDataOn = ((NetworkStateInfo)deviceStateData.getData()).isSendDataOverNetwork();
            if (sendDataOn) {
                sendDataImmediately();
            }
        }
    }

	@Override
	public Class<T> getDeserializeClass() {
		return m_deserializeClass;
	}

	
}
