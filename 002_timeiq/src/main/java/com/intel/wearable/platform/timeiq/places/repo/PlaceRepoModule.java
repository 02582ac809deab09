/*
 * Keeps an in-memory two-way index between semantic keys and place IDs for the current user's
 * manual and semantic-detected places, and turns stored DB records into TSOPlace objects on
 * request. populateMaps rebuilds the index from the DAOs once at construction and again each time
 * the places engine reports that semantic detection finished. addPlace and removePlace write
 * through the external places module, patch the live maps under m_lockObject, bump counter and
 * restart semantic detection. The counter works as a version number: a rebuild snapshots it first
 * and installs its new maps only if no add or remove happened in between. ADD_PLACE messages from
 * the internal message engine are routed into addPlace.
 */
package com.intel.wearable.platform.timeiq.places.repo;

import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessageListener;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SourceDataType;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.dbobjects.places.semantic.SemanticKey;
import com.intel.wearable.platform.timeiq.api.places.TSOPlaceBuilder;
import com.intel.wearable.platform.timeiq.api.places.datatypes.GeographicData;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.LOG_LEVEL;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.TSOLoggerPlaces;
import com.intel.wearable.platform.timeiq.common.messagehandler.IInternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.InnerMessageType;
import com.intel.wearable.platform.timeiq.dblayer.DaoFactory;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlaceSource;
import com.intel.wearable.platform.timeiq.dbobjects.places.SemanticDetectedPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.DetectedPlace;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.places.datatypes.AddPlaceMsg;
import com.intel.wearable.platform.timeiq.places.datatypes.place.IPlaceListener;
import com.intel.wearable.platform.timeiq.places.engine.IPlacesEngine;
import com.intel.wearable.platform.timeiq.places.modules.externalplaces.ExternalPlacesModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Places Repo Module handles places conversion from DB objects to TSO places and provides places handling functionality
 * (add/update/remove)
 */
public class PlaceRepoModule implements IPlaceRepoModule, IMessageListener {

    private static final String TAG = PlaceRepoModule.class.getName();

    private final ITSOLogger m_logger;
    private final ExternalPlacesModule m_externalPlacesModule;

    private final IGenericDaoImpl<DetectedPlace> m_detectedPlaceDao;
    private final IGenericDaoImpl<SemanticDetectedPlace> m_semanticDetectionDao;
    private final IGenericDaoImpl<ManualPlace> m_manualPlaceDao;
    private final IAuthorizationManager m_authMgr;
    private final IPlacesEngine m_placesEngine;

    private final IInternalMessageEngine m_internalMsgHandler;

    /**
     * Forward index from semantic key to the current place ID. populateMaps replaces it wholesale,
     * while addPlace and removePlace change it in place under m_lockObject. Keys for the
     * auto-detected home and work places are not stored here.
     */
    private Map<SemanticKey, PlaceID> m_semanticKeyToId;
    /**
     * Reverse index keyed by PlaceIdKey, which ignores the semantic key, so a PlaceID with or
     * without a semantic key finds the same entry. Its key set is exactly what getAllPlaces
     * returns.
     */
    private Map<PlaceIdKey, SemanticKey> m_placeIdToSemanticKey;
    /**
     * Assigned only in populateMaps, when a semantic-detected place has the auto-detected home
     * key. getPlaceIdInternal reads it for SemanticKey.AUTODETECTED_HOME.
     */
    private PlaceID m_autoDetectedHome;
    private PlaceID m_autoDetectedWork;
    /**
     * Guards counter and the two map references, so that swaps and add/remove updates do not
     * interleave.
     */
    private final Object m_lockObject = new Object();
    /**
     * Version of the live maps. It is incremented after each successful add or remove, so a
     * populateMaps run that started earlier discards its result instead of overwriting the change.
     */
    public int counter = 0;

    private PlaceRepoModule() {

        // Resolves every dependency from the global ClassFactory.
        this(ClassFactory.getInstance());
    }

