/*
 * Formats and parses ISO-8601 timestamps with Joda-Time, using one shared formatter for both
 * directions. The current time is read from the injected ITSOTimeUtil, so nowAsISO,
 * addMinutesToNow and minusMinutesFromNow all follow that source. Every output string passes
 * through dateTimeAsISO, so printed and parsed text share one format.
 */
package com.intel.wearable.platform.timeiq.platform.java.common.externallibs;

import com.intel.wearable.platform.timeiq.common.externallibs.ITimeUtil_ISO8601;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;

import java.text.ParseException;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Time utility implemented on top of joda Time util
 * </p>
 * provides time validation and operations using the open source joda library
 */
public class TimeUtil_ISO8601 implements ITimeUtil_ISO8601 {

    /**
     * Date and time to the second with a zone offset and no milliseconds; withOffsetParsed keeps
     * the offset found in parsed text instead of converting it to the default zone. Because
     * milliseconds are dropped, MillisAsISO(1500) prints second 1, and parsing that string back
     * yields 1000.
     */
    private static final DateTimeFormatter TIMESTAMP_PARSER = ISODateTimeFormat.dateTimeNoMillis().withOffsetParsed();

    private ITSOTimeUtil m_tsoTimeUtil;


    /**
     * Initialize a new instance of the TimeUtil_ISO8601 class
     */
    public TimeUtil_ISO8601() {
        this(ClassFactory.getInstance());
    }

    public TimeUtil_ISO8601(ClassFactory classFactory) {
        this(classFactory.<ITSOTimeUtil>resolve(ITSOTimeUtil.class));
    }

    public TimeUtil_ISO8601(ITSOTimeUtil tsoTimeUtil) {

        m_tsoTimeUtil = tsoTimeUtil;
    }

    @Override
    public String nowAsISO() {
        String nowAsISO = dateTimeAsISO(getNow());
        return nowAsISO;
    }

    @Override
    public String addMinutesToNow(int minutes) {
        DateTime now = getNow();
        return dateTimeAsISO(now.plusMinutes(minutes));
    }

    @Override
    public String minusMinutesFromNow(int minutes) {
        DateTime now = getNow();
        return dateTimeAsISO(now.minusMinutes(minutes));
    }

    /**
     * Returns current DateTime
     *
     * @return
     */
    private DateTime getNow() {
        // The DateTime is built in the default time zone, so the printed strings carry that zone's
        // offset.
        return new DateTime(m_tsoTimeUtil.getCurrentTimeMillis());
    }

    @Override
    public String MillisAsISO(long time) {
        String result = dateTimeAsISO(new DateTime(time));
        return result;
    }

    @Override
    public long getMillisFromIso(String timeAsIso) throws ParseException {
        try {
            DateTime dateTime = TIMESTAMP_PARSER.parseDateTime(timeAsIso);
            long time = dateTime.getMillis();
            return time;
        } catch (Exception e) {
            // Any failure, including Joda's IllegalArgumentException for malformed text, is turned
            // into a checked ParseException with error offset -1 because no position is known.
            throw new ParseException(e.getMessage(), -1);
        }
    }

    /**
     * Returns the DateTime in ISO format
     *
     * @param dateTime
     * @return
     */
    private String dateTimeAsISO(DateTime dateTime) {
        return dateTime.toString(TIMESTAMP_PARSER);
    }


}
