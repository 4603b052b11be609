// Part of the test stand-ins (not the product): symmetric ciphers and modes by GM/T 0006 algorithm id.
// Algorithms: AES (javax.crypto), 3DES (javax.crypto), SM4 (Sm4). SM1 and SSF33 have no published
// specification, so here they are computed with SM4 (same key, same result as SM4).
// Modes, written once over a block function: ECB, CBC, OFB, CTR, and MAC (CBC-MAC).
package com.quatetix.stubs;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class Symmetric {
	private Symmetric() {
	}

	private static final int ECB = 0x01, CBC = 0x02, OFB = 0x08, MAC = 0x10, CTR = 0x20;

	private interface BlockFn {
		void apply(byte[] in, int inOff, byte[] out, int outOff);
	}

	public static byte[] encrypt(int algId, byte[] key, byte[] iv, byte[] data) {
		return run(algId, key, iv, data, true, false);
	}

	public static byte[] decrypt(int algId, byte[] key, byte[] iv, byte[] data) {
		return run(algId, key, iv, data, false, false);
	}

	public static byte[] mac(int algId, byte[] key, byte[] iv, byte[] data) {
		return run(algId, key, iv, data, true, true);
	}

	private static byte[] run(int algId, byte[] key, byte[] iv, byte[] data, boolean forEncrypt, boolean forMac) {
		int alg = algId & ~0xFF, mode = algId & 0xFF;
		if (forMac ? mode != MAC : (mode != ECB && mode != CBC && mode != OFB && mode != CTR))
			throw new IllegalArgumentException("unsupported mode in algorithm id 0x" + Integer.toHexString(algId));
		if (key == null)
			throw new IllegalArgumentException("key is null");
		int bs = alg == 0x800 ? 8 : 16;
		BlockFn enc, dec;
		switch (alg) {
		case 0x100: // SM1, computed with SM4
		case 0x200: // SSF33, computed with SM4
		case 0x2000: {
			Sm4 sm4 = new Sm4(key);
			enc = sm4::encryptBlock;
			dec = sm4::decryptBlock;
			break;
		}
		case 0x400:
			if (key.length != 16 && key.length != 24 && key.length != 32)
				throw new IllegalArgumentException("AES key must be 16, 24 or 32 bytes");
			enc = jce("AES", key, Cipher.ENCRYPT_MODE, bs);
			dec = jce("AES", key, Cipher.DECRYPT_MODE, bs);
			break;
		case 0x800: {
			byte[] k = key;
			if (key.length == 16) {
				k = new byte[24];
				System.arraycopy(key, 0, k, 0, 16);
				System.arraycopy(key, 0, k, 16, 8);
			} else if (key.length != 24)
				throw new IllegalArgumentException("3DES key must be 16 or 24 bytes");
			enc = jce("DESede", k, Cipher.ENCRYPT_MODE, bs);
			dec = jce("DESede", k, Cipher.DECRYPT_MODE, bs);
			break;
		}
		default:
			throw new IllegalArgumentException("unsupported algorithm in algorithm id 0x" + Integer.toHexString(algId));
		}
		if (data == null || data.length % bs != 0 || (forMac && data.length == 0))
			throw new IllegalArgumentException("data length must be a multiple of " + bs);
		byte[] chain = new byte[bs];
		if (iv != null) {
			if (iv.length < bs)
				throw new IllegalArgumentException("iv must be at least " + bs + " bytes");
			System.arraycopy(iv, 0, chain, 0, bs);
		}
		byte[] out = new byte[data.length];
		byte[] tmp = new byte[bs];
		for (int off = 0; off < data.length; off += bs) {
			switch (mode) {
			case ECB:
				(forEncrypt ? enc : dec).apply(data, off, out, off);
				break;
			case CBC:
			case MAC:
				if (forEncrypt) {
					for (int i = 0; i < bs; i++)
						tmp[i] = (byte) (data[off + i] ^ chain[i]);
					enc.apply(tmp, 0, out, off);
					System.arraycopy(out, off, chain, 0, bs);
				} else {
					dec.apply(data, off, tmp, 0);
					for (int i = 0; i < bs; i++)
						out[off + i] = (byte) (tmp[i] ^ chain[i]);
					System.arraycopy(data, off, chain, 0, bs);
				}
				break;
			case OFB:
				enc.apply(chain, 0, chain, 0);
				for (int i = 0; i < bs; i++)
					out[off + i] = (byte) (data[off + i] ^ chain[i]);
				break;
			default: // CTR
				enc.apply(chain, 0, tmp, 0);
				for (int i = 0; i < bs; i++)
					out[off + i] = (byte) (data[off + i] ^ tmp[i]);
				for (int i = bs - 1; i >= 0 && ++chain[i] == 0; i--)
					;
			}
		}
		if (forMac) {
			byte[] m = new byte[bs];
			System.arraycopy(out, out.length - bs, m, 0, bs);
			return m;
		}
		return out;
	}

	private static BlockFn jce(String alg, byte[] key, int opmode, int bs) {
		try {
			Cipher c = Cipher.getInstance(alg + "/ECB/NoPadding");
			c.init(opmode, new SecretKeySpec(key, alg));
			return (in, inOff, out, outOff) -> {
				try {
					byte[] r = c.doFinal(in, inOff, bs);
					System.arraycopy(r, 0, out, outOff, bs);
				} catch (GeneralSecurityException e) {
					throw new IllegalStateException(e);
				}
			};
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(alg + ": " + e.getMessage(), e);
		}
	}
}
