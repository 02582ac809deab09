package com.intel.wearable.platform.timeiq.common.network.http;

/**
 * Notified by the http provider on every data sent via HTTP
 */
public interface IHttpSentDataListener {

    void onDataSentViaHttp(HttpSentDataInfo httpSentDataInfo);
}
