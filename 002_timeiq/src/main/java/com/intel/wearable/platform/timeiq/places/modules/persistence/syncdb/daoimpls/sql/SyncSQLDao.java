/*
 * Stores pending sync objects in a SQL table, one row per object, holding its id, its JSON form,
 * its modification time stamp and its dao type name. The last two columns let the oldest rows of
 * one dao type be read back with a raw query. Reading every object by source type is handed to a
 * delegate ISyncDao instead. Adds and updates both serialize the object, fill the same four
 * columns under the m_lock monitor, and wrap the outcome in a NonBlockFuture.
 */
package com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.sql;

import com.intel.wearable.platform.timeiq.common.storage.db.IContentValues;
import com.intel.wearable.platform.timeiq.common.storage.db.ICursor;
import com.intel.wearable.platform.timeiq.common.storage.db.ISqlDb;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IDBSourceDefinition;
import com.intel.wearable.platform.timeiq.dblayer.sync.NonBlockFuture;
import com.intel.wearable.platform.timeiq.dblayer.sync.SyncObject;
import com.intel.wearable.platform.timeiq.dbobjects.DBResponse;
import com.intel.wearable.platform.timeiq.dbobjects.QueryResult;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOBaseDBObject;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.SyncSQLCreateUpdateStrategy;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.modules.ISyncDao;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.modules.SyncDao;
import com.intel.wearable.platform.timeiq.protocol.request.DaoType;
import com.intel.wearable.platform.timeiq.protocol.response.RetCode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Future;

/**
 *
 * SQL dao for pending sync objects.
 *
 */
public class SyncSQLDao extends GenericSQLDao<SyncObject> implements ISyncDao {

    /**
     * Column names shared by the query and the writers: getFirstXObjectsBySourceType filters on
     * DAO_TYPE and orders by TIME_STAMP_NAME, and addObject and updateObject fill both columns.
     */
    public final static String TIME_STAMP_NAME = "timeStamp";
    public final static String DAO_TYPE = "daoType";

    /**
     * Delegate used only by getAllObjectsBySourceType; the SQL methods in this class read and
     * write the table directly.
     */
    private ISyncDao m_syncDao;

    /**
     * Builds the table through a SyncSQLCreateUpdateStrategy named after SyncObject's collection
     * name, and uses a fresh SyncDao as the delegate.
     */
    public SyncSQLDao(IDBSourceDefinition idbSourceDefinition) {
        super(idbSourceDefinition, SyncObject.class,new SyncSQLCreateUpdateStrategy(idbSourceDefinition.getDbCollectionName(SyncObject.class)));
        m_syncDao = new SyncDao();
    }
    /**
     * Takes the delegate from the caller; here the base class is built without a create/update
     * strategy.
     */
    public SyncSQLDao(IDBSourceDefinition idbSourceDefinition,ISyncDao syncDao) {
        super(idbSourceDefinition, SyncObject.class);
        m_syncDao = syncDao;
    }



    @SuppressWarnings("unchecked")
    @Override
    public Collection<SyncObject> getAllObjectsBySourceType(String userId, Class<? extends ITSOBaseDBObject> deserializeClassName)
            throws TSODBException {
        // Runs no SQL; the result is whatever the delegate returns.
        return m_syncDao.getAllObjectsBySourceType(userId,deserializeClassName);
    }

    @Override
    public Collection<SyncObject> getFirstXObjectsBySourceType(DaoType daoType, int x) throws TSODBException {
        Collection<SyncObject> retVal = null;
        ICursor cursor = null;
        try {
            ISqlDb database = m_dbManager.getDefaultDb(true);
            List<SyncObject> returnedList = new ArrayList<>();
            // Picks up to x rows of one dao type, oldest time stamp first; with x = 50 and 70
            // matching rows, only the 50 earliest come back.
            String query = "SELECT * FROM " + m_tableName + " WHERE " + DAO_TYPE + "='" + daoType.name() + "' ORDER BY " + TIME_STAMP_NAME + " ASC LIMIT " + x;
            cursor = database.rawQuery(query);
            // An empty result skips the loop, so the method returns an empty list rather than
            // null.
            if (cursor.moveToFirst()){
                boolean continueRun = true;
                while (continueRun) {
                    // The second column is read as the JSON payload and decoded into
                    // m_deserializeClass.
                    String jsonData = cursor.getString(1);
                    SyncObject data = s_JSONUtils.fromJson(jsonData, m_deserializeClass);
                    returnedList.add(data);
                    // isLast is checked before moveToNext so the loop stops on the final row
                    // instead of stepping past it.
                    if (cursor.isLast()) {
                        continueRun = false;
                    }
                    else {
                        cursor.moveToNext();
                    }
                }
            }
            retVal = returnedList;
        }
        catch (Exception e) {
            m_logger.addToLog(true,GenericSQLDao.class.getSimpleName(),e.getMessage(),e);
            // Any failure, including a JSON decoding error, is logged and rethrown as
            // TSODBException, and the finally block still closes the cursor.
            throw new TSODBException(e.getMessage(),e);
        }
        finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return retVal;
    }

