/*
 * Implements IHttpProviderWrapper with no network work. Both overloads return null, the same value
 * the real wrapper returns when the network is unavailable, so callers that handle that case also
 * handle this class.
 */
package com.intel.wearable.platform.timeiq.places.http;

import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProviderWrapper;

import java.lang.reflect.Type;
import java.util.concurrent.Future;

public class HttpProviderWrapperStub implements IHttpProviderWrapper {

    @Override
    public <T> Future<ResultData<T>> sendAndReceive(Object request, Type typeOfResponse, String url) {
        return null;
    }

    @Override
    public <T> Future<ResultData<T>> sendAndReceive(Object request, Type typeOfResponse, String url, int readTimeOut, int connectionTimeOut) {

        return null;
    }
}
