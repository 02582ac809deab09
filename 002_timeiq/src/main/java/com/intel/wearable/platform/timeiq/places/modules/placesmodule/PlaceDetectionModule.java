/*
 * Detects the current user's places from stored sensor history and keeps them in the database as
 * DetectedPlace rows. A single instance is created by init, read through getInstance and dropped
 * by dispose. runDetection loads earlier places, sensor history, policy history and visits, passes
 * them to a PlaceDetector, replaces the stored places with the detector's output and then runs
 * home/work detection. runRemoteDetection can first ask a cloud endpoint to detect, then syncs
 * places down from the server. getAll and find read the stored places back as Cluster objects.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.network.http.HttpProviderSettings;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProviderWrapper;
import com.intel.wearable.platform.timeiq.dblayer.DaoFactory;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.ISyncMethods;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.IVisitEntry;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.DetectedPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.policy.DBPolicyHistoryInfo;
import com.intel.wearable.platform.timeiq.dbobjects.places.visit.DBVisit;
import com.intel.wearable.platform.timeiq.dbobjects.places.wifi.DBRefPoint;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.places.datatypes.place.IDetectedPlace;
import com.intel.wearable.platform.timeiq.places.datatypes.place.IPlaceListener;
import com.intel.wearable.platform.timeiq.places.modules.modulesapi.IModuleApi;
import com.intel.wearable.platform.timeiq.places.modules.modulesapi.IPeriodicDetectionModule;
import com.intel.wearable.platform.timeiq.places.modules.modulesapi.ModuleType;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.detection.PlaceDetector;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.djcluster.Cluster;
import com.intel.wearable.platform.timeiq.protocol.request.TSOUserIdRequest;
import com.intel.wearable.platform.timeiq.protocol.response.TSORetCodeResponse;
import com.intel.wearable.platform.timeiq.sensors.datatypes.position.FuseSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.wifi.WifiBaseSensorData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The module uses place detector to find the clusters in the stored sensor data.
 */
