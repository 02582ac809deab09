/*
 * Builds an id from the current time's Date text plus a counter raised under the class lock.
 */
package com.intel.wearable.platform.timeiq.common.utils.uuid;

import java.util.Date;

public class UUIDGenerator {
    static int m_counter = 0;

    public static synchronized String getNewId() {
        m_counter++;

        Date date = new Date(System.currentTimeMillis());
        return "" + date.toString() + " # " + m_counter;
    }
}
