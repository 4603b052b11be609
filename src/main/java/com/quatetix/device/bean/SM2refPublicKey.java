/*
 * Holds an SM2 public point (x, y) with a bit count and converts it to and from a layout of a
 * 4-byte bits header, then x, then y, each ECCref_MAX_LEN bytes. parse stores its input as the
 * cached eccRefPublicKey, and getRefFormatBytes returns that cache or builds it once from bits, x
 * and y.
 */
package com.quatetix.device.bean;

import com.quatetix.util.ConvertUtil;

import java.math.BigInteger;

public class SM2refPublicKey {

	private int bits;

	public int getBits() {
		return bits;
	}

	private byte[] x = new byte[32];

	public byte[] getX() {
		return x;
	}

	private byte[] y = new byte[32];

	public byte[] getY() {
		return y;
	}

	private byte[] eccRefPublicKey = null;

	public SM2refPublicKey() {
	}

	/**
	 * bits is set to 256 regardless of the array lengths; getRefFormatBytes needs each array to
	 * hold at least ECCref_MAX_LEN bytes.
	 */
	public SM2refPublicKey(byte[] x, byte[] y) {
		this.bits = 256;
		this.x = x;
		this.y = y;
	}

	public void parse(byte[] publicKey) {
		// The input array itself becomes the cache, so getRefFormatBytes returns the caller's
		// array.
		eccRefPublicKey = publicKey;
		byte[] temp = new byte[4];

		int index = 0;
		for (int i = 0; i < 4; i++) {
			temp[i] = publicKey[index];
			index++;
		}
		bits = ConvertUtil.ByteToInt(temp);

		temp = new byte[GlobalData.ECCref_MAX_LEN];
		System.arraycopy(publicKey, 4, temp, 0, GlobalData.ECCref_MAX_LEN);
		x = temp;

		temp = new byte[GlobalData.ECCref_MAX_LEN];
		System.arraycopy(publicKey, 4 + GlobalData.ECCref_MAX_LEN, temp, 0,
				GlobalData.ECCref_MAX_LEN);
		y = temp;
	}

	public static int getSize() {
		return GlobalData.ECCref_MAX_LEN * 2 + 4;
	}

	public byte[] getRefFormatBytes() {
		// The cache is built only once, so later edits to the arrays from getX or getY are not
		// reflected in it.
		if (eccRefPublicKey != null) {
			return eccRefPublicKey;
		}
		if (bits > 0) {
			eccRefPublicKey = new byte[getSize()];
			ConvertUtil.IntToByte(bits, eccRefPublicKey, 0);
			System.arraycopy(x, 0, eccRefPublicKey, 4,
					GlobalData.ECCref_MAX_LEN);
			System.arraycopy(y, 0, eccRefPublicKey,
					4 + GlobalData.ECCref_MAX_LEN, GlobalData.ECCref_MAX_LEN);
			return eccRefPublicKey;
		} else {
			return null;
		}
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		String nl = System.getProperty("line.separator");
		buf.append("ECC Public key").append(nl);
		buf.append("         bits: ").append(bits).append(nl);
		// Signed conversion: a coordinate whose top bit is set prints with a minus sign.
		buf.append("            X: ").append(new BigInteger(x).toString(16))
				.append(nl);
		buf.append("            Y: ").append(new BigInteger(y).toString(16))
				.append(nl);
		return buf.toString();
	}
}
