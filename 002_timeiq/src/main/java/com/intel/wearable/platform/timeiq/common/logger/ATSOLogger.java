package com.intel.wearable.platform.timeiq.common.logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;

/**
 * Base logger: subclasses supply only printToLog, and this class adds the listener echo plus
 * stack-trace and collection formatting on top of it.
 */
public abstract class ATSOLogger implements ITSOLogger {

    private ITSOLoggerListener m_logListener;

    /**
     * Print a log message to log file/s according to its priority (priority is inferred from boolean flag.
     *
     * @param tag - a sting containing the class/file name
     * @param log the log message
     * @param isErrorLog whether or not this log message is issued because of an error
     */
    protected abstract void printToLog(boolean isErrorLog, String tag, String log);

    /**
     * Print a log message to log file/s according to its priority (priority is inferred from boolean flag) and update
     * the log listener so the UI can be updated with the new log message
     *
     * @param tag - a sting containing the class/file name
     * @param log the log message
     * @param isErrorLog whether or not this log message is issued because of an error
     */
    @Override
    public void addToLog(boolean isErrorLog, String tag, String log) {
        // The log output is written before the listener is told. The listener gets only the
        // message text prefixed with "->> ", without the tag or the error flag.
        printToLog(isErrorLog, tag, log);
        if (m_logListener != null) {
            m_logListener.onLogChanged("->> " + log);
        }
    }

    @Override
    public void addToLog(boolean isErrorLog, String tag, String log, Exception e) {
        // The stack trace is turned into text and appended after a newline, so it takes the
        // single-message path and reaches the listener too.
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        String printStack = sw.toString();
        addToLog(isErrorLog, tag, log + " \n" + printStack);
    }

    /**
     * Prints a specified collection of string to the log file.
     *
     * @param isErrorLog whether this collection is being printed due to error
     * @param tag the string identifiers of this log message (usually class and function name)
     * @param prefix any prefix the user wants in front of this string collection (can be null)
     * @param stringArray array of strings to be printed
     */
    @Override
    public void printStringCollectionToLog(boolean isErrorLog, String tag, String prefix, String[] stringArray) {
        this.printStringCollectionToLog(isErrorLog, tag, prefix, Arrays.asList(stringArray));
    }

    /**
     * Prints a specified collection of string to the log file.
     *
     * @param isErrorLog whether this collection is being printed due to error
     * @param tag the string identifiers of this log message (usually class and function name)
     * @param prefix any prefix the user wants in front of this string collection (can be null)
     * @param stringCollection collection of strings to be printed
     */
    @Override
    public void printStringCollectionToLog(boolean isErrorLog, String tag, String prefix, Iterable<String> stringCollection) {

        // Every element gets a trailing newline, e.g. prefix "P:" with ["a","b"] gives "P:a\nb\n".
        // An empty collection logs just the prefix, and a null prefix is concatenated as the text
        // "null".
        StringBuilder stringBuilder = new StringBuilder();
        for (String string : stringCollection) {
            stringBuilder.append(string).append("\n");
        }

        this.addToLog(isErrorLog, tag, prefix + stringBuilder.toString());
    }

    /**
     * Define a listener to be notified when the log adds a message.
     *
     * @param logListener the listener to notify
     */
    @Override
    public void setLogListener(ITSOLoggerListener logListener) {
        // Only one listener is kept: a new one replaces the previous one, and null stops
        // notifications.
        m_logListener = logListener;
    }

}
