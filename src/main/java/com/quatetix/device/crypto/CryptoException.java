/*
 * Checked exception for device failures, built either from a message or by wrapping another
 * throwable as its cause.
 */
package com.quatetix.device.crypto;

/**
 * 密码设备异常
 */
public class CryptoException extends Exception {
	private static final long serialVersionUID = 1L;

	public CryptoException(String message) {
		super(message);
	}

	public CryptoException(Throwable cause) {
		super(cause);
	}
}