    @Override
    // on add failure, return ALREADY_EXISTS
    public Future<QueryResult<DBResponse>> addObject(SyncObject t) throws TSODBException{
        String data = s_JSONUtils.toJson(t);
        DBResponse dbResponse = null;
        // Insert and update both lock m_lock, so a write here cannot interleave with an update of
        // the same table.
        synchronized (m_lock) {
            ISqlDb database = m_dbManager.getDefaultDb(true);
            long retVal = -1;
            try {
                m_logger.addToLog(false,GenericSQLDao.class.getSimpleName(),"trying to add new object-"+s_JSONUtils.toJson(t)+" in table-"+m_tableName);
                IContentValues cv = database.createContentValues();
                cv.put("Id" , t.getObjectId()	);
                cv.put("objectAsJson" , data);
                // The time stamp is stored as its decimal string, so 1500 is written as "1500".
                cv.put(TIME_STAMP_NAME , String.valueOf(t.getModificationTimeStamp()));
                cv.put(DAO_TYPE , t.getDeserializeClassType().name());
                retVal = database.insert(m_tableName, cv);
                // Only a positive insert result counts as success; zero or a negative value falls
                // into the failure branch.
                if (retVal > 0){
                    m_logger.addToLog(false,GenericSQLDao.class.getSimpleName(),"object-"+s_JSONUtils.toJson(t)+" in table-" + m_tableName + " ADDED successfully!");
                    return createSuccessRetVal();
                }
                else {
                    m_logger.addToLog(true,GenericSQLDao.class.getSimpleName(),"Error while adding object-"+s_JSONUtils.toJson(t)+" in table-"+m_tableName);
                    dbResponse = new DBResponse(RetCode.ALREADY_EXISTS,t.getObjectId());
                }
            }
            catch (Exception e){
                m_logger.addToLog(true,GenericSQLDao.class.getSimpleName(),e.getMessage(),e);
                // Exceptions are swallowed and reported with the same code as a rejected insert,
                // so callers get a response instead of an exception.
                dbResponse = new DBResponse(RetCode.ALREADY_EXISTS,t.getObjectId());
            }
        }
        QueryResult<DBResponse> queryResult =  new QueryResult<>(dbResponse);
        return new NonBlockFuture<>(queryResult);
    }

    @Override
    public Future<QueryResult<DBResponse>> updateObject(SyncObject t) throws TSODBException{
        DBResponse dbResponse;
        try{
            m_logger.addToLog(false,GenericSQLDao.class.getSimpleName(),"trying to update object-"+s_JSONUtils.toJson(t)+" in table-"+m_tableName);

            long retVal = -1;
            synchronized (m_lock) {
                String data = s_JSONUtils.toJson(t);

                ISqlDb database = m_dbManager.getDefaultDb(true);
                IContentValues cv = database.createContentValues();
                cv.put("Id", t.getObjectId());
                cv.put("objectAsJson", data);
                cv.put(TIME_STAMP_NAME, String.valueOf(t.getModificationTimeStamp()));
                cv.put(DAO_TYPE, t.getDeserializeClassType().name());

                // The row is matched by its Id, and every column, Id included, is rewritten with
                // the object's current values.
                retVal = database.update(m_tableName, cv, "Id = '" + t.getObjectId() + "'");
            }
            // retVal is the number of rows changed; zero means no row had this id.
            if (retVal > 0) {
                m_logger.addToLog(false,GenericSQLDao.class.getSimpleName(),"object-"+s_JSONUtils.toJson(t)+" in table-" + m_tableName + " UPDATED successfully!");
                return createSuccessRetVal();
            }
        }
        catch (Exception e){
            m_logger.addToLog(true,GenericSQLDao.class.getSimpleName(),e.getMessage(),e);
        }
        // Reached both when no row matched and when any exception was caught; both cases give
        // NO_SUCH_ELEMENT.
        dbResponse = new DBResponse(RetCode.NO_SUCH_ELEMENT ,t.getObjectId());
        QueryResult<DBResponse> queryResult =  new QueryResult<>(dbResponse);
        return new NonBlockFuture<>(queryResult);
    }

}
