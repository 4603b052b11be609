/*
 * Holds an SM2 ciphertext as the byte fields x, y, C and M plus cLength, and converts it between
 * BigInteger values, raw arrays and one flat layout. toBytes writes cLength as a 4-byte header
 * followed by x, y, C and M at fixed offsets, and parse reads that same layout back into new
 * arrays. getSize gives the layout's length. The BigInteger constructor fits each value to a fixed
 * width of 32 bytes, or 136 bytes for C, and the getBigInteger getters read the bytes back as
 * unsigned.
 */
package com.quatetix.device.bean;

import com.quatetix.util.ConvertUtil;
import com.quatetix.util.PrintUtil;

import java.math.BigInteger;
import java.util.Arrays;

public class SM2refCipher {

	public SM2refCipher() {
		this.cLength = 32;
	}

	/**
	 * Stores the given arrays by reference with no length checks; toBytes later copies fixed
	 * lengths out of them.
	 */
	public SM2refCipher(byte[] x, byte[] y, byte[] C, byte[] M, int cLength) {
		this.x = x;
		this.y = y;
		this.C = C;
		this.M = M;
		this.cLength = cLength;
	}

	// Shorter values are left-padded to their field width with a sign-fill byte
	public SM2refCipher(int cLength, BigInteger x, BigInteger y, BigInteger C,
			BigInteger M) {
		this.cLength = cLength;
		byte[] tmp = x.toByteArray();
		// Example: x = 255 gives toByteArray [0x00, 0xFF], so x becomes thirty 0x00 fill bytes
		// followed by those two bytes.
		if (tmp.length < 32) {
			int n = 0;
			if (x.signum() == 1) {
				n = 0;
			} else {
				n = -1;
			}
			this.x = new byte[32];
			Arrays.fill(this.x, (byte) n);
			System.arraycopy(tmp, 0, this.x, this.x.length - tmp.length,
					tmp.length);
		} else {
			// A 33-byte result, such as a 256-bit positive value with a leading 0x00 sign byte,
			// keeps only its last 32 bytes, so the sign byte is dropped.
			this.x = Arrays.copyOfRange(tmp, tmp.length - 32, tmp.length);
		}

		tmp = y.toByteArray();
		if (tmp.length < 32) {
			int n = 0;
			if (y.signum() == 1) {
				n = 0;
			} else {
				n = -1;
			}
			this.y = new byte[32];
			Arrays.fill(this.y, (byte) n);
			System.arraycopy(tmp, 0, this.y, this.y.length - tmp.length,
					tmp.length);
		} else {
			this.y = Arrays.copyOfRange(tmp, tmp.length - 32, tmp.length);
		}

		tmp = C.toByteArray();
		// C follows the same rule, but at a width of 136 bytes.
		if (tmp.length < 136) {
			int n = 0;
			if (C.signum() == 1) {
				n = 0;
			} else {
				n = -1;
			}
			this.C = new byte[136];
			Arrays.fill(this.C, (byte) n);
			System.arraycopy(tmp, 0, this.C, this.C.length - tmp.length,
					tmp.length);
		} else {
			this.C = Arrays.copyOfRange(tmp, tmp.length - 136, tmp.length);
		}

		tmp = M.toByteArray();
		if (tmp.length < 32) {
			int n = 0;
			if (M.signum() == 1) {
				n = 0;
			} else {
				n = -1;
			}
			this.M = new byte[32];
			Arrays.fill(this.M, (byte) n);
			System.arraycopy(tmp, 0, this.M, this.M.length - tmp.length,
					tmp.length);
		} else {
			this.M = Arrays.copyOfRange(tmp, tmp.length - 32, tmp.length);
		}
	}

	private byte[] x = new byte[32];

	private byte[] y = new byte[32];

	private byte[] C = new byte[136];

	private byte[] M = new byte[32];

	private int cLength;

	public byte[] getX() {
		return x;
	}

