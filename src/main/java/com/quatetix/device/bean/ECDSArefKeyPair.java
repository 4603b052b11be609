/*
 * Pairs an ECDSA public key with its private key. Both are fixed in the constructor and only read
 * back, since there are no setters.
 */
package com.quatetix.device.bean;

public class ECDSArefKeyPair {
	private ECDSArefPublicKey publicKey;
	private ECDSArefPrivateKey privateKey;
	public ECDSArefKeyPair(ECDSArefPublicKey publicKey, ECDSArefPrivateKey privateKey){
		this.publicKey = publicKey;
		this.privateKey = privateKey;
	}
	public ECDSArefPublicKey getPublicKey() {
		return publicKey;
	}
	public ECDSArefPrivateKey getPrivateKey() {
		return privateKey;
	}
}