    private PlaceRepoModule(ClassFactory factory) {

        // DAOs come from DaoFactory by record type, and most services come from the given factory.
        // The message engine is resolved from the global ClassFactory instance, not from the
        // factory parameter.
        this(DaoFactory.getDaoBySourceType(DetectedPlace.class),
             DaoFactory.getDaoBySourceType(SemanticDetectedPlace.class),
             DaoFactory.getDaoBySourceType(ManualPlace.class),
             factory.resolve(IAuthorizationManager.class),
             factory.resolve(IPlacesEngine.class),
             factory.resolve(ITSOLogger.class),
             ExternalPlacesModule.getInstance(),
             ClassFactory.getInstance().resolve(IInternalMessageEngine.class));
    }

    /**
     * constructor
     * 
     * @param authMgr authorization manager. cannot be null
     * @param placesEngine used for retrieving the new changes of semantic places. cannot be null
     */
    public PlaceRepoModule(IGenericDaoImpl<DetectedPlace> detectedPlaceDao,
            IGenericDaoImpl<SemanticDetectedPlace> semanticDetectionDao,
            IGenericDaoImpl<ManualPlace> manualPlaceDao, IAuthorizationManager authMgr, IPlacesEngine placesEngine,
            ITSOLogger logger, ExternalPlacesModule externalPlacesModule,
            IInternalMessageEngine internalMessageEngine) {

        m_externalPlacesModule = externalPlacesModule;
        m_internalMsgHandler = internalMessageEngine;
        m_logger = logger;
        m_detectedPlaceDao = detectedPlaceDao;
        m_semanticDetectionDao = semanticDetectionDao;
        m_manualPlaceDao = manualPlaceDao;
        m_authMgr = authMgr;
        m_semanticKeyToId = new HashMap<>();
        m_placeIdToSemanticKey = new HashMap<>();
        m_placesEngine = placesEngine;
        // Rebuilds both maps each time semantic detection finishes, so the index reflects what
        // detection stored in the DB.
        m_placesEngine.registerSemanticPlaceDetectionListener(new IPlaceListener() {

            @Override
            public void onDetectionFinished() {

                populateMaps();
            }
        });

        // Registers for ADD_PLACE messages, then does the first synchronous load of both maps.
        registerExternalPlacesListener();
        populateMaps();
    }

    private void registerExternalPlacesListener() {

        // The listener is registered before the engine is initialised.
        m_internalMsgHandler.register(this);
        m_internalMsgHandler.init();
    }

    /**
     * Reads the manual and semantic-detected records of the current user into fresh maps and hands
     * them to switchMaps. Manual places go in first, so a semantic-detected place with the same
     * key replaces the manual entry. On a TSODBException the failure is logged and the live maps
     * stay as they were.
     */
    public void populateMaps() {

        try {

            Integer myRunId = null;

            // The counter snapshot must be taken before the DB reads, so that any add or remove
            // during the reads makes the snapshot stale.
            synchronized (m_lockObject) {
                myRunId = counter;
            }

            String userId = getUserId();

            Collection<ManualPlace> manualPlaces = m_manualPlaceDao.getAllObjectsByUserId(userId);

            Collection<SemanticDetectedPlace> semanticDetectedPlaces =
                    m_semanticDetectionDao.getAllObjectsByUserId(userId);

            /* init temp maps to traverse */
            Map<SemanticKey, PlaceID> updatedSemanticKeyToId = new HashMap<>(manualPlaces.size());
            // The initial capacity counts manual places only; the HashMap grows when semantic
            // places are added.
            Map<PlaceIdKey, SemanticKey> updatedPlaceIdToSemanticKey = new HashMap<>(manualPlaces.size());

            for (ManualPlace mp : manualPlaces) {

                SemanticKey semanticKey = mp.getSemanticKey();
                PlaceID placeId = new PlaceID(mp.getObjectId(), SourceDataType.USER_DEFINED, semanticKey);
                updatePlaceOnMaps(updatedSemanticKeyToId, updatedPlaceIdToSemanticKey, semanticKey, placeId);
            }

            for (SemanticDetectedPlace sdp : semanticDetectedPlaces) {

                SemanticKey semanticKey = sdp.getSemanticKey();
                PlaceID placeId = new PlaceID(sdp.getObjectId(), SourceDataType.SEMANTIC_DETECTED, semanticKey);

                // Auto-detected work and home go to dedicated fields. They are written at once,
                // without the version check that guards the maps.
                if (semanticKey.isAutodetectedWork()) {
                    m_autoDetectedWork = placeId;
                } else if (semanticKey.isAutodetectedHome()) {
                    m_autoDetectedHome = placeId;
                } else {
                    updatePlaceOnMaps(updatedSemanticKeyToId, updatedPlaceIdToSemanticKey, semanticKey, placeId);
                }
            }

            // The new maps are dropped if counter has moved since the snapshot.
            switchMaps(updatedSemanticKeyToId, updatedPlaceIdToSemanticKey, myRunId);

        } catch (TSODBException e) {
            m_logger.addToLog(true, TAG, "failed to populate placeRepo places", e);
        }
    }

