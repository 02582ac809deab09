/*
 * Implements the HTTP provider interface with no network access: each sendAndReceive overload
 * ignores its request, URL and timeouts and returns the result last passed to setResultData.
 * Listener and credential calls do nothing.
 */
package com.intel.wearable.platform.timeiq.platform.java.common.network.http;

import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProvider;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpSentDataListener;

import java.io.InputStream;
import java.lang.reflect.Type;

/**
 * http provider stub that returns a preset result for every request
 */
public class HttpProviderStub implements IHttpProvider {
    /**
     * All three sendAndReceive overloads return this field. It stays null until setResultData is
     * called.
     */
    private ResultData<?> resultData = null;

    public void setResultData(ResultData<?> resultData) {
        this.resultData = resultData;
    }

    public <T> ResultData<T> sendAndReceive(Object request, Type typeOf, String url) {
        // Unchecked cast, so a mismatch with the caller's T only appears where the data is used.
        return (ResultData<T>) resultData;
    }

    public <T> ResultData<T> sendAndReceive(Object request, Type typeOf, String url, int readTimeOut, int connectionTimeOut) {
        return (ResultData<T>) resultData;
    }

    public <T> ResultData<T> sendAndReceive(InputStream inputStream, Type typeOf, String url) {
        return (ResultData<T>) resultData;
    }

    public void registerListener(IHttpSentDataListener httpSentDataListener) {
    }

    public void unRegisterListener(IHttpSentDataListener httpSentDataListener) {
    }

    public void setNetworkCredentials(Object credentials) {
    }

}
