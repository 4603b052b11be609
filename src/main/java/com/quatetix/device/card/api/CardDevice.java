/*
 * Gives callers of IDevice a session on a cryptographic device reached through Device, doing
 * symmetric, RSA and SM2 operations and random-number generation. getSession opens one shared
 * Device and device handle the first time it runs. After that, each CardDevice opens its own
 * session, uses that session handle in every device call, and releases it in close(). The
 * operations follow one pattern: check the arguments (key index ranges, key and data lengths, null
 * inputs), map names or key types to GlobalData algorithm ids, and call the matching Device
 * method. If the returned RetVal is not correct, its error info becomes an exception; otherwise
 * getObj is cast to the result type. Symmetric data is padded with PKCS1Padding before encryption
 * and unpadded after decryption.
 */
package com.quatetix.device.card.api;

import com.quatetix.device.bean.GlobalData;
import com.quatetix.device.bean.IRSAPrivateKey;
import com.quatetix.device.bean.IRSAPublicKey;
import com.quatetix.device.bean.RSArefKeyPair;
import com.quatetix.device.bean.SM2refCipher;
import com.quatetix.device.bean.SM2refKeyPair;
import com.quatetix.device.bean.SM2refPrivateKey;
import com.quatetix.device.bean.SM2refPublicKey;
import com.quatetix.device.bean.SM2refSignature;
import com.quatetix.device.card.bean.RetVal;
import com.quatetix.device.card.bean.SwsdsError;
import com.quatetix.device.card.local.Device;
import com.quatetix.device.crypto.IDevice;
import com.quatetix.device.exception.SwsdsException;
import com.quatetix.pkcs.util.PKCS1Padding;

import java.util.ArrayList;

public class CardDevice implements IDevice {
	/**
	 * Shared by every instance and set only inside getSession's lock. It is volatile so that the
	 * unlocked null check sees a fully assigned Device and also the nDeviceHandle written before
	 * it.
	 */
	private static volatile Device device = null;

	/**
	 * Set once in the constructor, passed to every device call this instance makes, and released
	 * by close().
	 */
	private long nSessionHandle;
	/**
	 * Shared by all sessions; zero means the device has not been opened yet, and getSession relies
	 * on that to call openDevice only once.
	 */
	private static long nDeviceHandle;

	/**
	 * Private, so it is reached only through getSession, which must already have set device and
	 * nDeviceHandle before openSession uses them.
	 */
	private CardDevice(String provider) throws Exception {
		RetVal val = device.openSession(nDeviceHandle);
		if (!val.isCorrect()) {
			throw new Exception("获取会话失败: nSessionHandle[ " + nSessionHandle + " ]");
		}
		// The device returns the handle as a decimal string in getObj; it is parsed as an int and
		// then widened to the long field.
		this.nSessionHandle = Integer.parseInt((String) val.getObj());
	}

	/**
	 * Uses double-checked locking, so only the first caller, or first callers racing each other,
	 * pays for the lock and for opening the device. Every call still returns a new instance with
	 * its own session.
	 */
	public static IDevice getSession(String provider) throws Exception {
		if (device == null) {
			synchronized (CardDevice.class) {
				if (device == null) {
					Device opened = Device.getInstance(provider);
					if (nDeviceHandle == 0) {
						RetVal val = opened.openDevice();
						if (!val.isCorrect()) {
							throw new Exception("打开设备失败: nDeviceHandle[ " + nDeviceHandle + " ]");
						}
						nDeviceHandle = Integer.parseInt((String) val.getObj());
					}
					// device is published only after the handle is stored. A thread that sees it
					// non-null can therefore skip the lock and find the handle ready. If
					// openDevice throws, device stays null and the next call tries again.
					device = opened;
				}
			}
		}
		// The session is opened outside the lock, so sessions for different callers do not wait on
		// each other.
		return new CardDevice(provider);
	}

	@Override
	public void close() throws Exception {
		// Only this instance's session is closed; the shared device and its handle stay open for
		// other instances.
		device.closeSession(nSessionHandle);
		return;
	}