    @Override
    public void onReceive(IMessage message) {

        // Only ADD_PLACE messages are handled. Their data is cast to AddPlaceMsg without a check.
        if ((message != null) && message.getType().equals(InnerMessageType.ADD_PLACE)) {

            AddPlaceMsg msg = (AddPlaceMsg) message.getData();
            TSOPlace addedPlace = msg.getTsoPlace();

            if (addedPlace != null) {

                // Only places without an ID are stored. The semantic key comes from the place
                // name, and the source is the place's own manual place source.
                if (addedPlace.getPlaceId() == null) {
                    m_logger.addToLog(false, TAG, "Trying to add place "+addedPlace.getName()+" to PLACES DB");
                    ResultData<PlaceID> res = addPlace(addedPlace, addedPlace.getManualPlaceSource());
                    m_logger.addToLog(false, TAG, "Adding Place "+addedPlace.getName()+" "+res.getResultCode().toString());
                    // A failed add is logged above with its result code and is not retried.
                    if(res.getResultCode().equals(ResultCode.SUCCESS)) {
                        PlaceID placeId = res.getData();
                        m_logger.addToLog(false, TAG, "Adding Place "+addedPlace.getName()+" "+placeId.getIdentifier().toString());

                    }
                }
                else{
                    m_logger.addToLog(false, TAG, "Skipping adding place with id: "+ addedPlace.getPlaceId());
                }
            }
        }
    }

    /**
     * Checked twice. The unlocked compare skips the lock when the snapshot is already stale, and
     * the compare under the lock catches an add or remove that slipped in between. Example: the
     * snapshot is 3 and addPlace raises counter to 4, so the rebuilt maps, which lack the new
     * place, are discarded.
     */
    private void switchMaps(Map<SemanticKey, PlaceID> updatedSemanticKeyToId,
            Map<PlaceIdKey, SemanticKey> updatedPlaceIdToSemanticKey, Integer mapsStateId) {

        if ((mapsStateId != null) && (mapsStateId == counter)) {

            /* only swap the maps if no place was added or removed since the snapshot was taken */
            synchronized (m_lockObject) {

                if (mapsStateId == counter) {
                    m_semanticKeyToId = updatedSemanticKeyToId;
                    m_placeIdToSemanticKey = updatedPlaceIdToSemanticKey;
                }
            }
        }
    }

