package com.intel.wearable.platform.timeiq.common.utils.timer;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Class responsible for synchronization between the timer thread and the calling thread.
 * The Timer: waits for WaitTimer lock for X milliseconds and after X milliseconds, returns a timeout notification.
 * The timeout notification is notifying the WaitTimer lock. After the lock has been released and a notification was sent, the WaitTimer's
 * resetTimer() is called and the calling thread is waked up.
 * The calling thread waits for the LOCK and, once it gets a timeout or a force notification, returns the current time in ms.
 */
public class WaitTimer {
    /**
     * Both the timer task and the waiting caller synchronize on this object, so the notification
     * type is always written under this lock before notify is called.
     */
    private final Object m_alarmLock = new Object();
    private final ITSOTimeUtil m_timeUtil;
    private final ITSOLogger m_logger;

    private final String TAG;

    private Timer m_timer;
    private NotifyType m_notificationType = NotifyType.None;

    public WaitTimer(String owner) {
        this(owner, ClassFactory.getInstance());
    }

    public WaitTimer(String owner, ClassFactory container) {
        this(owner, container.resolve(ITSOTimeUtil.class), container.resolve(ITSOLogger.class));
    }

    public WaitTimer(String owner, ITSOTimeUtil timeUtil, ITSOLogger logger) {
        TAG = owner;
        m_timeUtil = timeUtil;
        m_logger = logger;
    }

    /**
     * reset notification types, e.g. Force notify, alarm expiration, etc..
     */
    public void resetNotificationType() {
        m_logger.addToLog(false, TAG, "resetNotificationType - timer - timerType - None");
        m_notificationType = NotifyType.None;
    }

    /**
     * getter of the notification type.
     *
     * @return - notification type
     */
    public NotifyType getNotificationType() {
        return m_notificationType;
    }

    /**
     * Cancels a pending timeout task but does not wake a thread already blocked in
     * waitWithTimerAndGetCurrentTime.
     */
    public void deInit() {
        resetTimer();
    }

    /**
     * notify the timer and as a result stop waiting
     */
    public void forceNotify() {
        // lock on the timer and do notify
        m_logger.addToLog(false, TAG, "forceNotify - timer - timerType - forceNotify");
        // notify must run while holding m_alarmLock, otherwise it throws
        // IllegalMonitorStateException. The type is set first so the woken caller reads
        // ForceNotify.
        synchronized (m_alarmLock) {
            m_notificationType = NotifyType.ForceNotify;
            m_alarmLock.notify();
        }
    }

    /**
     * The function waits for a notification from the timer (timeout) or from forceNotify
     *
     * @param delayInMillis - time to wait in milliseconds in case of no notification
     * @return current Time in millisecond
     */
    public long waitWithTimerAndGetCurrentTime(final long delayInMillis) {
        // Drops any timer left from an earlier call so only one timeout task can notify the lock.
        resetTimer();

        // A cancelled Timer cannot schedule again, so each wait gets a fresh one. Timer.schedule
        // takes the delay in milliseconds and rejects a negative value with
        // IllegalArgumentException.
        synchronized (m_alarmLock) {
        m_timer = new Timer();
        //create the TimerTask for handling the timer timeout - if nothing else notifies the lock,
        //we need to release the waiting thread with this timer
        m_timer.schedule(new TimerTask() {
            // when the times passes, timer timeout, then - the run method is called and the notification was done by timer
            @Override
            public void run() {
                //lock the timer and do notify
                synchronized (m_alarmLock) {
                    // Written before notify, inside the lock, so the caller sees TimerTimeout as
                    // soon as it wakes.
                    m_notificationType = NotifyType.TimerTimeout;

                    m_logger.addToLog(false, TAG, "waitWithTimerAndGetCurrentTime - timer - run (timerType - TimerTimeout) - time " +
                            "PASSED after " + delayInMillis + " milliseconds");
                    m_alarmLock.notify(); // notify the timer lock as a result of timer timeout
                }
            }
        }, delayInMillis); // the timer is set with delayInMillis

        //lock the m_alarmLock object and wait for notification
        //after any notification, the timer thread is canceled
            try {
                m_logger.addToLog(false, TAG, "waitWithTimerAndGetCurrentTime - timer - wait");

                m_alarmLock.wait(); //waiting for notification, the lock is released while waiting

                // When forceNotify woke the caller first, cancelling here stops the still-pending
                // timeout task from later overwriting ForceNotify with TimerTimeout.
                resetTimer(); //canceling the current timer
            } catch (InterruptedException e) {
                // On interrupt the timer is cancelled and the interrupt flag is restored; the
                // current time is still returned.
                resetTimer();
                Thread.currentThread().interrupt();
                e.printStackTrace();
            }
        }
        long currentTimeInMillisecond = m_timeUtil.getCurrentTimeMillis();

        m_logger.addToLog(false, TAG, "waitWithTimerAndGetCurrentTime - timer - return");

        return currentTimeInMillisecond;
    }

    /**
     * Does nothing when no timer exists, and nulling the field makes repeated calls no-ops.
     */
    private void resetTimer() {
        m_logger.addToLog(false, TAG, "waitWithTimerAndGetCurrentTime - timer - resetTimer");

        try {
            if (m_timer != null) {
                m_timer.cancel(); //Terminates this timer, discarding any currently scheduled tasks.
                m_timer.purge(); // Removes all cancelled tasks from the task queue.
                m_timer = null;
            }
        } catch (Exception e) {
            m_logger.addToLog(false, TAG, "waitWithTimerAndGetCurrentTime - timer error:");
            e.printStackTrace();
        }
    }

}
