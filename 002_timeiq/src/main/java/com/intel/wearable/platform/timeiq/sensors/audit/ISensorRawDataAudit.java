package com.intel.wearable.platform.timeiq.sensors.audit;

import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.eAuditLabels;

/**
 * Sends sensor samples to the audit stream under a label the caller chooses.
 */
public interface ISensorRawDataAudit {
    /**
     * Audit the given data
     *
     * @param data
     * @param label        the audit label
     * @param <T>
     */
    <T extends BaseSensorData> void auditData(T data, eAuditLabels label);

}
