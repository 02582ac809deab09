/*
 * Sends either an object or an InputStream to a command URL and returns the reply, converted to
 * the given Type and wrapped in ResultData. Timeouts can be given per call, and
 * IHttpSentDataListener instances and network credentials are set on the provider.
 */
package com.intel.wearable.platform.timeiq.common.network.http;

import com.intel.wearable.platform.timeiq.api.common.result.ResultData;

import java.io.InputStream;
import java.lang.reflect.Type;

public interface IHttpProvider
{
	<T> ResultData<T> sendAndReceive(Object data, Type expectedReturnType, String commandUrl);

	<T> ResultData<T> sendAndReceive(Object data, Type expectedReturnType, String commandUrl, int connectionTimeout,
			int dataRetrievalTimeout);

	<T> ResultData<T> sendAndReceive(InputStream inputStream, Type expectedReturnType, String commandUrl);

	void registerListener(IHttpSentDataListener listener);

	void unRegisterListener(IHttpSentDataListener listener);

	void setNetworkCredentials(Object credentials);

}
