/*
 * An immutable recurrence scheme for an event: interval, type, days of week, day of month, month
 * of year, and an end given as a time, an occurrence count or no end at all. Instances come from
 * RecurrenceDetailsBuilder, or from the no-arg constructor followed by initObjectFromMap.
 * objectToMap and initObjectFromMap convert to and from a string-keyed map, storing the enum by
 * name so it round-trips through valueOf. equals and hashCode cover all eight fields.
 */
package com.intel.wearable.platform.timeiq.api.events;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * holds data of the recurrence scheme of an event.
 */
public class RecurrenceDetails implements IMappable {

    /**
     * Builder default is -1 for unset; the builder's endTime() setter also clears noEndDate.
     */
    private long endTime;
    private int numberOfOccurrences;
    private boolean noEndDate;
    private RecurrenceType recurrenceType;
    private int recurInterval;
    /**
     * When set through the builder's daysOfWeek(), this is the fixed-size list from Arrays.asList,
     * so adding to it throws UnsupportedOperationException.
     */
    private List<Integer> daysOfWeek;
    private int dayOfMonth;
    private int monthOfYear;


    /**
     * Leaves every field at its Java default (0, false, null), not the builder's -1 defaults;
     * intended to be filled afterwards by initObjectFromMap.
     */
    public RecurrenceDetails() {
    }


    /**
     * ctor
     *
     * @param builder details builder
     */
    private RecurrenceDetails(RecurrenceDetailsBuilder builder) {
        endTime = builder.endTime;
        numberOfOccurrences = builder.numberOfOccurrences;
        noEndDate = builder.noEndDate;
        recurrenceType = builder.recurrenceType;
        recurInterval = builder.recurInterval;
        // Assigns the builder's list reference rather than copying it, so the builder and the
        // built object share one list.
        daysOfWeek = builder.daysOfWeek;
        dayOfMonth = builder.dayOfMonth;
        monthOfYear = builder.monthOfYear;
    }


    public long getEndTime() {
        return endTime;
    }


    public int getNumberOfOccurrences() {
        return numberOfOccurrences;
    }


    public boolean isNoEndDate() {
        return noEndDate;
    }


    public RecurrenceType getRecurrenceType() {
        return recurrenceType;
    }


    /**
     * get the interval between two subsequent occurrences in the linked type
     *
     * @return the interval between two subsequent occurrences
     */
    public int getRecurInterval() {
        return recurInterval;
    }


    /**
     * the days of week that an instance will occur on
     */
    public List<Integer> getDaysOfWeek() {
        return daysOfWeek;
    }


    /**
     * the day to recur upon
     */
    public int getDayOfMonth() {
        return dayOfMonth;
    }


    /**
     * the month to recur upon
     */
    public int getMonthOfYear() {
        return monthOfYear;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The getClass comparison makes an instance of a subclass never equal to a plain
        // RecurrenceDetails, even with identical fields.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RecurrenceDetails that = (RecurrenceDetails) o;

        if (endTime != that.endTime) {
            return false;
        }
        if (numberOfOccurrences != that.numberOfOccurrences) {
            return false;
        }
        if (noEndDate != that.noEndDate) {
            return false;
        }
        if (recurInterval != that.recurInterval) {
            return false;
        }
        if (dayOfMonth != that.dayOfMonth) {
            return false;
        }
        if (monthOfYear != that.monthOfYear) {
            return false;
        }
        if (recurrenceType != that.recurrenceType) {
            return false;
        }
        // List.equals is order-sensitive, so days [1, 3] and [3, 1] make two schemes unequal.
        return daysOfWeek != null ? daysOfWeek.equals(that.daysOfWeek) : that.daysOfWeek == null;
    }


