/*
 * Fills DaoFactory with file-backed DAOs: a layered DAO for ManualPlace, one for SyncObject, then
 * one per class that the resolved IDBSourceDefinition lists. init resolves the definition from
 * ClassFactory, keeps it in a static field that the private helpers read, and then runs the
 * generic pass. Because ManualPlace and SyncObject are put first, the generic helpers skip them
 * whenever DaoFactory.isDaoRegistered reports them, so the specialised DAOs are not replaced.
 */
package com.intel.wearable.platform.timeiq.platform.java.init;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.dblayer.DaoFactory;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IDBSourceDefinition;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dblayer.sync.SyncObject;
import com.intel.wearable.platform.timeiq.dblayer.sync.decorators.GenericSyncDaoDecorator;
import com.intel.wearable.platform.timeiq.dblayer.sync.decorators.PlaceSyncDaoDecorator;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOBaseDBObject;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSyncDbObject;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlace;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.AndroidSyncPlatformHandler;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.GenericClientUserIDDaoDecorator;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.PlacesClientUserIdDaoDecorator;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.file.FilePlacesDao;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.file.GenericFileDao;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.file.SyncFileDao;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.syncstrategy.DaoSendSyncImmediatelyStrategy;

import java.util.Set;

public class CommonDaoInitializerFile {

    /**
     * Null until init runs; the helper methods read it and so are only valid after init has set
     * it.
     */
    private static IDBSourceDefinition m_dbSourceDef;

    public static void init(){

        m_dbSourceDef = ClassFactory.getInstance().resolve(IDBSourceDefinition.class);
        // Calls pass from PlacesClientUserIdDaoDecorator to PlaceSyncDaoDecorator to
        // FilePlacesDao, and the sync layer's handler uses an immediate-send strategy for
        // ManualPlace.
        IGenericDaoImpl<ManualPlace> manualDao = new PlacesClientUserIdDaoDecorator(new PlaceSyncDaoDecorator(new FilePlacesDao<ManualPlace>(m_dbSourceDef,ManualPlace.class)
                ,new AndroidSyncPlatformHandler(new DaoSendSyncImmediatelyStrategy(ManualPlace.class))));
        SyncFileDao syncFileDao = new SyncFileDao(m_dbSourceDef);
        DaoFactory.putDao(ManualPlace.class,manualDao);
        DaoFactory.putDao(SyncObject.class,syncFileDao);
        generateGenericDaos();

    }

    private static void generateGenericDaos() {
        Set<Class<? extends ITSOBaseDBObject>> daoClasses = m_dbSourceDef.getDaoClasses();
        for (Class<? extends ITSOBaseDBObject> classDefinition : daoClasses) {
            ITSOBaseDBObject itsoBaseDBObject = null;
            try {
                // A throwaway instance from the no-arg constructor decides the DAO type: a class
                // implementing ITSOSyncDbObject but lacking an accessible no-arg constructor
                // throws here, stays null, and gets a plain file DAO. An exception raised inside
                // the constructor itself is not one of the two caught types and ends init.
                itsoBaseDBObject = classDefinition.newInstance();
            } catch (InstantiationException | IllegalAccessException ingonred) {
                // not instantiable: falls back to a plain, non-sync dao
            }
            if(itsoBaseDBObject != null && (itsoBaseDBObject) instanceof ITSOSyncDbObject){
                createSyncGenericDao(classDefinition);
            }else {
                createGenericDao(classDefinition);
            }
        }

    }

    /**
     * Skips null and already-registered classes; the cast to Class<T> is unchecked and only tells
     * the compiler the type.
     */
    private static <T extends ITSOBaseDBObject> void createGenericDao(Class<? extends ITSOBaseDBObject> deserializeClassName) {
        if(deserializeClassName!=null && !DaoFactory.isDaoRegistered(deserializeClassName)) {
            Class<T> tClass = (Class<T>)deserializeClassName;
            GenericFileDao<T> genericFileDao =  new GenericFileDao(m_dbSourceDef,tClass);
            DaoFactory.putDao(tClass, genericFileDao);
        }
    }

    private static <T extends ITSOSyncDbObject> void createSyncGenericDao(Class<? extends ITSOBaseDBObject> deserializeClassName) {
        if(deserializeClassName!=null && !DaoFactory.isDaoRegistered(deserializeClassName)) {
            Class<T> tClass = (Class<T>)deserializeClassName;
            // Mirrors the ManualPlace stack with generic layers: the client-user-id decorator is
            // outermost, then the sync decorator, then GenericFileDao. Here the sync handler is
            // built from the class alone, not from a send strategy.
            GenericClientUserIDDaoDecorator<T> tGenericClientUserIDDaoDecorator = new GenericClientUserIDDaoDecorator(new GenericSyncDaoDecorator(
                    new GenericFileDao<T>(m_dbSourceDef, tClass), new AndroidSyncPlatformHandler(tClass)));
            DaoFactory.putDao(tClass, tGenericClientUserIDDaoDecorator);
        }
    }
}
