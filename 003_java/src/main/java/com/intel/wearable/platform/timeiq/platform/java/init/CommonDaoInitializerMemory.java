/*
 * Runs the same registration sequence as the file-backed initializer, but every DAO it builds
 * keeps its data in memory: MemoryPlacesDao for ManualPlace, SyncMemoryDao for SyncObject, and
 * GenericMemoryDao for each further class from IDBSourceDefinition.getDaoClasses(). Both
 * initializers write into the static DaoFactory, and each generic helper skips classes already
 * registered, so for those classes whichever init runs first keeps its DAO; ManualPlace and
 * SyncObject are put without that check.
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
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.memory.GenericMemoryDao;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.memory.MemoryPlacesDao;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.memory.SyncMemoryDao;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.syncstrategy.DaoSendSyncImmediatelyStrategy;

import java.util.Set;

public class CommonDaoInitializerMemory {

    /**
     * Null until init assigns it; the private helpers rely on init having done so.
     */
    private static IDBSourceDefinition s_dbSourceDef;

    public static void init(){

        s_dbSourceDef = ClassFactory.getInstance().resolve(IDBSourceDefinition.class);
        // Held in its own variable before being wrapped: the client-user-id decorator sits
        // outside, the place sync decorator in the middle, and this memory store innermost.
        MemoryPlacesDao<ManualPlace> memoryPlacesDao = new MemoryPlacesDao<ManualPlace>(s_dbSourceDef,ManualPlace.class);
        IGenericDaoImpl<ManualPlace> manualDao = new PlacesClientUserIdDaoDecorator(new PlaceSyncDaoDecorator(memoryPlacesDao
                ,new AndroidSyncPlatformHandler(new DaoSendSyncImmediatelyStrategy(ManualPlace.class))));
        SyncMemoryDao syncMemoryDao = new SyncMemoryDao(s_dbSourceDef);
        DaoFactory.putDao(ManualPlace.class,manualDao);
        DaoFactory.putDao(SyncObject.class,syncMemoryDao);
        generateGenericDaos();

    }

    private static void generateGenericDaos() {
        Set<Class<? extends ITSOBaseDBObject>> daoClasses = s_dbSourceDef.getDaoClasses();
        for (Class<? extends ITSOBaseDBObject> classDefinition : daoClasses) {
            ITSOBaseDBObject itsoBaseDBObject = null;
            try {
                // Instantiation only probes the type; the object is dropped after the instanceof
                // test. An empty set from getDaoClasses leaves just the two explicit DAOs.
                itsoBaseDBObject = classDefinition.newInstance();
            } catch (InstantiationException | IllegalAccessException ingonred) {
                // not instantiable: falls back to a plain, non-sync dao
            }
            // Example: if getDaoClasses returns three unregistered classes and one implements
            // ITSOSyncDbObject with a public no-arg constructor, that one gets the decorated sync
            // DAO and the other two get bare GenericMemoryDao instances.
            if(itsoBaseDBObject != null && itsoBaseDBObject instanceof ITSOSyncDbObject){
                createSyncGenericDao(classDefinition);
            }else {
                createGenericDao(classDefinition);
            }
        }

    }

    private static <T extends ITSOBaseDBObject> void createGenericDao(Class<? extends ITSOBaseDBObject> deserializeClassName) {
        // Null or already-registered classes are left alone, so calling this twice for one class
        // keeps the first DAO.
        if(deserializeClassName!=null && !DaoFactory.isDaoRegistered(deserializeClassName)) {
            Class<T> tClass = (Class<T>)deserializeClassName;
            GenericMemoryDao<T> genericMemoryDao =  new GenericMemoryDao(s_dbSourceDef,tClass);
            DaoFactory.putDao(tClass, genericMemoryDao);
        }
    }

    private static <T extends ITSOSyncDbObject> void createSyncGenericDao(Class<? extends ITSOBaseDBObject> deserializeClassName) {
        if(deserializeClassName!=null && !DaoFactory.isDaoRegistered(deserializeClassName)) {
            Class<T> tClass = (Class<T>)deserializeClassName;
            // The sync handler is built from the class alone, whereas the ManualPlace handler gets
            // a DaoSendSyncImmediatelyStrategy.
            GenericClientUserIDDaoDecorator<T> tGenericClientUserIDDaoDecorator = new GenericClientUserIDDaoDecorator(new GenericSyncDaoDecorator(
                    new GenericMemoryDao<T>(s_dbSourceDef, tClass), new AndroidSyncPlatformHandler(tClass)));
            DaoFactory.putDao(tClass, tGenericClientUserIDDaoDecorator);
        }
    }
}