	/**
	 * 检查对称密钥长度
	 */
	private boolean checkSymmetryKeyLen(String mechanism, int keyLen) throws Exception {
		// keyLen is in bytes, so 16 bytes is the 128-bit minimum: a 24-byte 3DES key passes and an
		// 8-byte one throws. No upper bound is checked. Any other mechanism name falls through to
		// true, which is why callers resolve the algorithm id first, since that rejects unknown
		// names.
		if ("3DES".equals(mechanism)) {
			if (keyLen < 16) {
				throw new Exception("3DES密钥不少于128bits");
			}
		} else if ("AES".equalsIgnoreCase(mechanism)) {
			if (keyLen < 16) {
				throw new Exception("AES密钥不少于128bits");
			}
		} else if ("SSF33".equalsIgnoreCase(mechanism)) {
			if (keyLen < 16) {
				throw new Exception("SSF33密钥不少于128bits");
			}
		} else if ("SM1".equalsIgnoreCase(mechanism)) {
			if (keyLen < 16) {
				throw new Exception("SM1密钥不少于128bits");
			}
		}
		return true;
	}

	/**
	 * 将对称算法名转换算法标识
	 */
	private int symmetryKey2AlgId(String mechanism) throws Exception {
		int algId = -1;
		// "3DES" is matched exactly while the other names ignore case, so "3des" throws 算法不支持
		// here.
		if ("3DES".equals(mechanism)) {
			algId = GlobalData.SGD_3DES_ECB;
		} else if ("AES".equalsIgnoreCase(mechanism)) {
			algId = GlobalData.SGD_AES_ECB;
		} else if ("SSF33".equalsIgnoreCase(mechanism)) {
			algId = GlobalData.SGD_SSF33_ECB;
		} else if ("SM1".equalsIgnoreCase(mechanism)) {
			algId = GlobalData.SGD_SM1_ECB;
		} else {
			throw new Exception("算法不支持");
		}
		return algId;
	}

	/**
	 * 检查对称密钥序号
	 */
	private boolean checkSymmetryKeyIndex(int keyIndex) throws Exception {
		// The range is inclusive: 1 and 100 pass, while 0 and 101 throw.
		if (keyIndex <= 100 && keyIndex >= 1) {
			return true;
		}

		throw new Exception("对称密钥序号超出范围(1-100)：" + keyIndex);
	}

	/**
	 * 检查RSA密钥序号
	 */
	private boolean checkRSAKeyIndex(int keyIndex) throws Exception {
		// The range is inclusive (1 to 50); the SM2 check below uses the same bounds.
		if (keyIndex <= 50 && keyIndex >= 1) {
			return true;
		}

		throw new Exception("RSA密钥序号超出范围(1-50)：" + keyIndex);
	}

	/**
	 * 检查SM2密钥序号
	 */
	private boolean checkSM2KeyIndex(int keyIndex) throws Exception {
		if (keyIndex <= 50 && keyIndex >= 1) {
			return true;
		}

		throw new Exception("SM2密钥序号超出范围(1-50)：" + keyIndex);
	}

	/**
	 * 检查对称密钥
	 */
	@Override
	public boolean checkSymmetryKey(int keyIndex) throws Exception {
		// The range is checked locally before asking the device whether the key exists. A failing
		// device check throws instead of returning false, so the only value this returns is true.
		checkSymmetryKeyIndex(keyIndex);
		RetVal val = device.checkSymmetryKey(nSessionHandle, keyIndex);
		if (!val.isCorrect()) { throw new Exception(val.getErrInfo()); }
		return val.isCorrect();
	}

	/**
	 * 对称解密
	 */
	@Override
	public byte[] symmetryDecrypt(String mechanism, byte[] key, byte[] dataEncrypt) throws Exception {
		if (mechanism == null) { throw new Exception("算法为空"); }
		if (key == null) { throw new Exception("密钥为空"); }
		if (dataEncrypt == null) { throw new Exception("密文为空"); }

		// 获取算法标识
		int algId = symmetryKey2AlgId(mechanism);
		// 检查密钥长度
		checkSymmetryKeyLen(mechanism, key.length);
		// The ids from symmetryKey2AlgId are all ECB modes, so no initial vector is passed.
		byte[] iv = null;

		// 解密运算
		RetVal val = device.symmetryDecrypt(nSessionHandle, algId, key, iv, dataEncrypt);
		if (!val.isCorrect()) { throw new Exception(val.getErrInfo()); }

		// 去掉填充
		byte[] dataOutput = PKCS1Padding.SymmetryUnpadding((byte[]) val.getObj());
		return dataOutput;
	}

