/*
 * Gives the SM2 r | s signature layout an ECDSA type; both constructors only delegate to
 * SM2refSignature.
 */
package com.quatetix.device.bean;

/**
 * ECDSA签名值，格式同SM2签名值：r | s
 */
public class ECDSArefSignature extends SM2refSignature {
	public ECDSArefSignature() {
	}
	public ECDSArefSignature(byte[] r, byte[] s) {
		super(r, s);
	}
}
