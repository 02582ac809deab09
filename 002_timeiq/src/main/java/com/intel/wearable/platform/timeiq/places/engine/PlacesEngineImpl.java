/*
 * Implements the places-engine facade by forwarding each call to one of six modules and turning
 * module state into API results. Activation, deactivation and state queries act only on the
 * Visits, VisitInPlaces and Motion types; any other type is ignored or reported as Unknown. Place
 * and semantic detection each run on a new thread while holding a lock on their own module. When
 * place detection finishes, semantic detection starts through a listener that the constructor
 * registers. Store and restore walk all modules in one fixed order.
 */
package com.intel.wearable.platform.timeiq.places.engine;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.core.config.SDKPreferences;
import com.intel.wearable.platform.timeiq.common.db.IDaoCommonMethods;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.LOG_LEVEL;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.TSOLoggerPlaces;
import com.intel.wearable.platform.timeiq.dblayer.DaoFactory;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOPlace;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSemanticPlace;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.IVisitEntry;
import com.intel.wearable.platform.timeiq.dbobjects.places.SemanticDetectedPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.mot.Mot;
import com.intel.wearable.platform.timeiq.dbobjects.places.mot.MotInfo;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.places.datatypes.IMotChangeListener;
import com.intel.wearable.platform.timeiq.places.datatypes.place.IDetectedPlace;
import com.intel.wearable.platform.timeiq.places.datatypes.place.IPlaceListener;
import com.intel.wearable.platform.timeiq.places.datatypes.visit.IVisitListener;
import com.intel.wearable.platform.timeiq.places.modules.ModuleState;
import com.intel.wearable.platform.timeiq.places.modules.externalplaces.ExternalPlacesModule;
import com.intel.wearable.platform.timeiq.places.modules.externalplaces.IExternalPlaceListener;
import com.intel.wearable.platform.timeiq.places.modules.modulesapi.IModule;
import com.intel.wearable.platform.timeiq.places.modules.modulesapi.ModuleType;
import com.intel.wearable.platform.timeiq.places.modules.motmodule.MotDetectionModule;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.PlaceDetectionModule;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.SemanticDetectionModule;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.IVisitInPlaceListener;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.VisitInPlaceModule;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.VisitedPlace;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.VisitDetectionModule;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

/**
 * this is a public API main class for SDK.
 * <p/>
 * contains all API related operations and state
 */
public class PlacesEngineImpl implements IPlacesEngine {

    /**
     * The log tag is the simple class name.
     */
    private static final String TAG = PlacesEngineImpl.class.getSimpleName();

    /**
     * Flushed before remote place detection starts.
     */
    private final IAuditManager m_auditManager;
    /**
     * Supplies the user identifier that is used to load semantic places from the database.
     */
    private final IAuthorizationManager m_authMgr;
    /**
     * Syncs the local master database with remote databases, in both directions, for remote
     * detection and for syncRemoteSlaveDbs.
     */
    private final IDaoCommonMethods m_daoCommonMethods;

    // Modules
    private final MotDetectionModule m_motDetection;
    private final VisitDetectionModule m_visitDetection;
    private final PlaceDetectionModule m_placesDetection;
    private final SemanticDetectionModule m_semanticDetection;
    private final ExternalPlacesModule m_externalPlaces;
    private final VisitInPlaceModule m_visitInPlace;
    /**
     * Filled only by the constructor, in the order Mot, Visit, Place, VisitInPlace, External,
     * Semantic; store and restore both iterate in this order.
     */
    private IModule[] m_detectionModules;

    /**
     * Main CTOR for the SDK Engine Implementation.
     */
    protected PlacesEngineImpl() {
        // Resolves every collaborator from the global ClassFactory instance.
        this(ClassFactory.getInstance());
    }

