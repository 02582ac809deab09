package com.intel.wearable.platform.timeiq.sensors.logger;

/**
 * Interface for sensors dump file writer
 */
public interface ISensorDumpFileLogger {

    /**
     * Append messages to the file
     */
    void write(String msg);

    /**
     * Close the output stream
     */
    void close();

}