	/**
	 * The key stays inside the device at keyIndex, so only the index range is checked and no key
	 * length applies.
	 */
	@Override
	public byte[] symmetryDecrypt(String mechanism, int keyIndex, byte[] dataEncrypt) throws Exception {
		if (mechanism == null) { throw new Exception("算法为空"); }
		if (dataEncrypt == null) { throw new Exception("密文为空"); }

		// 检查密钥索引
		checkSymmetryKeyIndex(keyIndex);
		// 获取算法标识
		int algId = symmetryKey2AlgId(mechanism);
		// 设置初始向量
		byte[] iv = null;

		// 解密运算
		RetVal val = device.symmetryDecrypt(nSessionHandle, algId, keyIndex, iv, dataEncrypt);
		if (!val.isCorrect()) { throw new Exception(val.getErrInfo()); }

		// 去掉填充
		byte[] dataOutput = PKCS1Padding.SymmetryUnpadding((byte[]) val.getObj());
		return dataOutput;
	}

	@Override
	public byte[] symmetryEncrypt(String mechanism, int keyIndex, byte[] dataInput) throws Exception {
		if (mechanism == null) { throw new Exception("算法为空"); }
		if (dataInput == null) { throw new Exception("明文为空"); }

		// 检查密钥序号
		checkSymmetryKeyIndex(keyIndex);
		// 获取算法标识
		int algId = symmetryKey2AlgId(mechanism);
		// 数据填充
		byte[] dataPadding = PKCS1Padding.SymmetryPadding(dataInput);
		// 设置初始向量
		byte[] iv = null;
		// 加密运算
		RetVal val = device.symmetryEncrypt(nSessionHandle, algId, keyIndex, iv, dataPadding);
		if (!val.isCorrect()) { throw new Exception(val.getErrInfo()); }
		// Returns the device output for the padded input; passing it to symmetryDecrypt with the
		// same mechanism and key index gives back dataInput.
		return (byte[]) val.getObj();
	}

	/**
	 * The algorithm id is resolved before the key length is checked, so an unknown mechanism fails
	 * with 算法不支持 before any length message.
	 */
	@Override
	public byte[] symmetryEncrypt(String mechanism, byte[] key, byte[] dataInput) throws Exception {
		if (mechanism == null) { throw new Exception("算法为空"); }
		if (key == null) { throw new Exception("密钥为空"); }
		if (dataInput == null) { throw new Exception("明文为空"); }

		// 获取算法标识
		int algId = symmetryKey2AlgId(mechanism);
		// 检查密钥长度
		checkSymmetryKeyLen(mechanism, key.length);
		// 数据填充
		byte[] dataPadding = PKCS1Padding.SymmetryPadding(dataInput);
		// 设置初始向量
		byte[] iv = null;

		// 加密运算
		RetVal val = device.symmetryEncrypt(nSessionHandle, algId, key, iv, dataPadding);
		if (!val.isCorrect()) { throw new Exception(val.getErrInfo()); }
		return (byte[]) val.getObj();
	}

	/**
	 * 获取提供者
	 */
	@Override
	public String getProvider() {
		// Read from Device's static state, so the value does not depend on this session.
		return Device.getProvider();
	}

	/**
	 * 生成RSA密钥对
	 */
	@Override
	public RSArefKeyPair genRSAKeyPair(int keyBits) throws Exception {
		// Only these two modulus sizes are accepted; 1536, for example, throws before the device
		// is called.
		if (keyBits != 1024 && keyBits != 2048)
			throw new Exception("RSA密钥长度只支持1024/2048");

		RetVal val = device.genRSAKeyPair(nSessionHandle, keyBits);
		if (!val.isCorrect()) {
			throw new Exception(val.getErrInfo());
		}

		RSArefKeyPair keyPair = new RSArefKeyPair();
		// The device returns the pair as a list with the public key at position 0 and the private
		// key at position 1.
		ArrayList<?> list = (ArrayList<?>) val.getObj();
		keyPair.setPublicKey((IRSAPublicKey) list.get(0));
		keyPair.setPrivateKey((IRSAPrivateKey) list.get(1));

		return keyPair;
	}

