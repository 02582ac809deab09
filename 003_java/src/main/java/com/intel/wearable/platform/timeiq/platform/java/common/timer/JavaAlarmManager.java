package com.intel.wearable.platform.timeiq.platform.java.common.timer;

import com.intel.wearable.platform.timeiq.common.factory.CommonClassPool;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmListener;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmManager;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * sets alarm callbacks on specific times in the future using java timers
 */

public class JavaAlarmManager implements ITSOAlarmManager{

    protected final static String TAG = "TSO " + JavaAlarmManager.class.getSimpleName();
    protected final ITSOLogger m_logger;
    /**
     * Guards m_tasksVec and the Timer scheduling and cancelling. Listener callbacks from timers
     * are made after it is released.
     */
    protected final Object m_syncLock = new Object();
    protected final Vector<AlarmData> m_tasksVec;

    private final ITSOTimeUtil m_timeUtil;

    /**
     * ctor
     */
    public JavaAlarmManager(){
        m_logger = CommonClassPool.getTSOLogger();
        m_timeUtil = (ITSOTimeUtil) ClassFactory.getInstance().resolve(ITSOTimeUtil.class);
        m_tasksVec = new Vector<>();
    }

    /*
     * ***************************** public interface *******************************
     */

    /**
     * setApproximateAlarm an alarm at a given time
     * @param listener will be called when alarm fires
     * @param action  of the pending intent to be called
     * @param alarmId
     * @param data - data that can be added to the intent
     * @param delay
     */
    @Override
    public void setApproximateAlarm(ITSOAlarmListener listener,String action,String alarmId, String data, long delay){
        setAlarm(listener,action,alarmId,data, delay);
    }

    /**
     * Exact and approximate alarms are handled identically here.
     */
    @Override
    public void setExactAlarm(ITSOAlarmListener listener, String action, String intentId, String data, long delay) {
        setAlarm(listener,action,intentId,data, delay);
    }

    /**
     * Replaces any alarm with the same intentId. A negative delay fires the listener at once on
     * the caller's thread. A zero or positive delay schedules it on a new Timer.
     */
    protected void setAlarm(ITSOAlarmListener listener,String action,final String intentId, String data, final long delay){
        // Cancelling first means a negative delay also drops an older pending alarm for this
        // intentId.
        cancelAlarm(listener, intentId); // in all cases first cancel the existing alarm

        if(delay<0){
            m_logger.addToLog(false, TAG, "setApproximateAlarm: delay < 0 -> setApproximateAlarm now delay=" +delay+ " for intentId="+intentId+" action="+action);
            listener.onAlarm(action, intentId, data);
        }
        else{
            synchronized (m_syncLock){
                    cancelAlarm(listener, intentId); // cancel again under the lock so cancel and add are atomic
                    long now = m_timeUtil.getCurrentTimeMillis();
                    // Example: now=1000, delay=500 gives alarmTime=1500, which
                    // JavaAlarmManagerDebug.setCurrentTime compares against.
                    long alarmTime = now + delay;

                    // create the alarm data object
                    AlarmData alarmData = new AlarmData();
                    alarmData.m_action = action;
                    alarmData.m_data = data;
                    alarmData.m_intentId = intentId;
                    alarmData.m_listener = listener;
                    alarmData.m_alarmTime=alarmTime;
                    // One Timer thread per alarm; cancelling that Timer ends its thread.
                    alarmData.m_timer = new Timer();

                    // add the alarm data to the set
                    m_tasksVec.add(alarmData);

                    // set the alarm
                    alarmData.m_timer.schedule(new AlarmTimerTask(alarmData), delay);

                    m_logger.addToLog(false, TAG, "Alarm: set alarm at: " + alarmTime+" delay = "+delay+" for intentId="+intentId+" action="+action + " m_tasksVec.size = " + m_tasksVec.size());
            }
        }
    }

    /**
     * cancel previously setApproximateAlarm alarm
     * @param listener
     * @param intentId
     */
    @Override
    public void cancelAlarm(ITSOAlarmListener listener, String intentId){
        // Matches on intentId and removes only the first match. A stored null intentId would make
        // equals throw here.
        synchronized (m_syncLock) {
            AlarmData alarmDataToRemove = null;
            for(AlarmData alarmData:m_tasksVec){
                if(alarmData.m_intentId.equals(intentId)){
                    alarmDataToRemove = alarmData;
                    break;
                }
            }

            if(alarmDataToRemove!=null){
                alarmDataToRemove.m_timer.cancel();
                m_tasksVec.remove(alarmDataToRemove);
            }
        }
    }

    /**
     * A task that is already running finds its entry gone and does not fire.
     */
    @Override
    public void cancelAllAlarms() {
        synchronized (m_syncLock) {
            for(AlarmData alarmData:m_tasksVec){
                alarmData.m_timer.cancel();
            }
            m_tasksVec.clear();
        }
    }

    /**
     * unregister listener from alarms and cancel alarms if needed
     * @param listener
     */
    @Override
    public void unRegisterAlarmListener(ITSOAlarmListener listener){
        synchronized (m_syncLock) {
            // Collected first and removed afterwards, because removing from m_tasksVec while
            // iterating it would throw ConcurrentModificationException.
            Vector<AlarmData> toRemove = new Vector<AlarmData>();
            for(AlarmData alarmData:m_tasksVec){
                if(alarmData.m_listener.equals(listener)){
                    toRemove.add(alarmData);
                }
            }
            for(AlarmData dataToRemove:toRemove){
                dataToRemove.m_timer.cancel();
                m_tasksVec.remove(dataToRemove);
            }
        }
    }

    /**
     * Runs on the alarm's own Timer thread.
     */
    protected class AlarmTimerTask extends TimerTask {

        private final AlarmData m_alarmData;

        public AlarmTimerTask(AlarmData alarmData){
            super();
            m_alarmData = alarmData;
        }

        @Override
        public void run() {
            boolean doAlarm = false;
            synchronized (m_syncLock){
                // The membership check turns a task that raced with a cancel into a no-op.
                // Removing the entry under the lock makes each alarm fire at most once.
                if (m_tasksVec.contains(m_alarmData)){
                    // Cancelling from inside the task lets this run finish and then ends the Timer
                    // thread.
                    m_alarmData.m_timer.cancel();
                    m_tasksVec.remove(m_alarmData);
                    doAlarm = true;
                }
            }
            //when calling onAlarm, not in syncLock as it might call the alarm manager again
            if (doAlarm){
                m_alarmData.m_listener.onAlarm(m_alarmData.m_action, m_alarmData.m_intentId, m_alarmData.m_data);
            }
        }

    }
}
