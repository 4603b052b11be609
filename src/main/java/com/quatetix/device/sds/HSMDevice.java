/*
 * Wraps a hardware security module's command layer behind validated, typed crypto operations:
 * random bytes, device info, RSA/SM2/ECDSA key generation, import and export, RSA raw operations,
 * SM2 encrypt/decrypt/sign/verify, symmetric encrypt/decrypt and MAC, key check values and device
 * file storage. Each public method checks its arguments first, then makes one static SDSCmd call.
 * Any CryptoException from that call is rethrown with context such as key number, type or
 * algorithm added. Most operations come in two forms: an internal form that passes a key index and
 * a null key object, and an external form that passes index 0 and a caller-supplied key. No
 * instance state is kept, so calls need no particular order beyond a key existing at an index
 * before it is used.
 */
package com.quatetix.device.sds;

import com.quatetix.device.bean.ByteKeyPair;
import com.quatetix.device.bean.DeviceInfo;
import com.quatetix.device.bean.ECDSArefKeyPair;
import com.quatetix.device.bean.ECDSArefPrivateKey;
import com.quatetix.device.bean.ECDSArefPublicKey;
import com.quatetix.device.bean.ECDSArefSignature;
import com.quatetix.device.bean.ExRSArefPrivateKey;
import com.quatetix.device.bean.ExRSArefPublicKey;
import com.quatetix.device.bean.GlobalData;
import com.quatetix.device.bean.RSArefKeyPair;
import com.quatetix.device.bean.RSArefPrivateKey;
import com.quatetix.device.bean.RSArefPublicKey;
import com.quatetix.device.bean.SM2refCipher;
import com.quatetix.device.bean.SM2refKeyPair;
import com.quatetix.device.bean.SM2refPrivateKey;
import com.quatetix.device.bean.SM2refPublicKey;
import com.quatetix.device.bean.SM2refSignature;
import com.quatetix.device.bean.IRSAPrivateKey;
import com.quatetix.device.bean.IRSAPublicKey;
import com.quatetix.device.crypto.CryptoException;
import com.quatetix.device.crypto.ISDSCrypto;
import com.quatetix.device.sds.cmd.SDSCmd;

/**
 * Adds only argument checks, key-slot mapping and byte-to-object parsing over SDSCmd. Helpers such
 * as checkAlgoAndIV, toKpName, toAlgoName and joinPlain are called here but come from UtilDevice.
 */
public class HSMDevice extends UtilDevice implements ISDSCrypto {

	/**
	 * Racal指令支持标志<br>
	 * true ：支持Racal指令<br>
	 * false：不支持Racal指令
	 */
	private static final boolean racalSupport = true;

	/**
	 * 产生真随机数
	 * 
	 * @param outlen
	 * @return outdata
	 * @throws CryptoException
	 */

	public byte[] generateRandom(int outlen) throws CryptoException {

		// The range is 1 to 8192 bytes inclusive. For example, 0 and 8193 are both rejected before
		// the device is contacted, while 1 and 8192 pass.
		if (outlen < 1) {
			throw new CryptoException("需要产生的随机数太短(" + outlen + ")");
		}
		if (outlen > 8192) {
			throw new CryptoException("需要产生的随机数太长(" + outlen + ")");
		}

		try {
			// Rewrapping the failure keeps only the inner message text. The original exception is
			// not passed on as a cause, so its stack is not carried into the new exception.
			byte[] outdata = SDSCmd.generateRandom(outlen);
			return outdata;
		} catch (CryptoException ex) {
			throw new CryptoException("产生随机数错误: " + ex.getMessage());
		}
	}

	/**
	 * 获取加密机设备信息
	 * 
	 * @return 设备信息
	 * @throws CryptoException
	 */
	public DeviceInfo getDeviceInfo() throws CryptoException {
		try {
			// The device returns raw bytes, and DeviceInfo.decode fills a fresh object from them.
			// A decode failure surfaces as a CryptoException only if decode itself throws that
			// type.
			byte[] outData = SDSCmd.getDeviceInfo();
			DeviceInfo outInfo = new DeviceInfo();
			outInfo.decode(outData);
			return outInfo;
		} catch (CryptoException ex) {
			throw new CryptoException("产生随机数错误: " + ex.getMessage());
		}
	}

	/**
	 * 导出RSA公钥
	 * 
	 * @param keyIndex
	 *            - 密钥序号[1-1000]
	 * @param kpType
	 *            - 密钥类型：1-签名 2-加密
	 * @return RSA公钥
	 * @throws CryptoException
	 */

	public IRSAPublicKey getRSAPublicKey(int keyIndex, int kpType) throws CryptoException {
		// Every index-based method in this class checks 1..GlobalData.KEY_MAX_INDEX except the
		// import methods, which cap at 50, and the ECDSA, MAC and generateInternalRSAKeyPair
		// methods, which pass the index unchecked.
		if (keyIndex < 1 || keyIndex > GlobalData.KEY_MAX_INDEX) {
			throw new CryptoException("非法的密钥序号( " + keyIndex + " )");
		}
		if (kpType != 1 && kpType != 2) {
			throw new CryptoException("非法的密钥类型( " + kpType + " )");
		}

		// kpType 1 selects one GlobalData RSA usage constant and 2 selects the other. The device
		// uses this constant to pick which of the pair stored under keyIndex to export.
		int keyUsage = (1 == kpType ? GlobalData.SGD_RSA_ENC : GlobalData.SGD_RSA_SIGN);
		try {
			byte[] pubKeyData = SDSCmd.exportPublicKey(keyIndex, keyUsage);
			IRSAPublicKey refPublicKey = null;
			// The export holds no format tag, so the byte length decides the parser. Data whose
			// length equals a plain RSArefPublicKey's size is parsed as that type, and any other
			// length falls to the extended ExRSArefPublicKey form.
			if (pubKeyData.length == new RSArefPublicKey().getSize()) {
				refPublicKey = new RSArefPublicKey();
			} else {
				refPublicKey = new ExRSArefPublicKey();
			}

			refPublicKey.parse(pubKeyData);
			return refPublicKey;
		} catch (CryptoException ex) {
			throw new CryptoException("导出RSA(" + keyIndex + "号)" + toKpName(kpType) + "错误: " + ex.getMessage());
		}
	}

	/**
	 * 产生RSA密钥对，直接导出，不存卡内
	 * 
	 * @param keysize
	 *            - RSA密钥模长（1024-4096）
	 * @return RSA公私钥对
	 * @throws CryptoException
	 */

