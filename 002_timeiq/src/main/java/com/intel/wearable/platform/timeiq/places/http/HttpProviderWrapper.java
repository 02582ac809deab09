/*
 * Runs HTTP requests off the caller's thread. Each public sendAndReceive first checks that a
 * device state manager exists and reports the network available. If it does not, the method
 * returns null instead of a Future. Otherwise a private sendRequestInThread overload wraps the
 * matching IHttpProvider call in a Callable that logs and swallows any exception, so the Future
 * yields null rather than failing. doAfterSent submits that Callable to a fresh single-thread
 * executor for each request.
 */
package com.intel.wearable.platform.timeiq.places.http;

import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.LOG_LEVEL;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.TSOLoggerPlaces;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProvider;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProviderWrapper;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class HttpProviderWrapper implements IHttpProviderWrapper {
    private static final String TAG = HttpProviderWrapper.class.getSimpleName();
    private IHttpProvider m_httpProvider;
    private IDeviceStateManager m_deviceStateManager;

    /**
     * Both dependencies are resolved from ClassFactory once, at construction, so registrations
     * made later are not seen by this instance.
     */
    public HttpProviderWrapper(){
        m_httpProvider = ClassFactory.getInstance().resolve(IHttpProvider.class);
        m_deviceStateManager = ClassFactory.getInstance().resolve(IDeviceStateManager.class);
    }
    /**
     * Either argument may be null. A null device state manager makes every send return null. A
     * null provider makes the worker throw, and the Callable logs that and turns it into a null
     * result.
     */
    public HttpProviderWrapper(IHttpProvider httpProvider,IDeviceStateManager deviceStateManager){
        m_httpProvider = httpProvider;
        m_deviceStateManager = deviceStateManager;
    }

    @Override
    public <T> Future<ResultData<T>> sendAndReceive(final Object request, final Type typeOfResponse, final String url) {

        Future<ResultData<T>> retFuture = null;
        // A null return means the request was never sent, so callers must null-check the Future
        // itself before calling get.
        if (m_deviceStateManager!=null && m_deviceStateManager.isNetworkAvailable()) {
            retFuture = sendRequestInThread(request, typeOfResponse, url);
        }
        return retFuture;
    }

    @Override
    public <T> Future<ResultData<T>> sendAndReceive(final Object request, final Type typeOfResponse, final String url, final int readTimeout, final int connectionTimeOut) {

        Future<ResultData<T>> retFuture = null;
        if (m_deviceStateManager!=null && m_deviceStateManager.isNetworkAvailable()) {
            retFuture = sendRequestInThread(request, typeOfResponse, url,readTimeout,connectionTimeOut);
        }
        return retFuture;
    }

    private <T> Future<ResultData<T>> sendRequestInThread(final Object request, final Type typeOfResponse, final String url) {
        Callable<ResultData<T>> requestCallable = new Callable<ResultData<T>>() {
            @Override
            public ResultData<T> call() throws Exception {

                ResultData<T> result = null;
                try {
                    // Runs on the executor thread. Provider failures are caught below, so they
                    // reach the caller as a null result rather than as an ExecutionException from
                    // get.
                    result = m_httpProvider.sendAndReceive(request, typeOfResponse, url);
                } catch (Exception ex) {
                    //Suppress (just log) cross-thread exceptions
                    TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "Failed to send request over network", ex);
                }

                return result;
            }
        };

        return doAfterSent(requestCallable);
    }

    private <T> Future<ResultData<T>> sendRequestInThread(final Object request, final Type typeOfResponse, final String url,final int readTimeOut, final int connectionTimeOut) {
        Callable<ResultData<T>> requestCallable = new Callable<ResultData<T>>() {
            @Override
            public ResultData<T> call() throws Exception {

                ResultData<T> result = null;
                try {
                    result = m_httpProvider.sendAndReceive(request, typeOfResponse, url,readTimeOut,connectionTimeOut);
                } catch (Exception ex) {
                    //Suppress (just log) cross-thread exceptions
                    TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "Failed to send request over network", ex);
                }

                return result;
            }
        };

        return doAfterSent(requestCallable);
    }

    /**
     * Stream-body variant with the same log-and-return-null pattern. Unlike the public methods, it
     * does no network-availability check of its own.
     */
    private <T> Future<ResultData<T>> sendRequestInThread(final InputStream inputStream, final Type typeOf, final String url) {
        Callable<ResultData<T>> requestCallable = new Callable<ResultData<T>>() {
            @Override
            public ResultData<T> call() throws Exception {

                ResultData<T> result = null;
                try {
                    result = m_httpProvider.sendAndReceive(inputStream, typeOf, url);
                } catch (Exception ex) {
                    //Suppress (just log) cross-thread exceptions
                    TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "Failed to send request over network", ex);
                }

                return result;
            }
        };

        return doAfterSent(requestCallable);
    }

    private <T> Future<ResultData<T>> doAfterSent(final Callable<ResultData<T>> requestCallable) {
        // A new executor per request means requests never queue behind one another. Calling
        // shutdown right after submit does not cancel the task. It lets the submitted Callable
        // finish and then lets the worker thread end, instead of leaving an idle thread behind for
        // each request.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<ResultData<T>> future = executor.submit(requestCallable);
        executor.shutdown();
        return future;
    }
}
