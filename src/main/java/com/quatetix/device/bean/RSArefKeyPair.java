/*
 * Pairs a private key and a public key through their interfaces, holding the given references. The
 * no-argument constructor leaves both null until the setters are called.
 */
package com.quatetix.device.bean;

public class RSArefKeyPair {
	private IRSAPrivateKey privateKey;
	private IRSAPublicKey publicKey;
	public RSArefKeyPair(IRSAPrivateKey privateKey,IRSAPublicKey publicKey){
		this.privateKey = privateKey;
		this.publicKey = publicKey;
	}
	public RSArefKeyPair(){
	}
	public IRSAPrivateKey getPrivateKey() {
		return privateKey;
	}
	public void setPrivateKey(IRSAPrivateKey privateKey) {
		this.privateKey = privateKey;
	}
	public IRSAPublicKey getPublicKey() {
		return publicKey;
	}
	public void setPublicKey(IRSAPublicKey publicKey) {
		this.publicKey = publicKey;
	}
}
