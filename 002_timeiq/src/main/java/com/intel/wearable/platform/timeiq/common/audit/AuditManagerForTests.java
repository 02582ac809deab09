/*
 * Implements the audit interface with empty methods, so audit and flush build, store and send
 * nothing.
 */
package com.intel.wearable.platform.timeiq.common.audit;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.eAuditLabels;

public class AuditManagerForTests implements IAuditManager {
    @Override
    public void audit(IMappable object, eAuditLabels label) {
    }

    @Override
    public void flush() {

    }
}
