/*
 * Test stand-in, not part of the product: the key store of the stand-in HSM and card.
 * Key pairs live in slots: 2*index for the encryption usage, 2*index-1 for signing
 * (ConvertUtil.TransKeyIndex). Index 1 is provisioned at start: RSA 1024 and SM2 for both
 * usages, an ECDSA (P-256) pair and a 16-byte symmetric key.
 */
package com.quatetix.stubs;

import com.quatetix.device.bean.ExRSArefPrivateKey;
import com.quatetix.device.bean.ExRSArefPublicKey;
import com.quatetix.device.bean.GlobalData;
import com.quatetix.device.bean.IRSAPrivateKey;
import com.quatetix.device.bean.IRSAPublicKey;
import com.quatetix.device.bean.RSArefPrivateKey;
import com.quatetix.device.bean.RSArefPublicKey;
import com.quatetix.device.bean.SM2refPrivateKey;
import com.quatetix.device.bean.SM2refPublicKey;
import com.quatetix.device.card.bean.SwsdsError;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceKeys {
	/** slot -> {n, e, d, p, q, dp, dq, qinv} */
	public final Map<Integer, BigInteger[]> rsa = new ConcurrentHashMap<Integer, BigInteger[]>();
	/** slot -> {d, x, y} */
	public final Map<Integer, BigInteger[]> sm2 = new ConcurrentHashMap<Integer, BigInteger[]>();
	/** index -> {d, x, y} */
	public final Map<Integer, BigInteger[]> ecdsa = new ConcurrentHashMap<Integer, BigInteger[]>();
	/** index -> key */
	public final Map<Integer, byte[]> symmetric = new ConcurrentHashMap<Integer, byte[]>();

	public DeviceKeys() {
		for (int slot = 1; slot <= 2; slot++) {
			rsa.put(slot, Rsa.generate(1024));
			sm2.put(slot, Sm2.generateKeyPair());
		}
		ecdsa.put(1, Ecdsa.generateKeyPair());
		symmetric.put(1, random(16));
	}

	public static byte[] random(int len) {
		byte[] out = new byte[len];
		new SecureRandom().nextBytes(out);
		return out;
	}

	public static boolean isEnc(int usage) {
		return usage == GlobalData.SGD_RSA_ENC || usage == GlobalData.SGD_SM2_3;
	}

	public static int slot(int index, boolean enc) {
		return enc ? 2 * index : 2 * index - 1;
	}

	/** the key, or a DeviceError with SDR_KEYNOTEXIST */
	public static <T> T get(Map<Integer, T> keys, int slot) {
		T key = keys.get(slot);
		if (key == null) {
			throw new DeviceError(SwsdsError.SDR_KEYNOTEXIST);
		}
		return key;
	}

	public static IRSAPublicKey rsaPublicKey(BigInteger[] k) {
		int bits = k[0].bitLength();
		int len = bits <= GlobalData.RSAref_MAX_BITS ? GlobalData.RSAref_MAX_LEN : GlobalData.ExRSAref_MAX_LEN;
		if (bits <= GlobalData.RSAref_MAX_BITS) {
			return new RSArefPublicKey(bits, pad(k[0], len), pad(k[1], len));
		}
		return new ExRSArefPublicKey(bits, pad(k[0], len), pad(k[1], len));
	}

	public static IRSAPrivateKey rsaPrivateKey(BigInteger[] k) {
		int bits = k[0].bitLength();
		if (bits <= GlobalData.RSAref_MAX_BITS) {
			int len = GlobalData.RSAref_MAX_LEN, plen = GlobalData.RSAref_MAX_PLEN;
			return new RSArefPrivateKey(bits, pad(k[0], len), pad(k[1], len), pad(k[2], len), pad(k[3], plen),
					pad(k[4], plen), pad(k[5], plen), pad(k[6], plen), pad(k[7], plen));
		}
		int len = GlobalData.ExRSAref_MAX_LEN, plen = GlobalData.ExRSAref_MAX_PLEN;
		return new ExRSArefPrivateKey(bits, pad(k[0], len), pad(k[1], len), pad(k[2], len), pad(k[3], plen),
				pad(k[4], plen), pad(k[5], plen), pad(k[6], plen), pad(k[7], plen));
	}

	/** {n, e} of a public key bean */
	public static BigInteger[] rsa(IRSAPublicKey key) {
		return new BigInteger[] { new BigInteger(1, key.getN()), new BigInteger(1, key.getE()) };
	}

	/** {n, e, d} of a private key bean */
	public static BigInteger[] rsa(IRSAPrivateKey key) {
		return new BigInteger[] { new BigInteger(1, key.getN()), new BigInteger(1, key.getE()),
				new BigInteger(1, key.getD()) };
	}

	public static SM2refPublicKey sm2PublicKey(BigInteger[] k) {
		return new SM2refPublicKey(Sm2.toBytes32(k[1]), Sm2.toBytes32(k[2]));
	}

	public static SM2refPrivateKey sm2PrivateKey(BigInteger[] k) {
		return new SM2refPrivateKey(Sm2.toBytes32(k[0]));
	}

	static byte[] pad(BigInteger v, int len) {
		byte[] b = v.toByteArray();
		byte[] out = new byte[len];
		int n = Math.min(b.length, len);
		System.arraycopy(b, b.length - n, out, len - n, n);
		return out;
	}

	/** A device error code, answered instead of a result. */
	public static class DeviceError extends RuntimeException {
		private static final long serialVersionUID = 1L;
		public final int code;

		public DeviceError(int code) {
			super("0x" + Integer.toHexString(code));
			this.code = code;
		}
	}
}
