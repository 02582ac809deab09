package com.intel.wearable.platform.timeiq.common.network.http;

import java.io.InputStream;

/**
 * Sends a stream of data; returns true when it was sent successfully
 */
public interface ITransmitter {

    boolean send(InputStream inputStream);
}