	/**
	 * 产生随机数
	 */
	@Override
	public byte[] genRandom(int len) throws Exception {
		// The accepted range is inclusive, from 0 to 8192 bytes, so a zero-length request reaches
		// the device. Errors here are raised as SwsdsException.
		if (len < 0 || len > 8192) { throw new SwsdsException(
				"len invalid : len = " + len); }

		RetVal val = device.genRandom(nSessionHandle, len);
		if (!val.isCorrect()) {
			throw new SwsdsException(val.getErrInfo());
		}
		return (byte[]) val.getObj();
	}

	/**
	 * 生成sm2密钥对
	 */
	@Override
	public SM2refKeyPair genSM2KeyPair(int keyBits) throws Exception {
		// 校验参数
		if (keyBits != 256) { throw new Exception("SM2密钥长度只支持256"); }

		RetVal val = device.genECCKeyPair(nSessionHandle, keyBits);
		if (!val.isCorrect()) {
			throw new Exception(val.getErrInfo());
		}
		SM2refKeyPair keyPair = new SM2refKeyPair();
		// Uses the same list layout as genRSAKeyPair: the public key comes first, then the private
		// key.
		ArrayList<?> list = (ArrayList<?>) val.getObj();
		keyPair.setPublicKey((SM2refPublicKey) list.get(0));
		keyPair.setPrivateKey((SM2refPrivateKey) list.get(1));

		return keyPair;
	}

	@Override
	public void hashInit(int algId, SM2refPublicKey publicKey) throws Exception {

	}

	@Override
	public IRSAPublicKey getRSAPublicKey(int keyIndex, int keyType) throws Exception {
		// 校验密钥索引
		checkRSAKeyIndex(keyIndex);

		// 校验密钥类型
		if (keyType != 1 && keyType != 2) { throw new SwsdsException(
				"keyType invalid : keyType = " + keyType); }
		// After the check above only 1 or 2 remain: 1 selects SGD_RSA_ENC and 2 keeps the
		// SGD_RSA_SIGN default.
		int keyUsage = GlobalData.SGD_RSA_SIGN;
		if (keyType == 1) {
			keyUsage = GlobalData.SGD_RSA_ENC;
		}

		RetVal val = device.exportRSAPublicKey(nSessionHandle, keyIndex, keyUsage);
		if (!val.isCorrect()) { throw new SwsdsException(val.getErrInfo()); }

		return (IRSAPublicKey) val.getObj();
	}

	@Override
	public SM2refPublicKey getSM2PublicKey(int keyIndex, int keyType) throws Exception {
		// 校验密钥索引
		checkSM2KeyIndex(keyIndex);

		// 校验密钥类型
		if (keyType != 1 && keyType != 2) { throw new SwsdsException(
				"keyType invalid : keyType = " + keyType); }

		RetVal val = null;
		// keyType 1 exports the encryption public key and keyType 2 the signing public key.
		if (keyType == 1) {
			val = device.exportECCEncPublicKey(nSessionHandle, keyIndex);
		} else {
			val = device.exportECCSignPublicKey(nSessionHandle, keyIndex);
		}
		if (!val.isCorrect()) { throw new Exception(val.getErrInfo()); }

		return (SM2refPublicKey) val.getObj();
	}

	@Override
	public byte[] hashDoFinal(byte[] dataInput) throws Exception {
		return null;
	}

	@Override
	public void hashUpdate(byte[] dataInput) throws Exception {

	}

