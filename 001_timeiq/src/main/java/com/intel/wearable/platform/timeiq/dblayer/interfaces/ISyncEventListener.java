package com.intel.wearable.platform.timeiq.dblayer.interfaces;

import com.intel.wearable.platform.timeiq.dbobjects.DBResponse;
import com.intel.wearable.platform.timeiq.dbobjects.QueryResult;

import java.util.concurrent.Future;

/**
 * Told of the outcome of a sync with the remote store.
 */
public interface ISyncEventListener {

    void onSyncEvent(Future<QueryResult<DBResponse>> eventResp);
}
