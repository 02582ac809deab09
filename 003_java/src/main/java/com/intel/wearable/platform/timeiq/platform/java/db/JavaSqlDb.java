/*
 * Each public call builds its SQL text, takes m_lock, runs the SQL through a JDBC Statement or
 * PreparedStatement that try-with-resources closes, and releases the lock in finally. The INSERT
 * forms share insertRow, while delete and update share executeUpdate. Both fill the ? placeholders
 * through bind, in the same map order in which the column names were appended.
 * m_transactionSuccessful is shared by beginTransaction, setTransactionSuccessful and
 * endTransaction, and begin resets it. rawQuery copies the whole result into a JavaCursor before
 * the lock is released, so a cursor never reads from the connection later.
 */
package com.intel.wearable.platform.timeiq.platform.java.db;

import com.intel.wearable.platform.timeiq.common.storage.db.IContentValues;
import com.intel.wearable.platform.timeiq.common.storage.db.ICursor;
import com.intel.wearable.platform.timeiq.common.storage.db.ISqlDb;
import com.intel.wearable.platform.timeiq.common.storage.db.TSOSqlDbException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * ISqlDb over one SQLite JDBC connection. Every call holds a reentrant lock, and a transaction
 * holds it from beginTransaction to the matching endTransaction, so other threads wait instead
 * of writing into a transaction that is not theirs. Transactions do not nest: endTransaction
 * commits if setTransactionSuccessful was called, otherwise it rolls back. Column values are
 * bound as ? parameters; table and column names and where clauses come from the caller as they are.
 * Failures of the calls that declare no exception are thrown as RuntimeException, except insert
 * and replace, which return -1.
 */
public class JavaSqlDb implements ISqlDb {

    /**
     * Owned by this object and closed by close(); every statement of every thread goes through
     * this one connection.
     */
    private final Connection m_connection;
    /**
     * Reentrant so that a thread inside a transaction can still call insert, update and the rest,
     * which lock again. For example, the hold count is 1 after begin, 2 during an insert, and back
     * to 1 after it.
     */
    private final ReentrantLock m_lock = new ReentrantLock();
    /**
     * Read only by endTransaction. It stays true after a commit until the next beginTransaction
     * clears it.
     */
    private boolean m_transactionSuccessful = false;

    public JavaSqlDb(Connection connection) {
        m_connection = connection;
    }

    //region transactions
    @Override
    public void beginTransaction() {
        // On success the lock is kept and endTransaction releases it.
        m_lock.lock();
        try {
            m_connection.setAutoCommit(false);
        } catch (SQLException e) {
            // Released on failure so that the thread does not keep the lock with no transaction
            // open, which would also make inTransaction report true.
            m_lock.unlock();
            throw new RuntimeException(e);
        }
        m_transactionSuccessful = false;
    }

    @Override
    public void beginTransactionNonExclusive() {
        // There is no separate shared mode: this takes the same exclusive lock as
        // beginTransaction.
        beginTransaction();
    }

    @Override
    public void endTransaction() {
        // Throws if this thread holds no lock, so an endTransaction with no begin, or one from
        // another thread, neither commits nor unlocks.
        checkInTransaction();
        try {
            if (m_transactionSuccessful) {
                m_connection.commit();
            } else {
                m_connection.rollback();
            }
            // Restored so that calls made outside a transaction commit one by one again.
            m_connection.setAutoCommit(true);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            // Unlocks even when commit or rollback throws, so other threads are not left waiting.
            m_lock.unlock();
        }
    }

    @Override
    public void setTransactionSuccessful() {
        checkInTransaction();
        // This only marks the outcome; nothing is committed until endTransaction.
        m_transactionSuccessful = true;
    }

    @Override
    public boolean inTransaction() {
        // Between calls a thread holds the lock only inside a transaction.
        return m_lock.isHeldByCurrentThread();
    }

    @Override
    public boolean isDbLockedByCurrentThread() {
        return m_lock.isHeldByCurrentThread();
    }

    private void checkInTransaction() {
        if (!inTransaction()) {
            throw new IllegalStateException("No transaction of this thread is open");
        }
    }
    //endregion transactions

    //region version
    /**
     * The version is SQLite's user_version, 0 for a new database file.
     */
    @Override
    public int getVersion() {
        // Locking here makes a version read wait for another thread's open transaction.
        m_lock.lock();
        try (Statement statement = m_connection.createStatement();
             ResultSet resultSet = statement.executeQuery("PRAGMA user_version")) {
            // An empty result reads as version 0.
            return resultSet.next() ? resultSet.getInt(1) : 0;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            m_lock.unlock();
        }
    }

    @Override
    public void setVersion(int newVersion) {
        m_lock.lock();
        // PRAGMA takes no ? parameters; the value is an int.
        try (Statement statement = m_connection.createStatement()) {
            statement.executeUpdate("PRAGMA user_version = " + newVersion);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            m_lock.unlock();
        }
    }

    @Override
    public boolean needUpgrade(int newVersion) {
        // For example, with 2 on file, newVersion 3 gives true, and 2 or 1 gives false.
        return newVersion > getVersion();
    }
    //endregion version

    //region statements
    @Override
    public IContentValues createContentValues() {
        // insertRow and update cast their values to JavaContentValues, so values from any other
        // IContentValues fail with ClassCastException.
        return new JavaContentValues();
    }

