/*
 * Defers syncing of stored objects to a timer. The constructor registers this object for device
 * state changes and sets an approximate alarm, and an alarm carrying the expected action calls
 * sendDataImmediately. Writes go through notifyWriteStrategy. It first persists the SyncObject
 * through the DAO, then either flushes at once for DELETE_ALL or tells the sync listener that the
 * write is pending. The flush itself and the listener reporting are inherited from
 * DaoSendSyncImmediatelyStrategy.
 */
package com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.syncstrategy;

import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateManager;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.DeviceStateData;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.DeviceStateType;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmListener;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmManager;
import com.intel.wearable.platform.timeiq.dblayer.DaoFactory;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dblayer.sync.NonBlockFuture;
import com.intel.wearable.platform.timeiq.dblayer.sync.SyncObject;
import com.intel.wearable.platform.timeiq.dbobjects.DBResponse;
import com.intel.wearable.platform.timeiq.dbobjects.QueryResult;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSyncDbObject;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.protocol.DBOperation;
import com.intel.wearable.platform.timeiq.protocol.response.RetCode;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class DaoSendSyncTimerIntervalStrategy<T extends ITSOSyncDbObject> extends DaoSendSyncImmediatelyStrategy<T> implements ITSOAlarmListener {
    private static final String TAG = DaoSendSyncTimerIntervalStrategy.class.getName();
    /**
     * The same action string is given to the alarm manager and checked in onAlarm, so the two uses
     * must stay identical or timer flushes never happen.
     */
    private static final String SEND_SYNC_TIMER_INTERVAL = "setSyncTimerInterval";

    private ITSOAlarmManager m_alarmManager = ClassFactory.getInstance().resolve(ITSOAlarmManager.class);
    /**
     * A random id generated per instance and passed with the alarm, so each strategy instance sets
     * its alarm under its own id.
     */
    private String m_alarmsId = UUID.randomUUID().toString();

    public DaoSendSyncTimerIntervalStrategy(Class<T> tClass){
        // Default interval of 4 hours expressed in milliseconds: 4 × 3,600,000 = 14,400,000.
        this(tClass, TimeUnit.MILLISECONDS.convert(4, TimeUnit.HOURS));
    }

    public DaoSendSyncTimerIntervalStrategy(Class<T> tClass, long duration){
        super(tClass);

        ClassFactory.getInstance().resolve(IDeviceStateManager.class).registerListener(this);
        // Field initializers run after super(tClass) returns, so m_alarmManager is already
        // resolved here; duration is in milliseconds, the same unit as the default constructor's
        // value.
        m_alarmManager.setApproximateAlarm(this, SEND_SYNC_TIMER_INTERVAL, m_alarmsId, null, duration);
    }

    @Override
    public void notifyWriteStrategy(SyncObject syncObject) throws TSODBException {
        Future<QueryResult<DBResponse>> retFuture = null;
        IGenericDaoImpl<SyncObject> daoBySourceType = DaoFactory.<SyncObject>getDaoBySourceType(SyncObject.class);
        Future<QueryResult<DBResponse>> queryResultFuture = daoBySourceType.addObject(syncObject);

        // make sure that we stored successfully the sync object before making the sync action
        try {
            // get() blocks until the add completes; a null future or a non-SUCCESS code reports
            // nothing to the listener and triggers no sync.
            if (queryResultFuture != null && queryResultFuture.get().getResult().getRetCode() == RetCode.SUCCESS) {
                // DELETE_ALL is flushed right away instead of waiting for the next alarm.
                if (syncObject.getOperation() == DBOperation.DELETE_ALL){
                    sendDataImmediately();
                } else {
                    // return fake queryresult for the user
                    retFuture = new NonBlockFuture<>(new QueryResult<DBResponse>(new DBResponse(RetCode.PENDING_SYNC)));
                    // The object is only stored locally at this point, so the listener gets a
                    // completed PENDING_SYNC result rather than the DAO's own response.
                    sendSyncEventToSyncListener(retFuture);
                }
            }
        } catch (InterruptedException e) {
            // Interrupted or failed adds are reported to the sync listener, not rethrown to the caller.
            e.printStackTrace();
            // Restores the interrupt flag cleared by get(), so code further up the stack can still
            // see the interruption.
            Thread.currentThread().interrupt();
            sendSyncEventToSyncListener(queryResultFuture);
        } catch (ExecutionException e) {
            e.printStackTrace();
            sendSyncEventToSyncListener(queryResultFuture);
        }

    }

    @Override
    public <T extends DeviceStateData> void onDeviceStateChange(T deviceStateData, List<DeviceStateType> deviceStateTypeChanges) {
       super.onDeviceStateChange(deviceStateData, deviceStateTypeChanges);
    }

    @Override
    public void onAlarm(String action, String id, String data) {
        // Alarms with any other action are ignored.
        if (action.equals(SEND_SYNC_TIMER_INTERVAL)){
            sendDataImmediately();
        }
    }
}
