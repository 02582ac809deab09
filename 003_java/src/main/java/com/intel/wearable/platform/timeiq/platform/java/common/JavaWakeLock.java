/*
 * A wake lock that does nothing: every method has an empty body, so naming, acquiring with or
 * without a timeout, and releasing have no effect.
 */
package com.intel.wearable.platform.timeiq.platform.java.common;

import com.intel.wearable.platform.timeiq.common.system.IWakeLock;

/**
 * Java implementation for wake lock.
 * <p/>
 */
public class JavaWakeLock implements IWakeLock {


    @Override
    public void setName(String name) {

    }

    @Override
    public void acquire() {

    }

    @Override
    public void acquire(long timeout) {

    }

    @Override
    public void release() {

    }


}
