/*
 * Serves the current user's manual places as external places, read from and written to a DAO, and
 * tells listeners about each place it adds. init must run before getInstance returns anything
 * other than null, and dispose resets it to null. Every read goes through getAllManualPlaces,
 * which also deletes invalid records; find builds on that, and addNewExternalPlace uses find to
 * reject duplicates. Update and remove block on the DAO's future and report success only when its
 * return code is SUCCESS.
 */
package com.intel.wearable.platform.timeiq.places.modules.externalplaces;

import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.dbobjects.places.semantic.SemanticKey;
import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.LOG_LEVEL;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.TSOLoggerPlaces;
import com.intel.wearable.platform.timeiq.dblayer.DaoFactory;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dbobjects.DBResponse;
import com.intel.wearable.platform.timeiq.dbobjects.QueryResult;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSemanticPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlace;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.places.modules.modulesapi.IModule;
import com.intel.wearable.platform.timeiq.places.modules.modulesapi.IModuleApi;
import com.intel.wearable.platform.timeiq.places.modules.modulesapi.ModuleType;
import com.intel.wearable.platform.timeiq.protocol.response.RetCode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class ExternalPlacesModule implements IModuleApi<ITSOSemanticPlace, SemanticKey>,
        IModule<IExternalPlaceListener> {
    private static final String TAG = ExternalPlacesModule.class.getName();
    private IGenericDaoImpl<ManualPlace> m_manualPlaceDao;
    /**
     * Vector makes each add, remove and iteration step synchronized on its own; registerListener
     * keeps entries free of null and duplicates.
     */
    private Vector<IExternalPlaceListener> m_iExternalPlaceListener;

    /**
     * Null until init runs and again after dispose.
     */
    private static ExternalPlacesModule s_instance;

    /**
     * Private, so init is the only place an instance is created.
     */
    private ExternalPlacesModule() {
        //create dao
        m_manualPlaceDao = DaoFactory.getDaoBySourceType(ManualPlace.class);
        m_iExternalPlaceListener = new Vector<>();
    }

    /**
     * Not synchronized; returns null before init or after dispose, so callers must check.
     */
    public static ExternalPlacesModule getInstance() {
        return s_instance;
    }

    /**
     * Synchronized so concurrent first calls create one instance; later calls keep the existing
     * one.
     */
    public synchronized static void init() {
        if (s_instance == null) {
            s_instance = new ExternalPlacesModule();
        }
    }

    public synchronized static void dispose() {
        s_instance = null;
    }

    /**
     * Empty: this module keeps no state of its own to store or restore.
     */
    @Override
    public void storeModule() {

    }

    @Override
    public void restoreModule() {

    }

    /**
     * Builds a fresh Vector on each call, so callers may change it freely; each call also reaches
     * the database.
     */
    @Override
    public Vector<ITSOSemanticPlace> getAll() {
        // get all external places
        Vector<ITSOSemanticPlace> retVec = new Vector<>();
        // get all manual places
        retVec.addAll(getAllManualPlaces());
        return retVec;
    }

    /**
     * Filters by the signed-in user's id. If the DAO throws, the error is logged and whatever
     * collection was assigned so far is returned, which is the empty list when the fetch itself
     * fails.
     */
    public Collection<ManualPlace> getAllManualPlaces() {
        //get user id from auth manager as we do not want to get manual places of a different user
        IAuthorizationManager authMgr = ClassFactory.getInstance().resolve(IAuthorizationManager.class);
        String userId = authMgr.getUserInfo().getIdentifier();
        //try to get all from dao
        Collection<ManualPlace> allObjectsByUserId = new ArrayList<>();
        try {
            allObjectsByUserId = m_manualPlaceDao.getAllObjectsByUserId(userId);
            //check which place is invalid and remove it
            Iterator<ManualPlace> iterator = allObjectsByUserId.iterator();
            while (iterator.hasNext()) {
                ManualPlace mp = iterator.next();
                if (!isManualPlaceValid(mp)) {
                    //remove invalid one from collection
                    iterator.remove();
                    //remove invalid one from DB
                    m_manualPlaceDao.deleteObject(mp);
                }
            }
        } catch (TSODBException e) {
            TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "Failed to get external places", e);
        }
        return allObjectsByUserId;
    }

    /**
     * checks if manual place is valid or not
     *
     * @param mp
     * @return
     */
    private boolean isManualPlaceValid(ManualPlace mp) {
        //check if obj id or user id is null. if so, place not valid
        if (mp.getUserId() == null || mp.getObjectId() == null) {
            return false;
        }
        //check if center of place is null. if so, place is invalid
        if (mp.getCenter() == null) {
            // A place with ids but no center would have no location, so it counts as invalid and
            // is deleted by getAllManualPlaces.
            return false;
        }
        //default: return true
        return true;
    }

    @Override
    public ITSOSemanticPlace find(SemanticKey key) {
        // Scans the full list, so each lookup queries the DB and may purge invalid places; returns
        // the first place whose key matches, or null.
        Vector<ITSOSemanticPlace> allExternalPlaces = getAll();
        for (ITSOSemanticPlace place : allExternalPlaces) {
            if (place.getSemanticKey().equals(key)) {
                return place;
            }
        }
        return null;
    }

    /**
     * add new external place
     *
     * @param externalPlace
     */
    public ResultCode addNewExternalPlace(ManualPlace externalPlace) {
        // Starts as GENERAL_ERROR, so a null argument or a DB exception returns that. SUCCESS
        // follows only after the add and the listener calls; an existing key gives
        // PLACE_ALREADY_EXISTS.
        ResultCode res = ResultCode.GENERAL_ERROR;
        if (externalPlace != null) {
            try {
                // check if place already exists
                if (find(externalPlace.getSemanticKey()) == null) {
                    // place does not exist yet
                    m_manualPlaceDao.addObject(externalPlace);
                    // notify listeners
                    for (IExternalPlaceListener listener : m_iExternalPlaceListener) {
                        // Listeners run on the caller's thread right after addObject returns; the
                        // add is not awaited first.
                        listener.onNewExternalPlace(externalPlace);
                    }
                    res = ResultCode.SUCCESS;
                }
                // place already exists
                else {
                    res = ResultCode.PLACE_ALREADY_EXISTS;
                }
            } catch (TSODBException e) {
                TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "Could not add new external place", e);
            }
        }
        return res;
    }

    /**
     * updates external place
     *
     * @param externalPlace
     */
    public boolean updateExternalPlace(ManualPlace externalPlace) {
        if (externalPlace != null) {
            try {
                // get() blocks until the DAO finishes; interruption and execution errors are
                // logged and end as false.
                Future<QueryResult<DBResponse>> queryResultFuture = m_manualPlaceDao.updateObject(externalPlace);
                try {
                    QueryResult<DBResponse> dbResponseQueryResult = queryResultFuture.get();
                    //check if update is ok
                    DBResponse result = dbResponseQueryResult.getResult();

                    //success
                    if (result.getRetCode() == RetCode.SUCCESS) {
                        return true;
                    }
                    return false;
                } catch (InterruptedException e) {
                    TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "updateExternalPlace - error", e);
                } catch (ExecutionException e) {
                    TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "updateExternalPlace - error", e);
                }
                return false;


            } catch (TSODBException e) {
                TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "Could not update external place", e);
            }
        }
        return false;
    }

    /**
     * removes external place
     *
     * @param objId
     * @return
     */
    public boolean removeExternalPlace(String objId) {
        if (objId != null) {
            try {
                // The lookup is scoped to the current user, so an object id that belongs to
                // another user finds nothing and returns false.
                IAuthorizationManager authMgr = ClassFactory.getInstance().resolve(IAuthorizationManager.class);
                String userId = authMgr.getUserInfo().getIdentifier();

                //get manual place by user and object ids
                ManualPlace place = m_manualPlaceDao.getObjectById(userId, objId);
                if (place == null) {
                    return false;
                }
                // Awaited like the update, so true means the DB reported SUCCESS for the delete.
                Future<QueryResult<DBResponse>> queryResultFuture = m_manualPlaceDao.deleteObject(place);

                try {
                    QueryResult<DBResponse> dbResponseQueryResult = queryResultFuture.get();
                    //check if delete is ok
                    DBResponse result = dbResponseQueryResult.getResult();

                    //success
                    if (result.getRetCode() == RetCode.SUCCESS) {
                        return true;
                    }
                    return false;
                } catch (InterruptedException e) {
                    TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "removeExternalPlace - error", e);
                } catch (ExecutionException e) {
                    TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "removeExternalPlace - error", e);
                }
                return false;


            } catch (TSODBException e) {
                TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "Could not update external place", e);
            }
        }
        return false;
    }


    @Override
    public void registerListener(IExternalPlaceListener iExternalPlaceListener) {
        // Null and already-registered listeners are ignored, so each listener is notified once per
        // added place.
        if (iExternalPlaceListener != null && !m_iExternalPlaceListener.contains(iExternalPlaceListener)) {
            m_iExternalPlaceListener.add(iExternalPlaceListener);
        }
    }

    @Override
    public void unregisterListener(IExternalPlaceListener iExternalPlaceListener) {
        if (iExternalPlaceListener != null && m_iExternalPlaceListener.contains(iExternalPlaceListener)) {
            // Removing a listener that was never registered does nothing.
            m_iExternalPlaceListener.remove(iExternalPlaceListener);
        }
    }

    /**
     * @return ModuleType
     */
    @Override
    public ModuleType getModuleType() {
        // Fixed value that identifies this module among the module types.
        return ModuleType.ExternalPlaces;
    }
}
