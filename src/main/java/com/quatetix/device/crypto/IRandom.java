/*
 * Declares random output as bytes or as a numeric string for a length and identifier string. It
 * also declares random values paired with a MAC, which verifyMac later checks against the same id.
 */
package com.quatetix.device.crypto;

import com.quatetix.device.ext.RandomResult;

/**
 * 随机数接口
 */
public interface IRandom {
	public byte[] getRadomByteArray(int length, String iwOid) throws CryptoException;

	public String getRadomNumber(int length, String iwOid) throws CryptoException;

	public RandomResult genRandom(byte[] id) throws CryptoException, RandomException;

	public int verifyMac(byte[] id, RandomResult result) throws RandomException, CryptoException;
}
