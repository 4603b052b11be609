/*
 * Immutable pair of a random value held as text and its MAC bytes, the result type of
 * IRandom.genRandom that verifyMac takes back.
 */
package com.quatetix.device.ext;

/**
 * 随机数及其Mac值
 */
public class RandomResult {
	private String random;
	private byte[] mac;

	public RandomResult(String random, byte[] mac) {
		this.random = random;
		this.mac = mac;
	}

	public String getRandom() {
		return random;
	}

	public byte[] getMac() {
		return mac;
	}
}
