/*
 * Holds an SM2 private scalar D with a bit count and converts it to and from a 4-byte bits header
 * followed by ECCref_MAX_LEN bytes of D. parse and getRefFormatBytes share the cached
 * eccRefPrivateKey buffer.
 */
package com.quatetix.device.bean;

import com.quatetix.util.ConvertUtil;

import java.math.BigInteger;

public class SM2refPrivateKey {

	public SM2refPrivateKey() {
	}

	/**
	 * bits is set to 256 whatever the length of D.
	 */
	public SM2refPrivateKey(byte[] D) {
		this.bits = 256;
		this.D = D;
	}

	private int bits;

	public int getBits() {
		return bits;
	}

	private byte[] D = new byte[32];

	public byte[] getD() {
		return D;
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		String nl = System.getProperty("line.separator");
		buf.append("ECC Private key").append(nl);
		buf.append("          bits: ").append(bits).append(nl);
		// Uses signed BigInteger, so a D whose top bit is set prints as a negative hex value.
		buf.append("             D: ").append(new BigInteger(D).toString(16))
				.append(nl);
		return buf.toString();
	}

	private byte[] eccRefPrivateKey = null;

	public void parse(byte[] privateKey) {
		// Caches the caller's array itself, so getRefFormatBytes later returns that same array.
		eccRefPrivateKey = privateKey;

		byte[] temp = new byte[4];

		int index = 0;
		for (int i = 0; i < 4; i++) {
			temp[i] = privateKey[index];
			index++;
		}
		bits = ConvertUtil.ByteToInt(temp);

		temp = new byte[GlobalData.ECCref_MAX_LEN];
		System.arraycopy(privateKey, 4, temp, 0, GlobalData.ECCref_MAX_LEN);
		D = temp;
	}

	public static int getSize() {
		return GlobalData.ECCref_MAX_LEN + 4;
	}

	public byte[] getRefFormatBytes() {
		// Once parsed or built, the cached bytes are returned as they are; later edits to the
		// array from getD do not reach them.
		if (eccRefPrivateKey != null) {
			return eccRefPrivateKey;
		}
		if (bits > 0) {
			eccRefPrivateKey = new byte[getSize()];
			ConvertUtil.IntToByte(bits, eccRefPrivateKey, 0);
			System.arraycopy(D, 0, eccRefPrivateKey, 4,
					GlobalData.ECCref_MAX_LEN);
			return eccRefPrivateKey;
		} else {
			return null;
		}
	}
}
