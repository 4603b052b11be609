/*
 * Test stand-in, not part of the product: the crypto card behind the natives of
 * com.quatetix.device.card.local.Device (libdevice.so / libswdi4j.so, built from
 * stubs/native/card.c, forward each native here). Answers are RetVal objects holding
 * what card.api.CardDevice casts. CardDevice passes the key index before the usage.
 */
package com.quatetix.stubs;

import com.quatetix.device.bean.IRSAPrivateKey;
import com.quatetix.device.bean.IRSAPublicKey;
import com.quatetix.device.bean.SM2refCipher;
import com.quatetix.device.bean.SM2refPrivateKey;
import com.quatetix.device.bean.SM2refPublicKey;
import com.quatetix.device.bean.SM2refSignature;
import com.quatetix.device.card.bean.RetVal;
import com.quatetix.device.card.bean.SwsdsError;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class CardApiStandIn {
	private static final AtomicInteger sessions = new AtomicInteger();

	static DeviceKeys keys() {
		return CardStandIn.keys;
	}

	interface Work {
		Object run() throws Exception;
	}

	static RetVal answer(Work work) {
		try {
			return new RetVal(SwsdsError.SDR_OK, work.run());
		} catch (DeviceKeys.DeviceError e) {
			return new RetVal(e.code, null);
		} catch (Exception e) {
			return new RetVal(SwsdsError.SDR_UNKNOWERR, null);
		}
	}

	public static RetVal openDevice() {
		return new RetVal(SwsdsError.SDR_OK, "1");
	}

	public static RetVal openSession(long device) {
		return new RetVal(SwsdsError.SDR_OK, String.valueOf(sessions.incrementAndGet()));
	}

	public static RetVal closeSession(long session) {
		return new RetVal(SwsdsError.SDR_OK, null);
	}

	public static RetVal genRandom(long session, int len) {
		return new RetVal(SwsdsError.SDR_OK, DeviceKeys.random(len));
	}

	public static RetVal genRSAKeyPair(long session, int bits) {
		BigInteger[] k = Rsa.generate(bits);
		ArrayList<Object> pair = new ArrayList<Object>();
		pair.add(DeviceKeys.rsaPublicKey(k));
		pair.add(DeviceKeys.rsaPrivateKey(k));
		return new RetVal(SwsdsError.SDR_OK, pair);
	}

	static BigInteger[] rsa(int index, int usage) {
		return DeviceKeys.get(keys().rsa, DeviceKeys.slot(index, DeviceKeys.isEnc(usage)));
	}

	public static RetVal exportRSAPublicKey(long session, int index, int usage) {
		return answer(() -> DeviceKeys.rsaPublicKey(rsa(index, usage)));
	}

	public static RetVal rsaPublicOperation(long session, int index, int usage, byte[] input) {
		return answer(() -> Rsa.op(input, rsa(index, usage)[1], rsa(index, usage)[0]));
	}

	public static RetVal rsaPublicOperation(long session, IRSAPublicKey key, byte[] input) {
		BigInteger[] k = DeviceKeys.rsa(key);
		return answer(() -> Rsa.op(input, k[1], k[0]));
	}

	public static RetVal rsaPrivateOperation(long session, int index, int usage, byte[] input) {
		return answer(() -> Rsa.op(input, rsa(index, usage)[2], rsa(index, usage)[0]));
	}

	public static RetVal rsaPrivateOperation(long session, IRSAPrivateKey key, byte[] input) {
		BigInteger[] k = DeviceKeys.rsa(key);
		return answer(() -> Rsa.op(input, k[2], k[0]));
	}

	public static RetVal checkSymmetryKey(long session, int index) {
		return answer(() -> DeviceKeys.get(keys().symmetric, index));
	}

	public static RetVal symmetryEncrypt(long session, int alg, byte[] key, byte[] iv, byte[] data) {
		return answer(() -> Symmetric.encrypt(alg, key, iv, data));
	}

	public static RetVal symmetryDecrypt(long session, int alg, byte[] key, byte[] iv, byte[] data) {
		return answer(() -> Symmetric.decrypt(alg, key, iv, data));
	}

	public static RetVal symmetryEncrypt(long session, int alg, int index, byte[] iv, byte[] data) {
		return answer(() -> Symmetric.encrypt(alg, DeviceKeys.get(keys().symmetric, index), iv, data));
	}

	public static RetVal symmetryDecrypt(long session, int alg, int index, byte[] iv, byte[] data) {
		return answer(() -> Symmetric.decrypt(alg, DeviceKeys.get(keys().symmetric, index), iv, data));
	}

	public static RetVal genECCKeyPair(long session, int bits) {
		BigInteger[] k = Sm2.generateKeyPair();
		ArrayList<Object> pair = new ArrayList<Object>();
		pair.add(DeviceKeys.sm2PublicKey(k));
		pair.add(DeviceKeys.sm2PrivateKey(k));
		return new RetVal(SwsdsError.SDR_OK, pair);
	}

	static BigInteger[] sm2(int index, int alg) {
		return DeviceKeys.get(keys().sm2, DeviceKeys.slot(index, DeviceKeys.isEnc(alg)));
	}

	public static RetVal exportECCEncPublicKey(long session, int index) {
		return answer(() -> DeviceKeys.sm2PublicKey(DeviceKeys.get(keys().sm2, DeviceKeys.slot(index, true))));
	}

	public static RetVal exportECCSignPublicKey(long session, int index) {
		return answer(() -> DeviceKeys.sm2PublicKey(DeviceKeys.get(keys().sm2, DeviceKeys.slot(index, false))));
	}

	public static RetVal eccSign(long session, int index, int alg, byte[] hash) {
		return answer(() -> DeviceKeys.sm2Sign(sm2(index, alg)[0], hash));
	}

	public static RetVal eccVerify(long session, int index, int alg, SM2refSignature sig, byte[] hash) {
		return answer(() -> DeviceKeys.sm2Verify(sm2(index, alg)[1], sm2(index, alg)[2], sig, hash));
	}

	public static RetVal eccSign(long session, SM2refPrivateKey key, int alg, byte[] hash) {
		return answer(() -> DeviceKeys.sm2Sign(new BigInteger(1, key.getD()), hash));
	}

	public static RetVal eccVerify(long session, SM2refPublicKey key, int alg, SM2refSignature sig, byte[] hash) {
		return answer(() -> DeviceKeys.sm2Verify(new BigInteger(1, key.getX()), new BigInteger(1, key.getY()), sig, hash));
	}

	public static RetVal eccEncrypt(long session, int index, int alg, byte[] data) {
		return answer(() -> DeviceKeys.sm2Encrypt(sm2(index, alg)[1], sm2(index, alg)[2], data));
	}

	public static RetVal eccDecrypt(long session, int index, int alg, SM2refCipher cipher) {
		return answer(() -> DeviceKeys.sm2Decrypt(sm2(index, alg)[0], cipher));
	}

	public static RetVal eccEncrypt(long session, SM2refPublicKey key, int alg, byte[] data) {
		return answer(() -> DeviceKeys.sm2Encrypt(new BigInteger(1, key.getX()), new BigInteger(1, key.getY()), data));
	}

	public static RetVal eccDecrypt(long session, SM2refPrivateKey key, int alg, SM2refCipher cipher) {
		return answer(() -> DeviceKeys.sm2Decrypt(new BigInteger(1, key.getD()), cipher));
	}
}
