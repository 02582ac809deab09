/*
 * Holds a collection of reminders by reference as given, and getResult returns that same
 * reference.
 */
package com.intel.wearable.platform.timeiq.api.reminders;

import java.util.Collection;

public class RemindersResult {
    private Collection<IReminder> m_result;

    public RemindersResult(Collection<IReminder> result) {
        m_result = result;
    }

    public Collection<IReminder> getResult() {
        return m_result;
    }

}
