/*
 * Test stand-in, not part of the product: the crypto card behind the natives of
 * com.quatetix.device.sds.local.Device (libdevice.so, loaded through swsds.ini's jniLibFile;
 * stubs/native/card.c forwards each native here). Answers are RetVal's byte form: a 4-byte
 * big-endian return code, then the data sds.CardDevice slices. Key pairs are addressed by
 * (index, kpType): kpType 1 the encryption pair, 2 the signing pair. The keys are shared with
 * the natives of card.local.Device (CardApiStandIn).
 */
package com.quatetix.stubs;

import com.quatetix.device.bean.GlobalData;
import com.quatetix.device.bean.SM2refCipher;
import com.quatetix.device.bean.SM2refPublicKey;
import com.quatetix.device.bean.SM2refSignature;
import com.quatetix.device.card.bean.SwsdsError;
import com.quatetix.util.Bytes;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.Map;

public class CardStandIn {
	static final DeviceKeys keys = new DeviceKeys();
	static final int KEY_PAIRS = 50, SYMMETRIC_KEYS = 100;

	interface Work {
		byte[] run() throws Exception;
	}

	static byte[] answer(Work work) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] data = work.run();
			out.write(Bytes.int2bytes(SwsdsError.SDR_OK));
			out.write(data == null ? new byte[0] : data);
		} catch (DeviceKeys.DeviceError e) {
			out.reset();
			out.write(Bytes.int2bytes(e.code), 0, 4);
		} catch (Exception e) {
			out.reset();
			out.write(Bytes.int2bytes(SwsdsError.SDR_UNKNOWERR), 0, 4);
		}
		return out.toByteArray();
	}

	static BigInteger[] key(Map<Integer, BigInteger[]> pairs, int index, int kpType) {
		return DeviceKeys.get(pairs, DeviceKeys.slot(index, kpType == 1));
	}

	static SM2refCipher cipher(byte[] bytes) {
		SM2refCipher cipher = new SM2refCipher();
		cipher.parse(bytes);
		return cipher;
	}

	static SM2refSignature signature(byte[] bytes) {
		SM2refSignature signature = new SM2refSignature();
		signature.parse(bytes);
		return signature;
	}

	public static int openDevice() {
		return SwsdsError.SDR_OK;
	}

	public static byte[] getDeviceInfo() {
		return answer(() -> DeviceKeys.deviceInfo("quatetix card stand-in", "CARD-STANDIN", "0001"));
	}

	public static byte[] generateRandom(int len) {
		return answer(() -> DeviceKeys.random(len));
	}

	public static byte[] getKeyStatus(int kind) {
		return answer(() -> {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (kind == GlobalData.KEY_TYPE_KEK) {
				for (int i = 1; i <= SYMMETRIC_KEYS; i++) {
					out.write(Bytes.int2bytes(keys.symmetric.containsKey(i) ? 1 : 0));
				}
				return out.toByteArray();
			}
			Map<Integer, BigInteger[]> pairs = kind == GlobalData.KEY_TYPE_RSA ? keys.rsa : keys.sm2;
			for (int i = 1; i <= KEY_PAIRS; i++) {
				boolean present = pairs.containsKey(2 * i) || pairs.containsKey(2 * i - 1);
				out.write(Bytes.int2bytes(present ? 1 : 0));
			}
			return out.toByteArray();
		});
	}

	public static byte[] rsaGenerateKeyPair(int bits) {
		return answer(() -> {
			BigInteger[] k = Rsa.generate(bits);
			return DeviceKeys.concat(DeviceKeys.rsaPublicKey(k).getRefFormatBytes(), DeviceKeys.rsaPrivateKey(k).getRefFormatBytes());
		});
	}

	public static byte[] rsaExportPublicKey(int index, int kpType) {
		return answer(() -> DeviceKeys.rsaPublicKey(key(keys.rsa, index, kpType)).getRefFormatBytes());
	}

	public static byte[] generateRsaKeyPair(int index, int kpType, int bits) {
		return answer(() -> {
			keys.rsa.put(DeviceKeys.slot(index, kpType == 1), Rsa.generate(bits));
			return null;
		});
	}

	public static byte[] rsaExternalPublicKeyOperation(byte[] publicKey, byte[] data) {
		return answer(() -> {
			BigInteger[] k = DeviceKeys.rsaPublic(publicKey);
			return Rsa.op(data, k[1], k[0]);
		});
	}

	public static byte[] rsaExternalPrivateKeyOperation(byte[] privateKey, byte[] data) {
		return answer(() -> {
			BigInteger[] k = DeviceKeys.rsaPrivate(privateKey);
			return Rsa.op(data, k[2], k[0]);
		});
	}

	public static byte[] rsaInternalPublicKeyOperation(int index, int kpType, byte[] data) {
		return answer(() -> Rsa.op(data, key(keys.rsa, index, kpType)[1], key(keys.rsa, index, kpType)[0]));
	}

	public static byte[] rsaInternalPrivateKeyOperation(int index, int kpType, byte[] data) {
		return answer(() -> Rsa.op(data, key(keys.rsa, index, kpType)[2], key(keys.rsa, index, kpType)[0]));
	}

	public static byte[] sm2GenerateKeyPair(int bits) {
		return answer(() -> {
			BigInteger[] k = Sm2.generateKeyPair();
			return DeviceKeys.concat(DeviceKeys.sm2PublicKey(k).getRefFormatBytes(), DeviceKeys.sm2PrivateKey(k).getRefFormatBytes());
		});
	}

	public static byte[] sm2ExportPublicKey(int index, int kpType) {
		return answer(() -> DeviceKeys.sm2PublicKey(key(keys.sm2, index, kpType)).getRefFormatBytes());
	}

	public static byte[] generateSm2KeyPair(int index, int kpType) {
		return answer(() -> {
			keys.sm2.put(DeviceKeys.slot(index, kpType == 1), Sm2.generateKeyPair());
			return null;
		});
	}

	public static byte[] sm2InternalEncrypt(int index, int kpType, byte[] data) {
		return answer(() -> DeviceKeys.sm2Encrypt(key(keys.sm2, index, kpType)[1], key(keys.sm2, index, kpType)[2], data).toBytes());
	}

	public static byte[] sm2InternalDecrypt(int index, int kpType, byte[] data) {
		return answer(() -> DeviceKeys.sm2Decrypt(key(keys.sm2, index, kpType)[0], cipher(data)));
	}

	public static byte[] sm2InternalSign(int index, int kpType, byte[] data) {
		return answer(() -> DeviceKeys.sm2Sign(key(keys.sm2, index, kpType)[0], data).toBytes());
	}

	public static byte[] sm2InternalVerify(int index, int kpType, byte[] data, byte[] sig) {
		return answer(() -> {
			BigInteger[] k = key(keys.sm2, index, kpType);
			DeviceKeys.sm2Verify(k[1], k[2], signature(sig), data);
			return null;
		});
	}

	public static byte[] sm2ExternalEncrypt(byte[] publicKey, byte[] data) {
		return answer(() -> DeviceKeys.sm2Encrypt(DeviceKeys.sm2Point(publicKey)[0], DeviceKeys.sm2Point(publicKey)[1], data).toBytes());
	}

	public static byte[] sm2ExternalDecrypt(byte[] privateKey, byte[] data) {
		return answer(() -> DeviceKeys.sm2Decrypt(DeviceKeys.sm2D(privateKey), cipher(data)));
	}

	public static byte[] sm2ExternalSign(byte[] privateKey, byte[] data) {
		return answer(() -> DeviceKeys.sm2Sign(DeviceKeys.sm2D(privateKey), data).toBytes());
	}

	public static byte[] sm2ExternalVerify(byte[] publicKey, byte[] data, byte[] sig) {
		return answer(() -> {
			DeviceKeys.sm2Verify(DeviceKeys.sm2Point(publicKey)[0], DeviceKeys.sm2Point(publicKey)[1], signature(sig), data);
			return null;
		});
	}

	public static byte[] externalEncrypt(byte[] key, int alg, byte[] iv, byte[] data) {
		return answer(() -> Symmetric.encrypt(alg, key, iv, data));
	}

	public static byte[] externalDecrypt(byte[] key, int alg, byte[] iv, byte[] data) {
		return answer(() -> Symmetric.decrypt(alg, key, iv, data));
	}

	public static byte[] internalEncrypt(int index, int alg, byte[] iv, byte[] data) {
		return answer(() -> Symmetric.encrypt(alg, DeviceKeys.get(keys.symmetric, index), iv, data));
	}

	public static byte[] internalDecrypt(int index, int alg, byte[] iv, byte[] data) {
		return answer(() -> Symmetric.decrypt(alg, DeviceKeys.get(keys.symmetric, index), iv, data));
	}

	public static byte[] inputKEK(int index, byte[] key) {
		return answer(() -> {
			keys.symmetric.put(index, key.clone());
			return null;
		});
	}

	/** RSA or SM2 by the length of the public key; isSign 1 the signing pair */
	public static byte[] importKeyPair(int index, int isSign, byte[] publicKey, byte[] privateKey) {
		return answer(() -> {
			int slot = DeviceKeys.slot(index, isSign != 1);
			if (publicKey.length == SM2refPublicKey.getSize()) {
				BigInteger[] xy = DeviceKeys.sm2Point(publicKey);
				keys.sm2.put(slot, new BigInteger[] { DeviceKeys.sm2D(privateKey), xy[0], xy[1] });
			} else {
				keys.rsa.put(slot, DeviceKeys.rsaPrivate(privateKey));
			}
			return null;
		});
	}

	/**
	 * Simplified agreement: the key derives from (own encryption key of the index + own temporary
	 * key) x (peer key + peer temporary key), so both parties get the same key.
	 */
	public static byte[] keyAgreement_ECC(int flag, int index, byte[] ownTmpPublicKey, byte[] ownTmpPrivateKey,
			byte[] peerPublicKey, byte[] peerTmpPublicKey, int keyBits, byte[] ownId, byte[] peerId) {
		return answer(() -> {
			BigInteger[] peer = DeviceKeys.sm2Point(peerPublicKey), peerTmp = DeviceKeys.sm2Point(peerTmpPublicKey);
			return Sm2.agree(key(keys.sm2, index, 1)[0], DeviceKeys.sm2D(ownTmpPrivateKey), peer[0], peer[1], peerTmp[0],
					peerTmp[1], keyBits / 8);
		});
	}
}
