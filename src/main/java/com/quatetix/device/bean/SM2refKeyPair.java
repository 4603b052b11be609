/*
 * Mutable holder for an SM2 public and private key. It is filled either through the two-argument
 * constructor, or through the empty constructor followed by the setters.
 */
package com.quatetix.device.bean;

public class SM2refKeyPair {
	private SM2refPublicKey publicKey;
	private SM2refPrivateKey privateKey;
	public SM2refKeyPair(SM2refPublicKey publicKey, SM2refPrivateKey privateKey){
		this.publicKey = publicKey;
		this.privateKey = privateKey;
	}
	/**
	 * Both keys stay null until the setters are called.
	 */
	public SM2refKeyPair(){
	}
	public SM2refPublicKey getPublicKey() {
		return publicKey;
	}
	public void setPublicKey(SM2refPublicKey publicKey) {
		this.publicKey = publicKey;
	}
	public SM2refPrivateKey getPrivateKey() {
		return privateKey;
	}
	public void setPrivateKey(SM2refPrivateKey privateKey) {
		this.privateKey = privateKey;
	}
}
