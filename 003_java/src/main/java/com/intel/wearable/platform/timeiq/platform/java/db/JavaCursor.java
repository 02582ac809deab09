package com.intel.wearable.platform.timeiq.platform.java.db;

import com.intel.wearable.platform.timeiq.common.storage.db.ICursor;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Cursor over the rows of one query. The rows are read into memory when it is built, because a
 * JDBC result set only moves forward and cannot tell whether a row is the last one.
 * The position starts before the first row.
 */
public class JavaCursor implements ICursor {

    private final String[] m_columnNames;
    private final List<Object[]> m_rows = new ArrayList<Object[]>();
    private int m_position = -1;
    private boolean m_closed = false;

    JavaCursor(ResultSet resultSet) throws SQLException {
        ResultSetMetaData metaData = resultSet.getMetaData();
        int columnCount = metaData.getColumnCount();
        m_columnNames = new String[columnCount];
        for (int i = 0; i < columnCount; i++) {
            m_columnNames[i] = metaData.getColumnLabel(i + 1);
        }
        while (resultSet.next()) {
            Object[] row = new Object[columnCount];
            for (int i = 0; i < columnCount; i++) {
                row[i] = resultSet.getObject(i + 1);
            }
            m_rows.add(row);
        }
    }

    private Object getValue(int columnIndex) {
        if (m_closed || m_position < 0 || m_position >= m_rows.size()) {
            throw new IllegalStateException("Cursor is not on a row (position " + m_position + " of " + m_rows.size() + ")");
        }
        return m_rows.get(m_position)[columnIndex];
    }

    @Override
    public String getString(int columnIndex) {
        Object value = getValue(columnIndex);
        return value == null ? null : String.valueOf(value);
    }

    @Override
    public int getInt(int columnIndex) {
        Object value = getValue(columnIndex);
        // NULL reads as 0, as in SQLite.
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    @Override
    public byte[] getBlob(int columnIndex) {
        return (byte[]) getValue(columnIndex);
    }

    @Override
    public boolean moveToNext() {
        if (m_position < m_rows.size()) {
            m_position++;
        }
        return m_position < m_rows.size();
    }

    @Override
    public void close() {
        m_closed = true;
        m_rows.clear();
    }

    @Override
    public boolean moveToFirst() {
        m_position = 0;
        return !m_rows.isEmpty();
    }

    /**
     * Returns -1 for an unknown column; names match ignoring case, as SQLite does.
     */
    @Override
    public int getColumnIndex(String name) {
        for (int i = 0; i < m_columnNames.length; i++) {
            if (m_columnNames[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean isClosed() {
        return m_closed;
    }

    @Override
    public boolean isFirst() {
        return !m_rows.isEmpty() && m_position == 0;
    }

    @Override
    public boolean isLast() {
        return !m_rows.isEmpty() && m_position == m_rows.size() - 1;
    }
}
