package com.intel.wearable.platform.timeiq.platform.java.init;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.storage.db.ADbManager;
import com.intel.wearable.platform.timeiq.common.storage.db.IDaoCreateUpdateConsumer;
import com.intel.wearable.platform.timeiq.common.storage.db.IDbManager;
import com.intel.wearable.platform.timeiq.common.system.SystemConfig;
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
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.sql.GenericSQLDao;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.sql.SqlPlacesDao;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.sql.SyncSQLDao;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.syncstrategy.DaoSendSyncImmediatelyStrategy;
import com.intel.wearable.platform.timeiq.platform.java.db.JavaDbManager;

import java.util.ArrayList;
import java.util.Set;

/**
 * SQLite counterpart of CommonDaoInitializerFile, with the same registration order and rules,
 * backed by SQL daos in the main db (ADbManager.MAIN_DB_NAME, version SystemConfig.DB_VERSION).
 * Binds IDbManager itself; needs IDBSourceDefinition bound and SystemUtilsHelper initialised.
 */
public class CommonDaoInitializerSql {

    /**
     * Set by init() and read by the helpers below. Calling any helper before init() fails on a
     * null field.
     */
    private static IDBSourceDefinition s_dbSourceDef;
    /**
     * The SQL daos built by init(); registering the db runs their create or upgrade commands.
     */
    private static ArrayList<IDaoCreateUpdateConsumer> s_createUpdateConsumers;

    public static void init(){
        ClassFactory classFactory = ClassFactory.getInstance();
        // The SQL daos resolve IDbManager in their constructors, so it is bound first.
        classFactory.register(IDbManager.class, JavaDbManager.class);

        s_dbSourceDef = classFactory.resolve(IDBSourceDefinition.class);
        s_createUpdateConsumers = new ArrayList<>();
        SqlPlacesDao<ManualPlace> sqlPlacesDao = new SqlPlacesDao<ManualPlace>(s_dbSourceDef,ManualPlace.class);
        // The SQL dao is wrapped by the place sync decorator, then the client-user-id decorator.
        // Sync sends go through the immediate-send strategy.
        IGenericDaoImpl<ManualPlace> manualDao = new PlacesClientUserIdDaoDecorator(new PlaceSyncDaoDecorator(sqlPlacesDao
                ,new AndroidSyncPlatformHandler(new DaoSendSyncImmediatelyStrategy(ManualPlace.class))));
        SyncSQLDao syncSQLDao = new SyncSQLDao(s_dbSourceDef);
        s_createUpdateConsumers.add(sqlPlacesDao);
        s_createUpdateConsumers.add(syncSQLDao);
        DaoFactory.putDao(ManualPlace.class,manualDao);
        DaoFactory.putDao(SyncObject.class,syncSQLDao);
        // Must follow the explicit putDao calls, because the generic pass skips classes that
        // already have a dao.
        generateGenericDaos();

        classFactory.resolve(IDbManager.class).registerDb(ADbManager.MAIN_DB_NAME, SystemConfig.DB_VERSION, s_createUpdateConsumers);
    }

    private static void generateGenericDaos() {
        Set<Class<? extends ITSOBaseDBObject>> daoClasses = s_dbSourceDef.getDaoClasses();
        for (Class<? extends ITSOBaseDBObject> classDefinition : daoClasses) {
            ITSOBaseDBObject itsoBaseDBObject = null;
            try {
                // Instantiated only for the ITSOSyncDbObject type test, which needs an accessible
                // no-arg constructor. Exceptions from the constructor itself propagate.
                itsoBaseDBObject = classDefinition.newInstance();
            } catch (InstantiationException | IllegalAccessException ingonred) {
                // not instantiable: falls back to a plain, non-sync dao
            }
            if(itsoBaseDBObject != null && itsoBaseDBObject instanceof ITSOSyncDbObject){
                createSyncGenericDao(classDefinition);
            }else {
                createGenericDao(classDefinition);
            }
        }

    }

    private static <T extends ITSOBaseDBObject> void createGenericDao(Class<? extends ITSOBaseDBObject> deserializeClassName) {
        // Null classes are skipped. An existing registration is kept, so the first dao put for a
        // class wins.
        if(deserializeClassName!=null && !DaoFactory.isDaoRegistered(deserializeClassName)) {
            Class<T> tClass = (Class<T>)deserializeClassName;
            GenericSQLDao<T> genericSQLDao = new GenericSQLDao<T>(s_dbSourceDef,tClass);
            s_createUpdateConsumers.add(genericSQLDao);
            DaoFactory.putDao(tClass, genericSQLDao);
        }
    }

    private static <T extends ITSOSyncDbObject> void createSyncGenericDao(Class<? extends ITSOBaseDBObject> deserializeClassName) {
        if(deserializeClassName!=null && !DaoFactory.isDaoRegistered(deserializeClassName)) {
            Class<T> tClass = (Class<T>)deserializeClassName;
            GenericSQLDao<T> genericSQLDao = new GenericSQLDao<T>(s_dbSourceDef, tClass);
            s_createUpdateConsumers.add(genericSQLDao);
            // Layering is generic SQL dao, then the generic sync decorator, then the
            // client-user-id decorator, with a sync handler built from the class.
            GenericClientUserIDDaoDecorator<T> tGenericClientUserIDDaoDecorator = new GenericClientUserIDDaoDecorator(new GenericSyncDaoDecorator(
                    genericSQLDao, new AndroidSyncPlatformHandler(tClass)));
            DaoFactory.putDao(tClass, tGenericClientUserIDDaoDecorator);
        }
    }
}
