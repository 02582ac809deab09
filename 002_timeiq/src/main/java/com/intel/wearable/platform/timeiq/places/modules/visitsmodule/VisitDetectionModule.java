/*
 * Runs as a process-wide singleton that turns fused-location and Wi-Fi sensor samples into visit
 * entries by passing them to a replaceable detector algorithm. init creates the instance.
 * activateModuleAndSensors then registers it with the sensors engine for fused samples every 30 s
 * and Wi-Fi scans every 2 min. onDataReceived sends each sample to the current detector and
 * watches the gap between fused samples so the detector hears when the effective rate drops or
 * recovers. Visit listeners go on both the current detector and a separate Wi-Fi detector, and a
 * reset replaces the current detector while carrying its listeners over.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitsmodule;

import com.intel.wearable.platform.timeiq.common.externallibs.IBase64Utils;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.LOG_LEVEL;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.TSOLoggerPlaces;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.ILocationData;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.IVisitEntry;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;
import com.intel.wearable.platform.timeiq.places.datatypes.place.IDetectedPlace;
import com.intel.wearable.platform.timeiq.places.datatypes.visit.IVisitListener;
import com.intel.wearable.platform.timeiq.places.modules.ModuleState;
import com.intel.wearable.platform.timeiq.places.modules.modulesapi.IDetectionModule;
import com.intel.wearable.platform.timeiq.places.modules.modulesapi.IModuleApi;
import com.intel.wearable.platform.timeiq.places.modules.modulesapi.ModuleType;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.algs.IVisitDetectorImpl;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.algs.VisitFuseDetectorImpl;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.algs.VisitWifiDetectorImpl;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.common.WifiScan;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.visit.Visit;
import com.intel.wearable.platform.timeiq.sensors.datatypes.location.LocationBaseSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.wifi.WifiBaseSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.wifi.WifiFingerPrintCollection;
import com.intel.wearable.platform.timeiq.sensors.engine.ISensorDataReceiver;
import com.intel.wearable.platform.timeiq.sensors.engine.SensorsEngine;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.ReceiverSensorsRequest;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.SensorModeRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class VisitDetectionModule implements IDetectionModule<IVisitEntry, IVisitListener>, IModuleApi<IVisitEntry, IDetectedPlace>, ISensorDataReceiver {

    private final static String TAG = VisitDetectionModule.class.getSimpleName();

    /**
     * Set only by init and cleared by dispose, so getInstance returns null before init and after
     * dispose.
     */
    private static VisitDetectionModule s_instance;
    /**
     * Receives every fused and Wi-Fi sample and answers getCurrent and getAll; onResetReceiver
     * replaces it with a fresh instance.
     */
    private IVisitDetectorImpl visitDetectorAlg = null;
    private IVisitDetectorImpl resumeVisitDetectorAlg; /*only used after reset, holds the
                                                           detector whose listeners are moved
                                                           to the new one*/
    private SensorsEngine m_sensorsEngine;
    private ModuleState m_moduleState;
    /**
     * Timestamp of the previous fused sample, 0 until the first one arrives; the gap to the next
     * sample drives the rate switching.
     */
    private long lastTimeDataSent;
    /**
     * Makes the low-rate notice fire once when a gap first exceeds 120000 ms, and the 30000 ms
     * restore fire once when the gaps shrink again.
     */
    private Boolean changedToLowRate = false;
    /**
     * Receives listener registrations alongside visitDetectorAlg; it is created once in the
     * constructor and onResetReceiver does not replace it.
     */
    private IVisitDetectorImpl wifiDetectorAlg = null;

    private final IBase64Utils m_base64Utils;

    private VisitDetectionModule() {
        m_moduleState = ModuleState.NonActive;
        visitDetectorAlg = createVisitDetecorImpl();
        m_sensorsEngine = SensorsEngine.getInstance();
        m_base64Utils = ClassFactory.getInstance().resolve(IBase64Utils.class);
        wifiDetectorAlg = new VisitWifiDetectorImpl();
    }

    /**
     * Unsynchronized read of the singleton; callers must run init first.
     */
    public static VisitDetectionModule getInstance() {
        return s_instance;
    }

    /**
     * Calling it again after the instance exists keeps the existing instance and its detector
     * state.
     */
    public static synchronized void init() {
        if (s_instance == null)
            s_instance = new VisitDetectionModule();
    }

    public static synchronized void dispose() {
        s_instance = null;
    }

    public void activateModuleAndSensors() {
        m_moduleState = ModuleState.Active;
        // Sets the state before registering, so a sample delivered during registration already
        // sees the module as Active.
        m_sensorsEngine.registerReceiverOnSpecificSensors(this, this.generateReceiverSensorsRequest());
    }

    public void deactivateModuleAndSensors() {
        m_moduleState = ModuleState.NonActive;
        m_sensorsEngine.unRegisterReceiverFromAllSensors(this);
    }

    @Override
    public IVisitEntry getPrevious() {
        return null;
    }

    @Override
    public IVisitEntry getCurrent() {
        Visit currentVisit = visitDetectorAlg.getCurrentVisit();

        return currentVisit;
    }

    @Override
    public Vector<IVisitEntry> getAll() {
        // The Vector is a new container, so adding or removing elements in it leaves the
        // detector's own list unchanged.
        Vector<IVisitEntry> visits = new Vector<IVisitEntry>(visitDetectorAlg.getVisits());

        return visits;
    }

    @Override
    public IVisitEntry find(IDetectedPlace iDetectedPlace) {
        return null;
    }

    @Override
    public void registerListener(IVisitListener listener) {
        visitDetectorAlg.registerVisitListener(listener);
        wifiDetectorAlg.registerVisitListener(listener);
    }

    @Override
    public void unregisterListener(IVisitListener listener) {
        visitDetectorAlg.unregisterVisitListener(listener);
        wifiDetectorAlg.unregisterVisitListener(listener);
    }

    @Override
    public ISensorDataReceiver getDataReceiverListener() {
        return this;
    }

    /**
     * The listeners are copied into a separate list first, so the unregister loop never iterates a
     * collection that the same loop is shrinking, even if getVisitListeners returns the detector's
     * live list.
     */
    public void swapVisitListeners(IVisitDetectorImpl orig, IVisitDetectorImpl dest) {
        List<IVisitListener> visitListenerList = new ArrayList<IVisitListener>();
        for (IVisitListener visitListener : orig.getVisitListeners()) {
            visitListenerList.add(visitListener);
        }

        TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "visit Listeners List has : " + visitListenerList.size() + " listeners");
        for (IVisitListener visitListener : visitListenerList) {
            TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "UN - Register: " + visitListener.getClass().getSimpleName());
            orig.unregisterVisitListener(visitListener);
        }

        for (IVisitListener visitListener : visitListenerList) {
            TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "RE - Register: " + visitListener.getClass().getSimpleName());
            dest.registerVisitListener(visitListener);
        }
    }

    @Override
    public synchronized void onDataReceived(BaseSensorData data) {
        if (data != null) {
            SensorType sensorType = data.getSensorType();

            if (sensorType.equals(SensorType.FUSED)) {
                //change the rate according to time passed.
                if (lastTimeDataSent != 0 && data.getTimeStamp() - lastTimeDataSent > 120000L) {
                    if (!changedToLowRate) {
                        changedToLowRate = true;
                        onSampleIntervalChanged(SensorType.FUSED,  data.getTimeStamp() - lastTimeDataSent);
                        TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "IntervalChange, to low rate: " + data.getTimeStamp());
                    }
                }
                else if (changedToLowRate) {
                    changedToLowRate = false;
                    onSampleIntervalChanged(SensorType.FUSED, 30000L);
                    TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "IntervalChange, to high rate: " + data.getTimeStamp());
                }

                // Updated on every fused sample, including ones without location data, so the gap
                // always measures sensor delivery.
                lastTimeDataSent = data.getTimeStamp();

                // A FUSED sample of another class would throw ClassCastException here, inside the
                // synchronized block.
                LocationBaseSensorData fuseSensorData = (LocationBaseSensorData) data;
                if (fuseSensorData.getLocationData() != null) {
                    ILocationData locationData = fuseSensorData.getLocationData();
                    visitDetectorAlg.onLocationRecieve(locationData);
                }
            }

            else if (sensorType.equals(SensorType.WIFI)) {
                WifiBaseSensorData wifiBaseSensorData = (WifiBaseSensorData) data;
                List<WifiFingerPrintCollection> wifiFingerPrints = wifiBaseSensorData.getWifiData().getWifiFingerPrints();
                if (wifiFingerPrints != null) {
                    WifiScan scan = new WifiScan(wifiFingerPrints, wifiBaseSensorData.getTimeStamp());
                    // Scans that yield no sources are dropped before reaching the detector.
                    if (scan.getSources().size() != 0) {
                        visitDetectorAlg.onWifiRecieve(scan);

                    }
                }
            }
        }
    }

    @Override
    public void onResetReceiver() {
        // Steps run in this order: keep the old detector, create a new one, then move the
        // listeners, so listeners registered before the reset are notified by the new detector.
        // Visit history in the old detector is not copied.
        resumeVisitDetectorAlg = visitDetectorAlg;
        visitDetectorAlg = createVisitDetecorImpl();
        swapVisitListeners(resumeVisitDetectorAlg, visitDetectorAlg);
    }

    private IVisitDetectorImpl createVisitDetecorImpl(){
        return new VisitFuseDetectorImpl();
    }

    @Override
    public void storeModule() {}

    @Override
    public void restoreModule() {}

    @Override
    public ModuleType getModuleType() {
        return ModuleType.Visits;
    }

    @Override
    public ReceiverSensorsRequest generateReceiverSensorsRequest() {
        ReceiverSensorsRequest receiverSensorsRequest = new ReceiverSensorsRequest();
        // 30000 ms matches the high-rate value that onDataReceived restores after a slow period.
        receiverSensorsRequest.addSensorSingleRequest(SensorType.FUSED, new SensorModeRequest(30000L));
        receiverSensorsRequest.addSensorSingleRequest(SensorType.WIFI, new SensorModeRequest(120000L));
        return receiverSensorsRequest;
    }

    @Override
    public void onSampleIntervalChanged(SensorType sensorType, long sampleInterval) {
        TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "Got sensor interval change: " + sensorType + " : " + sampleInterval);

        if (sensorType == SensorType.FUSED) {
            // Compares the exact class, so a subclass of VisitFuseDetectorImpl would not get the
            // interval change; Wi-Fi interval changes are only logged.
            if (visitDetectorAlg.getClass() == VisitFuseDetectorImpl.class) {
                VisitFuseDetectorImpl fusedImpl = (VisitFuseDetectorImpl)visitDetectorAlg;
                fusedImpl.SampleIntervalChanged(sampleInterval);
            }
        }
    }

    @Override
    public ModuleState getModuleState() {
        return m_moduleState;
    }
}
