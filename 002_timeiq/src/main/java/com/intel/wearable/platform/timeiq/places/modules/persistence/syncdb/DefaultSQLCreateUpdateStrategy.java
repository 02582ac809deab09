/*
 * Gives a plain two-column table, a unique text Id and the object as JSON text, for both first
 * creation and upgrade. Both paths run the same CREATE TABLE IF NOT EXISTS, so an upgrade keeps
 * existing rows and never changes the columns of a table already present.
 */
package com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb;

import com.intel.wearable.platform.timeiq.dblayer.interfaces.ICreateUpdateStrategy;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoQuery;
import com.intel.wearable.platform.timeiq.exception.TSODBException;

public class DefaultSQLCreateUpdateStrategy implements ICreateUpdateStrategy {

    private String m_tableName;

    public DefaultSQLCreateUpdateStrategy(String tableName) {
        m_tableName = tableName;
    }

    @Override
    public IGenericDaoQuery<String> onCreateDB() throws TSODBException {
        return createTableIfNotExist();
    }

    @Override
    public IGenericDaoQuery<String> onUpdateDB() throws TSODBException {
        return createTableIfNotExist();
    }

    private IGenericDaoQuery<String> createTableIfNotExist() {
        // The table name is joined in as given, so for "places" the query reads "CREATE TABLE IF
        // NOT EXISTS  places(Id TEXT NOT NULL UNIQUE, objectAsJson TEXT NOT NULL);".
        String sqlToRun = "CREATE TABLE IF NOT EXISTS" + "  " + m_tableName + "(" +
                "Id" + " TEXT NOT NULL UNIQUE, " +
                "objectAsJson" +" TEXT NOT NULL);"
                ;
        return new StringDaoQuery(sqlToRun);
    }
}
