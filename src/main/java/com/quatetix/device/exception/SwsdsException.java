/*
 * Checked exception built from a message only, with no cause constructor.
 */
package com.quatetix.device.exception;

public class SwsdsException extends Exception {
	private static final long serialVersionUID = 1L;

	public SwsdsException(String message) {
		super(message);
	}
}