	public RSArefKeyPair generateRSAKeyPair(int keysize) throws CryptoException {
		// Valid sizes run from 1024 to 4096 bits in steps of 128. For example, 2048 passes (2048 %
		// 128 = 0), 1000 fails the lower bound, and 1100 fails because 1100 % 128 = 76.
		if (keysize < 1024 || keysize > 4096 || keysize % 128 != 0) {
			throw new CryptoException("非法的RSA密钥模长( " + keysize + " )");
		}

		try {
			// The overload without a key number asks the device to return both halves instead of
			// storing them.
			ByteKeyPair keypair = SDSCmd.generateKeyPair(keysize, GlobalData.SGD_RSA);
			byte[] pubKeyData = keypair.getPubKeyData();
			byte[] priKeyData = keypair.getPriKeyData();
			IRSAPublicKey refPublicKey = null;
			IRSAPrivateKey refPrivateKey = null;
			// The public half's length picks the format for both halves, so the private data is
			// assumed to share that plain or extended layout.
			if (pubKeyData.length == new RSArefPublicKey().getSize()) {
				refPublicKey = new RSArefPublicKey();
				refPrivateKey = new RSArefPrivateKey();
			} else {
				refPublicKey = new ExRSArefPublicKey();
				refPrivateKey = new ExRSArefPrivateKey();
			}

			refPublicKey.parse(pubKeyData);
			refPrivateKey.parse(priKeyData);
			// The RSArefKeyPair constructor takes the private key first and the public key second,
			// the reverse of SM2refKeyPair below.
			RSArefKeyPair refKeypair = new RSArefKeyPair(refPrivateKey, refPublicKey);
			return refKeypair;
		} catch (CryptoException ex) {
			throw new CryptoException("产生( " + keysize + "位 )RSA密钥对错误: " + ex.getMessage());
		}
	}

	/**
	 * 在卡内产生RSA密钥对
	 * 
	 * @param keyIndex
	 *            - 密钥序号[1-1000]
	 * @param keyType
	 *            - 密钥类型：1(签名)，2（加密）
	 * @param keysize
	 *            - 密钥模长[1024-4096]
	 * @throws CryptoException
	 */

	public void generateRSAKeyPair(int keyIndex, int keyType, int keysize) throws CryptoException {
		if (keyIndex < 1 || keyIndex > GlobalData.KEY_MAX_INDEX) {
			throw new CryptoException("非法的密钥序号: " + keyIndex);
		}

		if (keyType != 1 && keyType != 2) {
			throw new CryptoException("非法的密钥类型: " + keyType);
		}

		if (keysize < 1024 || keysize > 4096 || keysize % 128 != 0) {
			throw new CryptoException("非法的RSA密钥模长( " + keysize + " )");
		}

		// 类型1存放在偶数位置，类型2存放在奇数位置
		int keyNum = keyIndex * 2;
		// Each logical index owns two device slots. Type 1 goes to keyIndex*2 and type 2 to
		// keyIndex*2-1, so index 5 uses slot 10 for type 1 and slot 9 for type 2, and two indexes
		// never collide.
		if (keyType == 2) {
			keyNum--;
		}

		try {
			// The overload with a slot number stores the pair on the device and returns nothing.
			// The mapped keyNum is sent, not the caller's keyIndex.
			SDSCmd.generateKeyPair(keysize, GlobalData.SGD_RSA, keyNum);
		} catch (CryptoException ex) {
			throw new CryptoException(
					"产生( " + keyIndex + "号" + keyType + "类型" + keysize + "位 )RSA密钥对错误: " + ex.getMessage());
		}
	}

	/**
	 * 用内部密钥对数据进行RSA私钥运算
	 * 
	 * @param keyIndex
	 *            - 密钥序号[1-1000]
	 * @param kpType
	 *            - 密钥类型：1-签名 2-加密
	 * @param input
	 *            - 待运算的数据
	 * @return 运算结果数据
	 * @throws CryptoException
	 */

	public byte[] rsaPrivateKeyOperation(int keyIndex, int kpType, byte[] input) throws CryptoException {
		if (keyIndex < 1 || keyIndex > GlobalData.KEY_MAX_INDEX) {
			throw new CryptoException("非法的密钥序号: " + keyIndex);
		}
		if (kpType != 1 && kpType != 2) {
			throw new CryptoException("非法的密钥类型: " + kpType);
		}

		if (input == null) {
			throw new CryptoException("运算数据为空");
		}
		int keyUsage = (1 == kpType ? GlobalData.SGD_RSA_ENC : GlobalData.SGD_RSA_SIGN);
		try {
			// The null key object tells SDSCmd to use the stored key at keyIndex. Input length is
			// left for the device to judge here, unlike the public-key variant.
			byte[] outdata = SDSCmd.rsaPrivateKeyOperation(keyIndex, keyUsage, null, input);
			return outdata;
		} catch (CryptoException ex) {
			throw new CryptoException("内部RSA( " + keyIndex + "号 )私钥运算错误: " + ex.getMessage());
		}
	}

	/**
	 * 用内部密钥对数据进行RSA公钥运算
	 * 
	 * @param keyIndex
	 *            - 密钥序号[1-1000]
	 * @param kpType
	 *            - 密钥类型：1-签名 2-加密
	 * @param input
	 *            - 待运算的数据
	 * @return 运算结果数据
	 * @throws CryptoException
	 */

	public byte[] rsaPublicKeyOperation(int keyIndex, int kpType, byte[] input) throws CryptoException {
		if (keyIndex < 1 || keyIndex > GlobalData.KEY_MAX_INDEX) {
			throw new CryptoException("非法的密钥序号: " + keyIndex);
		}
		if (kpType != 1 && kpType != 2) {
			throw new CryptoException("非法的密钥类型: " + kpType);
		}

		if (input == null) {
			throw new CryptoException("运算数据为空");
		}
		// The public key is fetched first, costing an extra device round trip, so the input length
		// can be checked against the key's modulus before the operation runs. Export errors
		// propagate with their own message.
		IRSAPublicKey refPublicKey = getRSAPublicKey(keyIndex, kpType);
		// getBits()>>3 converts bits to bytes. A 2048-bit key therefore needs exactly 256 input
		// bytes, and a 255- or 257-byte input is rejected.
		if ((refPublicKey.getBits() >> 3) != input.length) {
			throw new CryptoException("运算数据长度不等于公钥模长, 公钥模长:运算数据( " + (refPublicKey.getBits() >> 3) + ":"
					+ input.length + " )");
		}
		int keyUsage = (1 == kpType ? GlobalData.SGD_RSA_ENC : GlobalData.SGD_RSA_SIGN);
		try {
			byte[] outdata = SDSCmd.rsaPublicKeyOperation(keyIndex, keyUsage, null, input);
			return outdata;
		} catch (CryptoException ex) {
			throw new CryptoException("内部RSA( " + keyIndex + "号 )公钥运算错误: " + ex.getMessage());
		}
	}

