/*
 * Checked exception built from a message, optionally wrapping an underlying Exception as its
 * cause.
 */
package com.intel.wearable.platform.timeiq.exception;

public class TSODBException extends Exception {
	private static final long serialVersionUID = -8589980927016592723L;

	public TSODBException(String s) {
		super(s);
	}

	public TSODBException(String s, Exception e) {
		super(s, e);
	}

}