    @Override
    public ICursor rawQuery(String query) {
        m_lock.lock();
        try (Statement statement = m_connection.createStatement();
             ResultSet resultSet = statement.executeQuery(query)) {
            // The cursor is built inside the try, so every row is copied before the statement and
            // result set close.
            return new JavaCursor(resultSet);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            m_lock.unlock();
        }
    }

    /**
     * Runs every statement of the string (executeUpdate does, execute stops after the first).
     */
    @Override
    public void execSQL(String statement) throws TSOSqlDbException {
        m_lock.lock();
        try (Statement jdbcStatement = m_connection.createStatement()) {
            jdbcStatement.executeUpdate(statement);
        } catch (SQLException e) {
            // Unlike rawQuery, failures here surface as the checked TSOSqlDbException.
            throw new TSOSqlDbException(e);
        } finally {
            m_lock.unlock();
        }
    }

    @Override
    public long insert(String tableName, IContentValues initialValues) {
        try {
            return insertOrThrow(tableName, initialValues);
        } catch (TSOSqlDbException e) {
            // Any SQL failure gives -1 and the cause is dropped; callers that need it use
            // insertOrThrow.
            return -1;
        }
    }

    @Override
    public long insertOrThrow(String tableName, IContentValues initialValues) throws TSOSqlDbException {
        return insertRow("INSERT INTO ", tableName, initialValues);
    }

    @Override
    public long replace(String table, IContentValues initialValues) {
        try {
            return replaceOrThrow(table, initialValues);
        } catch (TSOSqlDbException e) {
            return -1;
        }
    }

    @Override
    public long replaceOrThrow(String table, IContentValues initialValues) throws TSOSqlDbException {
        // In SQLite, a row that clashes on a unique or primary key is deleted and the new row is
        // inserted.
        return insertRow("INSERT OR REPLACE INTO ", table, initialValues);
    }

    @Override
    public int delete(String table, String whereClause) {
        // Nothing is bound here; table and clause go in as text, and the number of deleted rows is
        // returned.
        return executeUpdate("DELETE FROM " + table + where(whereClause), null);
    }

    @Override
    public int update(String table, IContentValues values, String whereClause) {
        Map<String, Object> columnValues = ((JavaContentValues) values).getValues();
        StringBuilder sql = new StringBuilder("UPDATE ").append(table).append(" SET ");
        boolean first = true;
        for (String column : columnValues.keySet()) {
            // Keys a and b give "UPDATE t SET a = ?, b = ?". An empty map leaves "SET " with
            // nothing after it, which SQLite rejects, so executeUpdate throws RuntimeException.
            sql.append(first ? "" : ", ").append(column).append(" = ?");
            first = false;
        }
        sql.append(where(whereClause));
        // bind walks the same LinkedHashMap, so the first ? gets a's value and the second gets
        // b's.
        return executeUpdate(sql.toString(), columnValues);
    }
    //endregion statements

    /**
     * Returns the rowid of the new row.
     */
    private long insertRow(String command, String table, IContentValues values) throws TSOSqlDbException {
        Map<String, Object> columnValues = ((JavaContentValues) values).getValues();
        StringBuilder columns = new StringBuilder();
        StringBuilder parameters = new StringBuilder();
        for (String column : columnValues.keySet()) {
            // Keys a and b give columns "a, b" and parameters "?, ?".
            columns.append(columns.length() == 0 ? "" : ", ").append(column);
            parameters.append(parameters.length() == 0 ? "?" : ", ?");
        }
        String sql = command + table + " (" + columns + ") VALUES (" + parameters + ")";
        // Held across the insert and the rowid read, so another thread's insert on the shared
        // connection cannot change the rowid returned.
        m_lock.lock();
        try {
            try (PreparedStatement statement = m_connection.prepareStatement(sql)) {
                bind(statement, columnValues);
                statement.executeUpdate();
            }
            try (Statement statement = m_connection.createStatement();
                 ResultSet resultSet = statement.executeQuery("SELECT last_insert_rowid()")) {
                // last_insert_rowid is per connection; -1 only if the query returns no row.
                return resultSet.next() ? resultSet.getLong(1) : -1;
            }
        } catch (SQLException e) {
            throw new TSOSqlDbException(e);
        } finally {
            m_lock.unlock();
        }
    }

    private int executeUpdate(String sql, Map<String, Object> parameterValues) {
        m_lock.lock();
        try (PreparedStatement statement = m_connection.prepareStatement(sql)) {
            // delete passes null because its SQL has no placeholders.
            if (parameterValues != null) {
                bind(statement, parameterValues);
            }
            return statement.executeUpdate();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            m_lock.unlock();
        }
    }

    private static void bind(PreparedStatement statement, Map<String, Object> values) throws SQLException {
        int index = 1;
        for (Object value : values.values()) {
            // JDBC parameter indexes start at 1.
            statement.setObject(index++, value);
        }
    }

    private static String where(String whereClause) {
        // A null or empty clause adds no WHERE, so delete removes every row and update changes
        // every row.
        return (whereClause == null || whereClause.isEmpty()) ? "" : " WHERE " + whereClause;
    }

    /**
     * Called by JavaSqlHelper.closeDb and by JavaDbManager when create or upgrade fails. The lock
     * makes it wait for another thread's open transaction.
     */
    void close() {
        m_lock.lock();
        try {
            m_connection.close();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            m_lock.unlock();
        }
    }
}
