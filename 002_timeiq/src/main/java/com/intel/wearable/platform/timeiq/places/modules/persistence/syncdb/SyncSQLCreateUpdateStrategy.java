/*
 * Builds the table for sync records, with a unique Id, the object as JSON, a numeric timeStamp and
 * the daoType text. Creation uses IF NOT EXISTS, so stored rows survive. An upgrade drops the
 * table and creates it again, so every stored row is lost.
 */
package com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb;

import com.intel.wearable.platform.timeiq.dblayer.interfaces.ICreateUpdateStrategy;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoQuery;
import com.intel.wearable.platform.timeiq.exception.TSODBException;

public class SyncSQLCreateUpdateStrategy implements ICreateUpdateStrategy {

    private String m_tableName;

    public SyncSQLCreateUpdateStrategy(String tableName) {
        m_tableName = tableName;
    }

    @Override
    public IGenericDaoQuery<String> onCreateDB() throws TSODBException {
        String sqlToRun = "CREATE TABLE IF NOT EXISTS" + "  " + m_tableName + "(" +
                "Id" + " TEXT NOT NULL UNIQUE, " +
                "objectAsJson" +" TEXT NOT NULL, " +
                "timeStamp" +" NUMERIC NOT NULL, "+
                "daoType" +" TEXT NOT NULL );"
                ;
        return new StringDaoQuery(sqlToRun);
    }

    @Override
    public IGenericDaoQuery<String> onUpdateDB() throws TSODBException {

        // The returned string holds two statements joined by a semicolon, for table "sync" reading
        // "DROP TABLE IF EXISTS sync;CREATE TABLE sync(...)". The second has no IF NOT EXISTS
        // because the drop has just removed the table.
        String sqlToRun = "DROP TABLE IF EXISTS " + m_tableName + ";";
        sqlToRun = sqlToRun +
                "CREATE TABLE " + m_tableName + "(" +
                "Id" + " TEXT NOT NULL UNIQUE, " +
                "objectAsJson" +" TEXT NOT NULL, " +
                "timeStamp" +" NUMERIC NOT NULL, "+
                "daoType" +" TEXT NOT NULL );"
                ;
        return new StringDaoQuery(sqlToRun);
    }
}
