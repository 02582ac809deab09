/*
 * Checked wrapper exception reusing the wrapped exception's message and cause.
 */
package com.intel.wearable.platform.timeiq.common.calendar;

public class CalendarOperationException extends Exception {
    public CalendarOperationException(Exception e){
        super(e.getMessage(),e);
    }
}