    /**
     * Keeps one reverse entry per semantic key. When the key already pointed to another ID, that
     * ID's reverse entry is removed first. Example: manual A has key Gym, then semantic-detected B
     * also has Gym. Forward becomes Gym to B, and reverse drops (A, USER_DEFINED) and adds (B,
     * SEMANTIC_DETECTED).
     */
    private void updatePlaceOnMaps(Map<SemanticKey, PlaceID> updatedSemanticKeyToId,
            Map<PlaceIdKey, SemanticKey> updatedPlaceIdToSemanticKey, SemanticKey semanticKey, PlaceID semanticPlaceId) {

        PlaceID existingId = updatedSemanticKeyToId.put(semanticKey, semanticPlaceId);

        if (existingId != null) {

            //the key without semantic key which will be the same key of the semanticPlaceId (without semantic key)
            //that caused the replacement of the existing id.
            //In this case update the id without semantic key on maps(because it can be different in source data type)
            PlaceIdKey key = new PlaceIdKey(new PlaceID(existingId.getIdentifier(), existingId.getSourceDataType()));
            updatedPlaceIdToSemanticKey.remove(key);
        }

        updatedPlaceIdToSemanticKey.put(new PlaceIdKey(semanticPlaceId), semanticKey);
    }

    /**
     * Uses the trimmed place name as the key, for example "  Gym " becomes "Gym". A null place, a
     * null name or a blank name gets a random UUID. Two places whose names trim to the same text
     * share a key, and the later add remaps it.
     */
    private SemanticKey generateSemanticKey(TSOPlace place) {

        String key = null;

        if (place != null) {

            String name = place.getName();

            if (name != null) {

                name = name.trim();

                if (!name.isEmpty()) {
                    key = name;
                }
            }
        }

        if (key == null) {
            key = UUID.randomUUID().toString();
        }

        return new SemanticKey(key);
    }

    /**
     * Defaults to a key derived from the name and to ManualPlaceSource.USER.
     */
    @Override
    public ResultData<PlaceID> addPlace(TSOPlace place) {

        ResultData<PlaceID> resultData = addPlace(place, generateSemanticKey(place), ManualPlaceSource.USER);
        return resultData;
    }

    @Override
    public ResultData<PlaceID> addPlace(TSOPlace place, SemanticKey semanticKey) {

        ResultData<PlaceID> resultData = addPlace(place, semanticKey, ManualPlaceSource.USER);
        return resultData;
    }

    /**
     * Keeps the caller's source but derives the key from the name.
     */
    @Override
    public ResultData<PlaceID> addPlace(TSOPlace place, ManualPlaceSource manualPlaceSource) {

        return addPlace(place, generateSemanticKey(place), manualPlaceSource);
    }

    @Override
    public ResultData<PlaceID> addPlace(TSOPlace place, SemanticKey semanticKey, ManualPlaceSource manualPlaceSource) {
        m_logger.addToLog(false, TAG, "Adding Place");

        // Only null is rejected; an empty key is accepted.
        if (semanticKey == null) {
            return new ResultData<>(ResultCode.GENERAL_ILLEGAL_PARAMETER_VALUE,
                                    "semanticKey cannot be null or empty",
                                    null);
        }

        // Rebuilds the place with the requested manual source so that the stored ManualPlace
        // carries it.
        TSOPlaceBuilder placeBuilder = new TSOPlaceBuilder(place);
        placeBuilder.setManualPlaceSource(manualPlaceSource);
        place = placeBuilder.build();
        //create DB object
        TSOPlaceAdapter adapter = new TSOPlaceAdapter(place, semanticKey);
        ManualPlace extPlace = adapter.createNewManualPlace();
        // The external add and the map update share the lock, so no switchMaps swap can fall
        // between them. The counter increment also invalidates any rebuild already in progress.
        synchronized (m_lockObject) {
            //add to external places module
            ResultCode res = m_externalPlacesModule.addNewExternalPlace(extPlace);
            if (res.equals(ResultCode.SUCCESS)) {
                counter++;
                String ObjId = extPlace.getObjectId();

                PlaceID id = new PlaceID(ObjId, SourceDataType.USER_DEFINED, semanticKey);
                // The reverse entry is added before the forward put. If the key previously mapped
                // to another ID, that ID's reverse entry is removed, keeping both maps consistent.
                m_placeIdToSemanticKey.put(new PlaceIdKey(id), semanticKey);

                PlaceID oldId = m_semanticKeyToId.put(semanticKey, id);

                if (oldId != null) {
                    m_placeIdToSemanticKey.remove(new PlaceIdKey(oldId));
                }

                // Every successful add restarts detection, and when detection finishes the
                // listener rebuilds the maps from the DB.
                m_placesEngine.startSemanticPlacesDetection();

                return new ResultData<>(ResultCode.SUCCESS, id);
            }

            // A failure code from the external places module is returned unchanged, and the maps
            // and counter are left untouched.
            return new ResultData<>(res, null);
        }
    }

