/*
 * Turns activity, fused-location and Bluetooth samples from the sensors engine into a running
 * mode-of-transportation estimate and passes it to listeners. The static init creates the single
 * shared instance and dispose deactivates and clears it. activateModuleAndSensors resets the
 * estimate, restores the detector's state and registers for the sensors listed by
 * generateReceiverSensorsRequest; deactivateModuleAndSensors unregisters and stores that state.
 * Each sample is routed by sensor type to the detector, and its result goes through
 * updateMotValue. That method notifies change listeners and audits when the mode differs, and
 * sends a timestamped copy to the update listener on every call.
 */
package com.intel.wearable.platform.timeiq.places.modules.motmodule;

import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.dbobjects.places.mot.Mot;
import com.intel.wearable.platform.timeiq.dbobjects.places.mot.MotInfo;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;
import com.intel.wearable.platform.timeiq.places.datatypes.IMotChangeListener;
import com.intel.wearable.platform.timeiq.places.datatypes.IMotUpdateListener;
import com.intel.wearable.platform.timeiq.places.modules.ModuleState;
import com.intel.wearable.platform.timeiq.places.modules.modulesapi.IDetectionModule;
import com.intel.wearable.platform.timeiq.places.modules.modulesapi.ModuleType;
import com.intel.wearable.platform.timeiq.places.modules.motmodule.algs.IMotDetectionModule;
import com.intel.wearable.platform.timeiq.places.modules.motmodule.algs.IMotDetector;
import com.intel.wearable.platform.timeiq.places.modules.motmodule.algs.MotDetectorV2;
import com.intel.wearable.platform.timeiq.places.modules.motmodule.algs.MotDetectoriPhone;
import com.intel.wearable.platform.timeiq.sensors.datatypes.activity.ActivitySensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.bluetooth.BluetoothDeviceSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.location.LocationBaseSensorData;
import com.intel.wearable.platform.timeiq.sensors.engine.ISensorDataReceiver;
import com.intel.wearable.platform.timeiq.sensors.engine.SensorsEngine;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.ReceiverSensorsRequest;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.SensorModeRequest;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.eAuditLabels;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The MotDetectionModule gives an indication about Mot (Mode Of Transportation) using sensors data.
 *
 * <ul>
 * <li>The class implements Singleton pattern and should be initialized in system start-up.</li>
 * <li>Using registerReceiverOnSpecificSensors in SensorEngine it ask for specific implementation of ReceiverSensorsRequest and register listener to get its responses.</li>
 * <li>Notifies registered IMotChangeListeners when the detected Mot changes.</li>
 * </ul>
 *
 */
public class MotDetectionModule implements IDetectionModule<MotInfo, IMotChangeListener>, ISensorDataReceiver, IMotDetectionModule {

    /**
     * Chosen by initMotDetector from the static flag and built with this module, which also
     * implements IMotDetectionModule; replaced by a new object on each onResetReceiver.
     */
    private IMotDetector m_motDetector;
    /**
     * Set only by init and cleared by dispose, so getInstance returns null before init and after
     * dispose.
     */
    private static MotDetectionModule s_instance;
    private SensorsEngine m_sensorsEngine;
    private ModuleState m_moduleState;
    /**
     * Change listeners, called in registration order; being a list, a listener registered twice is
     * called twice per change, and unregisterListener removes one occurrence.
     */
    List<IMotChangeListener> m_listeners = new ArrayList<>();
    /**
     * Single optional listener that receives the latest estimate after every sample, not only on a
     * change of mode.
     */
    IMotUpdateListener m_updateListener;

    /**
     * Starts as UNKNOWN with confidence -1 and is only ever replaced by non-null values, so
     * getCurrent never returns null in the code shown.
     */
    private MotInfo m_currentMot;

    /**
     * Read only when a detector is built, so changing it through dbgUseAndroidMotDetector affects
     * only detectors created afterwards, at construction or on onResetReceiver.
     */
    private static boolean m_useAndroidMotDetector = true;

    /**
     * Private; instances come only from init. The module stays NonActive until
     * activateModuleAndSensors is called.
     */
    private MotDetectionModule() {
        m_moduleState = ModuleState.NonActive;
        initMotDetector();
        m_sensorsEngine = SensorsEngine.getInstance();

        m_currentMot = new MotInfo(Mot.UNKNOWN, -1,  ClassFactory.getInstance().resolve(ITSOTimeUtil.class).getCurrentTimeMillis());
    }

