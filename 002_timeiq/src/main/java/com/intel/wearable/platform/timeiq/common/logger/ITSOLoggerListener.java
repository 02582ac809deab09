/*
 * Callback that ATSOLogger.addToLog calls with each added message, prefixed by "->> ".
 */
package com.intel.wearable.platform.timeiq.common.logger;

public interface ITSOLoggerListener {
    void onLogChanged(String log);
}
