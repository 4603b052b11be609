// Part of the test stand-ins (not the product): SM4 block cipher per GB/T 32907, used by the HSM and card stand-ins.
package com.quatetix.stubs;

public final class Sm4 {
	private static final byte[] SBOX = bytes(
			"d690e9fecce13db716b614c228fb2c052b679a762abe04c3aa441326498606999c4250f491ef987a33540b43edcfac62"
			+ "e4b31ca9c908e89580df94fa758f3fa64707a7fcf37317ba83593c19e6854fa8686b81b27164da8bf8eb0f4b70569d35"
			+ "1e240e5e6358d1a225227c3b01217887d40046579fd327524c3602e7a0c4c89eeabf8ad240c738b5a3f7f2cef96115a1"
			+ "e0ae5da49b341a55ad933230f58cb1e31df6e22e8266ca60c02923ab0d534e6fd5db3745defd8e2f03ff6a726d6c5b51"
			+ "8d1baf92bbddbc7f11d95c411f105ad80ac13188a5cd7bbd2d74d012b8e5b4b08969974a0c96777e65b9f109c56ec684"
			+ "18f07dec3adc4d2079ee5f3ed7cb3948");
	private static final int[] FK = { 0xa3b1bac6, 0x56aa3350, 0x677d9197, 0xb27022dc };

	private final int[] rk = new int[32];

	public Sm4(byte[] key16) {
		if (key16 == null || key16.length != 16)
			throw new IllegalArgumentException("SM4 key must be 16 bytes");
		int[] k = new int[36];
		for (int i = 0; i < 4; i++)
			k[i] = load(key16, 4 * i) ^ FK[i];
		for (int i = 0; i < 32; i++) {
			int ck = 0;
			for (int j = 0; j < 4; j++)
				ck = (ck << 8) | (((4 * i + j) * 7) & 0xff);
			int t = tau(k[i + 1] ^ k[i + 2] ^ k[i + 3] ^ ck);
			k[i + 4] = k[i] ^ t ^ Integer.rotateLeft(t, 13) ^ Integer.rotateLeft(t, 23);
			rk[i] = k[i + 4];
		}
	}

	public void encryptBlock(byte[] in, int inOff, byte[] out, int outOff) {
		crypt(in, inOff, out, outOff, false);
	}

	public void decryptBlock(byte[] in, int inOff, byte[] out, int outOff) {
		crypt(in, inOff, out, outOff, true);
	}

	private void crypt(byte[] in, int inOff, byte[] out, int outOff, boolean reverse) {
		int x0 = load(in, inOff), x1 = load(in, inOff + 4), x2 = load(in, inOff + 8), x3 = load(in, inOff + 12);
		for (int i = 0; i < 32; i++) {
			int t = tau(x1 ^ x2 ^ x3 ^ rk[reverse ? 31 - i : i]);
			int x4 = x0 ^ t ^ Integer.rotateLeft(t, 2) ^ Integer.rotateLeft(t, 10) ^ Integer.rotateLeft(t, 18) ^ Integer.rotateLeft(t, 24);
			x0 = x1;
			x1 = x2;
			x2 = x3;
			x3 = x4;
		}
		store(x3, out, outOff);
		store(x2, out, outOff + 4);
		store(x1, out, outOff + 8);
		store(x0, out, outOff + 12);
	}

	private static int tau(int a) {
		return ((SBOX[(a >>> 24) & 0xff] & 0xff) << 24) | ((SBOX[(a >>> 16) & 0xff] & 0xff) << 16)
				| ((SBOX[(a >>> 8) & 0xff] & 0xff) << 8) | (SBOX[a & 0xff] & 0xff);
	}

	private static int load(byte[] b, int off) {
		return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
	}

	private static void store(int v, byte[] b, int off) {
		b[off] = (byte) (v >>> 24);
		b[off + 1] = (byte) (v >>> 16);
		b[off + 2] = (byte) (v >>> 8);
		b[off + 3] = (byte) v;
	}

	private static byte[] bytes(String hex) {
		byte[] r = new byte[hex.length() / 2];
		for (int i = 0; i < r.length; i++)
			r[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return r;
	}
}