    protected PlacesEngineImpl(final ClassFactory factory) {
        // The managers and the semantic module come from the factory, while the other five modules
        // come from their own getInstance calls.
        this(factory.resolve(IAuditManager.class),
             factory.resolve(IAuthorizationManager.class),
             factory.resolve(IDaoCommonMethods.class),
             MotDetectionModule.getInstance(),
                VisitDetectionModule.getInstance(),
                PlaceDetectionModule.getInstance(),
                ExternalPlacesModule.getInstance(),
                VisitInPlaceModule.getInstance(),
                factory.resolve(SemanticDetectionModule.class));

    }

    /**
     * Takes every collaborator directly, so callers can supply their own modules and managers.
     */
    public PlacesEngineImpl(IAuditManager auditManager,
                            IAuthorizationManager authMgr,
                            IDaoCommonMethods daoCommonMethods,
                            MotDetectionModule motDetection,
                            VisitDetectionModule visitDetection,
                            PlaceDetectionModule placesDetection,
                            ExternalPlacesModule externalPlaceModule,
                            VisitInPlaceModule visitInPlaceModule,
                            SemanticDetectionModule semanticDetectionModule)  {
        m_auditManager = auditManager;
        m_authMgr = authMgr;
        m_daoCommonMethods = daoCommonMethods;
        m_motDetection = motDetection;
        m_visitDetection = visitDetection;
        m_placesDetection = placesDetection;
        m_semanticDetection = semanticDetectionModule;
        m_externalPlaces = externalPlaceModule;
        m_visitInPlace = visitInPlaceModule;

        // note: order of store/restore : MotDetection -> VisitDetection -> PlaceDetection -> VisitInPlace -> External Places -> SemanticDetection
        m_detectionModules = new IModule[]{m_motDetection,m_visitDetection,m_placesDetection,m_visitInPlace,m_externalPlaces, m_semanticDetection};

        //Handle runtime request to activate Semantic detection after new TSO places generated
        m_placesDetection.registerListener(new IPlaceListener() {
            // No reference to this listener is kept, so it stays registered on the place module
            // for the module's lifetime and cannot be removed through
            // unregisterPlaceDetectionListener.
            @Override
            public void onDetectionFinished() {
                // Each finished place detection run starts a semantic run on its own thread, so
                // semantic detection follows place detection without any call from the client.
                startSemanticPlacesDetection();
            }
        });
    }

    // ////////////////////////////////////////
    // Modules Management
    // ////////////////////////////////////////

    public void activateAllModules(){
        // Already active modules are skipped by activateModule, so calling this twice does no
        // harm.
        for (ModuleType moduleType : ModuleType.values())
            activateModule(moduleType);
    }

    /**
     * Only active modules of the three managed types are changed; every other type returns early.
     */
    public void deactivateModule() {
        for (ModuleType moduleType : ModuleType.values())
            deactivateModule(moduleType);
    }

