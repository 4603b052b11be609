/*
 * Holds an SM2 signature as the byte arrays r and s. toBytes writes them back to back with no
 * header and parse splits a buffer of the same layout, each part ECCref_MAX_LEN bytes, matching
 * getSize. The BigInteger constructor fits each value to 32 bytes, and the getBigInteger getters
 * read the bytes back as unsigned.
 */
package com.quatetix.device.bean;

import com.quatetix.util.PrintUtil;

import java.math.BigInteger;
import java.util.Arrays;

public class SM2refSignature {

	private byte[] r;

	private byte[] s;

	public SM2refSignature() {

	}

	/**
	 * Keeps the arrays by reference; toBytes later needs each to hold at least ECCref_MAX_LEN
	 * bytes.
	 */
	public SM2refSignature(byte[] r, byte[] s) {
		this.r = r;
		this.s = s;
	}

	public SM2refSignature(BigInteger r, BigInteger s) {
		byte[] tmp = r.toByteArray();
		// Example: r = 1 gives toByteArray [0x01], so r becomes thirty-one 0x00 bytes and then
		// 0x01.
		if (tmp.length < 32) {
			int n = 0;
			if (r.signum() == 1) {
				n = 0;
			} else {
				n = -1;
			}
			this.r = new byte[32];
			Arrays.fill(this.r, (byte) n);
			System.arraycopy(tmp, 0, this.r, this.r.length - tmp.length,
					tmp.length);
		} else {
			// A 33-byte array keeps only its last 32 bytes, which drops a leading sign byte.
			this.r = Arrays.copyOfRange(tmp, tmp.length - 32, tmp.length);
		}

		tmp = s.toByteArray();
		if (tmp.length < 32) {
			int n = 0;
			if (s.signum() == 1) {
				n = 0;
			} else {
				n = -1;
			}
			this.s = new byte[32];
			Arrays.fill(this.s, (byte) n);
			System.arraycopy(tmp, 0, this.s, this.s.length - tmp.length,
					tmp.length);
		} else {
			this.s = Arrays.copyOfRange(tmp, tmp.length - 32, tmp.length);
		}

	}

	public byte[] getR() {
		return r;
	}

	public byte[] getS() {
		return s;
	}

	/**
	 * Signum 1 treats the bytes as unsigned, so a first byte of 0x80 or above does not make the
	 * value negative.
	 */
	public BigInteger getBigIntegerR() {
		return new BigInteger(1, r);
	}

	public BigInteger getBigIntegerS() {
		return new BigInteger(1, s);
	}

	public String toString() {
		return "ECCSignature\nr: \n" + PrintUtil.toHexString(r) + "\n" + "s: \n"
				+ PrintUtil.toHexString(s);
	}

	/**
	 * Reads r from offset 0 and s from offset ECCref_MAX_LEN into new arrays; the input must be at
	 * least getSize() bytes.
	 */
	public void parse(byte[] signature) {
		byte[] temp = new byte[GlobalData.ECCref_MAX_LEN];
		System.arraycopy(signature, 0, temp, 0, GlobalData.ECCref_MAX_LEN);
		r = temp;
		temp = new byte[GlobalData.ECCref_MAX_LEN];
		System.arraycopy(signature, (GlobalData.ECCref_MAX_LEN), temp, 0,
				GlobalData.ECCref_MAX_LEN);
		s = temp;
	}

	public static int getSize() {
		return GlobalData.ECCref_MAX_LEN * 2;
	}

	public byte[] toBytes() {
		byte[] temp = new byte[GlobalData.ECCref_MAX_LEN * 2];
		System.arraycopy(r, 0, temp, 0, GlobalData.ECCref_MAX_LEN);
		System.arraycopy(s, 0, temp, GlobalData.ECCref_MAX_LEN,
				GlobalData.ECCref_MAX_LEN);
		return temp;
	}
}
