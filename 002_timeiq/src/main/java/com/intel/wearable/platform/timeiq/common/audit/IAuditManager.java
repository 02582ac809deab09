package com.intel.wearable.platform.timeiq.common.audit;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.eAuditLabels;

/**
 * handle the audit generation and management
 * Internal use
 */
public interface IAuditManager {

    /**
     * add a new audit based on a protocol mappable DTO
     * @param protocolMappable the DTO to be translated to audit
     * @param auditType type of the DTO
     */
    void audit(IMappable protocolMappable, eAuditLabels auditType);

    /**
     * flush any aggregated audit to be sent to cloud
     * this might be useful in cases where the core strategy won't do it.
     * i.e. a flush on application close
     */
    void flush();
}
