package com.intel.wearable.platform.timeiq.common.audit;

import com.intel.wearable.platform.timeiq.common.network.http.ITransmitter;

/**
 * Transmits audit data to the cloud over HTTP
 */
public interface IHttpAuditTransmitter extends ITransmitter {
}
