/*
 * Holds a public and a private key as raw byte arrays; the constructor stores the given references
 * and the getters return them without copying.
 */
package com.quatetix.device.bean;

/**
 * 字节形式的公私钥对
 */
public class ByteKeyPair {
	private byte[] pubKeyData;
	private byte[] priKeyData;

	public ByteKeyPair(byte[] pubKeyData, byte[] priKeyData) {
		this.pubKeyData = pubKeyData;
		this.priKeyData = priKeyData;
	}

	public byte[] getPubKeyData() {
		return pubKeyData;
	}

	public byte[] getPriKeyData() {
		return priKeyData;
	}
}