	/**
	 * 用外部公钥对数据进行RSA公钥运算
	 * 
	 * @param refPublicKey
	 *            - 外部公钥
	 * @param input
	 *            - 待运算的数据
	 * @return 运算结果数据
	 * @throws CryptoException
	 */

	public byte[] rsaPublicKeyOperation(IRSAPublicKey refPublicKey, byte[] input) throws CryptoException {
		if (refPublicKey == null) {
			throw new CryptoException("公钥为空");
		}

		if (input == null) {
			throw new CryptoException("运算数据为空");
		}
		if ((refPublicKey.getBits() >> 3) != input.length) {
			throw new CryptoException("运算数据长度不等于公钥模长, 公钥模长:运算数据( " + (refPublicKey.getBits() >> 3) + ":"
					+ input.length + " )");
		}
		try {
			// Index and usage are both 0 and the key object is passed, which is how SDSCmd is told
			// to use the supplied key instead of a stored one.
			byte[] outdata = SDSCmd.rsaPublicKeyOperation(0, 0, refPublicKey, input);
			return outdata;
		} catch (CryptoException ex) {
			throw new CryptoException("外送RSA公钥运算错误: " + ex.getMessage());
		}
	}

	/**
	 * 用外部私钥对数据进行RSA私钥运算
	 * 
	 * @param refPrivateKey
	 *            - 外部私钥
	 * @param input
	 *            - 待运算的数据
	 * @return 运算结果数据
	 * @throws CryptoException
	 */

	public byte[] rsaPrivateKeyOperation(IRSAPrivateKey refPrivateKey, byte[] input) throws CryptoException {
		if (refPrivateKey == null) {
			throw new CryptoException("私钥为空");
		}

		if (input == null) {
			throw new CryptoException("运算数据为空");
		}
		if ((refPrivateKey.getBits() >> 3) != input.length) {
			throw new CryptoException("运算数据长度不等于公钥模长, 公钥模长:运算数据( " + (refPrivateKey.getBits() >> 3) + ":"
					+ input.length + " )");
		}
		try {
			// The same 0/0-plus-key pattern as the external public operation, after the input
			// length has been matched to the private key's bit size.
			byte[] outdata = SDSCmd.rsaPrivateKeyOperation(0, 0, refPrivateKey, input);
			return outdata;
		} catch (CryptoException ex) {
			throw new CryptoException("外送RSA私钥运算错误: " + ex.getMessage());
		}
	}

	/**
	 * 导出SM2公钥
	 * 
	 * @param keyIndex
	 *            - 密钥序号[1-1000]
	 * @param kpType
	 *            - 密钥类型：1-签名 2-加密
	 * @return SM2公钥
	 * @throws CryptoException
	 */

	public SM2refPublicKey getSM2PublicKey(int keyIndex, int kpType) throws CryptoException {
		if (keyIndex < 1 || keyIndex > GlobalData.KEY_MAX_INDEX) {
			throw new CryptoException("非法的密钥序号( " + keyIndex + " )");
		}
		if (kpType != 1 && kpType != 2) {
			throw new CryptoException("非法的密钥类型( " + kpType + " )");
		}

		// SM2 usage is chosen like the RSA case: kpType 1 maps to one SM2 constant and 2 to the
		// other, and the export call is shared with RSA.
		int keyUsage = (1 == kpType ? GlobalData.SGD_SM2_3 : GlobalData.SGD_SM2_1);
		try {
			byte[] pubKeyData = SDSCmd.exportPublicKey(keyIndex, keyUsage);
			// SM2 public exports have one fixed layout, so no length test chooses between formats
			// as in the RSA path.
			SM2refPublicKey refPublicKey = new SM2refPublicKey();
			refPublicKey.parse(pubKeyData);
			return refPublicKey;
		} catch (CryptoException ex) {
			throw new CryptoException("导出SM2(" + keyIndex + "号)" + toKpName(kpType) + "错误: " + ex.getMessage());
		}
	}

	/**
	 * 产生SM2密钥对，直接导出，不存卡内
	 * 
	 * @param keysize
	 *            - SM2密钥模长（当前只支持256位）
	 * @return SM2公私钥对
	 * @throws CryptoException
	 */

	public SM2refKeyPair generateSM2KeyPair(int keysize) throws CryptoException {
		// Only 256 is accepted, and every other size is rejected before any device call.
		if (keysize != 256) {
			throw new CryptoException("非法的SM2密钥模长( " + keysize + " )");
		}

		try {
			ByteKeyPair keypair = SDSCmd.generateKeyPair(keysize, GlobalData.SGD_SM2);
			byte[] pubKeyData = keypair.getPubKeyData();
			byte[] priKeyData = keypair.getPriKeyData();
			SM2refPublicKey refPublicKey = new SM2refPublicKey();
			SM2refPrivateKey refPrivateKey = new SM2refPrivateKey();

			refPublicKey.parse(pubKeyData);
			refPrivateKey.parse(priKeyData);
			// The SM2refKeyPair constructor takes the public key first, the reverse of the RSA
			// pair constructor.
			SM2refKeyPair refKeypair = new SM2refKeyPair(refPublicKey, refPrivateKey);
			return refKeypair;
		} catch (CryptoException ex) {
			throw new CryptoException("产生( " + keysize + "位 )SM2密钥对错误: " + ex.getMessage());
		}
	}

	/**
	 * 在卡内产生SM2密钥对
	 * 
	 * @param keyIndex
	 *            - 密钥序号[1-1000]
	 * @param keyType
	 *            - 密钥类型：1(签名)，2（加密）
	 * @param keysize
	 *            - 密钥模长（当前只支持256位）
	 * @throws CryptoException
	 */

