/*
 * Checked exception that carries only a message string, with no wrapped cause.
 */
package com.intel.wearable.platform.timeiq.exception;

public class MethodNotFoundException extends Exception {

	private static final long serialVersionUID = -9012700918440560245L;

	public MethodNotFoundException(String message) {
		super(message);
	}
	
}