    @Override
    public Result removePlace(PlaceID placeID) {

        if (placeID == null) {
            Result result = new ResultData<>(ResultCode.GENERAL_ILLEGAL_PARAMETER_VALUE,
                                             "placeID cannot be null",
                                             null);
            return result;
        }

        String identifier;

        // A semantic-detected ID is resolved to the manual place it derives from, because only
        // manual places are stored through the external module. A semantic record that cannot be
        // loaded yields GENERAL_NULL_ERROR.
        if (placeID.getSourceDataType() == SourceDataType.SEMANTIC_DETECTED) {

            SemanticDetectedPlace sdp = getSemanticDetectedPlaceById(placeID);

            if (sdp == null) {
                Result result = new ResultData<>(ResultCode.GENERAL_NULL_ERROR,
                                                 "failed to retrieve semantic detected place ",
                                                 null);
                return result;
            }

            identifier = sdp.getManualPlaceId();
        } else {
            identifier = placeID.getIdentifier();
        }

        synchronized (m_lockObject) {

            if (m_externalPlacesModule.removeExternalPlace(identifier)) {

                counter++;

                // The entry removed is the one for the given placeID and its source type. For a
                // semantic-detected ID this is the semantic entry, not the manual record's.
                SemanticKey key = m_placeIdToSemanticKey.remove(new PlaceIdKey(placeID));

                if (key != null) {
                    m_semanticKeyToId.remove(key);
                }

                m_placesEngine.startSemanticPlacesDetection();
                Result result = new Result(Result.SUCCESS);
                return result;
            }
        }

        // Reached when the external module reports that nothing was removed.
        Result result = new Result(ResultCode.GENERAL_ERROR);
        return result;
    }

    @Override
    public ResultData<Collection<TSOPlace>> getAllPlaces() {

        Collection<PlaceIdKey> placeIdKeys;
        // The keys are copied under the lock, and the DB fetches run outside it. Records that fail
        // to load are skipped, so the result is SUCCESS even when empty. Auto-detected home and
        // work are not included.
        synchronized (m_lockObject) {
            placeIdKeys = new ArrayList<>(m_placeIdToSemanticKey.keySet());
        }
        Collection<TSOPlace> semanticPlaces = new ArrayList<TSOPlace>(placeIdKeys.size());

        for (PlaceIdKey placeIdKey : placeIdKeys) {

            PlaceID id = placeIdKey.placeId;

            TSOPlace place = getPlaceInternal(id);

            if (place != null) {
                semanticPlaces.add(place);
            }
        }

        ResultData<Collection<TSOPlace>> resultData = new ResultData<Collection<TSOPlace>>(ResultCode.SUCCESS,
                                                                                           semanticPlaces);
        return resultData;

    }

    @Override
    public ResultData<TSOPlace> getPlace(PlaceID placeId) {

        if (placeId == null) {
            ResultData<TSOPlace> resultData = new ResultData<TSOPlace>(ResultCode.GENERAL_ILLEGAL_PARAMETER_VALUE,
                                                                       "placeId cannot be null",
                                                                       null);
            return resultData;
        }

        SemanticKey key = placeId.getSemanticKey();

        // When the ID carries a semantic key, it is replaced by whatever ID that key currently
        // maps to, so the caller's identifier is ignored. An unmapped key makes the ID null and
        // the result GENERAL_ERROR.
        if (key != null) {
            placeId = getPlaceIdInternal(key);
        }

        TSOPlace place = getPlaceInternal(placeId);

        ResultCode code = (place == null) ? ResultCode.GENERAL_ERROR : ResultCode.SUCCESS;

        ResultData<TSOPlace> resultData = new ResultData<TSOPlace>(code, place);
        return resultData;
    }