	public void generateSM2KeyPair(int keyIndex, int keyType, int keysize) throws CryptoException {
		if (keyIndex < 1 || keyIndex > GlobalData.KEY_MAX_INDEX) {
			throw new CryptoException("非法的密钥序号: " + keyIndex);
		}

		if (keyType != 1 && keyType != 2) {
			throw new CryptoException("非法的密钥类型: " + keyType);
		}

		if (keysize != 256) {
			throw new CryptoException("非法的SM2密钥模长( " + keysize + " )");
		}

		// 类型1存放在偶数位置，类型2存放在奇数位置
		int keyNum = keyIndex * 2;
		// This uses the same two-slots-per-index layout as RSA generation, so index 1 uses slot 2
		// for type 1 and slot 1 for type 2.
		if (keyType == 2) {
			keyNum--;
		}

		try {
			SDSCmd.generateKeyPair(keysize, GlobalData.SGD_SM2, keyNum);
		} catch (CryptoException ex) {
			throw new CryptoException(
					"产生( " + keyIndex + "号" + keyType + "类型" + keysize + "位 )SM2密钥对错误: " + ex.getMessage());
		}
	}

	/**
	 * 用内部密钥对数据进行SM2解密
	 * 
	 * @param keyIndex
	 *            - 密钥序号[1-1000]
	 * @param kpType
	 *            - 密钥类型：1-签名 2-加密
	 * @param refCipher
	 *            - 待解密的数据
	 * @return 解密后的明文
	 * @throws CryptoException
	 */

	public byte[] sm2Decrypt(int keyIndex, int kpType, SM2refCipher refCipher) throws CryptoException {
		if (keyIndex < 1 || keyIndex > GlobalData.KEY_MAX_INDEX) {
			throw new CryptoException("非法的密钥序号( " + keyIndex + " )");
		}
		if (kpType != 1 && kpType != 2) {
			throw new CryptoException("非法的密钥类型( " + kpType + " )");
		}

		if (refCipher == null) {
			throw new CryptoException("密文为空");
		}
		int keyUsage = (1 == kpType ? GlobalData.SGD_SM2_3 : GlobalData.SGD_SM2_1);
		try {
			// The argument order differs from the RSA calls: usage comes first, then the index,
			// then the null key object that selects the stored key.
			byte[] plain = SDSCmd.sm2Decrypt(keyUsage, keyIndex, null, refCipher);
			return plain;
		} catch (CryptoException ex) {
			throw new CryptoException("内部SM2( " + keyIndex + "号 )解密错误: " + ex.getMessage());
		}
	}

	/**
	 * 用外部私钥数据进行SM2解密
	 * 
	 * @param refPrivateKey
	 *            - 外部SM2私钥
	 * @param refCipher
	 *            - 待解密的数据
	 * @return 解密后的明文
	 * @throws CryptoException
	 */

	public byte[] sm2Decrypt(SM2refPrivateKey refPrivateKey, SM2refCipher refCipher) throws CryptoException {
		if (refPrivateKey == null) {
			throw new CryptoException("私钥为空");
		}

		if (refCipher == null) {
			throw new CryptoException("密文为空");
		}
		// External SM2 operations always send the same usage constant, because the key comes from
		// the caller and no stored pair has to be chosen.
		int keyUsage = GlobalData.SGD_SM2_1;
		try {
			byte[] plain = SDSCmd.sm2Decrypt(keyUsage, 0, refPrivateKey, refCipher);
			return plain;
		} catch (CryptoException ex) {
			throw new CryptoException("外部SM2解密错误: " + ex.getMessage());
		}
	}

	/**
	 * 用内部密钥对数据进行SM2加密
	 * 
	 * @param keyIndex
	 *            - 密钥序号[1-1000]
	 * @param kpType
	 *            - 密钥类型：1-签名 2-加密
	 * @param input
	 *            - 待加密的明文
	 * @return 密文
	 * @throws CryptoException
	 */

	public SM2refCipher sm2Encrypt(int keyIndex, int kpType, byte[] input) throws CryptoException {
		if (keyIndex < 1 || keyIndex > GlobalData.KEY_MAX_INDEX) {
			throw new CryptoException("非法的密钥序号( " + keyIndex + " )");
		}
		if (kpType != 1 && kpType != 2) {
			throw new CryptoException("非法的密钥类型( " + kpType + " )");
		}

		if (input == null) {
			throw new CryptoException("明文为空");
		}
		int keyUsage = (1 == kpType ? GlobalData.SGD_SM2_3 : GlobalData.SGD_SM2_1);
		try {
			// No plaintext length limit is checked here, while the external-key encrypt below caps
			// input at GlobalData.ECCref_MAX_CIPHER_LEN.
			SM2refCipher cipher = SDSCmd.sm2Encrypt(keyUsage, keyIndex, null, input);
			return cipher;
		} catch (CryptoException ex) {
			throw new CryptoException("内部SM2( " + keyIndex + "号 )加密错误: " + ex.getMessage());
		}
	}

	/**
	 * 用外部公钥数据进行SM2加密
	 * 
	 * @param refPublicKey
	 *            - 外部SM2公钥
	 * @param input
	 *            - 待加密的明文
	 * @return 密文
	 * @throws CryptoException
	 */

	public SM2refCipher sm2Encrypt(SM2refPublicKey refPublicKey, byte[] input) throws CryptoException {
		if (refPublicKey == null) {
			throw new CryptoException("公钥为空");
		}

		if (input == null) {
			throw new CryptoException("明文为空");
		}
		// Inputs longer than ECCref_MAX_CIPHER_LEN are rejected before the device call. An empty
		// array still passes.
		if (input.length > GlobalData.ECCref_MAX_CIPHER_LEN) {
			throw new CryptoException("明文数据太长不支持( " + input.length + " )");
		}

		int keyUsage = GlobalData.SGD_SM2_1;
		try {
			SM2refCipher cipher = SDSCmd.sm2Encrypt(keyUsage, 0, refPublicKey, input);
			return cipher;
		} catch (CryptoException ex) {
			throw new CryptoException("外部SM2加密错误: " + ex.getMessage());
		}
	}

	/**
	 * 用内部密钥对数据进行SM2签名
	 * 
	 * @param keyIndex
	 *            - 密钥序号[1-1000]
	 * @param keyType
	 *            - 密钥类型：1-签名 2-加密
	 * @param input
	 *            - 待签名的数据
	 * @return 签名
	 * @throws CryptoException
	 */

	public SM2refSignature sm2Sign(int keyIndex, int keyType, byte[] input) throws CryptoException {
		if (keyIndex < 1 || keyIndex > GlobalData.KEY_MAX_INDEX) {
			throw new CryptoException("非法的密钥序号( " + keyIndex + " )");
		}

		if (input == null) {
			throw new CryptoException("签名数据为空");
		}
		// The input must be exactly 32 bytes, so callers pass an already-computed digest and not
		// the raw message. For example, a 20-byte value is rejected.
		if (input.length != 32) {
			throw new CryptoException("签名数据长度错误( " + input.length + " )");
		}
		// keyType is not range-checked in this method. Any value other than 1 selects the second
		// usage constant.
		int keyUsage = (1 == keyType ? GlobalData.SGD_SM2_3 : GlobalData.SGD_SM2_1);
		try {
			SM2refSignature sig = SDSCmd.sm2Sign(keyUsage, keyIndex, null, input);
			return sig;
		} catch (CryptoException ex) {
			throw new CryptoException("内部SM2( " + keyIndex + "号 )签名错误: " + ex.getMessage());
		}
	}