	public byte[] getY() {
		return y;
	}

	public byte[] getC() {
		return C;
	}

	public byte[] getM() {
		return M;
	}

	public int getCLength() {
		return cLength;
	}

	/**
	 * Signum 1 treats the bytes as unsigned, so a leading 0xFF byte still gives a positive value.
	 */
	public BigInteger getBigIntegerX() {
		return new BigInteger(1, x);
	}

	public BigInteger getBigIntegerY() {
		return new BigInteger(1, y);
	}

	public BigInteger getBigIntegerC() {
		return new BigInteger(1, C);
	}

	public BigInteger getBigIntegerM() {
		return new BigInteger(1, M);
	}

	public String toString() {
		String str = "";
		str += "ECCCipher\n";
		str += "cLength: " + cLength + "\n";
		str += "x: \n" + PrintUtil.toHexString(x);
		str += "y: \n" + PrintUtil.toHexString(y);
		str += "C: \n" + PrintUtil.toHexString(C);
		str += "M: \n" + PrintUtil.toHexString(M);
		return str;
	}

	/**
	 * With L = ECCref_MAX_LEN and CL = ECCref_MAX_CIPHER_LEN, x goes at offset 4, y at 4+L, C at
	 * 4+2L and M at 4+2L+CL. Each field must hold at least the number of bytes copied from it.
	 */
	public byte[] toBytes() {
		byte[] buffer = new byte[getSize()];
		ConvertUtil.IntToByte(cLength, buffer, 0);
		System.arraycopy(x, 0, buffer, 4, GlobalData.ECCref_MAX_LEN);
		System.arraycopy(y, 0, buffer, (4 + 1 * GlobalData.ECCref_MAX_LEN),
				GlobalData.ECCref_MAX_LEN);
		System.arraycopy(C, 0, buffer, (4 + 2 * GlobalData.ECCref_MAX_LEN),
				GlobalData.ECCref_MAX_CIPHER_LEN);
		System.arraycopy(M, 0, buffer, (4 + 2 * GlobalData.ECCref_MAX_LEN
						+ GlobalData.ECCref_MAX_CIPHER_LEN),
				GlobalData.ECCref_MAX_LEN);
		return buffer;
	}

	/**
	 * Equals the header plus x, y and M (3L) plus C (CL).
	 */
	public static int getSize() {
		return GlobalData.ECCref_MAX_LEN * 3
				+ GlobalData.ECCref_MAX_CIPHER_LEN + 4;
	}

	/**
	 * Each field gets a new array, so arrays returned earlier by the getters keep their old
	 * contents.
	 */
	public void parse(byte[] cipher) {

		byte[] temp = new byte[4];
		System.arraycopy(cipher, 0, temp, 0, 4);
		cLength = ConvertUtil.ByteToInt(temp);
		temp = new byte[GlobalData.ECCref_MAX_LEN];
		System.arraycopy(cipher, (4), temp, 0, GlobalData.ECCref_MAX_LEN);
		x = temp;
		temp = new byte[GlobalData.ECCref_MAX_LEN];
		System.arraycopy(cipher, (4 + 1 * GlobalData.ECCref_MAX_LEN), temp, 0,
				GlobalData.ECCref_MAX_LEN);
		y = temp;
		temp = new byte[GlobalData.ECCref_MAX_CIPHER_LEN];
		System.arraycopy(cipher, (4 + 2 * GlobalData.ECCref_MAX_LEN), temp, 0,
				GlobalData.ECCref_MAX_CIPHER_LEN);
		C = temp;
		temp = new byte[GlobalData.ECCref_MAX_LEN];
		System.arraycopy(cipher, (4 + 2 * GlobalData.ECCref_MAX_LEN + GlobalData.ECCref_MAX_CIPHER_LEN), temp, 0,
				GlobalData.ECCref_MAX_LEN);
		M = temp;
	}

	

}
