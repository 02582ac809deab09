/*
 * An HTTP provider that never contacts a server. Every sendAndReceive overload returns a new
 * ResultData built from ResultCode.SUCCESS and null, and ignores the request, the type, the URL
 * and any timeouts. The credential and listener methods do nothing, so no listener is ever
 * notified. Code written against IHttpProvider can therefore run unchanged when no network traffic
 * is wanted.
 */
package com.intel.wearable.platform.timeiq.platform.java.common.network.http;

import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProvider;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpSentDataListener;

import java.io.InputStream;
import java.lang.reflect.Type;

/**
 * A null implementation for the HTTP provider interface.
 * <p/>
 */

public class HttpProviderNull implements IHttpProvider {

    @Override
    public <T> ResultData<T> sendAndReceive(Object request, Type typeOf, String url) {
        return new ResultData(ResultCode.SUCCESS,null);
    }

    @Override
    public <T> ResultData<T> sendAndReceive(Object request, Type typeOf, String url,final int readTimeOut, final int connectionTimeOut) {
        return new ResultData(ResultCode.SUCCESS,null);
    }

    @Override
    public void setNetworkCredentials(Object credentials) {

    }

    @Override
    public void registerListener(IHttpSentDataListener httpSentDataListener) {
    }

    @Override
    public void unRegisterListener(IHttpSentDataListener httpSentDataListener) {
    }


    @Override
    public <T> ResultData<T> sendAndReceive(InputStream inputStream, Type typeOf, String url) {
        return new ResultData(ResultCode.SUCCESS,null);

    }
}