	/**
	 * 用外部密钥对数据进行SM2签名
	 * 
	 * @param refPrivateKey
	 *            - 外部SM2私钥
	 * @param input
	 *            - 待签名的数据
	 * @return 签名
	 * @throws CryptoException
	 */

	public SM2refSignature sm2Sign(SM2refPrivateKey refPrivateKey, byte[] input) throws CryptoException {
		if (refPrivateKey == null) {
			throw new CryptoException("私钥为空");
		}

		if (input == null) {
			throw new CryptoException("签名数据为空");
		}
		if (input.length != 32) {
			throw new CryptoException("签名数据长度错误( " + input.length + " )");
		}

		int keyUsage = GlobalData.SGD_SM2_1;
		try {
			// Uses index 0 with the caller's private key object, matching the external pattern of
			// the other operations.
			SM2refSignature sig = SDSCmd.sm2Sign(keyUsage, 0, refPrivateKey, input);
			return sig;
		} catch (CryptoException ex) {
			throw new CryptoException("外部SM2签名错误: " + ex.getMessage());
		}
	}

	/**
	 * 用内部密钥对数据进行SM2验签
	 * 
	 * @param keyIndex
	 *            - 密钥序号[1-1000]
	 * @param keyType
	 *            - 密钥类型：1-签名 2-加密
	 * @param input
	 *            - 签名数据
	 * @param refSig
	 *            验签的值
	 * @return 成功或失败
	 * @throws CryptoException
	 */

	public boolean sm2Verify(int keyIndex, int keyType, byte[] input, SM2refSignature refSig) throws CryptoException {
		if (keyIndex < 1 || keyIndex > GlobalData.KEY_MAX_INDEX) {
			throw new CryptoException("非法的密钥序号( " + keyIndex + " )");
		}

		if (input == null) {
			throw new CryptoException("签名数据为空");
		}
		if (input.length != 32) {
			throw new CryptoException("签名数据长度错误( " + input.length + " )");
		}

		// The signature is checked after the 32-byte input rule, so a wrong-length input is
		// reported before a missing signature.
		if (refSig == null) {
			throw new CryptoException("签名值为空");
		}
		int keyUsage = (1 == keyType ? GlobalData.SGD_SM2_3 : GlobalData.SGD_SM2_1);
		try {
			// Returns the device's boolean verdict. A signature mismatch comes back as false
			// rather than as an exception, unless SDSCmd throws for it.
			boolean sig = SDSCmd.sm2Verify(keyUsage, keyIndex, null, input, refSig);
			return sig;
		} catch (CryptoException ex) {
			throw new CryptoException("内部SM2( " + keyIndex + "号 )验签错误: " + ex.getMessage());
		}
	}

	/**
	 * 用外部公钥对数据进行SM2验签
	 * 
	 * @param refPublicKey
	 *            - 外部SM2公钥
	 * @param input
	 *            - 签名数据
	 * @param refSig
	 *            验签的值
	 * @return 成功或失败
	 * @throws CryptoException
	 */

	public boolean sm2Verify(SM2refPublicKey refPublicKey, byte[] input, SM2refSignature refSig) throws CryptoException {
		if (refPublicKey == null) {
			throw new CryptoException("公钥为空");
		}

		if (input == null) {
			throw new CryptoException("签名数据为空");
		}
		if (input.length != 32) {
			throw new CryptoException("签名数据长度错误( " + input.length + " )");
		}

		if (refSig == null) {
			throw new CryptoException("签名值为空");
		}
		int keyUsage = GlobalData.SGD_SM2_1;
		try {
			// Same 0-plus-key-object convention as the other external operations.
			boolean sig = SDSCmd.sm2Verify(keyUsage, 0, refPublicKey, input, refSig);
			return sig;
		} catch (CryptoException ex) {
			throw new CryptoException("外部SM2验签错误: " + ex.getMessage());
		}
	}

	/**
	 * 产生密钥并存到卡内
	 * 
	 * @param keyIndex
	 *            - 加密密钥序号[1-1000]
	 * @param keysize
	 *            - 密钥长度(单位bit,只能为256或128)
	 * @throws CryptoException
	 */

	public void generateKey(int keyIndex, int keysize) throws CryptoException {
		if (keyIndex < 1 || keyIndex > GlobalData.KEY_MAX_INDEX) {
			throw new CryptoException("非法的密钥序号: " + keyIndex);
		}

		// Only 128- or 256-bit symmetric keys are accepted.
		if (keysize != 256 && keysize != 128) {
			throw new CryptoException("非法的密钥长度( " + keysize + " )");
		}

		try {
			// SDSCmd.generateKey takes the size first and the index second, and the key is stored
			// at keyIndex directly without the two-slot mapping used for key pairs.
			SDSCmd.generateKey(keysize, keyIndex);
		} catch (CryptoException ex) {
			throw new CryptoException("产生( " + keyIndex + "号" + keysize + "位 )对称密钥错误: " + ex.getMessage());
		}
	}

	/**
	 * 外部密钥对数据进行加密
	 * 
	 * @param algoType
	 *            - 算法类型
	 * @param key
	 *            - 密钥数据
	 * @param iv
	 *            - 初始向量
	 * @param input
	 *            - 待加密的明文
	 * @return 加密后的密文
	 * @throws CryptoException
	 */

	public byte[] encrypt(int algoType, byte[] key, byte[] iv, byte[] input) throws CryptoException {
		// checkAlgoAndIV runs before the null checks, so an invalid algorithm or IV is reported
		// first. The rethrow keeps only its message.
		try {
			checkAlgoAndIV(algoType, iv);
		} catch (CryptoException ex) {
			throw new CryptoException(ex.getMessage());
		}

		if (key == null) {
			throw new CryptoException("密钥为空");
		}

		if (input == null) {
			throw new CryptoException("明文数据为空");
		}
		try {
			// Index 0 together with a non-null key array selects the supplied key. Input length
			// and padding are left to the device.
			byte[] cipher = SDSCmd.encrypt(algoType, 0, key, iv, input);
			return cipher;
		} catch (CryptoException ex) {
			throw new CryptoException(
					"外送对称密钥( " + toAlgoName(algoType) + " )加密错误: " + ex.getMessage());
		}
	}

