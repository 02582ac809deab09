package com.intel.wearable.platform.timeiq.common.utils.time;

/**
 * The date/time text formats of PlacesTimeFormatUtil
 */
public enum DateFormatType {
    FULL,
    DATE,
    TIME,
    TRIMMED,
    TIME_SHORT,
    DATE_SHORT
}