    /**
     * Dispatches to the DAO matching the source type. A null ID or a null type gives null, while
     * an unlisted type throws a RuntimeException instead of returning a result code.
     */
    private TSOPlace getPlaceInternal(PlaceID id) {

        if (id == null) {
            return null;
        }

        SourceDataType sdt = id.getSourceDataType();

        if (sdt == null) {
            return null;
        }

        TSOPlace place = null;

        switch (sdt) {

        case USER_DEFINED:
            place = convertExternalPlaceById(id);
            break;

        case DETECTED:
            place = convertDetectedPlaceById(id);
            break;

        case SEMANTIC_DETECTED:
            place = convertSemanticPlaceById(id);
            break;

        default:
            throw new RuntimeException("Unhandled source data type: " + sdt);
        }

        return place;
    }

    @Override
    public ResultData<PlaceID> getPlaceId(SemanticKey semanticKey) {

        if (semanticKey == null) {
            ResultData<PlaceID> resultData = new ResultData<PlaceID>(ResultCode.GENERAL_ILLEGAL_PARAMETER_VALUE,
                                                                     "semanticKey cannot be null",
                                                                     null);
            return resultData;
        }

        PlaceID id = getPlaceIdInternal(semanticKey);
        // An unknown key is reported as ERROR_NO_PLACE_FOUND with null data, not as a parameter
        // error.
        ResultCode code = (id == null) ? ResultCode.ERROR_NO_PLACE_FOUND : ResultCode.SUCCESS;

        ResultData<PlaceID> resultData = new ResultData<PlaceID>(code, id);
        return resultData;

    }

    @Override
    public SemanticKey getSemanticKey(PlaceID placeId) {

        // Reads the live map without the lock, and the match ignores the semantic key inside
        // placeId.
        SemanticKey sk = null;

        if (placeId != null) {
            sk = m_placeIdToSemanticKey.get(new PlaceIdKey(placeId));
        }

        return sk;
    }

    @Override
    public PlaceID getSemanticPlaceId(PlaceID placeId) {

        // Returns a copy of placeId carrying the stored semantic key, or null when the ID is not
        // indexed.
        PlaceID id = null;
        SemanticKey sk = getSemanticKey(placeId);

        if (sk != null) {
            id = new PlaceID(placeId.getIdentifier(), placeId.getSourceDataType(), sk);
        }

        return id;
    }

    @Override
    public PlaceID getPlaceIdInternal(SemanticKey semanticKey) {

        PlaceID id = null;

        if (semanticKey != null) {

            // The home and work keys are served from the dedicated fields; all other keys come
            // from the forward map.
            if (semanticKey.equals(SemanticKey.AUTODETECTED_HOME)) {

                id = m_autoDetectedHome;

            } else if (semanticKey.equals(SemanticKey.AUTODETECTED_WORK)) {
                id = m_autoDetectedWork;
            } else {
                id = m_semanticKeyToId.get(semanticKey);
            }
        }

        return id;
    }

    private ManualPlace getExternalPlaceById(PlaceID id) {

        ManualPlace externalPlace = null;

        // Looks the record up under the current user's identifier. A DB error is logged and turned
        // into null, which callers treat as a missing place.
        try {
            externalPlace =
                    m_manualPlaceDao.getObjectById(m_authMgr.getUserInfo().getIdentifier(), id.getIdentifier());
        } catch (TSODBException e) {
            TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "DB Exception when accessing DAO in PlacesRepo");
        }

