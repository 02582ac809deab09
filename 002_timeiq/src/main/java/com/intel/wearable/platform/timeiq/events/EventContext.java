/*
 * Collects the futures of sub tasks spawned while one event change is handled, plus the results
 * they report, so the caller can block until all of them finish. waitForSubTasks waits on each
 * future in turn, records interrupted and failed waits without stopping, and folds them into one
 * Result: SUCCESS when none failed, otherwise GENERAL_EXCEPTION_WAS_THROWN with a message for each
 * exception. The lists are Vectors, whose methods are synchronized, so futures and results can be
 * added from several threads.
 */
package com.intel.wearable.platform.timeiq.events;

import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.common.factory.CommonClassPool;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class EventContext {
    public static final String ERROR_MSG = "exception was thrown while waiting to sub task: ";

    private List<FutureWrapper> subTasksFutures = new Vector<>();

    private List<Result> subTasksResults = new Vector<>();

    private static ITSOLogger LOGGER = CommonClassPool.getTSOLogger();

    private static final String TAG = "EVENTS_EventContext";


    public void addFuture(Future future) {
        subTasksFutures.add(new FutureWrapper(future));
    }

    public void addResult(Result notifyResult) {
        subTasksResults.add(notifyResult);
    }

    /**
     * Returns the live list, not a copy, so results added later are visible through it.
     */
    public List<Result> getSubTasksResults() {
        return subTasksResults;
    }

    public Result waitForSubTasks() {
        List<Exception> exceptions = new ArrayList<>();
        // size() is read on every pass, so futures added while earlier ones are being awaited are
        // also waited for.
        for (int i = 0; i < subTasksFutures.size(); i++) {
            FutureWrapper future = subTasksFutures.get(i);
            try {
                future.get();
            } catch (InterruptedException e) {
                LOGGER.addToLog(true, TAG, ERROR_MSG, e);
                exceptions.add(e);
            } catch (ExecutionException e) {
                LOGGER.addToLog(true, TAG, ERROR_MSG, e);
                exceptions.add(e);
            }
        }
        if (exceptions.isEmpty()) {
            return new Result(ResultCode.SUCCESS);
        }

        // Example: if two of three futures fail, the message is ERROR_MSG plus the first
        // exception, " ; ", then ERROR_MSG plus the second exception and " ; ".
        StringBuilder sb = new StringBuilder();

        for (Exception e : exceptions) {
            sb.append(ERROR_MSG + e);
            sb.append(" ; ");
        }
        return new Result(ResultCode.GENERAL_EXCEPTION_WAS_THROWN, sb.toString());

    }

    /**
     * Delegates get() to the held future; it adds no behaviour of its own.
     */
    private class FutureWrapper {
        private final Future<?> future;

        public FutureWrapper(Future<?> future) {
            this.future = future;
        }

        public Object get() throws ExecutionException, InterruptedException {
            return future.get();
        }
    }

}
