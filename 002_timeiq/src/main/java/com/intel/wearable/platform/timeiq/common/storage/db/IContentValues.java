/*
 * Column-name to value map passed to the insert, update and replace calls on ISqlDb.
 */
package com.intel.wearable.platform.timeiq.common.storage.db;

public interface IContentValues {
	void put(String key, int value);
	void put(String key, String value);
	void put(String key, boolean value);
	public Object get(String key);
	void remove(String key);
}
