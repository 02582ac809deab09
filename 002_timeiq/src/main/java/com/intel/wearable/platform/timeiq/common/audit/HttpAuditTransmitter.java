package com.intel.wearable.platform.timeiq.common.audit;

import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.network.http.HttpProviderSettings;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProvider;

public class HttpAuditTransmitter extends AHttpTransmitter implements IHttpAuditTransmitter {

    /**
     * Default constructor.
     */
    public HttpAuditTransmitter() {
        super();
    }

    /**
     * Constructor with explicit dependencies.
     * @param logger the logger instance
     * @param httpProvider the http provider instance
     */
    public HttpAuditTransmitter(ITSOLogger logger, IHttpProvider httpProvider) {
        super(logger, httpProvider);
    }

    @Override
    protected void init() {
        // The URL is read from shared settings at the moment init() runs.
        m_url = HttpProviderSettings.m_TSOCloudAuditURL;
    }
}
