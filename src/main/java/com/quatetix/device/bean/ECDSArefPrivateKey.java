/*
 * Gives the SM2 private key layout an ECDSA type; both constructors only delegate to
 * SM2refPrivateKey.
 */
package com.quatetix.device.bean;

/**
 * ECDSA私钥，格式同SM2私钥：位数 | D
 */
public class ECDSArefPrivateKey extends SM2refPrivateKey {
	public ECDSArefPrivateKey() {
	}
	public ECDSArefPrivateKey(byte[] D) {
		super(D);
	}
}
