/*
 * Declares a named lock that is acquired, optionally with a timeout, and released.
 */
package com.intel.wearable.platform.timeiq.common.system;

public interface IWakeLock {

    void setName(String name);

    void acquire();

    void acquire(long timeout);

    void release();
}
