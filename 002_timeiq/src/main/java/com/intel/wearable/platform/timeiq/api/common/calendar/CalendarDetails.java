/*
 * Identifies a calendar by id, display name, account name and account type, and converts these
 * four strings to and from a map whose keys are the field names themselves. Any field may be null:
 * objectToMap writes all four keys regardless, and initObjectFromMap reads a missing key as null.
 * equals and hashCode cover the same four fields, so two objects read from the same map are equal
 * and hash alike.
 */
package com.intel.wearable.platform.timeiq.api.common.calendar;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

/**
 * Identifies one calendar: its id, display name, and the account it belongs to.
 */
public class CalendarDetails implements IMappable {
    /**
     * Each field is followed by the map key it is stored under; the key strings match the field
     * names, so renaming a key changes the stored format.
     */
    private String m_calendarId;
    public static final String CALENDAR_ID_FIELD = "m_calendarId";
    private String m_calendarName;
    public static final String CALENDAR_NAME_FIELD = "m_calendarName";
    private String m_accountName;
    public static final String ACCOUNT_NAME_FIELD = "m_accountName";
    private String m_accountType;
    public static final String ACCOUNT_TYPE_FIELD = "m_accountType";

    public CalendarDetails() {
    }

    public CalendarDetails(String calendarId, String calendarName, String accountName, String accountType) {
        m_calendarId = calendarId;
        m_calendarName = calendarName;
        m_accountName = accountName;
        m_accountType = accountType;
    }

    public String getCalendarId() {
        return m_calendarId;
    }

    public String getAccountName() {
        return m_accountName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        CalendarDetails that = (CalendarDetails) o;

        // Each field is compared null-safely: two nulls count as equal, while a null and a
        // non-null do not.
        if (m_calendarId != null ? !m_calendarId.equals(that.m_calendarId) : that.m_calendarId != null) {
            return false;
        }
        if (m_calendarName != null ? !m_calendarName.equals(that.m_calendarName) : that.m_calendarName != null) {
            return false;
        }
        if (m_accountName != null ? !m_accountName.equals(that.m_accountName) : that.m_accountName != null) {
            return false;
        }
        // The double negation returns true only when the account types match, under the same null
        // rule.
        return !(m_accountType != null ? !m_accountType.equals(that.m_accountType) : that.m_accountType != null);
    }

    @Override
    public int hashCode() {
        int result = m_calendarId != null ? m_calendarId.hashCode() : 0;
        result = 31 * result + (m_calendarName != null ? m_calendarName.hashCode() : 0);
        result = 31 * result + (m_accountName != null ? m_accountName.hashCode() : 0);
        result = 31 * result + (m_accountType != null ? m_accountType.hashCode() : 0);
        return result;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> stringObjectMap) {
        if (stringObjectMap != null) {
            // Each value is cast to String, so a non-String value under one of these keys throws
            // ClassCastException; a null map leaves every field as it was.
            m_calendarId = (String) stringObjectMap.get(CALENDAR_ID_FIELD);
            m_calendarName = (String) stringObjectMap.get(CALENDAR_NAME_FIELD);
            m_accountName = (String) stringObjectMap.get(ACCOUNT_NAME_FIELD);
            m_accountType = (String) stringObjectMap.get(ACCOUNT_TYPE_FIELD);
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> objectMap = new HashMap<>();
        objectMap.put(CALENDAR_ID_FIELD, m_calendarId);
        objectMap.put(CALENDAR_NAME_FIELD, m_calendarName);
        objectMap.put(ACCOUNT_NAME_FIELD, m_accountName);
        objectMap.put(ACCOUNT_TYPE_FIELD, m_accountType);
        return objectMap;
    }
}
