/*
 * Checked exception with only a message; IRandom.genRandom and verifyMac declare it alongside
 * CryptoException.
 */
package com.quatetix.device.crypto;

/**
 * 随机数异常
 */
public class RandomException extends Exception {
	private static final long serialVersionUID = 1L;

	public RandomException(String message) {
		super(message);
	}
}