	/**
	 * 外部密钥对数据进行解密
	 * 
	 * @param algoType
	 *            - 算法类型
	 * @param key
	 *            - 密钥数据
	 * @param iv
	 *            - 初始向量
	 * @param input
	 *            - 待解密的数据
	 * @return 解密后的明文
	 * @throws CryptoException
	 */

	public byte[] decrypt(int algoType, byte[] key, byte[] iv, byte[] input) throws CryptoException {
		try {
			checkAlgoAndIV(algoType, iv);
		} catch (CryptoException ex) {
			throw new CryptoException(ex.getMessage());
		}

		if (key == null) {
			throw new CryptoException("密钥为空");
		}

		if (input == null) {
			throw new CryptoException("密文数据为空");
		}
		try {
			// Mirrors encrypt: index 0 with the raw key array, and the same algorithm and IV
			// validation applied beforehand.
			byte[] plain = SDSCmd.decrypt(algoType, 0, key, iv, input);
			return plain;
		} catch (CryptoException ex) {
			throw new CryptoException(
					"外送对称密钥( " + toAlgoName(algoType) + " )解密错误: " + ex.getMessage());
		}
	}

	/**
	 * 用内部密钥对数据进行加密
	 * 
	 * @param algoType
	 *            - 算法类型
	 * @param keyIndex
	 *            - 密钥序号
	 * @param iv
	 *            - 初始向量
	 * @param input
	 *            - 待加密的明文
	 * @return 加密后的密文
	 * @throws CryptoException
	 */

	public byte[] encrypt(int algoType, int keyIndex, byte[] iv, byte[] input) throws CryptoException {
		try {
			checkAlgoAndIV(algoType, iv);
		} catch (CryptoException ex) {
			throw new CryptoException(ex.getMessage());
		}

		// Internal symmetric keys are checked against the same upper bound as asymmetric indexes,
		// but they are used without the two-slot mapping.
		if (keyIndex < 1 || keyIndex > GlobalData.KEY_MAX_INDEX) {
			throw new CryptoException("非法的密钥序号( " + keyIndex + " )");
		}
		if (input == null) {
			throw new CryptoException("明文数据为空");
		}
		try {
			// A null key array with a positive index makes SDSCmd use the stored symmetric key.
			byte[] cipher = SDSCmd.encrypt(algoType, keyIndex, null, iv, input);
			return cipher;
		} catch (CryptoException ex) {
			throw new CryptoException(
					"内部( " + keyIndex + "号 )对称密钥( " + toAlgoName(algoType) + " )加密错误: " + ex.getMessage());
		}
	}

	/**
	 * 用内部密钥对数据进行解密
	 * 
	 * @param algoType
	 *            - 算法类型
	 * @param keyIndex
	 *            - 密钥序号
	 * @param iv
	 *            - 初始向量
	 * @param input
	 *            - 待解密的数据
	 * @return 解密后的明文
	 * @throws CryptoException
	 */

	public byte[] decrypt(int algoType, int keyIndex, byte[] iv, byte[] input) throws CryptoException {
		try {
			checkAlgoAndIV(algoType, iv);
		} catch (CryptoException ex) {
			throw new CryptoException(ex.getMessage());
		}

		if (keyIndex < 1 || keyIndex > GlobalData.KEY_MAX_INDEX) {
			throw new CryptoException("非法的密钥序号( " + keyIndex + " )");
		}
		if (input == null) {
			throw new CryptoException("密文数据为空");
		}
		try {
			// Decrypts with the stored key at keyIndex, following the same null-key convention as
			// internal encrypt.
			byte[] plain = SDSCmd.decrypt(algoType, keyIndex, null, iv, input);
			return plain;
		} catch (CryptoException ex) {
			throw new CryptoException(
					"内部( " + keyIndex + "号 )对称密钥( " + toAlgoName(algoType) + " )解密错误: " + ex.getMessage());
		}
	}

	/**
	 * 导入RSA密钥对
	 * 
	 * @param keyIndex
	 *            - 密钥序号[1-50]
	 * @param kpType
	 *            - 密钥类型：1-签名 2-加密
	 * @param refPublicKey
	 *            - 公钥
	 * @param refPrivateKey
	 *            - 私钥
	 * @throws CryptoException
	 */

	public void rsaImportKeyPair(int keyIndex, int kpType, IRSAPublicKey refPublicKey,
			IRSAPrivateKey refPrivateKey) throws CryptoException {
		// Imports accept only indexes 1 to 50, a narrower range than KEY_MAX_INDEX used for
		// generation.
		if (keyIndex < 1 || keyIndex > 50) {
			throw new CryptoException("非法的密钥序号: " + keyIndex);
		}

		if (kpType != 1 && kpType != 2) {
			throw new CryptoException("非法的密钥类型: " + kpType);
		}

		if (refPublicKey == null) {
			throw new CryptoException("公钥为空");
		}

		if (refPrivateKey == null) {
			throw new CryptoException("私钥为空");
		}

		// Maps to the physical slot in the same way as generation: index 3 becomes slot 6 for type
		// 1 or slot 5 for type 2. keyIndex is overwritten, so later uses see the slot number.
		if (kpType == 1) {
			keyIndex *= 2;
		} else {
			keyIndex = keyIndex * 2 - 1;
		}

		try {
			// The modulus size is taken from the private key's getBits, and both halves are
			// serialized with getRefFormatBytes before being sent in one call.
			SDSCmd.importKeyPair(GlobalData.SGD_RSA, keyIndex, refPrivateKey.getBits(), refPublicKey.getRefFormatBytes(),
					refPrivateKey.getRefFormatBytes());
		} catch (CryptoException ex) {
			throw new CryptoException("导入RSA( " + keyIndex + "号 )" + toKpName(kpType) + "错误: " + ex.getMessage());
		}
	}

	/**
	 * SM2密钥协商，加密机尚未实现该接口，调用时总是抛出异常。
	 * 
	 * @param flag
	 *            协商角色标识。
	 * @param keyIndex
	 *            密钥索引。
	 * @param ownTmpPubKey
	 *            参与方自身临时公钥。
	 * @param ownTmpPriKey
	 *            参与方自身临时私钥。
	 * @param opPubKey
	 *            对方公钥。
	 * @param opTmpPubKey
	 *            对方临时公钥。
	 * @param keyBits
	 *            密钥位数。
	 * @param ownId
	 *            自身ID。
	 * @param opId
	 *            对方ID。
	 * @return 不返回。
	 * @throws CryptoException
	 */

