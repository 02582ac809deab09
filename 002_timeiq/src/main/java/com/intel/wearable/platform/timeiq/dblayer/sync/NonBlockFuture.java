package com.intel.wearable.platform.timeiq.dblayer.sync;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * A Future that is already completed with its value when it is made, so get() never blocks
 */
public class NonBlockFuture<V> implements Future<V> {

    private final V m_value;

    public NonBlockFuture(V value) {
        m_value = value;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return true;
    }

    @Override
    public V get() throws InterruptedException, ExecutionException {
        return m_value;
    }

    @Override
    public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException {
        return m_value;
    }
}