	@Override
	public byte[] rsaPrivateKeyOperation(int keyIndex, int keyType, byte[] dataInput) throws Exception {
		// 校验密钥索引
		checkRSAKeyIndex(keyIndex);

		// 校验密钥类型
		if (keyType != 1 && keyType != 2) { throw new SwsdsException(
				"keyType invalid : keyType = " + keyType); }

		// 校验输入数据
		if (dataInput == null) { throw new SwsdsException("dataInput is null"); }
		// Costs an extra device round trip to learn the modulus size. getBits()>>3 turns bits into
		// bytes, so a 2048-bit key needs exactly 256 input bytes and a 1024-bit key exactly 128.
		// Callers must therefore pad before calling.
		IRSAPublicKey publicKey = getRSAPublicKey(keyIndex, keyType);
		if ((publicKey.getBits() >> 3) != (dataInput.length)) { throw new SwsdsException("dataInput invalid : length = "
				+ dataInput.length); }

		// Uses the same key-type-to-usage mapping as getRSAPublicKey, so the operation uses the
		// key whose public half was measured.
		int keyUsage = GlobalData.SGD_RSA_SIGN;
		if (keyType == 1) {
			keyUsage = GlobalData.SGD_RSA_ENC;
		}
		RetVal val = device.rsaPrivateOperation(nSessionHandle, keyIndex, keyUsage, dataInput);
		if (!val.isCorrect()) { throw new Exception(val.getErrInfo()); }
		return (byte[]) val.getObj();
	}

	@Override
	public byte[] rsaPrivateKeyOperation(IRSAPrivateKey privateKey, byte[] dataInput) throws Exception {
		// 校验私钥
		if (privateKey == null) { throw new SwsdsException("privateKey is null"); }

		// 校验输入数据
		if (dataInput == null) { throw new SwsdsException("dataInput is null"); }
		// The required length comes from the supplied key's own bit size, e.g. 128 bytes for a
		// 1024-bit key.
		if ((privateKey.getBits() >> 3) != (dataInput.length)) { throw new SwsdsException("dataInput invalid : length = "
				+ dataInput.length); }

		RetVal val = device.rsaPrivateOperation(nSessionHandle, privateKey, dataInput);
		if (!val.isCorrect()) { throw new Exception(val.getErrInfo()); }
		return (byte[]) val.getObj();
	}

	@Override
	public byte[] rsaPublicKeyOperation(int keyIndex, int keyType, byte[] dataInput) throws Exception {
		// 校验密钥索引
		checkRSAKeyIndex(keyIndex);

		// 校验密钥类型
		if (keyType != 1 && keyType != 2) { throw new SwsdsException(
				"keyType invalid : keyType = " + keyType); }

		// 校验输入数据
		if (dataInput == null) { throw new SwsdsException("dataInput is null"); }
		// Measures the device key the same way as the private-key variant; input that is shorter,
		// such as 255 bytes for a 2048-bit key, throws.
		IRSAPublicKey publicKey = getRSAPublicKey(keyIndex, keyType);
		if ((publicKey.getBits() >> 3) != (dataInput.length)) { throw new SwsdsException("dataInput invalid : length = "
				+ dataInput.length); }

		int keyUsage = GlobalData.SGD_RSA_SIGN;
		if (keyType == 1) {
			keyUsage = GlobalData.SGD_RSA_ENC;
		}
		RetVal val = device.rsaPublicOperation(nSessionHandle, keyIndex, keyUsage, dataInput);
		if (!val.isCorrect()) { throw new Exception(val.getErrInfo()); }
		return (byte[]) val.getObj();
	}

	@Override
	public byte[] rsaPublicKeyOperation(IRSAPublicKey publicKey, byte[] dataInput) throws Exception {
		// 校验公钥
		if (publicKey == null) { throw new SwsdsException("publicKey is null"); }

		// 校验输入数据
		if (dataInput == null) { throw new SwsdsException("dataInput is null"); }
		if ((publicKey.getBits() >> 3) != (dataInput.length)) { throw new SwsdsException("dataInput invalid : length = "
				+ dataInput.length); }

		// The caller's key object is handed to the device together with the data.
		RetVal val = device.rsaPublicOperation(nSessionHandle, publicKey, dataInput);
		if (!val.isCorrect()) { throw new Exception(val.getErrInfo()); }
		return (byte[]) val.getObj();
	}