	public byte[] keyAgreement_SM2(int flag, int keyIndex, SM2refPublicKey ownTmpPubKey, SM2refPrivateKey ownTmpPriKey,
			SM2refPublicKey opPubKey, SM2refPublicKey opTmpPubKey, int keyBits, byte[] ownId, byte[] opId)
			throws CryptoException {
		// Every call throws immediately, whatever the arguments, and no device command is issued.
		throw new CryptoException("加密机还未实现当前接口，请使用密码卡.");
	}

	/**
	 * 获取密钥存储状态<br>
	 * 
	 * @param keyType
	 *            -密钥类型：GlobalData.KEY_TYPE_RSA、GlobalData.KEY_TYPE_ECC、GlobalData.KEY_TYPE_KEK
	 * @return 密钥存储状态
	 * @throws CryptoException
	 */
	public int[] getKeyStatus(int keyType) throws CryptoException {
		// Only the three GlobalData key-type constants are accepted. The returned array's layout
		// is whatever SDSCmd.getKeyStatus produces.
		if (keyType != GlobalData.KEY_TYPE_RSA && keyType != GlobalData.KEY_TYPE_ECC
				&& keyType != GlobalData.KEY_TYPE_KEK) {
			throw new CryptoException("不支持的密钥类型:" + keyType);
		}
		try {
			return SDSCmd.getKeyStatus(keyType);
		} catch (CryptoException e) {
			throw new CryptoException("获取" + keyType + "类型密钥状态失败：" + e.getMessage());
		}
	}

	/**
	 * 导入SM2密钥对
	 * 
	 * @param keyIndex
	 *            - 密钥序号[1-50]
	 * @param keyType
	 *            - 密钥类型：1-签名 2-加密
	 * @param refPublicKey
	 *            - 公钥
	 * @param refPrivateKey
	 *            - 私钥
	 * @throws CryptoException
	 */

	public void sm2ImportKeyPair(int keyIndex, int keyType, SM2refPublicKey refPublicKey,
			SM2refPrivateKey refPrivateKey) throws CryptoException {
		if (keyIndex < 1 || keyIndex > 50) {
			throw new CryptoException("非法的密钥序号: " + keyIndex);
		}

		if (keyType != 1 && keyType != 2) {
			throw new CryptoException("非法的密钥类型: " + keyType);
		}

		if (refPublicKey == null) {
			throw new CryptoException("公钥为空");
		}

		if (refPrivateKey == null) {
			throw new CryptoException("私钥为空");
		}

		// Uses the same odd/even slot rule as rsaImportKeyPair, so index 50 maps to slot 100 or
		// 99.
		if (keyType == 1) {
			keyIndex *= 2;
		} else {
			keyIndex = keyIndex * 2 - 1;
		}

		try {
			// Only the algorithm constant differs from the RSA import call. The bit size still
			// comes from the private key.
			SDSCmd.importKeyPair(GlobalData.SGD_SM2, keyIndex, refPrivateKey.getBits(), refPublicKey.getRefFormatBytes(),
					refPrivateKey.getRefFormatBytes());
		} catch (CryptoException ex) {
			throw new CryptoException("导入RSA( " + keyIndex + "号 )" + toKpName(keyType) + "错误: " + ex.getMessage());
		}
	}

	/**
	 * 导入对称密钥(KEK)到加密机内指定索引位置
	 * 
	 * @param keyIndex
	 *            -密钥索引(1-1000)
	 * @param key
	 *            -密钥数据
	 * @throws CryptoException
	 */

	public void inputKEK(int keyIndex, byte[] key) throws CryptoException {
		if (keyIndex < 1 || keyIndex > GlobalData.KEY_MAX_INDEX) {
			throw new CryptoException("非法的密钥序号: " + keyIndex);
		}

		if (key == null) {
			throw new CryptoException("密钥为空");
		}

		try {
			// The key length is not checked here; only null is rejected before the device call.
			SDSCmd.inputKEK(keyIndex, key);
		} catch (CryptoException ex) {
			throw new CryptoException("导入对称密钥( " + keyIndex + "号 )" + "错误: " + ex.getMessage());
		}
	}

	/**
	 * 获得密钥校验码
	 * 
	 * @param keyIndex
	 *            - 加密机密钥索引号(1-1000)
	 * @return 密钥校验码
	 * @throws CryptoException
	 */

	public byte[] genKCV(int keyIndex) throws CryptoException {
		// The check value is the encryption of one 8-byte zero block under the stored key, using
		// 3DES in ECB mode.
		byte[] data = new byte[8];
		int algId = GlobalData.SGD_3DES_ECB;
		byte[] iv = new byte[8];
		try {
			// Goes through the internal encrypt, so the index range and algorithm/IV checks apply.
			// Any exception, not only CryptoException, is turned into a CryptoException with its
			// message.
			return encrypt(algId, keyIndex, iv, data);
		} catch (Exception e) {
			throw new CryptoException("获取校验码失败：" + e.getMessage());
		}
	}

	/**
	 * Returns a fixed identifier for this implementation.
	 */
	public String getCryptoName() {
		return "HSM";
	}

	/**
	 * 在密码机指定位置产生RSA密钥对
	 * 
	 * @param keyIndex
	 *            - 密钥存储位置
	 * @param keysize
	 *            - 密钥模长[1024-4096]
	 * @return 0
	 * @throws CryptoException
	 */
	public int generateInternalRSAKeyPair(int keyIndex, int keysize) throws CryptoException {
		try {
			// keyIndex is sent to the device as given: no range check and no two-slot mapping are
			// applied, unlike generateRSAKeyPair(int, int, int).
			SDSCmd.generateKeyPair(keysize, GlobalData.SGD_RSA, keyIndex);
			return 0;
		} catch (CryptoException ex) {
			throw new CryptoException("产生( " + keyIndex + "号" + keysize + "位 )RSA密钥对错误: " + ex.getMessage());
		}
	}

	public byte[] sm2DecryptEx(int keyIndex, int keyType, SM2refCipher refCipher, int hashFlag, String prefix,
			String suffix) throws CryptoException {
		// Decrypts with the stored key first, then passes the plaintext with hashFlag, prefix and
		// suffix to joinPlain, which produces the returned bytes.
		return joinPlain(sm2Decrypt(keyIndex, keyType, refCipher), hashFlag, prefix, suffix);
	}

