/*
 * Checked exception carrying only a message, with no cause constructor.
 */
package com.quatetix.device.crypto;

/**
 * 签名验证服务异常
 */
public class SVSException extends Exception {
	private static final long serialVersionUID = 1L;

	public SVSException(String message) {
		super(message);
	}
}
