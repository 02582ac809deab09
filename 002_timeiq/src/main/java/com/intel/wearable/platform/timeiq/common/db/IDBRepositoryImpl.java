package com.intel.wearable.platform.timeiq.common.db;

import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOBaseDBObject;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.protocol.response.RetCode;

import java.util.List;

/**
 * The Interface IDBRepositoryImpl.
 */

public interface IDBRepositoryImpl {

    /**
     * Gets all rows.
     */
    <T extends ITSOBaseDBObject> List<T> getAll(Class<T> clazz) throws TSODBException;

    /**
     * Creates all rows in Table.
     */
    <T extends ITSOBaseDBObject> RetCode persistAll(List<T> type, Class<T> clazz) throws TSODBException;

    /**
     * Adds a single row in Table.
     */
    <T extends ITSOBaseDBObject> RetCode appendSingleRowData(T place, Class<T> clazz) throws TSODBException;

    /**
     * Drops a table.
     */
    <T extends ITSOBaseDBObject> void dropTable(Class<T> clazz) throws TSODBException;

    /**
     * Drops a table by name.
     */
    void dropTable(String table) throws TSODBException;

    /**
     * Update a single row in Table.
     */
    <T extends ITSOBaseDBObject> RetCode updateTableRow(T place, Class<T> clazz) throws TSODBException;

    /**
     * Delete a single row in Table.
     */
    <T extends ITSOBaseDBObject> RetCode deleteTableRow(T place, Class<T> clazz) throws TSODBException;

    /**
     * Delete all objects.
     *
     * @param <T>   the generic type
     * @param type  the type
     * @param clazz the clazz
     * @return the ret code
     * @throws TSODBException the TSO db exception
     */
    <T extends ITSOBaseDBObject> RetCode deleteAll(List<T> type, Class<T> clazz) throws TSODBException;

    /**
     * Check if has table upgrade.
     *
     * @return true, if successful
     */
    boolean upgradeOccurred();

}
