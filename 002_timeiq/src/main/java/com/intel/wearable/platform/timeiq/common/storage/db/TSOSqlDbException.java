/*
 * Checked exception for SQL failures, built from a cause or from a message.
 */
package com.intel.wearable.platform.timeiq.common.storage.db;

public class TSOSqlDbException extends Exception {

	public TSOSqlDbException(Throwable ex) {
		super(ex);
	}
	
	public TSOSqlDbException(String reason) {
		super(reason);
	}
}
