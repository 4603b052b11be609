/*
 * Gives the SM2 public key layout an ECDSA type; both constructors only delegate to
 * SM2refPublicKey.
 */
package com.quatetix.device.bean;

/**
 * ECDSA公钥，格式同SM2公钥：位数 | x | y
 */
public class ECDSArefPublicKey extends SM2refPublicKey {
	public ECDSArefPublicKey() {
	}
	public ECDSArefPublicKey(byte[] x, byte[] y) {
		super(x, y);
	}
}
