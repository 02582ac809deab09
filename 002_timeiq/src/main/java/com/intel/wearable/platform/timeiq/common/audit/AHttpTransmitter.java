/*
 * Base class for sending a stream to a cloud endpoint over an injected HTTP provider and turning
 * the reply into a yes or no. Each send first makes a token check request to a fixed check URL,
 * then posts the stream to m_url. Success requires, in order, a non-null result, a SUCCESS code, a
 * response object and that object's success flag; each failure is logged and gives false.
 */
package com.intel.wearable.platform.timeiq.common.audit;

import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.factory.CommonClassPool;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.network.http.HttpProviderSettings;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProvider;
import com.intel.wearable.platform.timeiq.common.network.http.ITransmitter;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.TSOCloudResponse;

import java.io.InputStream;

public abstract class AHttpTransmitter implements ITransmitter{

    //region Fields
    private static final String TAG = "TSO " + AHttpTransmitter.class.getName();
    /**
     * Nothing here assigns this; subclasses are expected to set it, for example in init.
     */
    protected String m_url;
    private final ITSOLogger m_logger;
    private final IHttpProvider m_httpProvider;
    //endregion

    //region Constructor
    public AHttpTransmitter() {
        this(ClassFactory.getInstance());
    }

    public AHttpTransmitter(ClassFactory classFactory) {
        this(CommonClassPool.getTSOLogger(),
                classFactory.resolve(IHttpProvider.class));
    }

    public AHttpTransmitter(ITSOLogger logger, IHttpProvider httpProvider) {
        m_logger = logger;
        m_httpProvider = httpProvider;
        // init runs from the base constructor, so in a subclass it runs before that subclass's own
        // field initializers and constructor body.
        init();
    }
    //endregion

    //region ITransmitter implemenation
    @Override
    public boolean send(InputStream inputStream) {
        // The check's outcome is only logged; send goes on to post the stream whether or not it
        // succeeded.
        authorizationTokenCheck();
        ResultData<TSOCloudResponse> result = m_httpProvider.sendAndReceive(inputStream, TSOCloudResponse.class, m_url);
        if (result == null) {
            m_logger.addToLog(true, TAG, "httpProvider.sendAndReceive return a NULL result");
            return false;
        }
        if (result.getResultCode() != ResultCode.SUCCESS) {
            m_logger.addToLog(true, TAG, "httpProvider.sendAndReceive result failed with code: " + result.getResultCode());
            return false;
        }
        if (result.getData() == null) {
            m_logger.addToLog(true, TAG, "httpProvider.sendAndReceive result does not contains server data object..");
            return false;
        }
        TSOCloudResponse tsoCloudResponse = result.getData();
        if (!tsoCloudResponse.getSuccess()) {
            m_logger.addToLog(true, TAG, "httpProvider.sendAndReceive server result TSOCloudResponse.getSuccess() == false");
            return false;
        }
        return true;
    }
    //endregion

    //region Private methods
    private void authorizationTokenCheck() {
        // Resolves a provider from the global factory rather than using m_httpProvider, and sends
        // a small response object with success set to true as the request body.
        IHttpProvider httpProvider = ClassFactory.getInstance().resolve(IHttpProvider.class);
        TSOCloudResponse dummyRequest = new TSOCloudResponse();
        dummyRequest.setSuccess(true);
        ResultData<TSOCloudResponse> httpResponse = httpProvider.sendAndReceive(dummyRequest, TSOCloudResponse.class, HttpProviderSettings.m_TSOCloudCheckTokenURL);
        if (httpResponse == null || httpResponse.getResultCode() != ResultCode.SUCCESS)
        {
            m_logger.addToLog(true, TAG, "authorizationTokenCheck - received error");
        }
    }
    //endregion

    //region Abstract methods
    protected abstract void init();
    //endregion
}
