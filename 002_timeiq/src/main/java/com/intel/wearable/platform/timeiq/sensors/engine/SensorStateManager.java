/*
 * Fans hardware sensor samples out to registered data receivers through a process-wide instance
 * that exists between init and dispose. Each receiver is wrapped with the request that names its
 * sensor types. The manager registers itself as listener on hardware sensors. Each incoming sample
 * is queued on a single worker thread, so samples are dispatched one at a time in arrival order,
 * under a wake lock. Reset and sample-interval changes are instead pushed to receivers directly on
 * the caller's thread.
 */
package com.intel.wearable.platform.timeiq.sensors.engine;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.LOG_LEVEL;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.TSOLoggerPlaces;
import com.intel.wearable.platform.timeiq.common.system.IWakeLock;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;
import com.intel.wearable.platform.timeiq.sensors.hwsensors.AbstractHWSensor;
import com.intel.wearable.platform.timeiq.sensors.hwsensors.IHWSensorListener;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.ReceiverSensorsRequest;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class SensorStateManager implements IHWSensorListener {

    private final static String TAG = SensorStateManager.class.getSimpleName();
    private Set<SensorStateManagerReceiver> m_receivers = new CopyOnWriteArraySet<>();
    /**
     * One worker thread keeps dispatches serial, so a slow receiver delays every later sample.
     */
    private ExecutorService m_executor = Executors.newSingleThreadExecutor();
    private IWakeLock m_wakeLock;
    private static SensorStateManager s_instance;

    private SensorStateManager() {
        m_wakeLock = ClassFactory.getInstance().resolve(IWakeLock.class);
    }

    /**
     * Must run before getInstance, which returns null until then; repeated calls keep the first
     * instance.
     */
    public synchronized static void init() {
        if (s_instance == null) {
            s_instance = new SensorStateManager();
        }
    }

    public synchronized static void dispose() {
        if (s_instance != null) {
            // shutdown lets already queued dispatches finish but refuses new ones.
            s_instance.m_executor.shutdown();
        }
        s_instance = null;
    }

    public static SensorStateManager getInstance() {
        return s_instance;
    }

    public void registerReceiverOnSpecificSensors(ISensorDataReceiver receiver, ReceiverSensorsRequest receiverSensorsRequest) {
        // A new wrapper is created on every call, and the wrapper class does not override equals.
        // Registering the same receiver twice therefore adds two entries, and it gets each
        // matching sample twice.
        SensorStateManagerReceiver receiverManager = new SensorStateManagerReceiver(receiver, receiverSensorsRequest);
        TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "registerReceiverOnSpecificSensors: " + receiver.getClass().getName());
        m_receivers.add(receiverManager);
        TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "Added Receiver: " + receiver.getClass().getSimpleName());
    }

    public void unregisterReceiverFromAllSensors(ISensorDataReceiver ISensorDataReceiver) {
        // Removing while iterating works because the copy-on-write set iterates a snapshot; every
        // wrapper holding an equal receiver is removed.
        for (SensorStateManagerReceiver receiver : m_receivers) {
            if (receiver.getReceiver().equals(ISensorDataReceiver)) {
                m_receivers.remove(receiver);
            }
        }
    }

    public void registerSensorListener(AbstractHWSensor sensor) {
        if (sensor != null) {
            sensor.registerListener(this);
        }
    }

    public void unRegisterSensorListener(AbstractHWSensor sensor) {
        if (sensor != null) {
            sensor.unRegisterListener();
        }
    }

    @Override
    public Future<?> onSensorDataReceived(BaseSensorData data) {
        // Returns at once; the Future lets a caller wait until this sample has reached all
        // receivers.
        return m_executor.submit(new SensorDataRunnable(data));
    }


    public void resetReceivers() {
        // Runs on the calling thread and reaches every receiver, whatever sensor types it
        // registered for.
        for (SensorStateManagerReceiver receiver : m_receivers) {
            receiver.getReceiver().onResetReceiver();
        }
    }

    public void updateOnNewPolicy(SensorType sensorType, long newSampleInterval) {
        for (SensorStateManagerReceiver receiver : m_receivers) {
            // Only receivers whose request asks for change updates on this type are told.
            if (receiver.shouldListenToChangeUpdates(sensorType)) {
                receiver.getReceiver().onSampleIntervalChanged(sensorType, newSampleInterval);
            }
        }
    }


    public Set<SensorStateManagerReceiver> getReceivers() {
        // Returns the live set, so changes made through it change who is dispatched to.
        return m_receivers;
    }

    public void unRegisterReceiverFromSpecificSensor(ISensorDataReceiver receiver, SensorType sensorType) {
        for (Iterator<SensorStateManagerReceiver> it = m_receivers.iterator(); it.hasNext(); ) {
            SensorStateManagerReceiver sensorStateManagerReceiver = it.next();
            ISensorDataReceiver iSensorDataReceiver = sensorStateManagerReceiver.getReceiver();
            if (iSensorDataReceiver.equals(receiver)) {
                ReceiverSensorsRequest receiverSensorsRequest = sensorStateManagerReceiver.getReceiverSensorsRequest();
                // Changes the stored request object in place, and the wrapper stays registered
                // even with no types left. The loop returns after the first equal receiver, so a
                // second registration of it keeps the type.
                receiverSensorsRequest.removeSensorSingleRequest(sensorType);
                TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "Receiver " + receiver.getClass().getSimpleName() + " - removing sensor " + sensorType);
                return;
            }
        }
    }

    private class SensorDataRunnable implements Runnable {
        final BaseSensorData data;

        public SensorDataRunnable(BaseSensorData dataToSend) {
            this.data = dataToSend;
        }

        @Override
        public void run() {
            SensorType sensorType;
            // A null sample is skipped entirely, without taking the wake lock.
            if (data != null) {

                m_wakeLock.acquire();
                TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "START DISPATCH (" + data.getSensorType() + ")  to " + m_receivers.size() + " recievers ***********************************************");
                for (SensorStateManagerReceiver receiver : m_receivers) {
                    String receiverName = receiver.getReceiver().getClass().getSimpleName();
                    sensorType = data.getSensorType();
                    try {
                        // Receivers see the sample only if their request lists its type. The
                        // per-receiver catch keeps one failing receiver from stopping delivery to
                        // the rest or from skipping the release below.
                        if (receiver.isRegisteredOnSensorType(data.getSensorType())){
                            receiver.getReceiver().onDataReceived(data);
                        }
                    } catch (Exception ex) {
                        TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "SEND data " + sensorType + " FAILED on receiver: " + receiverName, ex);
                    }
                }
                TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "DONE DISPATCH (" + data.getSensorType() + ")  to " + m_receivers.size() + " recievers ***********************************************");

                m_wakeLock.release();
            }
        }
    }


}
