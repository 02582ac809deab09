/*
 * Contract for deciding when stored sync objects are sent: callers hand writes in and read up to a
 * limit of objects per user. Implementations also receive device state changes.
 */
package com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.syncstrategy;

import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateListener;
import com.intel.wearable.platform.timeiq.dblayer.sync.SyncObject;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSyncDbObject;
import com.intel.wearable.platform.timeiq.exception.TSODBException;

import java.util.List;

public interface IDaoSendSyncStrategy <T extends ITSOSyncDbObject> extends IDeviceStateListener {
    void notifyWriteStrategy(SyncObject syncObject) throws TSODBException;
    /**
     * Returns at most maxLimit objects for the given user.
     */
    List<T> notifyReadStrategy(String userId, long maxLimit) throws TSODBException;
    void sendDataImmediately();
    Class<T> getDeserializeClass();
}
