/*
 * Lazily creates one shared time holder whose getCurrent returns the system wall clock in
 * milliseconds. Its setters record a displaced time, with the wall-clock moment it was set, and a
 * speed factor, optionally with a reference time.
 */
package com.intel.wearable.platform.timeiq.places.modules.motmodule;

public class Time {
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile Time inst = null;
    private static final String TAG = Time.class.getName();
    SimulatedTimeMode m_simulatedTimeMode = SimulatedTimeMode.Displaced;

    /**
     * -1 marks the displacement and its timestamp as not yet set.
     */
    private long m_displacedTime = -1;
    private long m_timeOfDisplacement = -1;

    private long m_timeReferenceForFaster = -1;
    /**
     * Defaults to 1; the one-argument setFaster keeps the previous reference time.
     */
    private float m_fastFactor = 1;

    public static Time getInstance() {
        if (inst == null) {
            synchronized (TAG) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (inst == null) {
                    inst = new Time();
                }
            }
        }
        return inst;
    }

    public long getCurrent() {
        return System.currentTimeMillis();
    }

    public void setDisplaced(long displacedTime) {
        m_displacedTime = displacedTime;
        m_timeOfDisplacement = System.currentTimeMillis();
    }
    public void setFaster(float fastFactor, long timeReferenceForFaster) {
        m_timeReferenceForFaster = timeReferenceForFaster;
        m_fastFactor = fastFactor;
    }

    public void setFaster(float fastFactor) {
        m_fastFactor = fastFactor;
    }



}
