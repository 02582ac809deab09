/*
 * Platform-neutral SQL database handle covering transactions, the schema version, raw queries and
 * statements, and row insert, update, replace and delete. execSQL and the OrThrow variants report
 * failure through TSOSqlDbException.
 */
package com.intel.wearable.platform.timeiq.common.storage.db;

import com.intel.wearable.platform.timeiq.dblayer.interfaces.IDbPlatformImpl;

public interface ISqlDb extends IDbPlatformImpl {
	void beginTransaction();
	void beginTransactionNonExclusive();
	void endTransaction(); 
	void setTransactionSuccessful();
	boolean inTransaction();
	
	boolean isDbLockedByCurrentThread();
	
	int getVersion();
	void setVersion(int newVersion);
	
	IContentValues createContentValues(); 
	ICursor rawQuery(String query); 
	void execSQL(String statement) throws TSOSqlDbException;
	long insert(String tableName, IContentValues initialValues);
	long insertOrThrow(String tableName, IContentValues initialValues) throws TSOSqlDbException; 
	int delete(String table, String whereClause);
	int update(String table, IContentValues values, String whereClause);
	long replace(String table, IContentValues initialValues);
	long replaceOrThrow(String table, IContentValues initialValues) throws TSOSqlDbException;
	boolean needUpgrade(int newVersion);
}