    public void activateModule(ModuleType moduleType){
        // This guard makes activation idempotent. For an unmanaged type the state is Unknown, so
        // the code goes on to the switch, where the default case does nothing beyond the debug
        // log.
        if (getModuleState(moduleType).equals(ModuleState.Active))
            return;

        TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "Activating module: "+moduleType);
        // start detection according to module type
        switch (moduleType){
            case Visits: m_visitDetection.activateModuleAndSensors();
                break;
            case VisitInPlaces : m_visitInPlace.activateModuleAndSensors();
                break;
            case Motion: m_motDetection.activateModuleAndSensors();
                break;
            default: break;
        }
    }

    public void deactivateModule(ModuleType moduleType){
        // Logged before the guard, so calls that change nothing are still logged, unlike
        // activateModule, which logs only after its guard.
        TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "De-Activating module: "+moduleType);

        // Unknown and inactive states both return here, so only active modules are told to stop.
        if (!getModuleState(moduleType).equals(ModuleState.Active))
            return;

        switch (moduleType){
            case Visits: m_visitDetection.deactivateModuleAndSensors();
                break;
            case VisitInPlaces : m_visitInPlace.deactivateModuleAndSensors();
                break;
            case Motion: m_motDetection.deactivateModuleAndSensors();
                break;
            default: break;
        }
    }

    public ModuleState getModuleState(ModuleType moduleType){
        // Stays Unknown for any type without a case below.
        ModuleState moduleState = ModuleState.Unknown;

        // get module state according to type
        switch (moduleType){
            case Visits: moduleState = m_visitDetection.getModuleState();
                break;
            case VisitInPlaces : moduleState = m_visitInPlace.getModuleState();
                break;
            case Motion: moduleState = m_motDetection.getModuleState();
                break;
            default: break;
        }

        return moduleState;
    }

    // ////////////////////////////////////////
    // Visits
    // ////////////////////////////////////////

    /**
     * Register a visit listener
     * @param listener listener
     */
    public void registerVisitListener(IVisitListener listener) {
        // Listeners live in the visit module, so they are notified only while that module detects
        // visits.
        m_visitDetection.registerListener(listener);
    }

    /**
     * Unregister a visit listener
     * @param listener listener
     */
    public void unregisterVisitListener(IVisitListener listener) {
        m_visitDetection.unregisterListener(listener);
    }

    public IVisitEntry getCurrentVisit(){
        // Forwards straight to the visit module; whether a visit is in progress is decided there.
        return m_visitDetection.getCurrent();
    }

    /**
     * Get all the stored visits.
     * @return all visits
     */
    public Vector<IVisitEntry> getAllVisits(){
        // Returns the visit module's collection as given.
        return m_visitDetection.getAll();
    }

    // ////////////////////////////////////////
    // Visit In Place
    // ////////////////////////////////////////
    /**
     * Register a visit-in-place listener
     * @param listener listener
     */
    public void registerVisitedPlaceListener(IVisitInPlaceListener listener) {
        // Registration is held by the visit-in-place module.
        m_visitInPlace.registerListener(listener);
    }

    /**
     * Unregister a visit-in-place listener
     * @param listener listener
     */
    public void unregisterVisitedPlaceListener(IVisitInPlaceListener listener) {
        m_visitInPlace.unregisterListener(listener);
    }

    public List<ITSOPlace> getAllPlaces() {
        // The places come from the visit-in-place module, not from place detection.
        return m_visitInPlace.getAllPlaces();
    }

    /**
     * Get all the current venue-visits the user is in.
     * @return list of relevant POIs
     */
    public Collection<VisitedPlace> getCurrentVisitsInPlace() {
        // Reflects only what the visit-in-place module currently tracks.
        return m_visitInPlace.getCurrentVisitsInPlace();
    }

    // ////////////////////////////////////////
    // MOT
    // ////////////////////////////////////////
    /**
     * Register an MOT listener
     * @param listener listener
     */
    public void registerMotListener(IMotChangeListener listener) {
        // The listener is held by the motion module.
        m_motDetection.registerListener(listener);
    }

    /**
     * UnRegister an MOT listener
     * @param listener listener
     */
    public void unregisterMotListener(IMotChangeListener listener) {
        m_motDetection.unregisterListener(listener);
    }

    /**
     * Returns the current MOT state.
     * (stationary/walk/public transport/car/unknown).
     * @return the current MOT
     */
    public ResultData<MotType> getCurrentMOT() {
        // There are three outcomes. An inactive module gives MOT_MODULE_IS_DISABLED with null
        // data. A null MotInfo, or a Mot with no mapping, gives MOT_IS_NULL with null data.
        // Anything else gives SUCCESS: for example, DRIVING maps to CAR and returns SUCCESS with
        // CAR.
        MotType motType = null;
        ResultCode resultStatus = ResultCode.MOT_MODULE_IS_DISABLED;

        // if module active then return data
        if (m_motDetection.getModuleState().equals(ModuleState.Active)){
            MotInfo currentMot = m_motDetection.getCurrent();
            motType = convertMotInfoToMotType(currentMot);
            // if null indicate API client
            if (motType == null)
                resultStatus = ResultCode.MOT_IS_NULL;
            else
                resultStatus = ResultCode.SUCCESS;
        }
        // The data is null whenever the code is not SUCCESS.
        return new ResultData<>(resultStatus, motType);
    }


    // ////////////////////////////////////////
    // Place Detection
    // ////////////////////////////////////////

    /**
     * Starts the TSO Place Detection process, and notifies its listeners when the process ends.
     * @param onDemand run on demand
     */
    public void startPlacesDetection(final boolean onDemand) {
        // Each call starts a new thread and returns at once. Results reach callers only through
        // the place listeners.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Locking on the module makes concurrent requests run one after another
                    // instead of overlapping.
                    synchronized (m_placesDetection) {

                        // The remote path runs audit flush, database sync and then remote
                        // detection, in that order. If either of the first two steps throws,
                        // detection is skipped and the exception goes to the catch below.
                        if (SDKPreferences.isEnabledRemotePlaceDetection()) {
                            m_auditManager.flush();
                            // Sync all data in master Local user DB (local master) with remote user DB (remote)
                            m_daoCommonMethods.syncAllUserLocalMasterDBWithRemote();
                            // Only the remote path receives the onDemand flag; runDetection takes
                            // no arguments.
                            m_placesDetection.runRemoteDetection(onDemand);
                        } else
                            m_placesDetection.runDetection();
                    }
                } catch (Exception ex) {
                    // The exception is logged and swallowed, so the caller gets no failure signal
                    // from this method.
                    TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, "PlacesEngine",
                            "place detection has thrown an exception!", ex);
                }

            }
        }).start();
    }

    /**
     * Starts Semantic TSO Places Detection process,triggered once places have been computed
     * and notifies its listeners when the process ends.
     */
    public void startSemanticPlacesDetection() {
        // Called both by clients and by the constructor's place listener. Locking on the semantic
        // module makes a run that starts while another is in progress wait for it to end.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (m_semanticDetection) {
                        m_semanticDetection.runDetection();
                    }
                } catch (Exception ex) {
                    // Failures are logged and swallowed, as with place detection.
                    TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, "PlacesEngine",
                            "semantic place detection has thrown an exception!", ex);
                }

            }
        }).start();
    }

    /**
     * Get all the detected TSO places.
     * @return all the detected TSO places of the user.
     */
    public Vector<IDetectedPlace> getAllDetectedPlaces() {
        // Returns the place module's own collection rather than reading the database.
        return m_placesDetection.getAll();
    }

    /**
     * Get all the detected TSO Semantic places.
     * @return all the detected TSO Semantic places of the user, or null on a DB error.
     */
    public Collection<SemanticDetectedPlace> getAllSemanticDetectedPlaces() {

        try {
            // Reads stored semantic places for the current user from the database instead of
            // asking the semantic module.
            String userId = m_authMgr.getUserInfo().getIdentifier();
            IGenericDaoImpl<SemanticDetectedPlace> daoBySourceType = DaoFactory.getDaoBySourceType(SemanticDetectedPlace.class);
            return daoBySourceType.getAllObjectsByUserId(userId);
        } catch (TSODBException ex) {
            TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, "PlacesEngine",
                    "Semantic place detection DB has thrown an exception!", ex);
            // Only TSODBException is turned into null; any other exception propagates, so callers
            // must handle both null and thrown errors.
            return null;
        }
    }

    /**
     * Register a place listener
     * @param listener listener
     */
    public void registerSemanticPlaceDetectionListener(IPlaceListener listener) {
        // Listeners registered here are notified by the semantic module, including for runs
        // started automatically after place detection.
        m_semanticDetection.registerListener(listener);
    }

    /**
     * UnRegister a place listener
     * @param listener listener
     */

    public void unregisterSemanticPlaceDetectionListener(IPlaceListener listener) {
        m_semanticDetection.unregisterListener(listener);
    }

    /**
     * Register a place listener
     * @param listener listener
     */
    @Override
    public void registerPlaceDetectionListener(IPlaceListener listener) {
        // The constructor's internal listener is registered on the same module as these client
        // listeners.
        m_placesDetection.registerListener(listener);
    }

    /**
     * UnRegister a place listener
     * @param listener listener
     */
    @Override
    public void unregisterPlaceDetectionListener(IPlaceListener listener) {
        m_placesDetection.unregisterListener(listener);
    }

    // ////////////////////////////////////////
    // External Places
    // ////////////////////////////////////////


    /**
     * Registers external place load listener.
     * @param placeChangeListener place load listener
     */
    @Override
    public void registerOnExternalPlaceChange(IExternalPlaceListener placeChangeListener) {
        // The listener is held by the external places module.
        m_externalPlaces.registerListener(placeChangeListener);
    }

    /**
     * Un-Registers external place load listener.
     * @param placeChangeListener place load listener
     */
    @Override
    public void unregisterOnExternalPlaceChange(IExternalPlaceListener placeChangeListener) {
        m_externalPlaces.unregisterListener(placeChangeListener);
    }

    /**
     * Returns all external places
     * @return external places
     */
    @Override
    public Vector<ITSOSemanticPlace> getAllExternalPlaces() {
        // Returns the external module's collection as given.
        return m_externalPlaces.getAll();
    }

    // ////////////////////////////////////////
    // Internals
    // ////////////////////////////////////////

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Always throws, so no second engine can be made through clone.
        throw new CloneNotSupportedException("Places Engine is a singleton and cant be cloned!");
    }

    @Override
    public void storeModulesMemory() {
        TSOLoggerPlaces.get().addToLog(LOG_LEVEL.INFO, TAG, "storeModulesMemory()");

        // Modules are stored one after another in array order; an exception from one module stops
        // the rest from being stored.
        for(IModule iDetectionModule : m_detectionModules) {
            iDetectionModule.storeModule();
            TSOLoggerPlaces.get().addToLog(LOG_LEVEL.INFO, TAG, "storeModulesMemory() for module" + iDetectionModule.getClass().getName());
        }

        TSOLoggerPlaces.get().addToLog(LOG_LEVEL.INFO, TAG, "storeModulesMemory() - done.");
    }

    @Override
    public void restoreModulesMemory() {
        TSOLoggerPlaces.get().addToLog(LOG_LEVEL.INFO, TAG, "restoreModulesMemory()");

        for(IModule iDetectionModule : m_detectionModules) {
            // Restore uses the same order as store, so modules later in the array are restored
            // after the ones before them.
            iDetectionModule.restoreModule();
            TSOLoggerPlaces.get().addToLog(LOG_LEVEL.INFO, TAG, "restoreModulesMemory() for module" + iDetectionModule.getClass().getName());
        }

        TSOLoggerPlaces.get().addToLog(LOG_LEVEL.INFO, TAG, "restoreModulesMemory() - done.");
    }

    @Override
    public boolean syncRemoteSlaveDbs() {
        // Passes the sync result straight back to the caller.
        return m_daoCommonMethods.syncFromAllRemoteSlaveToLocalMaster();
    }

    /**
     * Returns null when the MotInfo or its Mot is null. WALKING, RUNNING and CYCLING all map to
     * WALK, and BUS and TRAIN both map to PUBLIC_TRANSPORT.
     */
    private MotType convertMotInfoToMotType(MotInfo motInfo){
        MotType motType = null;
        if ((motInfo != null)&&(motInfo.getMot()!= null)) {
            Mot mot = motInfo.getMot();

            switch (mot) {
                case STATIONARY: motType = MotType.STATIONARY;
                    break;
                case WALKING:
                case RUNNING:
                case CYCLING: motType = MotType.WALK;
                    break;
                case DRIVING: motType = MotType.CAR;
                    break;
                case BUS:
                case TRAIN: motType = MotType.PUBLIC_TRANSPORT;
                    break;
                default: break; // any other MOT leaves the result null

            }
        }
        return motType;
    }
}