    /**
     * Does not create the instance; init must have run first.
     */
    public static MotDetectionModule getInstance() {
        return s_instance;
    }

    /**
     * Each call discards the current detector object and builds a fresh one of the type selected
     * by the flag.
     */
    private void initMotDetector() {
        if(m_useAndroidMotDetector){
            m_motDetector=new MotDetectorV2(this);
        }else{
            m_motDetector= new MotDetectoriPhone(this);
        }
    }

    /**
     * Init the instance, can be called multiple times.
     */
    public static synchronized void init(){
        // The method is synchronized together with dispose, so concurrent calls create at most one
        // instance and later calls keep the existing one.
        if(s_instance==null){
            s_instance = new MotDetectionModule();
        }

    }

    /**
     * disposes the MotDetectionModule, deactivate module and sensors
     * */
    public static synchronized void dispose(){
        // Deactivates first so the engine stops delivering samples to this instance and the
        // detector's state is stored before the reference is dropped.
        if(s_instance!=null) {
            s_instance.deactivateModuleAndSensors();
            s_instance = null;
        }
    }

    /**
     * Activating module and sensors- resets the current MOT and restores the detector model
     * Registers to sensors
     * */
    @SuppressWarnings({"unchecked"})
    public void activateModuleAndSensors() {
        // Resetting to UNKNOWN means the first sample that yields any other mode counts as a
        // change and reaches the change listeners.
        m_currentMot = new MotInfo(Mot.UNKNOWN, -1, ClassFactory.getInstance().resolve(ITSOTimeUtil.class).getCurrentTimeMillis());
        // Restoring before registering loads the detector's saved state before the first sample
        // can arrive.
        m_motDetector.restore();
        m_sensorsEngine.registerReceiverOnSpecificSensors(this,
                generateReceiverSensorsRequest());

        // The state turns Active only after registration has been requested.
        m_moduleState = ModuleState.Active;
    }

    /**
     * Deactivate module and un-register from sensors.
     */
    @SuppressWarnings({"unchecked"})
    public void deactivateModuleAndSensors() {
        // Unregistering comes before storing, so the detector state is saved after the engine has
        // been told to stop delivering samples.
        m_moduleState = ModuleState.NonActive;
        m_sensorsEngine.unRegisterReceiverFromAllSensors(this);
        m_motDetector.store();
    }

    @Override
    public MotInfo getCurrent() {
        return m_currentMot;
    }

    @Override
    public MotInfo getPrevious() {
        // No previous estimate is kept; this always returns null.
        return null;
    }

    @Override
    public void registerListener(IMotChangeListener listener) {
        m_listeners.add(listener);
    }

    @Override
    public void unregisterListener(IMotChangeListener listener) {
        m_listeners.remove(listener);
    }

    @Override
    public ISensorDataReceiver getDataReceiverListener() {
        // The module itself is the receiver, the same object that activateModuleAndSensors
        // registers with the engine.
        return this;
    }



    /**
     * Both storeModule and restoreModule are empty; detector state is persisted through store and
     * restore calls in deactivateModuleAndSensors and activateModuleAndSensors.
     */
    @Override
    public void storeModule() {
    }

    @Override
    public void restoreModule() {
    }



