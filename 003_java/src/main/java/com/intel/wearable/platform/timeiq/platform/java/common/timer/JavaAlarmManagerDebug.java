package com.intel.wearable.platform.timeiq.platform.java.common.timer;

import java.util.Vector;

/**
 * debug alarm manager that allows firing alarms by faking the current time
 */

public class JavaAlarmManagerDebug extends JavaAlarmManager{

    //fire all previously set alarms whose alarm time is not after the given time, this enables us to fake a future
    public void setCurrentTime(long now){
        // Example: alarms at 1500 and 2500 with now=2000 fire only the first. Entries are
        // collected in one pass and removed in a second to avoid ConcurrentModificationException.
        Vector<AlarmData> toRemove = new Vector<AlarmData>();
        synchronized (m_syncLock){
            for(AlarmData alarmData:m_tasksVec){
                if(alarmData.m_alarmTime<=now){
                    alarmData.m_timer.cancel();
                    toRemove.add(alarmData);
                }
            }
            for(AlarmData dataToRemove:toRemove){
                m_tasksVec.remove(dataToRemove);
            }
        }

        //when calling onAlarm, not in syncLock as it might call the alarm manager again
        for(AlarmData dataToRemove:toRemove){
            dataToRemove.m_listener.onAlarm(dataToRemove.m_action, dataToRemove.m_intentId, dataToRemove.m_data);
        }
    }

    //return all currently set alarms
    public Vector<AlarmData> getAllAlarms(){
        synchronized (m_syncLock) {
            m_logger.addToLog(false, TAG, "getAllAlarms: m_tasksVec.size = " + (m_tasksVec==null ? "null" : m_tasksVec.size()));
            // A copy, so callers can iterate without the lock, but the AlarmData objects in it are
            // shared.
            Vector<AlarmData> res = new Vector<AlarmData>(m_tasksVec);
            m_logger.addToLog(false, TAG, "getAllAlarms: res.size = " + (res==null ? "null" : res.size()));
            return res;
        }
    }
}
