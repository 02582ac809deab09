package com.intel.wearable.platform.timeiq.common.utils.time;

import java.util.Date;

/**
 * Formats timestamps with Date.toString and formats signed durations as minutes, seconds and
 * milliseconds.
 */
public class TimeFormatUtil {

    public static String timeToStr(long time){
        Date date = new Date(time);
        return date.toString();
    }

    public static String delayToStr(long timeInMillis){
        // The sign is taken before the absolute value, so -1500 prints with a leading minus and
        // its parts are computed from 1500.
        String sign  = timeInMillis < 0 ? "-" : "";
        timeInMillis = Math.abs(timeInMillis);
        String res = String.format("%s%d min, %d sec %d millis", sign,
                TimeConversionUtil.getModuloMinutes(timeInMillis),
                TimeConversionUtil.getModuloSeconds(timeInMillis),
                TimeConversionUtil.getModuloMilliseconds(timeInMillis));
        return res;
    }
}