	@Override
	public byte[] sm2PrivateKeyDecryption(int keyIndex, SM2refCipher dataInput, int keyType) throws Exception {
		// 校验密钥索引
		checkSM2KeyIndex(keyIndex);

		// 校验密文
		if (dataInput == null) { throw new SwsdsException("cipher is null"); }

		// 设置密码机密钥算法标识
		int algId = -1;
		// keyType is not range-checked in this variant: 1 selects SGD_SM2_3 and any other value,
		// such as 2 or 0, selects SGD_SM2_1.
		if (keyType == 1) {
			algId = GlobalData.SGD_SM2_3;
		} else {
			algId = GlobalData.SGD_SM2_1;
		}

		// 调用私钥运算
		RetVal val = device.eccDecrypt(nSessionHandle, keyIndex, algId, dataInput);
		if (!val.isCorrect()) { throw new Exception(val.getErrInfo()); }

		return (byte[]) val.getObj();
	}

	@Override
	public byte[] sm2PrivateKeyDecryption(SM2refPrivateKey privateKey, SM2refCipher dataInput, int keyType)
			throws Exception {
		// 校验密文
		if (dataInput == null) { throw new SwsdsException("cipher is null"); }
		// 校验私钥
		if (privateKey == null) { throw new SwsdsException("privateKey is null"); }

		// 设置密码机密钥算法标识
		int algId = -1;
		// 调用私钥运算
		RetVal val = device.eccDecrypt(nSessionHandle, privateKey, algId, dataInput);
		if (!val.isCorrect()) { throw new Exception(val.getErrInfo()); }

		return (byte[]) val.getObj();
	}

	@Override
	public SM2refCipher sm2PublicKeyEncryption(int keyIndex, byte[] dataInput, int keyType) throws Exception {
		// 校验密钥索引
		checkSM2KeyIndex(keyIndex);

		// 校验密钥类型
		if (keyType != 1 && keyType != 2) { throw new SwsdsException(
				"keyType invalid : keyType = " + keyType); }

		// 校验加密原文
		if (dataInput == null) { throw new SwsdsException("cipher is null"); }
		// Plaintext longer than ECCref_MAX_CIPHER_LEN is rejected before the device call, while an
		// empty array passes.
		if ((dataInput.length > GlobalData.ECCref_MAX_CIPHER_LEN)) { throw new SwsdsException(
				"dataInput length invalid : length = " + dataInput.length); }

		// 设置密码机密钥算法标识
		int algId = -1;
		// keyType was already limited to 1 or 2 above, so the else branch means 2.
		if (keyType == 1) {
			algId = GlobalData.SGD_SM2_3;
		} else {
			algId = GlobalData.SGD_SM2_1;
		}

		// 调用公钥运算
		RetVal val = device.eccEncrypt(nSessionHandle, keyIndex, algId, dataInput);
		if (!val.isCorrect()) { throw new Exception(val.getErrInfo()); }

		return (SM2refCipher) val.getObj();
	}

	@Override
	public SM2refCipher sm2PublicKeyEncryption(SM2refPublicKey publicKey, byte[] dataInput, int keyType)
			throws Exception {
		// 校验密钥类型
		if (keyType != 1 && keyType != 2) { throw new SwsdsException(
				"keyType invalid : keyType = " + keyType); }

		// 校验加密原文
		if (dataInput == null) { throw new SwsdsException("cipher is null"); }
		// Uses the same upper bound as the index variant, applied before the device call.
		if ((dataInput.length > GlobalData.ECCref_MAX_CIPHER_LEN)) { throw new SwsdsException(
				"dataInput length invalid : length = " + dataInput.length); }

		// 设置密码机密钥算法标识
		int algId = -1;
		// 调用公钥运算
		RetVal val = device.eccEncrypt(nSessionHandle, publicKey, algId, dataInput);
		if (!val.isCorrect()) { throw new Exception(val.getErrInfo()); }

		return (SM2refCipher) val.getObj();
	}

