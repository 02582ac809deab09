/*
 * Public facade of the places engine. Callers switch detection modules on and off, register and
 * remove listeners for visits, visits in places, mode of transport, detected and semantic places
 * and external places, and read each module's current data. Every register method has a matching
 * unregister method. Place detection is started here and reports its results through place
 * listeners, not through return values. Module memory can be stored and restored, and remote
 * databases synced into the local one.
 */
package com.intel.wearable.platform.timeiq.places.engine;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOPlace;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSemanticPlace;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.IVisitEntry;
import com.intel.wearable.platform.timeiq.dbobjects.places.SemanticDetectedPlace;
import com.intel.wearable.platform.timeiq.places.datatypes.IMotChangeListener;
import com.intel.wearable.platform.timeiq.places.datatypes.place.IDetectedPlace;
import com.intel.wearable.platform.timeiq.places.datatypes.place.IPlaceListener;
import com.intel.wearable.platform.timeiq.places.datatypes.visit.IVisitListener;
import com.intel.wearable.platform.timeiq.places.modules.ModuleState;
import com.intel.wearable.platform.timeiq.places.modules.externalplaces.IExternalPlaceListener;
import com.intel.wearable.platform.timeiq.places.modules.modulesapi.ModuleType;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.IVisitInPlaceListener;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.VisitedPlace;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

public interface IPlacesEngine {
    // General Purpose
    void activateAllModules();

    /**
     * Takes no module type; PlacesEngineImpl deactivates every module type here.
     */
    void deactivateModule();

    void activateModule(ModuleType moduleType);

    void deactivateModule(ModuleType moduleType);

    /**
     * PlacesEngineImpl reports Unknown for module types it does not manage.
     */
    ModuleState getModuleState(ModuleType moduleType);

    // Visits
    void registerVisitListener(IVisitListener listener);

    void unregisterVisitListener(IVisitListener listener);

    /**
     * Returns whatever the visit module holds as current, which may be no visit.
     */
    IVisitEntry getCurrentVisit();

    Vector<IVisitEntry> getAllVisits();

    // Visited Places
    void registerVisitedPlaceListener(IVisitInPlaceListener roiInPlaceListener);

    void unregisterVisitedPlaceListener(IVisitInPlaceListener roiInPlaceListener);

    List<ITSOPlace> getAllPlaces();

    Collection<VisitedPlace> getCurrentVisitsInPlace();

    // MOT
    void registerMotListener(IMotChangeListener motChangeListener);

    void unregisterMotListener(IMotChangeListener motChangeListener);

    /**
     * The result code tells a disabled module apart from a missing motion value, so callers should
     * check the code before reading the data.
     */
    ResultData<MotType> getCurrentMOT();

    // Place Detection
    void startPlacesDetection(boolean deferredExecution);

    void startSemanticPlacesDetection();

    Vector<IDetectedPlace> getAllDetectedPlaces();

    /**
     * PlacesEngineImpl reads these from the database and returns null on a database error.
     */
    Collection<SemanticDetectedPlace> getAllSemanticDetectedPlaces();

    void registerPlaceDetectionListener(IPlaceListener listener);

    void registerSemanticPlaceDetectionListener(IPlaceListener listener);

    void unregisterSemanticPlaceDetectionListener(IPlaceListener listener);

    void unregisterPlaceDetectionListener(IPlaceListener listener);

    // External Places
    void registerOnExternalPlaceChange(IExternalPlaceListener placeChangeListener);

    void unregisterOnExternalPlaceChange(IExternalPlaceListener placeChangeListener);

    Vector<ITSOSemanticPlace> getAllExternalPlaces();

    // Persistency
    void storeModulesMemory();

    /**
     * Restore walks the modules in the same fixed order as store.
     */
    void restoreModulesMemory();

    /**
     * Returns the sync outcome reported by the data layer.
     */
    boolean syncRemoteSlaveDbs();

}
