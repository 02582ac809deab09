/*
 * Cursor over the rows from ISqlDb.rawQuery, read by a column index that can be looked up from a
 * column name.
 */
package com.intel.wearable.platform.timeiq.common.storage.db;

public interface ICursor {
	String getString(int columnIndex);
	int getInt(int columnIndex);
	byte[] getBlob(int columnIndex);
	boolean moveToNext();
	void close();
	boolean moveToFirst();
	int getColumnIndex(String name);
	public boolean isClosed();
	public boolean isFirst();
	public boolean isLast();
}