	@Override
	public SM2refSignature sm2Sign(int keyIndex, byte[] dataInput) throws Exception {
		// 校验密钥索引
		checkSM2KeyIndex(keyIndex);

		// 校验签名原文
		if (dataInput == null) { throw new SwsdsException("cipher is null"); }
		// The bytes go to the device as they are, limited by the same ECCref_MAX_CIPHER_LEN bound
		// as encryption, and are signed with the key stored at keyIndex.
		if ((dataInput.length > GlobalData.ECCref_MAX_CIPHER_LEN)) { throw new SwsdsException(
				"dataInput length invalid : length = " + dataInput.length); }

		// 设置密码机密钥算法标识
		int algId = GlobalData.SGD_SM2_1;

		// 签名
		RetVal val = device.eccSign(nSessionHandle, keyIndex, algId, dataInput);
		if (!val.isCorrect()) { throw new Exception(val.getErrInfo()); }

		return (SM2refSignature) val.getObj();
	}

	@Override
	public SM2refSignature sm2Sign(SM2refPrivateKey privateKey, byte[] dataInput) throws Exception {
		// A missing key is rejected before the data checks, so a null key and null data together
		// report the key.
		if (privateKey == null) { throw new SwsdsException("privateKey is null"); }

		// 校验签名原文
		if (dataInput == null) { throw new SwsdsException("cipher is null"); }
		if ((dataInput.length > GlobalData.ECCref_MAX_CIPHER_LEN)) { throw new SwsdsException(
				"dataInput length invalid : length = " + dataInput.length); }

		// 设置密码机密钥算法标识
		int algId = GlobalData.SGD_SM2_1;

		// 签名
		RetVal val = device.eccSign(nSessionHandle, privateKey, algId, dataInput);
		if (!val.isCorrect()) { throw new Exception(val.getErrInfo()); }

		return (SM2refSignature) val.getObj();
	}

	@Override
	public boolean sm2Verify(int keyIndex, SM2refSignature signature, byte[] dataInput) throws Exception {
		// 校验密钥索引
		checkSM2KeyIndex(keyIndex);

		// 校验签名值及原文
		if (signature == null) { throw new SwsdsException("signature is null"); }
		if (dataInput == null) { throw new SwsdsException("dataInput is null"); }
		if ((dataInput.length > GlobalData.ECCref_MAX_CIPHER_LEN)) { throw new SwsdsException(
				"dataInput length invalid : length = " + dataInput.length); }

		// 设置密码机密钥算法标识
		int algId = GlobalData.SGD_SM2_1;

		// 校验签名
		RetVal val = device.eccVerify(nSessionHandle, keyIndex, algId, signature, dataInput);

		// 返回验签失败
		if (!val.isCorrect()) {
			// The SDR_VERIFYERR return code means the signature did not match and becomes false.
			// Any other failure, such as a bad index or a device error, throws instead.
			if (val.getRetCode() == SwsdsError.SDR_VERIFYERR) { return false; }

			// 抛出异常信息
			throw new Exception(val.getErrInfo());
		}

		// Reached only when the device reports success.
		return true;
	}

	@Override
	public boolean sm2Verify(SM2refPublicKey publicKey, SM2refSignature signature, byte[] dataInput) throws Exception {
		// 校验公钥
		if (publicKey == null) { throw new SwsdsException("publicKey is null"); }
		// 校验签名值及原文
		if (signature == null) { throw new SwsdsException("signature is null"); }
		if (dataInput == null) { throw new SwsdsException("dataInput is null"); }
		if ((dataInput.length > GlobalData.ECCref_MAX_CIPHER_LEN)) { throw new SwsdsException(
				"dataInput length invalid : length = " + dataInput.length); }

		// 设置密码机密钥算法标识
		int algId = GlobalData.SGD_SM2_1;

		// 校验签名
		RetVal val = device.eccVerify(nSessionHandle, publicKey, algId, signature, dataInput);

		// 返回验签失败
		if (!val.isCorrect()) {
			// Distinguishes a mismatch (false) from other device failures (exception) in the same
			// way as the index variant.
			if (val.getRetCode() == SwsdsError.SDR_VERIFYERR) { return false; }

			// 抛出异常信息
			throw new Exception(val.getErrInfo());
		}
		return true;
	}
}
