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
import com.quatetix.device.bean.SM2refCipher;
import com.quatetix.device.bean.SM2refPrivateKey;
import com.quatetix.device.bean.SM2refPublicKey;
import com.quatetix.device.bean.SM2refSignature;
import com.quatetix.device.card.bean.SwsdsError;
import com.quatetix.util.Bytes;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;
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

	/** {n, e} of RSAref or ExRSAref public key bytes */
	public static BigInteger[] rsaPublic(byte[] b) {
		IRSAPublicKey key = b.length == new RSArefPublicKey().getSize() ? new RSArefPublicKey() : new ExRSArefPublicKey();
		key.parse(b);
		return rsa(key);
	}

	/** {n, e, d, p, q, dp, dq, qinv} of RSAref or ExRSAref private key bytes */
	public static BigInteger[] rsaPrivate(byte[] b) {
		IRSAPrivateKey key = b.length == new RSArefPrivateKey().getSize() ? new RSArefPrivateKey()
				: new ExRSArefPrivateKey();
		key.parse(b);
		return new BigInteger[] { new BigInteger(1, key.getN()), new BigInteger(1, key.getE()),
				new BigInteger(1, key.getD()), new BigInteger(1, key.getP1()), new BigInteger(1, key.getP2()),
				new BigInteger(1, key.getQ1()), new BigInteger(1, key.getQ2()), new BigInteger(1, key.getCoef()) };
	}

	/** {x, y} of SM2refPublicKey bytes (also the ECDSA form) */
	public static BigInteger[] sm2Point(byte[] b) {
		SM2refPublicKey key = new SM2refPublicKey();
		key.parse(b);
		return new BigInteger[] { new BigInteger(1, key.getX()), new BigInteger(1, key.getY()) };
	}

	/** D of SM2refPrivateKey bytes (also the ECDSA form) */
	public static BigInteger sm2D(byte[] b) {
		SM2refPrivateKey key = new SM2refPrivateKey();
		key.parse(b);
		return new BigInteger(1, key.getD());
	}

	public static SM2refCipher sm2Encrypt(BigInteger x, BigInteger y, byte[] data) {
		byte[][] c = Sm2.encrypt(x, y, data);
		return new SM2refCipher(c[0], c[1], Arrays.copyOf(c[2], GlobalData.ECCref_MAX_CIPHER_LEN), c[3], data.length);
	}

	/** the plain text, or a DeviceError with SDR_SKOPERR */
	public static byte[] sm2Decrypt(BigInteger d, SM2refCipher cipher) {
		byte[] plain = Sm2.decrypt(d, cipher.getX(), cipher.getY(),
				Arrays.copyOf(cipher.getC(), cipher.getCLength()), cipher.getM());
		if (plain == null) {
			throw new DeviceError(SwsdsError.SDR_SKOPERR);
		}
		return plain;
	}

	public static SM2refSignature sm2Sign(BigInteger d, byte[] hash) {
		BigInteger[] rs = Sm2.sign(d, hash);
		return new SM2refSignature(Sm2.toBytes32(rs[0]), Sm2.toBytes32(rs[1]));
	}

	/** null, or a DeviceError with SDR_VERIFYERR */
	public static Object sm2Verify(BigInteger x, BigInteger y, SM2refSignature sig, byte[] hash) {
		if (!Sm2.verify(x, y, hash, new BigInteger(1, sig.getR()), new BigInteger(1, sig.getS()))) {
			throw new DeviceError(SwsdsError.SDR_VERIFYERR);
		}
		return null;
	}

	/** DeviceInfo's 100 bytes: issuer (40), name (16), serial (16), then 7 big-endian ints */
	public static byte[] deviceInfo(String issuer, String name, String serial) {
		byte[] info = concat(Arrays.copyOf(issuer.getBytes(), 40), Arrays.copyOf(name.getBytes(), 16),
				Arrays.copyOf(serial.getBytes(), 16));
		int[] values = { 0x01000000, 0x00000001, GlobalData.SGD_RSA | GlobalData.SGD_SM2_1 | GlobalData.SGD_SM2_3,
				GlobalData.ExRSAref_MAX_BITS, 0x100 | 0x200 | 0x400 | 0x800 | 0x2000,
				GlobalData.SGD_SM3 | GlobalData.SGD_SHA1 | GlobalData.SGD_SHA256, 1 << 20 };
		for (int value : values) {
			info = concat(info, Bytes.int2bytes(value));
		}
		return info;
	}

	public static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			out.write(part, 0, part.length);
		}
		return out.toByteArray();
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
