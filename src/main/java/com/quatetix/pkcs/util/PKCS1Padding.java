/*
 * Static padding helpers. PKCS#1 v1.5 type 2 pads with nonzero random filler for encryption, type
 * 1 pads with 0xFF filler for signatures, and one shared routine unpads both after checking the
 * block type. PKCS#7 pads and unpads to 16-byte blocks. Oversized data and malformed padding are
 * reported by returning null.
 */
package com.quatetix.pkcs.util;

import java.security.SecureRandom;
import java.util.Arrays;

/**
 * PKCS#1 v1.5填充（加密类型2，签名类型1）及对称数据的PKCS#7填充
 */
public class PKCS1Padding {
	private static final int SYMMETRY_BLOCK = 16;

	/**
	 * One generator is shared by every call to EncPadding.
	 */
	private static SecureRandom random = new SecureRandom();

	/**
	 * 加密填充：00 02 PS 00 D，PS为非零随机数
	 * @return k字节的填充结果，数据太长返回null
	 */
	public static byte[] EncPadding(byte[] data, int k) {
		// Leaves room for two marker bytes, at least 8 filler bytes and a zero separator, so k =
		// 128 allows at most 117 data bytes.
		if (data.length > k - 11) {
			return null;
		}
		// out[0] and the separator stay 0 from array initialization.
		byte[] out = new byte[k];
		out[1] = 0x02;
		// Filler spans index 2 up to just before the separator at k - data.length - 1. For
		// example, k = 16 with 5 data bytes gives filler at 2..9, separator at 10 and data at
		// 11..15.
		for (int i = 2; i < k - data.length - 1; i++) {
			// Zero draws are repeated, because a zero in the filler would be taken as the
			// separator when unpadding.
			do {
				out[i] = (byte) random.nextInt(256);
			} while (out[i] == 0);
		}
		System.arraycopy(data, 0, out, k - data.length, data.length);
		return out;
	}

	/**
	 * 去掉加密填充
	 * @return 数据，格式非法返回null
	 */
	public static byte[] EncUnpadding(byte[] data) {
		return unpadding(data, 0x02);
	}

	/**
	 * 签名填充：00 01 FF..FF 00 D
	 * @return k字节的填充结果，数据太长返回null
	 */
	public static byte[] SignPadding(byte[] data, int k) {
		if (data.length > k - 11) {
			return null;
		}
		byte[] out = new byte[k];
		out[1] = 0x01;
		// Same layout as encryption padding, but the filler is all 0xFF.
		Arrays.fill(out, 2, k - data.length - 1, (byte) 0xff);
		System.arraycopy(data, 0, out, k - data.length, data.length);
		return out;
	}

	/**
	 * 去掉签名填充
	 * @return 数据，格式非法返回null
	 */
	public static byte[] SignUnpadding(byte[] data) {
		return unpadding(data, 0x01);
	}

	private static byte[] unpadding(byte[] data, int type) {
		// The length 11 is the smallest block that can hold the padding overhead.
		if (data == null || data.length < 11 || data[0] != 0 || data[1] != type) {
			return null;
		}
		int i = 2;
		// Scans to the first zero byte, and for type 1 rejects any filler byte other than 0xFF.
		while (i < data.length && data[i] != 0) {
			if (type == 0x01 && data[i] != (byte) 0xff) {
				return null;
			}
			i++;
		}
		// Rejects a missing separator or fewer than 8 filler bytes. For example, 00 02 followed by
		// a zero at index 5 returns null.
		if (i == data.length || i < 10) {
			return null;
		}
		// If the separator is the last byte, the result is an empty array.
		return Arrays.copyOfRange(data, i + 1, data.length);
	}

	/**
	 * 对称数据填充到16字节的整数倍（PKCS#7）
	 */
	public static byte[] SymmetryPadding(byte[] data) {
		// Always adds 1 to 16 bytes: 16 input bytes gain a full block of 0x10, and 53 bytes gain
		// 11 bytes of 0x0B to reach 64.
		int pad = SYMMETRY_BLOCK - data.length % SYMMETRY_BLOCK;
		byte[] out = Arrays.copyOf(data, data.length + pad);
		Arrays.fill(out, data.length, out.length, (byte) pad);
		return out;
	}

	/**
	 * 去掉对称数据填充
	 * @return 数据，填充非法返回null
	 */
	public static byte[] SymmetryUnpadding(byte[] data) {
		// Rejects empty input and any length that is not a multiple of 16.
		if (data.length == 0 || data.length % SYMMETRY_BLOCK != 0) {
			return null;
		}
		// The last byte, read unsigned, gives the pad length, which must be 1 to 16. Each of the
		// last pad bytes must equal it.
		int pad = data[data.length - 1] & 0xff;
		if (pad < 1 || pad > SYMMETRY_BLOCK) {
			return null;
		}
		for (int i = data.length - pad; i < data.length; i++) {
			if (data[i] != (byte) pad) {
				return null;
			}
		}
		return Arrays.copyOf(data, data.length - pad);
	}
}