	/**
	 * 产生ECDSA密钥对，直接导出
	 */
	public ECDSArefKeyPair generateECDSAKeyPair(int keysize, int curveType) throws CryptoException {
		try {
			// keysize is passed through unchecked, and curveType is not forwarded to the device.
			ByteKeyPair keypair = SDSCmd.generateKeyPair(keysize, GlobalData.SGD_ECDSA);
			ECDSArefPublicKey refPublicKey = new ECDSArefPublicKey();
			ECDSArefPrivateKey refPrivateKey = new ECDSArefPrivateKey();
			refPublicKey.parse(keypair.getPubKeyData());
			refPrivateKey.parse(keypair.getPriKeyData());
			return new ECDSArefKeyPair(refPublicKey, refPrivateKey);
		} catch (CryptoException ex) {
			throw new CryptoException("产生( " + keysize + "位 )ECDSA密钥对错误: " + ex.getMessage());
		}
	}

	public ECDSArefPublicKey getECDSAPublicKey(int keyIndex, int keyType) throws CryptoException {
		try {
			ECDSArefPublicKey refPublicKey = new ECDSArefPublicKey();
			// The export is requested with the ECDSA algorithm constant instead of a usage chosen
			// by keyType.
			refPublicKey.parse(SDSCmd.exportPublicKey(keyIndex, GlobalData.SGD_ECDSA));
			return refPublicKey;
		} catch (CryptoException ex) {
			throw new CryptoException("导出ECDSA(" + keyIndex + "号)公钥错误: " + ex.getMessage());
		}
	}

	public ECDSArefSignature ECDSASign(int keyIndex, int keyType, byte[] input) throws CryptoException {
		// The public overloads funnel into one private method: the internal form passes a null key
		// object and the external form passes index 0.
		return ECDSASign(keyIndex, null, input);
	}

	public ECDSArefSignature ECDSASign(ECDSArefPrivateKey refPrivateKey, byte[] input) throws CryptoException {
		return ECDSASign(0, refPrivateKey, input);
	}

	// ECDSA的签名验签与SM2共用命令，算法标识为SGD_ECDSA
	private ECDSArefSignature ECDSASign(int keyIndex, ECDSArefPrivateKey refPrivateKey, byte[] input)
			throws CryptoException {
		try {
			SM2refSignature sig = SDSCmd.sm2Sign(GlobalData.SGD_ECDSA, keyIndex, refPrivateKey, input);
			// The device answer arrives as an SM2refSignature, and its R and S are copied into an
			// ECDSArefSignature for the caller.
			return new ECDSArefSignature(sig.getR(), sig.getS());
		} catch (CryptoException ex) {
			throw new CryptoException("ECDSA( " + keyIndex + "号 )签名错误: " + ex.getMessage());
		}
	}

	public boolean ECDSAVerify(int keyIndex, int keyType, byte[] dataInput, ECDSArefSignature refSig)
			throws CryptoException {
		// Same funnel pattern as signing. keyType is accepted but not forwarded.
		return ECDSAVerify(keyIndex, null, dataInput, refSig);
	}

	public boolean ECDSAVerify(ECDSArefPublicKey refPublicKey, byte[] dataInput, ECDSArefSignature refSig)
			throws CryptoException {
		return ECDSAVerify(0, refPublicKey, dataInput, refSig);
	}

	private boolean ECDSAVerify(int keyIndex, ECDSArefPublicKey refPublicKey, byte[] dataInput,
			ECDSArefSignature refSig) throws CryptoException {
		try {
			// Verification reuses the SM2 verify command with the ECDSA algorithm constant, and no
			// input length check is done here.
			return SDSCmd.sm2Verify(GlobalData.SGD_ECDSA, keyIndex, refPublicKey, dataInput, refSig);
		} catch (CryptoException ex) {
			throw new CryptoException("ECDSA( " + keyIndex + "号 )验签错误: " + ex.getMessage());
		}
	}

	public int hsmCreateFile(String fileName, int maxLength) throws CryptoException {
		try {
			// Creation, reading, writing and deleting each make one SDSCmd call keyed by fileName.
			// The int-returning ones report 0 on success and throw otherwise.
			SDSCmd.createFile(fileName, maxLength);
			return 0;
		} catch (CryptoException ex) {
			throw new CryptoException("创建文件( " + fileName + " )错误: " + ex.getMessage());
		}
	}

	public byte[] hsmReadFile(String fileName, int startPosition, int readLength) throws CryptoException {
		try {
			// Returns exactly what the device reads from startPosition for readLength bytes. Range
			// rules are applied by the device, not here.
			return SDSCmd.readFile(fileName, startPosition, readLength);
		} catch (CryptoException ex) {
			throw new CryptoException("读取文件( " + fileName + " )错误: " + ex.getMessage());
		}
	}

	public int hsmWriteFile(String fileName, int startPosition, byte[] data) throws CryptoException {
		try {
			// Writes data at startPosition in the named file. The file is expected to exist
			// already, as created by hsmCreateFile.
			SDSCmd.writeFile(fileName, startPosition, data);
			return 0;
		} catch (CryptoException ex) {
			throw new CryptoException("写入文件( " + fileName + " )错误: " + ex.getMessage());
		}
	}

	public int hsmDeleteFile(String fileName) throws CryptoException {
		try {
			SDSCmd.deleteFile(fileName);
			return 0;
		} catch (CryptoException ex) {
			throw new CryptoException("删除文件( " + fileName + " )错误: " + ex.getMessage());
		}
	}

	public byte[] calculateExtMAC(int algId, byte[] key, byte[] iv, byte[] input) throws CryptoException {
		// Unlike encrypt, a checkAlgoAndIV failure is not caught and rewrapped, so it propagates
		// as thrown.
		checkAlgoAndIV(algId, iv);
		try {
			// Uses the external-key convention: index 0 with the raw key array.
			return SDSCmd.calculateMAC(algId, 0, key, iv, input);
		} catch (CryptoException ex) {
			throw new CryptoException("外送对称密钥( " + toAlgoName(algId) + " )MAC错误: " + ex.getMessage());
		}
	}

	public byte[] calculateIntMAC(int algId, int keyIndex, byte[] iv, byte[] input) throws CryptoException {
		checkAlgoAndIV(algId, iv);
		try {
			// Uses the internal-key convention: null key with the stored key at keyIndex. The
			// index is not range-checked in this method.
			return SDSCmd.calculateMAC(algId, keyIndex, null, iv, input);
		} catch (CryptoException ex) {
			throw new CryptoException(
					"内部( " + keyIndex + "号 )对称密钥( " + toAlgoName(algId) + " )MAC错误: " + ex.getMessage());
		}
	}
}
