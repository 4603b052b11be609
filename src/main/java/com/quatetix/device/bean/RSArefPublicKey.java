/*
 * Holds an RSA public key as a bit count plus modulus n and exponent e, each kept in a fixed
 * RSAref_MAX_LEN-byte buffer, and converts it to and from a flat layout: a 4-byte bits header,
 * then n, then e. setN and setE right-align shorter big-endian values, and setN also derives bits
 * from the length. getRefFormatBytes writes this layout and parse reads it back, both over
 * getSize() bytes.
 */
package com.quatetix.device.bean;

import com.quatetix.util.ConvertUtil;
import com.quatetix.util.PrintUtil;

public class RSArefPublicKey implements IRSAPublicKey {
	public int bits;

	public RSArefPublicKey(int bits, byte[] n, byte[] e) {
		this.bits = bits;
		this.n = n;
		this.e = e;
	}

	public RSArefPublicKey() {

	}

	public boolean setBits(int bits) {
		this.bits = bits;
		return true;
	}

	private byte[] n = new byte[GlobalData.RSAref_MAX_LEN];

	public byte[] getN() {
		return n;
	}

	private byte[] e = new byte[GlobalData.RSAref_MAX_LEN];

	public byte[] getE() {
		return e;
	}

	public int getBits() {
		return bits;
	}

	/**
	 * Returns null while bits is zero or negative, so a key made with the no-arg constructor needs
	 * setN or setBits first.
	 */
	public byte[] getRefFormatBytes() {
		if (bits > 0) {
			byte[] rsaRefPublicKey = new byte[getSize()];
			ConvertUtil.IntToByte(bits, rsaRefPublicKey, 0);
			System.arraycopy(n, 0, rsaRefPublicKey, 4,
					GlobalData.RSAref_MAX_LEN);
			System.arraycopy(e, 0, rsaRefPublicKey,
					(4 + GlobalData.RSAref_MAX_LEN), GlobalData.RSAref_MAX_LEN);
			return rsaRefPublicKey;
		} else {
			return null;
		}
	}

	public boolean setN(byte[] n) {
		// Allows one byte beyond the buffer so that a value carrying a leading sign byte still
		// fits.
		if (n.length > GlobalData.RSAref_MAX_LEN + 1) {
			return false;
		}
		// A leading zero byte is the sign byte and is skipped
		if (n[0] == 0) {
			// Example: a 129-byte modulus starting with 0x00 gives bits = 128 << 3 = 1024, and its
			// last 128 bytes are copied to the end of the buffer.
			bits = (n.length - 1) << 3;
			System.arraycopy(n, 1, this.n, GlobalData.RSAref_MAX_LEN - (n.length - 1),
					(n.length - 1));
		} else {
			bits = n.length << 3;
			System.arraycopy(n, 0, this.n, GlobalData.RSAref_MAX_LEN - n.length, n.length);
		}

		return true;
	}

	public boolean setE(byte[] e) {
		// Right-aligns the exponent, so a 3-byte value fills only the last three positions of e.
		if (e.length > GlobalData.RSAref_MAX_LEN) {
			return false;
		}
		System.arraycopy(e, 0, this.e, GlobalData.RSAref_MAX_LEN - e.length, e.length);

		return true;
	}

	/**
	 * Needs at least getSize() bytes; n and e are filled in place rather than replaced.
	 */
	public void parse(byte[] bytes) {
		byte[] temp = new byte[4];
		int index = 0;
		for (int i = 0; i < 4; i++) {
			temp[i] = bytes[index];
			index++;
		}
		bits = ConvertUtil.ByteToInt(temp);
		System.arraycopy(bytes, 4, this.n, 0, GlobalData.RSAref_MAX_LEN);
		System.arraycopy(bytes, (4 + GlobalData.RSAref_MAX_LEN), this.e, 0,
				GlobalData.RSAref_MAX_LEN);
	}

	public int getSize() {
		return 4 + 2 * GlobalData.RSAref_MAX_LEN;
	}

	public String toString() {
		String str = "";
		str += "e: \n" + PrintUtil.toHexString(e);
		str += "n: \n" + PrintUtil.toHexString(n);
		return str;
	}
}