        return externalPlace;
    }

    private SemanticDetectedPlace getSemanticDetectedPlaceById(PlaceID id) {

        SemanticDetectedPlace semanticPlace = null;

        try {
            semanticPlace =
                    m_semanticDetectionDao.getObjectById(m_authMgr.getUserInfo().getIdentifier(), id.getIdentifier());
        } catch (TSODBException e) {
            TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "DB Exception when accessing DAO in PlacesRepo");
        }

        return semanticPlace;
    }

    private DetectedPlace getDetectedPlaceById(PlaceID id) {

        DetectedPlace detectedPlace = null;

        try {
            detectedPlace = m_detectedPlaceDao.getObjectById(m_authMgr.getUserInfo().getIdentifier(), id.getIdentifier());
        } catch (TSODBException e) {
            TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "DB Exception when accessing DAO in PlacesRepo");
        }

        return detectedPlace;
    }

    private TSOPlace convertExternalPlaceById(PlaceID id) {
        return convertManualPlace(getExternalPlaceById(id));
    }

    private TSOPlace convertSemanticPlaceById(PlaceID id) {
        return convertSemanticPlace(getSemanticDetectedPlaceById(id));
    }

    private TSOPlace convertDetectedPlaceById(PlaceID id) {
        return convertDetectedPlace(getDetectedPlaceById(id));
    }

    private String getUserId() {
        return m_authMgr.getUserInfo().getIdentifier();
    }

    /**
     * Manual places have only a center and no envelope. The PlaceID keeps the record's semantic
     * key.
     */
    private TSOPlace convertManualPlace(ManualPlace place) {

        if (place == null) {
            return null;
        }

        TSOCoordinate center = new TSOCoordinate(place.getCenter().getLatitude(), place.getCenter().getLongitude());

        GeographicData geoData = new GeographicData(center);
        PlaceID placeId = new PlaceID(place.getObjectId(), SourceDataType.USER_DEFINED, place.getSemanticKey());

        return new TSOPlace(place.getPlaceDescription(),
            geoData,
            place.getAddress(),
            placeId,
            place.getManualPlaceSource());
    }

    private TSOPlace convertSemanticPlace(SemanticDetectedPlace place) {

        if (place == null) {
            return null;
        }

        TSOCoordinate center = new TSOCoordinate(place.getCenter().getLatitude(), place.getCenter().getLongitude());

        // Unlike manual places, semantic-detected places carry their envelope into the geographic
        // data.
        GeographicData geoData = new GeographicData(center, place.getEnvelope());
        PlaceID placeId = new PlaceID(place.getObjectId(), SourceDataType.SEMANTIC_DETECTED, place.getSemanticKey());

        return new TSOPlace(place.getPlaceDescription(),
            geoData,
            place.getAddress(),
            placeId,
            place.getManualPlaceSource());
    }

    private TSOPlace convertDetectedPlace(DetectedPlace place) {

        if (place == null) {
            return null;
        }

        TSOCoordinate center = new TSOCoordinate(place.getCenter().getLatitude(), place.getCenter().getLongitude());

        GeographicData geoData = new GeographicData(center, place.getEnvelope());
        // Detected places get no semantic key, description or manual source.
        PlaceID placeId = new PlaceID(place.getObjectId(), SourceDataType.DETECTED);

        return new TSOPlace(null,
            geoData,
            place.getAddress(),
            placeId,
            null);
    }

    /**
     * Equality and hash use only the identifier and the source type, so IDs that differ only in
     * semantic key collapse to one map entry. Example: ("A", USER_DEFINED, Gym) equals ("A",
     * USER_DEFINED). Both fields are dereferenced, so they must be non-null.
     */
    private static final class PlaceIdKey {

        private final PlaceID placeId;

        private PlaceIdKey(PlaceID placeId) {
            this.placeId = placeId;
        }

        @Override
        public boolean equals(Object o) {

            if (this == o)
                return true;
            if (!(o instanceof PlaceIdKey))
                return false;

            PlaceIdKey that = (PlaceIdKey) o;

            if (!placeId.getIdentifier().equals(that.placeId.getIdentifier()))
                return false;
            return placeId.getSourceDataType() == that.placeId.getSourceDataType();

        }

        @Override
        public int hashCode() {

            // Combines the same two fields that equals compares, which keeps hashCode consistent
            // with equals.
            int result = placeId.getIdentifier().hashCode();
            result = 31 * result + placeId.getSourceDataType().hashCode();
            return result;
        }
    }

}