public class PlaceDetectionModule implements IPeriodicDetectionModule<IDetectedPlace, IVisitEntry, IPlaceListener>,
        IModuleApi<IDetectedPlace, IVisitEntry> {

    private static final long GAP_5_MINUTES_IN_SECONDS = 5 * 60;

    /**
     * Created once per instance and reused by every run, so getDBClusters reflects the most recent
     * doDetection call.
     */
    private PlaceDetector placeDetector;

    // keep daos
    private IGenericDaoImpl<DetectedPlace> m_detectedPlaceDao = DaoFactory.getDaoBySourceType(DetectedPlace.class);
    /**
     * Policy history is read by user id in runDetection and passed to the detector.
     */
    private IGenericDaoImpl<DBPolicyHistoryInfo> m_policyHistoryInfo = DaoFactory
            .getDaoBySourceType(DBPolicyHistoryInfo.class);
    private IGenericDaoImpl<DBRefPoint> m_RefPointInfo = DaoFactory.getDaoBySourceType(DBRefPoint.class);

    /**
     * Copy-on-write lets the notify loops iterate a snapshot, so a listener may register or
     * unregister from another thread, or from inside onDetectionFinished, without a
     * ConcurrentModificationException.
     */
    private List<IPlaceListener> listeners;

    private static PlaceDetectionModule s_instance;

    private IGenericDaoImpl<DBVisit> m_visitDao = DaoFactory.getDaoBySourceType(DBVisit.class);


    /**
     * Private so instances come only from init.
     */
    private PlaceDetectionModule() {
        placeDetector = new PlaceDetector();
        listeners = new CopyOnWriteArrayList<IPlaceListener>();
    }

    /**
     * Idempotent: a second call keeps the existing instance and its registered listeners.
     */
    public synchronized static void init() {
        if (s_instance == null)
            s_instance = new PlaceDetectionModule();
    }

    /**
     * Only clears the static reference; callers that already hold the instance can keep using it.
     */
    public synchronized static void dispose() {
        s_instance = null;
    }

    /**
     * Not synchronized and returns null before init or after dispose.
     */
    public static PlaceDetectionModule getInstance() {
        return s_instance;
    }

    // "synchronized" keeps two threads from interleaving the module run
    @Override
    public synchronized void runDetection() {
        //get user id
        IAuthorizationManager authMgr = ClassFactory.getInstance().resolve(IAuthorizationManager.class);
        // The same user id scopes every user-specific read, the delete and the userId stamped on
        // new places.
        String userId = authMgr.getUserInfo().getIdentifier();
        try {
            // read previous detected places
            Collection<DetectedPlace> prevDetectedPlaces = m_detectedPlaceDao.getAllObjectsByUserId(userId);
            // Earlier places are turned into clusters and handed to the detector as its starting
            // state.
            List<Cluster> convertedList = convertDetectedPlacesListToClusterList(prevDetectedPlaces);

            //gather all params needed before calling doDetection
            IGenericDaoImpl<FuseSensorData> fuseDao = DaoFactory.getDaoBySourceType(FuseSensorData.class);
            //get all valid data to detect..
            IGenericDaoImpl<WifiBaseSensorData> wifiDao = DaoFactory.getDaoBySourceType(WifiBaseSensorData.class);

            // Sensor histories are requested with a null user id, while policy history and visits
            // below are requested by userId.
            Collection<FuseSensorData> fuseSensorDataHistory = fuseDao.getAllObjectsByUserId(null);
            Collection<WifiBaseSensorData> wifiSensorDataHisotry = wifiDao.getAllObjectsByUserId(null);
            Collection<DBPolicyHistoryInfo> policyHistory = m_policyHistoryInfo.getAllObjectsByUserId(userId);

            Collection<DBVisit> visitsData = m_visitDao.getAllObjectsByUserId(userId);

            // run place detection
            placeDetector.doDetection(new ArrayList<FuseSensorData>(fuseSensorDataHistory),
                    new ArrayList<WifiBaseSensorData>(wifiSensorDataHisotry), visitsData, convertedList, policyHistory);
            // Must be read after doDetection, since it returns the clusters that run produced.
            List<DetectedPlace> clusters = placeDetector.getDBClusters();
            // set userId to all detected places.. so they will be updated on cloud.
            if (clusters != null) {
                for (DetectedPlace dp : clusters) {
                    dp.setUserId(userId);
                }
            }

            // delete all previous detection
            m_detectedPlaceDao.deleteAllObjectsByUserId(userId);
            // Delete comes before add, so the stored set is fully replaced; if either step throws
            // TSODBException the catch deletes again, leaving the user with no places rather than
            // a mix of old and new.
            m_detectedPlaceDao.addObjects(clusters);

            //after place detection run home/work detection as well
            HomeWorkDetectionModule semantic = new HomeWorkDetectionModule();
            // Runs only when the place results were stored; a TSODBException earlier in the try
            // skips home/work detection.
            semantic.runDetection();

        } catch (TSODBException ex) {
            //DB failed to update delete all detected places
            try {
                // A second failure is swallowed so the finally block still runs its notifications.
                m_detectedPlaceDao.deleteAllObjectsByUserId(userId);
            } catch (TSODBException e) {
            }
        } finally {
            //notify listener with internal module event..
            for (IPlaceListener listener : listeners) {
                // Listeners are notified on success and on database failure alike, so they cannot
                // tell the two apart from this call.
                listener.onDetectionFinished();
            }
        }


    }

    /**
     * Shares the instance lock with runDetection, so a local and a remote run never overlap. With
     * onDemand false it skips the cloud request and only syncs.
     */
    public synchronized void runRemoteDetection(boolean onDemand) {
        //get user id
        IAuthorizationManager authMgr = ClassFactory.getInstance().resolve(IAuthorizationManager.class);
        String userId = authMgr.getUserInfo().getIdentifier();
        IHttpProviderWrapper httpProviderWrapper = null;
        httpProviderWrapper = ClassFactory.getInstance().resolve(IHttpProviderWrapper.class);
        try {
            if (onDemand) {
                //ask the cloud daemon to run place detection
                TSOUserIdRequest onDemandPlaceDetectionRequest = new TSOUserIdRequest();
                onDemandPlaceDetectionRequest.setUserId(userId);

                // Sends the user id to the cloud daemon's place detection URL and gets back a
                // future for the response.
                Future<ResultData<TSORetCodeResponse>> resultDataFuture =
                        httpProviderWrapper.sendAndReceive(onDemandPlaceDetectionRequest,
                                TSORetCodeResponse.class,
                                HttpProviderSettings.m_TSOCloudDaemonPlaceDetectionURL,
                                600000,
                                600000);

                // If no future is returned, the method goes straight on to the sync without
                // waiting.
                if (resultDataFuture != null) {
                    // Waits at most 600 seconds; a null or unsuccessful response returns before
                    // the sync, but the finally block still notifies listeners.
                    ResultData<TSORetCodeResponse> onDemandPlaceDetectionResponse = resultDataFuture.get(600, TimeUnit.SECONDS);
                    if ((onDemandPlaceDetectionResponse == null) || (!onDemandPlaceDetectionResponse.isSuccess())) {
                        return;
                    }
                }
            }

            ISyncMethods<DetectedPlace> daoDetectedPlace = (ISyncMethods<DetectedPlace>) DaoFactory.getDaoBySourceType(DetectedPlace.class);
            //sync the user's detected places from the server
            daoDetectedPlace.syncFromRemoteMasterToLocalSlave(userId, 0);

        } catch (TSODBException e) {
            // failed to sync slave data from master server ignore error...
        } catch (InterruptedException ex) {
            // Restores the interrupt flag so code further up the stack can still see that the
            // thread was interrupted.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {

        } catch (TimeoutException e) {

        } finally {
            //notify listener with internal module event..
            for (IPlaceListener listener : listeners) {
                // Reached after a successful sync, an early return and each caught exception.
                listener.onDetectionFinished();
            }
        }
    }

    //Convert DetectedPlace (DB object) values to place kernel clusters
    public static List<Cluster> convertDetectedPlacesListToClusterList(Collection<DetectedPlace> prevDetectedPlaces) {
        // Never returns null: null or empty input gives an empty list.
        List<Cluster> clusters = new ArrayList<Cluster>();
        if (prevDetectedPlaces != null) {
            for (DetectedPlace place : prevDetectedPlaces) {
                // Each stored place is wrapped in a new Cluster, so results do not share objects
                // with the input collection.
                Cluster c = new Cluster(place);
                clusters.add(c);
            }
        }
        return clusters;
    }

    /**
     * Exposes the shared detector, whose state is whatever the last runDetection left.
     */
    public PlaceDetector getPlaceDetector() {
        return placeDetector;
    }

    @Override
    public ModuleType getModuleType() {
        return ModuleType.Places;
    }

    @Override
    public Vector<IDetectedPlace> getAll() {
        // Stays null when the database read throws, while a user with no places gets an empty
        // vector; find relies on this difference.
        Vector<IDetectedPlace> placesVector = null;
        try {
            //get user id
            IAuthorizationManager authMgr = ClassFactory.getInstance().resolve(IAuthorizationManager.class);
            String userId = authMgr.getUserInfo().getIdentifier();

            Collection<DetectedPlace> allDetectedPlaces = m_detectedPlaceDao.getAllObjectsByUserId(userId);
            List<Cluster> clusters = convertDetectedPlacesListToClusterList(allDetectedPlaces);
            // Holds only Cluster objects, which lets find cast every element.
            placesVector = new Vector<IDetectedPlace>(clusters);
        } catch (TSODBException e) {
        }
        return placesVector;
    }

    @Override
    public IDetectedPlace find(IVisitEntry visit) {
        // Only the visit's center coordinate is tested, not its whole extent.
        TSOCoordinate centerCoordinate = visit.getCenterCoordinate();
        Vector<IDetectedPlace> detectedPlaces = getAll();
        if (detectedPlaces == null) {
            return null;
        }
        // Linear scan in the order the DAO returned; the first cluster containing the point wins,
        // e.g. with overlapping places A and B it returns whichever comes first.
        for (IDetectedPlace detectedPlace : detectedPlaces) {
            Cluster cluster = (Cluster) detectedPlace;
            //check if given point is inside this cluster
            if (cluster.isPointInPlace(centerCoordinate)) {
                return cluster;
            }
        }
        return null;

    }

    /**
     * No-op: places are saved during runDetection rather than here.
     */
    @Override
    public void storeModule() {

    }

    @Override
    public void restoreModule() {

    }

    @Override
    public void registerListener(IPlaceListener placeDetectionModule) {
        // Duplicates are allowed, so a listener added twice is notified twice per run.
        listeners.add(placeDetectionModule);
    }

    @Override
    public void unregisterListener(IPlaceListener placeDetectionModule) {
        // List.remove drops only the first match, so a listener added twice needs two calls to
        // stop all notifications.
        listeners.remove(placeDetectionModule);
    }

}
