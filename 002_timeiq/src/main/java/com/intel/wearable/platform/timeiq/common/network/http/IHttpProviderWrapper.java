package com.intel.wearable.platform.timeiq.common.network.http;

import com.intel.wearable.platform.timeiq.api.common.result.ResultData;

import java.lang.reflect.Type;
import java.util.concurrent.Future;

/**
 * Sends requests in the background; returns null when nothing was sent
 */
public interface IHttpProviderWrapper {

    <T> Future<ResultData<T>> sendAndReceive(Object request, Type typeOfResponse, String url);

    <T> Future<ResultData<T>> sendAndReceive(Object request, Type typeOfResponse, String url, int readTimeOut, int connectionTimeOut);
}
