/*
 * Broadcasts every log call to a list of ITSOLoggerPlaces, in the order they were added, so one
 * call can reach several outputs. The list is copy-on-write, so addLogger may run while another
 * thread is broadcasting: a running broadcast keeps its snapshot, and the new logger only gets
 * later calls.
 */
package com.intel.wearable.platform.timeiq.common.logger.placeslogger;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class TSOCompositeLoggerPlaces implements ITSOLoggerPlaces {

    private CopyOnWriteArrayList<ITSOLoggerPlaces> m_loggers = new CopyOnWriteArrayList<ITSOLoggerPlaces>();

    /**
     * Copies the given list, so later changes to that list do not reach this composite.
     */
    public TSOCompositeLoggerPlaces(ArrayList<ITSOLoggerPlaces> loggers) {
        for (ITSOLoggerPlaces logger : loggers) {
            m_loggers.add(logger);
        }
    }

    public void addLogger(ITSOLoggerPlaces logger) {
        m_loggers.add(logger);
    }

    @Override
    public void addToLog(LOG_LEVEL level, String tag, String log) {
        if (m_loggers != null) {
            // An exception from one logger ends the loop, so loggers after it miss that message.
            for (ITSOLoggerPlaces logger : m_loggers) {
                logger.addToLog(level, tag, log);
            }
        }
    }

    @Override
    public void addToLog(LOG_LEVEL level, String tag, String log, Throwable ex) {
        if (m_loggers != null) {
            for (ITSOLoggerPlaces logger : m_loggers) {
                logger.addToLog(level, tag, log, ex);
            }
        }

    }

    @Override
    public void printStringCollectionToLog(LOG_LEVEL level, String tag, String prefix, String[] stringArray) {
        if (m_loggers != null) {
            for (ITSOLoggerPlaces logger : m_loggers) {
                logger.printStringCollectionToLog(level, tag, prefix, stringArray);
            }
        }

    }

    @Override
    public void resetLog() {
        if (m_loggers != null) {
            for (ITSOLoggerPlaces logger : m_loggers) {
                logger.resetLog();
            }
        }

    }

}
