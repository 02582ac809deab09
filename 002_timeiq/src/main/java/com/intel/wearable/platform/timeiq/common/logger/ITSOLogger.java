package com.intel.wearable.platform.timeiq.common.logger;

/**
 * Logging contract that uses an error/non-error flag instead of levels, with an optional listener
 * that receives each added message.
 */
public interface ITSOLogger {
    /**
     * Print a log message to log file/s according to its priority (priority is inferred from boolean flag) and update
     * the log listener so the UI can be updated with the new log message
     *
     * @param tag - a sting containing the class/file name
     * @param log the log message
     * @param isErrorLog whether or not this log message is created because of an error
     */
    void addToLog(boolean isErrorLog, String tag, String log);

    /**
     * Same as the three-argument form, with the exception's stack trace appended to the message.
     */
    void addToLog(boolean isErrorLog, String tag, String log, Exception e);

    /**
     * Adds a specified collection of string to the log file.
     *
     * @param isErrorLog whether this collection is being printed due to error
     * @param tag the string identifiers of this log message (usually class and function name)
     * @param prefix any prefix the user wants in front of this string collection (can be null)
     * @param stringArray array of strings to be printed
     */
    void printStringCollectionToLog(boolean isErrorLog, String tag, String prefix, String[] stringArray);

    /**
     * Prints a specified collection of string to the log file.
     *
     * @param isErrorLog whether this collection is being printed due to error
     * @param tag the string identifiers of this log message (usually class and function name)
     * @param prefix any prefix the user wants in front of this string collection (can be null)
     * @param stringCollection collection of strings to be printed
     */
    void printStringCollectionToLog(boolean isErrorLog, String tag, String prefix, Iterable<String> stringCollection);

    /**
     * In ATSOLogger this replaces any earlier listener, and null turns notification off.
     */
    void setLogListener(ITSOLoggerListener logListener);
}