    @Override
    public int hashCode() {
        // Folds the 64-bit endTime into an int by XOR of its high and low halves; for the builder
        // default -1, -1 ^ 0x00000000FFFFFFFF is 0xFFFFFFFF00000000, whose low int is 0.
        int result = (int) (endTime ^ (endTime >>> 32));
        result = 31 * result + numberOfOccurrences;
        result = 31 * result + (noEndDate ? 1 : 0);
        result = 31 * result + (recurrenceType != null ? recurrenceType.hashCode() : 0);
        result = 31 * result + recurInterval;
        result = 31 * result + (daysOfWeek != null ? daysOfWeek.hashCode() : 0);
        result = 31 * result + dayOfMonth;
        result = 31 * result + monthOfYear;
        return result;
    }


    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // A null map leaves the object untouched; each key below overwrites its field only when
        // present, so absent keys keep their current values.
        if (map != null) {
            // Values are read as Number so any numeric boxing a map parser produces (Integer,
            // Long, Double) is accepted and narrowed.
            Number endTime_num = (Number) map.get("endTime");
            if (endTime_num != null) {
                endTime = endTime_num.longValue();
            }
            Number numberOfOccurrences_num = (Number) map.get("numberOfOccurrences");
            if (numberOfOccurrences_num != null) {
                numberOfOccurrences = numberOfOccurrences_num.intValue();
            }
            Boolean noEndDate_bool = (Boolean) map.get("noEndDate");
            if (noEndDate_bool != null) {
                noEndDate = noEndDate_bool;
            }
            String recurrenceTypeName = (String) map.get("recurrenceType");
            if (recurrenceTypeName != null) {
                // valueOf throws IllegalArgumentException for a name that is not one of the
                // RecurrenceType constants.
                recurrenceType = RecurrenceType.valueOf(recurrenceTypeName);
            }

            Number rec_interval_num = (Number) map.get("recurInterval");
            if (rec_interval_num != null) {
                recurInterval = rec_interval_num.intValue();
            }

            // Unlike the other fields, daysOfWeek is always replaced, so a map without the key
            // yields an empty list rather than the previous days.
            daysOfWeek = new ArrayList<>();
            List daysOfWeekLst = (List) map.get("daysOfWeek");
            if (daysOfWeekLst != null) {
                for (Object currMap : daysOfWeekLst) {
                    Number daysOfWeek = (Number) currMap;
                    this.daysOfWeek.add(daysOfWeek.intValue());
                }
            }

            Number dayOfMonth_num = (Number) map.get("dayOfMonth");
            if (dayOfMonth_num != null) {
                dayOfMonth = dayOfMonth_num.intValue();
            }

            Number monthOfYear_num = (Number) map.get("monthOfYear");
            if (monthOfYear_num != null) {
                monthOfYear = monthOfYear_num.intValue();
            }
        }
    }


    /**
     * Primitives are autoboxed into the map; recurrenceType is written by its constant name so
     * initObjectFromMap can restore it with valueOf.
     */
    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> objectMap = new HashMap<>();
        objectMap.put("endTime", endTime);
        objectMap.put("numberOfOccurrences", numberOfOccurrences);
        objectMap.put("noEndDate", noEndDate);
        // A null type is omitted, and reading such a map back leaves recurrenceType as it was.
        if (recurrenceType != null) {
            objectMap.put("recurrenceType", recurrenceType.toString());
        }

        objectMap.put("recurInterval", recurInterval);

        // Copies the days into a fresh list so the returned map does not share the field's list.
        List lst = new ArrayList<>();
        for (Integer dayOfWeek : daysOfWeek) {
            lst.add(dayOfWeek);
        }
        objectMap.put("daysOfWeek", lst);

        objectMap.put("dayOfMonth", dayOfMonth);
        objectMap.put("monthOfYear", monthOfYear);
        return objectMap;
    }


    public static class RecurrenceDetailsBuilder {

        private long endTime;
        private int numberOfOccurrences;
        private boolean noEndDate;
        private RecurrenceType recurrenceType;
        private int recurInterval;
        private List<Integer> daysOfWeek;
        private int dayOfMonth;
        private int monthOfYear;


        /**
         * ctor
         *
         * @param recurrenceType recurrence type
         */
        public RecurrenceDetailsBuilder(RecurrenceType recurrenceType) {
            endTime = -1;
            numberOfOccurrences = -1;
            daysOfWeek = new ArrayList<>();
            dayOfMonth = -1;
            monthOfYear = -1;
            this.recurrenceType = recurrenceType;
            this.recurInterval = 1; //set default interval
            this.noEndDate = true; //set default of no end date
        }


        /**
         * Copies every field from an existing object, including its noEndDate flag, and shares its
         * daysOfWeek list reference.
         */
        public RecurrenceDetailsBuilder(RecurrenceDetails details) {
            endTime = details.getEndTime();
            numberOfOccurrences = details.getNumberOfOccurrences();
            noEndDate = details.isNoEndDate();
            recurrenceType = details.getRecurrenceType();
            recurInterval = details.getRecurInterval();
            daysOfWeek = details.getDaysOfWeek();
            dayOfMonth = details.getDayOfMonth();
            monthOfYear = details.getMonthOfYear();
        }


        public RecurrenceDetailsBuilder noEndDate(boolean noEndDate) {
            this.noEndDate = noEndDate;
            return this;
        }


        public RecurrenceDetailsBuilder recurInterval(int recurInterval) {
            this.recurInterval = recurInterval;
            return this;
        }


        /**
         * Arrays.asList wraps the varargs array; calling with no arguments gives an empty list.
         */
        public RecurrenceDetailsBuilder daysOfWeek(Integer... days) {
            this.daysOfWeek = Arrays.asList(days);
            return this;
        }


        public RecurrenceDetailsBuilder dayOfMonth(int dayInMonth) {
            this.dayOfMonth = dayInMonth;
            return this;
        }


        public RecurrenceDetailsBuilder monthOfYear(int monthOfYear) {
            this.monthOfYear = monthOfYear;
            return this;
        }


        /**
         * Setting an end time clears noEndDate, but a later noEndDate(true) turns it back on while
         * keeping the time, so call order decides the result.
         */
        public RecurrenceDetailsBuilder endTime(long endTime) {
            this.endTime = endTime;
            this.noEndDate = false;
            return this;
        }


        /**
         * Like endTime(), this clears noEndDate; the two setters do not reset each other, so both
         * an end time and a count can be set together.
         */
        public RecurrenceDetailsBuilder numberOfOccurrences(int numberOfOccurrences) {
            this.numberOfOccurrences = numberOfOccurrences;
            this.noEndDate = false;
            return this;
        }


        /**
         * create new object from the builder's values
         *
         * @return RecurrenceDetails object
         */
        public RecurrenceDetails build() {
            return new RecurrenceDetails(this);
        }

    }


    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("RecurrenceDetails{");
        sb.append("endTime=").append(endTime);
        sb.append(", numberOfOccurrences=").append(numberOfOccurrences);
        sb.append(", noEndDate=").append(noEndDate);
        sb.append(", recurrenceType=").append(recurrenceType);
        sb.append(", recurInterval=").append(recurInterval);
        sb.append(", daysOfWeek=").append(daysOfWeek);
        sb.append(", dayOfMonth=").append(dayOfMonth);
        sb.append(", monthOfYear=").append(monthOfYear);
        sb.append('}');
        return sb.toString();
    }
}
