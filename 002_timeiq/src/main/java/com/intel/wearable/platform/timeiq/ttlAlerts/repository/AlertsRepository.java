/*
 * Keeps alerts in memory keyed by alert id, each wrapped in a TSOAlertInner that holds its state,
 * wake-up time, last route result, reminder position and retry backoff. Every map access goes
 * through one static lock, so all instances share it. The list getters copy the values under the
 * lock and then work on the copy. Wrappers are created through the overridable getAlertData hook,
 * and the reminder methods walk an alert's reminder list by advancing the stored index.
 */
package com.intel.wearable.platform.timeiq.ttlAlerts.repository;

import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.route.TtlRouteData;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.TSOAlert;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class AlertsRepository implements ITSOAlertsRepository {
    private Map<String, TSOAlertInner> m_alertsMap = new HashMap<>();

    /**
     * The lock is static, so it is shared by every repository instance.
     */
    private static final Object m_syncLock = new Object(); //for concurrency issues

    
    
    //region ITSOAlertsRepository
    @Override
    public TSOAlertInner addAlert(TSOAlert tsoAlert) {

        TSOAlertInner tsoAlertInner = null;

        synchronized (m_syncLock) {

            if (tsoAlert != null) {
                // An id that is already present is replaced with a fresh wrapper, which resets the
                // state to UN_REGISTERED and the reminder index to 0; a null alert stores nothing
                // and returns null.
                tsoAlertInner = getAlertData(tsoAlert);
                m_alertsMap.put(tsoAlert.getId(), tsoAlertInner);
            }
        }

        return tsoAlertInner;

	}

    /**
     * Factory hook for the wrapper; subclasses override it to change the retry backoff bounds.
     */
    protected TSOAlertInner getAlertData(TSOAlert tsoAlert) {
        return new TSOAlertInner(tsoAlert);
    }

    @Override
    public TSOAlert getAlertWithId(String tsoAlertId) {
        TSOAlert alert = null;

        synchronized (m_syncLock) {

            TSOAlertInner data = m_alertsMap.get(tsoAlertId);

            if (data != null) {
                alert = data.getAlert();
            }
        }
        return alert;
    }

    @Override
    public TSOAlertInner getAlertDataWithId(String alertId) {
        TSOAlertInner data = null;

        synchronized (m_syncLock) {
            data = m_alertsMap.get(alertId);
        }

        return data;
    }


	@Override
	public boolean deleteAlert(String tsoAlertId) {

        TSOAlertInner tsoAlertInner = null;
        boolean removed;
        synchronized (m_syncLock) {

            tsoAlertInner = m_alertsMap.remove(tsoAlertId);
            // Returns true only when an entry existed under the id.
            removed = tsoAlertInner != null;
        }

        return removed;
    }


	@Override
	public void deleteAll() {

        synchronized (m_syncLock) {
            m_alertsMap.clear();
        }
    }

	@Override
	public List<TSOAlertInner> getAllAlertsData() {

        List<TSOAlertInner> allAlertsData;

        synchronized (m_syncLock) {
            // The snapshot is taken under the lock, so callers may modify or sort it without
            // touching the map, although the wrappers in it are the same objects the map holds.
            allAlertsData = new Vector<>(m_alertsMap.values());
        }

        return allAlertsData;

        }

    @Override
    public List<TSOAlertInner> getAllAlertsDataSortedByCreationTime(){

        List<TSOAlertInner> allAlertsDataSorted = getAllAlertsData();

        // Sorts the snapshot by alert creation time through TSOAlertInner.compareTo.
        Collections.sort(allAlertsDataSorted);

        return allAlertsDataSorted;
    }
	
	
	@Override
	public void setAlertState(String tsoAlertId, AlertState newState) {

        synchronized (m_syncLock) {
            TSOAlertInner tsoAlertInner = m_alertsMap.get(tsoAlertId);
            // An unknown id is ignored silently; a null newState throws IllegalArgumentException
            // only when the alert exists.
            setAlertState(tsoAlertInner, newState);
        }
    }

    private void setAlertState(TSOAlertInner tsoAlertInner, AlertState newState) {
        if (tsoAlertInner != null) {

            if (newState == null) {
                throw new IllegalArgumentException("newState may not be null");
            }

            tsoAlertInner.setState(newState);
        }
    }

    
    @Override
    public void setAlertWakeUp(String tsoAlertId, long wakeUpTime, AlertState newState) {

        synchronized (m_syncLock) {

            TSOAlertInner tsoAlertInner = m_alertsMap.get(tsoAlertId);

            if (tsoAlertInner != null) {

                // State is checked and applied first, so a null newState throws before the wake-up
                // time is changed.
                setAlertState(tsoAlertInner, newState);	//validate newState

                tsoAlertInner.setWakeUpTime(wakeUpTime);
            }
        }
    }
    
    @Override
    public void setLastRouteData(String tsoAlertId, ResultData<TtlRouteData> ttlRouteDataResult) {
        synchronized (m_syncLock) {

            TSOAlertInner tsoAlertInner = m_alertsMap.get(tsoAlertId);

            if (tsoAlertInner != null) {
                tsoAlertInner.setLastTtlRouteData(ttlRouteDataResult);
            }
        }
    }


	@Override
	public List<TSOAlert> getAllAlerts() {

        Vector<TSOAlert> alertsList = new Vector<>();

        Collection<TSOAlertInner> alerts;
        synchronized (m_syncLock) {
             // Wrappers are copied under the lock and unwrapped outside it.
             alerts = new Vector<>(m_alertsMap.values());
        }

        for (TSOAlertInner tsoAlertInner : alerts) {

            alertsList.add(tsoAlertInner.getAlert());
        }

        return alertsList;

    }

    @Override
    public List<TSOAlert> getAllAlertsSortedByCreationTime() {

        List<TSOAlertInner> allAlertsDataSorted = getAllAlertsDataSortedByCreationTime();

        Vector<TSOAlert> alertsListSorted = new Vector<>();

        for (TSOAlertInner tsoAlertInner : allAlertsDataSorted) {
            alertsListSorted.add(tsoAlertInner.getAlert());
        }

        return alertsListSorted;
    }


    @Override
    public Long getNextReminderTimeDiff(String tsoAlertId) {
        Long nextTimeDIff = null;

        synchronized (m_syncLock) {
            TSOAlertInner tsoAlertInner = m_alertsMap.get(tsoAlertId);
            if (tsoAlertInner != null) {
                List<Long> reminders = tsoAlertInner.getAlert().getReminders();
                int reminderIndex = tsoAlertInner.getReminderIndex();
                // Yields null once the index has run past the end, for example index 3 with 3
                // reminders.
                if (reminders.size() > reminderIndex) {
                    nextTimeDIff = reminders.get(reminderIndex);
                }
            }
        }
        return nextTimeDIff;
    }


    @Override
    public boolean moveToNextReminder(String tsoAlertId){

        synchronized (m_syncLock) {
            TSOAlertInner tsoAlertInner = m_alertsMap.get(tsoAlertId);
            if (tsoAlertInner != null) {
                int reminderIndex = tsoAlertInner.getReminderIndex();
                // The index advances even past the last reminder, and the return value says
                // whether the new index still points to one. With 3 reminders at index 1, a call
                // moves to 2 and returns true; the next call moves to 3 and returns false. After
                // that, getNextReminderTimeDiff returns null.
                reminderIndex++;
                tsoAlertInner.setReminderIndex(reminderIndex);

                if (tsoAlertInner.getAlert().getReminders().size() > reminderIndex) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean hasNextReminder(String tsoAlertId){

        boolean result = false;

        synchronized (m_syncLock) {
            TSOAlertInner tsoAlertInner = m_alertsMap.get(tsoAlertId);
            if (tsoAlertInner != null) {
                // Looks one place past the current index without moving it.
                result = (tsoAlertInner.getAlert().getReminders().size() > tsoAlertInner.getReminderIndex() + 1);
            }
        }

        return result;

    }


    //endregion

}