    /**
     * Implement ISensorDataReceiver to handle the incoming data.
     *
     * @param data - The sensor data received
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onDataReceived(BaseSensorData data) {
        // Stays null for any sensor type other than the three handled, and also when the detector
        // returns null.
        MotInfo newMot=null;
        switch (data.getSensorType()) {
            case ACTIVITY:
                // The cast relies on the engine delivering ActivitySensorData for ACTIVITY; any
                // other class here throws ClassCastException.
                ActivitySensorData activitySensorData = (ActivitySensorData) data;
                newMot=m_motDetector.onActivityReceived(activitySensorData);
                break;

            case FUSED:
                LocationBaseSensorData locationSensorData = (LocationBaseSensorData) data;
                newMot=m_motDetector.onLocationReceived(locationSensorData);
                break;

            case BLUETOOTH:
                BluetoothDeviceSensorData bluetoothData=(BluetoothDeviceSensorData)data;
                newMot=m_motDetector.onBluetoothDataReceived(bluetoothData);
                break;
            default:
                break;

        }

        // Called for every sample even when newMot is null, so the update listener is refreshed on
        // each delivery.
        updateMotValue(newMot);
    }

    @Override
    public void updateMotValue(MotInfo newMot) {

        // Only the mode is compared: a new confidence for the same mode skips notification and
        // audit, while a switch such as UNKNOWN to any other mode triggers both; null results are
        // ignored.
        if(newMot != null && newMot.getMot() != m_currentMot.getMot()) {

            // Assigned before the loop so listeners and the audit see the new value, including
            // through getCurrent.
            m_currentMot=newMot;

            // Listeners run synchronously on the caller's thread; an exception from one stops the
            // remaining listeners and the audit for this change.
            for(IMotChangeListener motChangeListener : m_listeners) {
                        motChangeListener.onMotChange(m_currentMot);
            }
            
         	// One audit entry per change of mode, written after all listeners have run.
         	ClassFactory.getInstance().resolve(IAuditManager.class).audit(m_currentMot,eAuditLabels.MOT_CHANGE);
        }

        //even without mot change - update the confidence
        if(newMot != null)
        {
            m_currentMot = newMot;
        }

        // Runs even when newMot is null, re-sending the last known mode and confidence.
        if(m_updateListener != null && m_currentMot != null){
            MotInfo mot;
            // A fresh object carrying the current time, so the timestamp marks the moment of
            // delivery rather than the moment of detection.
            mot = new MotInfo(m_currentMot.getMot(), m_currentMot.getCurrentMotConfidnce(), ClassFactory.getInstance().resolve(ITSOTimeUtil.class).getCurrentTimeMillis());
            m_updateListener.updateMotValue(mot);
        }
    }

    @Override
    public void onResetReceiver() {
        // Rebuilds the detector from the flag; m_currentMot keeps its last value, so a new
        // detector reporting the same mode does not notify change listeners.
        initMotDetector();
    }

	/*
	 * returns the module type of IDetectionModule
	 */
    @Override
    public ModuleType getModuleType() {
        return ModuleType.Motion;
    }

    @Override
    public ModuleState getModuleState() {
        return m_moduleState;
    }

    @Override
    public void onSampleIntervalChanged(SensorType sensorType , long  sampleInterval) {
    }

    @Override
    public ReceiverSensorsRequest generateReceiverSensorsRequest() {
        // Intervals are given in milliseconds: ACTIVITY and BLUETOOTH at 10 s (10000 ms), FUSED at
        // 30 s (30000 ms).
        ReceiverSensorsRequest receiverSensorsRequest = new ReceiverSensorsRequest();

        //Add all the sensors information you need, SensorEngine will combine the values according to the sensor requests from all modules
        receiverSensorsRequest.addSensorSingleRequest(SensorType.ACTIVITY, new SensorModeRequest(TimeUnit.SECONDS.toMillis(10)));
        receiverSensorsRequest.addSensorSingleRequest(SensorType.FUSED, new SensorModeRequest(TimeUnit.SECONDS.toMillis(30)));
        receiverSensorsRequest.addSensorSingleRequest(SensorType.BLUETOOTH, new SensorModeRequest(TimeUnit.SECONDS.toMillis(10)));

        return receiverSensorsRequest;
    }

    public IMotUpdateListener getUpdateListener() {
        return m_updateListener;
    }

    /**
     * Setting a listener also resets the estimate to UNKNOWN with confidence -1 without notifying
     * change listeners, so the next non-UNKNOWN result counts as a change; passing null clears the
     * listener.
     */
    public void setUpdateListener(IMotUpdateListener updateListener) {
        m_currentMot = new MotInfo(Mot.UNKNOWN, -1,  ClassFactory.getInstance().resolve(ITSOTimeUtil.class).getCurrentTimeMillis());
        m_updateListener = updateListener;
    }

    /**
     * Static and applies to every detector built later; it must be called before init or before a
     * receiver reset to take effect.
     */
    public static void dbgUseAndroidMotDetector(boolean useAndroid){
        m_useAndroidMotDetector=useAndroid;
    }
}
