/*
 * Builds command requests for a cryptographic device and sends each one through NetCommunication,
 * with one static method per operation: device info, random bytes, key generation and import, RSA
 * and SM2 operations, symmetric encryption and MAC, and file access. Each method serializes its
 * arguments into a byte buffer as int words and length-prefixed byte blocks. It wraps that buffer
 * in a Request with a command code, then checks the Response error code and throws CryptoException
 * when the code is nonzero. Replies that carry data begin with a length word followed by that many
 * bytes, which getBytes slices out. No state is kept between calls apart from the shared logger,
 * and every call creates a new NetCommunication.
 */
package com.quatetix.device.sds.cmd;

import com.quatetix.device.bean.ByteKeyPair;
import com.quatetix.device.bean.GlobalData;
import com.quatetix.device.bean.SM2refCipher;
import com.quatetix.device.bean.SM2refPrivateKey;
import com.quatetix.device.bean.SM2refPublicKey;
import com.quatetix.device.bean.SM2refSignature;
import com.quatetix.device.bean.IRSAPrivateKey;
import com.quatetix.device.bean.IRSAPublicKey;
import com.quatetix.device.crypto.CryptoException;
import com.quatetix.device.socket.NetCommunication;
import com.quatetix.device.socket.bean.Request;
import com.quatetix.device.socket.bean.Response;
import com.quatetix.util.Bytes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.logging.Logger;

/**
 * All members are static, so callers use the class without an instance; writeBytes and send at the
 * end are shared by the MAC and file methods.
 */
public class SDSCmd {
	
	/**
	 * Command codes passed to Request as its first argument; each method selects one to tell the
	 * device which operation its parameter block encodes. The MAC and file methods take their
	 * codes from GlobalData instead of from this list.
	 */
	static final int SWC_GET_DEVICE_INFO = 0x00020001;

	static final int SWC_GEN_RANDOM = 0x00020002;

	static final int SWC_GET_PRI_KEY_ACCESS = 0x00020003;

	static final int SWC_REL_PRI_KEY_ACCESS = 0x00020004;

	static final int SWC_GET_KEY_STATUS = 0x00020005;
	
	static final int SWC_LOG_OUT = 0x00010000;

	static final int SWC_EXP_PUB_KEY = 0x00040001;

	static final int SWC_GEN_KEY_PAIR = 0x00040002;

	static final int SWC_GEN_KEY_WITH_PUK = 0x00040003;

	static final int SWC_IMP_KEY_WITH_PRK = 0x00040004;

	static final int SWC_EXG_DIGIT_ENVELOP = 0x00040005;

	static final int SWC_GEN_AGMT_DATA = 0x00040006;

	static final int SWC_GEN_AGMT_KEY = 0x00040007;

	static final int SWC_GEN_AGMT_D_AND_K = 0x00040008;

	static final int SWC_IMPORT_KEY = 0x00040009;

	static final int SWC_DESTROY_KEY = 0x0004000a;

	static final int SWC_GEN_KEY_WITH_KEK = 0x0004000b;

	static final int SWC_IMP_KEY_WITH_KEK = 0x0004000c;

	static final int SWC_GET_KEY_HANDLE = 0x0004000d;

	static final int SWC_GEN_INT_KEY_PAIR = 0x0004000e;

	static final int SWC_IMP_KEY_PAIR = 0x0004000f;

	static final int SWC_SET_SK_PWD = 0x00040010;

	static final int SWC_GEN_KEK = 0x00040011;

	static final int SWC_IMP_KEK = 0x00040012;

	static final int SWC_RSA_PUB_KEY_OPT = 0x00080001;

	static final int SWC_RSA_PRI_KEY_OPT = 0x00080002;

	static final int SWC_ECC_SIGN = 0x00080003;

	static final int SWC_ECC_VERIFY = 0x00080004;

	static final int SWC_ECC_ENCRYPT = 0x00080005;

	static final int SWC_ECC_DECRYPT = 0x00080006;

	static final int SWC_SYMM_ENCRYPT = 0x00100001;

	static final int SWC_SYMM_DECRYPT = 0x00100002;

	static final int SWC_HASH_INIT = 0x00200001;

	static final int SWC_HASH_UPDATE = 0x00200002;

	static final int SWC_HASH_FINAL = 0x00200003;

	static final int SWC_HASH_SIGNAL = 0x00200004;
	
	// 日志功能
	static Logger logger = GlobalData.logger;

	/**
	 * 获取设备信息
	 * @throws CryptoException 
	 */
	public static byte[] getDeviceInfo() throws CryptoException {
		// Sends the command with no parameter block; any exception from the network layer is
		// wrapped in CryptoException, and a nonzero error code is reported in hex.
		logger.info("SDSCmd:getDeviceInfo()......  ");
		Request request = new Request(SWC_GET_DEVICE_INFO);
		Response response = null;
		try {
			NetCommunication net = new NetCommunication();
			response = net.socketCommunication(request);
		} catch (Exception e) {
			throw new CryptoException(e);
		}
		if (response.getErrorCode() != 0) {
			throw new CryptoException("获取设备信息错误: 0x"
					+ Integer.toHexString(response.getErrorCode()));
		}
		// The reply is a length word followed by the info bytes; with a length of 40, bytes 4
		// through 43 are returned.
		int infoLen = Bytes.bytes2int(response.getData());
		byte[] info = getBytes(response.getData(), 4, infoLen);
		return info;
	}

	 /** 
	 * 获取随机数
	 * @throws CryptoException 
	 */
	public static byte[] generateRandom(int length) throws CryptoException {
		logger.info("SDSCmd:generateRandom(int length)......  ");
		// The request body is just the requested length as one int word.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try{
			out.write(Bytes.int2bytes(length));
		}catch (Exception e) {
		}
		byte[] param = out.toByteArray();
		Request request = new Request(SWC_GEN_RANDOM, param);
		NetCommunication net = new NetCommunication();
		Response response = net.socketCommunication(request);
		if (response.getErrorCode() != 0) {
			throw new CryptoException(response.getErrorInfo());
		}
		// The reply's first word gives how many random bytes follow; that count, not the requested
		// length, sizes the returned array.
		int rndLen = Bytes.bytes2int(response.getData());
		byte[] rnd = getBytes(response.getData(), 4, rndLen);
		return rnd;
	}

	 /** 
	 * 导出公钥
	 * @throws CryptoException 
	 */
	public static byte[] exportPublicKey(int keyIndex, int kpTypeCode) throws CryptoException {
		logger.info("SDSCmd:exportPublicKey(int keyIndex, int kpTypeCode)......  ");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try{
			// The key index is written before the key-pair type here, which is the reverse of the
			// type-first order used by generateKeyPair.
			out.write(Bytes.int2bytes(keyIndex));
			out.write(Bytes.int2bytes(kpTypeCode));
		}catch (Exception e) {
		}
		byte[] param = out.toByteArray();
		Request request = new Request(SWC_EXP_PUB_KEY, param);
		NetCommunication net = new NetCommunication();
		Response response = net.socketCommunication(request);
		if (response.getErrorCode() != 0) {
			throw new CryptoException(response.getErrorInfo());
		}
		// The public key bytes are returned as the device serialized them, with the length prefix
		// removed.
		int pubKeyLen = Bytes.bytes2int(response.getData());
		byte[] pubKeyData = getBytes(response.getData(), 4, pubKeyLen);
		return pubKeyData;
	}

	 /** 
	 * 产生指定长度的密钥对
	 * @param keyBits 模长
	 * @param kpTypeCode 密钥对类型
	 * @return 密钥对
	 * @throws CryptoException 
	 */
	public static ByteKeyPair generateKeyPair(int keyBits, int kpTypeCode)
			throws CryptoException {
		logger.info("SDSCmd:generateKeyPair(int keyBits, int kpTypeCode)......  ");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try{
			// The type goes before the bit length; the device reads these words by position, so
			// swapping them changes the request.
			out.write(Bytes.int2bytes(kpTypeCode));
			out.write(Bytes.int2bytes(keyBits));
		}catch (Exception e) {
		}
		byte[] param = out.toByteArray();
		Request request = new Request(SWC_GEN_KEY_PAIR, param);
		NetCommunication net = new NetCommunication();
		Response response = net.socketCommunication(request);
		if (response.getErrorCode() != 0) {
			throw new CryptoException(response.getErrorInfo());
		}
		// The reply is two length-prefixed blocks back to back: the public key, then the private
		// key.
		int pubKeyLen = Bytes.bytes2int(response.getData());
		byte[] pubKeyData = getBytes(response.getData(), 4, pubKeyLen);

		// The private key length sits right after the public key; with a 132-byte public key it is
		// read at offset 136 and the private bytes start at offset 140.
		int priKeyLen = Bytes.bytes2int(response.getData(), 4 + pubKeyLen);
		byte[] priKeyData = getBytes(response.getData(), 4 + pubKeyLen + 4, priKeyLen);

		return new ByteKeyPair(pubKeyData, priKeyData);
	}
	
	 /** 
	 * 产生指定长度的密钥对并存放在密钥库
	 * @param keyBits 模长
	 * @param kpTypeCode 密钥对类型
	 * @param keyIndex 指定的密钥序列号
	 * @throws CryptoException 
	 */
	public static void generateKeyPair(int keyBits, int kpTypeCode, int keyIndex)
			throws CryptoException {
		logger.info("SDSCmd:generateKeyPair(int keyBits, int kpTypeCode,int keyIndex)......  ");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try{
			// Uses the same type and bit-length order as the returning overload, with the target
			// key index appended; nothing is read back besides the error code.
			out.write(Bytes.int2bytes(kpTypeCode));
			out.write(Bytes.int2bytes(keyBits));
			out.write(Bytes.int2bytes(keyIndex));
		}catch (Exception e) {
		}
		byte[] param = out.toByteArray();
		Request request = new Request(SWC_GEN_INT_KEY_PAIR, param);
		NetCommunication net = new NetCommunication();
		Response response = net.socketCommunication(request);
		if (response.getErrorCode() != 0) {
			throw new CryptoException(response.getErrorInfo());
		}
	}
	
	 /** 
	 * 在设备上产生一个密钥并存到密钥库
	 * @param keyBits 密钥长度
	 * @param keyIndex 指定的密钥序列号
	 * @throws CryptoException 
	 */
	public static void generateKey(int keyBits,int keyIndex) throws CryptoException {
		logger.info("SDSCmd:generateKey(int keyBits,int keyIndex)......  ");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try{
			// Sends SWC_GEN_KEK with the index first and the size converted from bits to whole
			// bytes.
			out.write(Bytes.int2bytes(keyIndex));
			// Adding 7 before dividing rounds up: 128 bits gives 16 bytes, 129 bits gives 17.
			out.write(Bytes.int2bytes((keyBits+7) / 8));
		}catch (Exception e) {
		}
		byte[] param = out.toByteArray();
		Request request = new Request(SWC_GEN_KEK, param);
		NetCommunication net = new NetCommunication();
		Response response = net.socketCommunication(request);
		if (response.getErrorCode() != 0) {
			throw new CryptoException(response.getErrorInfo());
		}
	}
	
	//RSA公钥运算（加密，验签）
	public static byte[] rsaPublicKeyOperation(int keyIndex, int keyUsage,IRSAPublicKey publicKey, byte[] dataInput) throws CryptoException {
		logger.info("SDSCmd:rsaPublicKeyOperation(int keyIndex, int keyUsage, IRSAPublicKey publicKey, byte[] dataInput)......  ");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try{
			// The parameter block is index, usage, a zero word, key length plus key bytes, then
			// data length plus data.
			out.write(Bytes.int2bytes(keyIndex));
			out.write(Bytes.int2bytes(keyUsage));
			out.write(Bytes.int2bytes(0));
			// A null key writes only a zero length, so no key bytes are sent and keyIndex is the
			// only key reference in the request.
			if (publicKey == null) {
				out.write(Bytes.int2bytes(0));
			} else {
				// The length word comes from getSize() on the key object and the following bytes
				// from getRefFormatBytes().
				out.write(Bytes.int2bytes(publicKey.getSize()));
				out.write(publicKey.getRefFormatBytes());
			}
			out.write(Bytes.int2bytes(dataInput.length));
			out.write(dataInput);
		}catch (Exception e) {
		}
		byte[] param = out.toByteArray();
		Request request = new Request(SWC_RSA_PUB_KEY_OPT, param);
		NetCommunication net = new NetCommunication();
		Response response = net.socketCommunication(request);
		if (response.getErrorCode() != 0) {
			throw new CryptoException("RSA公钥运算: 0x"
					+ Integer.toHexString(response.getErrorCode()));
		}
		// The result is the length-prefixed output block with its length word stripped.
		int dataLen = Bytes.bytes2int(response.getData());
		byte[] dataOutput = getBytes(response.getData(), 4, dataLen);
		return dataOutput;
	}
	
	//RSA私钥运算（解密，签名）
	public static byte[] rsaPrivateKeyOperation(int keyIndex, int keyUsage,IRSAPrivateKey privateKey, byte[] input) throws CryptoException {
		logger.info("SDSCmd:rsaPrivateKeyOperation(int keyIndex, int keyUsage, IRSAPrivateKey privateKey, byte[] input)......  ");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try{
			// Same layout as rsaPublicKeyOperation, with a private key block in place of the
			// public one; only the command code differs.
			out.write(Bytes.int2bytes(keyIndex));
			out.write(Bytes.int2bytes(keyUsage));
			out.write(Bytes.int2bytes(0));
			if (privateKey == null) {
				out.write(Bytes.int2bytes(0));
			} else {
				out.write(Bytes.int2bytes(privateKey.getSize()));
				out.write(privateKey.getRefFormatBytes());
			}
			out.write(Bytes.int2bytes(input.length));
			out.write(input);
		}catch (Exception e) {
		}
		byte[] param = out.toByteArray();
		Request request = new Request(SWC_RSA_PRI_KEY_OPT, param);
		NetCommunication net = new NetCommunication();
		Response response = net.socketCommunication(request);
		if (response.getErrorCode() != 0) {
			throw new CryptoException("RSA公钥运算: 0x"
					+ Integer.toHexString(response.getErrorCode()));
		}
		int dataLen = Bytes.bytes2int(response.getData());
		byte[] dataOutput = getBytes(response.getData(), 4, dataLen);
		return dataOutput;
	}

	//SM2加密
	public static SM2refCipher sm2Encrypt(int keyUsage, int keyIndex, SM2refPublicKey publicKey,byte[] dataInput) throws CryptoException {
		logger.info("SDSCmd:sm2Encrypt(int keyUsage, int keyIndex, SM2refPublicKey publicKey, byte[] dataInput)......  ");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try{
			// Although keyUsage comes first in the parameter list, keyIndex is written first in
			// the request, as in every asymmetric call here.
			out.write(Bytes.int2bytes(keyIndex));
			out.write(Bytes.int2bytes(keyUsage));
			out.write(Bytes.int2bytes(0));
			if (publicKey == null) {
				out.write(Bytes.int2bytes(0));
			} else {
				// The length word is the static SM2refPublicKey.getSize(), the same for every key,
				// rather than a per-instance value.
				out.write(Bytes.int2bytes(SM2refPublicKey.getSize()));
				out.write(publicKey.getRefFormatBytes());
			}
			out.write(Bytes.int2bytes(dataInput.length));
			out.write(dataInput);
		}catch (Exception e) {
		}
		byte[] param = out.toByteArray();
		Request request = new Request(SWC_ECC_ENCRYPT, param);
		NetCommunication net = new NetCommunication();
		Response response = net.socketCommunication(request);
		if (response.getErrorCode() != 0) {
			throw new CryptoException("SM2加密运算: "
					+ response.getErrorInfo());
		}
		int dataLen = Bytes.bytes2int(response.getData());
		SM2refCipher refCipher = new SM2refCipher();
		// The length-prefixed reply is parsed into an SM2refCipher structure.
		byte[] bytes = getBytes(response.getData(), 4, dataLen);
		refCipher.parse(bytes);
		// The parsed ciphertext length must equal the plaintext length; any other value throws an
		// unchecked RuntimeException, which callers catching only CryptoException will not
		// intercept.
		if (refCipher.getCLength() != dataInput.length)
		{
            throw new RuntimeException();
        }
		return refCipher;
	}
	
	//SM2解密
	public static byte[] sm2Decrypt(int keyUsage, int keyIndex, SM2refPrivateKey privateKey,SM2refCipher cipher) throws CryptoException {
		logger.info("SDSCmd:sm2Decrypt(int keyUsage, int keyIndex, SM2refPrivateKey privateKey, SM2refCipher cipher)......  ");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try{
			out.write(Bytes.int2bytes(keyIndex));
			out.write(Bytes.int2bytes(keyUsage));
			out.write(Bytes.int2bytes(0));
			if (privateKey == null) {
				out.write(Bytes.int2bytes(0));
			} else {
				// The private key length is the class-wide SM2refPrivateKey.getSize().
				out.write(Bytes.int2bytes(SM2refPrivateKey.getSize()));
				out.write(privateKey.getRefFormatBytes());
			}
			// The cipher length word is taken from the static SM2refCipher.getSize(), not measured
			// from the array that toBytes() returns.
			out.write(Bytes.int2bytes(SM2refCipher.getSize()));
			out.write(cipher.toBytes());
		}catch (Exception e) {
		}
		byte[] param = out.toByteArray();
		Request request = new Request(SWC_ECC_DECRYPT, param);
		NetCommunication net = new NetCommunication();
		Response response = net.socketCommunication(request);
		if (response.getErrorCode() != 0) {
			throw new CryptoException("SM2解密运算: "
					+ response.getErrorInfo());
		}
		// The plaintext is returned from the length-prefixed reply.
		int dataLength = Bytes.bytes2int(response.getData());
		byte[] dataOutput = getBytes(response.getData(), 4, dataLength);
		return dataOutput;
	}
	
	//SM2签名
	public static SM2refSignature sm2Sign(int keyUsage, int keyIndex,SM2refPrivateKey privateKey, byte[] hash) throws CryptoException {
		logger.info("SDSCmd:sm2Sign(int keyUsage, int keyIndex,\tSM2refPrivateKey privateKey, byte[] hash)......  ");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try{
			out.write(Bytes.int2bytes(keyIndex));
			out.write(Bytes.int2bytes(keyUsage));
			out.write(Bytes.int2bytes(0));
			if (privateKey == null) {
				out.write(Bytes.int2bytes(0));
			} else {
				out.write(Bytes.int2bytes(SM2refPrivateKey.getSize()));
				out.write(privateKey.getRefFormatBytes());
			}
			// The hash is sent with its own length exactly as given; no hashing is done in this
			// method.
			out.write(Bytes.int2bytes(hash.length));
			out.write(hash);
		}catch (Exception e) {
		}
		byte[] param = out.toByteArray();
		Request request = new Request(SWC_ECC_SIGN, param);
		NetCommunication net = new NetCommunication();
		Response response = net.socketCommunication(request);
		if (response.getErrorCode() != 0) {
			throw new CryptoException("SM2签名运算: "
					+ response.getErrorInfo());
		}
		// The signature block is parsed into an SM2refSignature.
		int dataLen = Bytes.bytes2int(response.getData());
		byte[] data = getBytes(response.getData(), 4, dataLen);
		SM2refSignature sigData = new SM2refSignature();
		sigData.parse(data);
		return sigData;
	}
	
	//SM2验签
	public static boolean sm2Verify(int keyUsage, int keyIndex,SM2refPublicKey publicKey, byte[] hash, SM2refSignature sigData) throws CryptoException {
		logger.info("SDSCmd:sm2Verify(int keyUsage, int keyIndex, SM2refPublicKey publicKey, byte[] hash, SM2refSignature sigData)......  ");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try{
			out.write(Bytes.int2bytes(keyIndex));
			out.write(Bytes.int2bytes(keyUsage));
			out.write(Bytes.int2bytes(0));
			if (publicKey == null) {
				out.write(Bytes.int2bytes(0));
			} else {
				out.write(Bytes.int2bytes(SM2refPublicKey.getSize()));
				out.write(publicKey.getRefFormatBytes());
			}
			out.write(Bytes.int2bytes(hash.length));
			out.write(hash);
			
			// The signature length is the static SM2refSignature.getSize(), followed by the
			// serialized signature.
			out.write(Bytes.int2bytes(SM2refSignature.getSize()));
			out.write(sigData.toBytes());
		}catch (Exception e) {
		}
		byte[] param = out.toByteArray();
		Request request = new Request(SWC_ECC_VERIFY, param);
		NetCommunication net = new NetCommunication();
		Response response = net.socketCommunication(request);
		if (response.getErrorCode() != 0) {
			throw new CryptoException("SM2验签运算: "
					+ response.getErrorInfo());
		}
		// This line is reached only when the error code is 0; a rejected signature surfaces as
		// CryptoException, so the method never returns false.
		return true;
	}
	
	//对称加密
	public static byte[] encrypt(int algoType, int keyIndex, byte[] key,byte[] iv, byte[] dataInput) throws CryptoException {
		logger.info("SDSCmd:encrypt(int algoType, int keyIndex, byte[] key, byte[] iv, byte[] dataInput)......  ");
		// The key type is chosen from the key argument: external when key bytes are supplied, and
		// GlobalData.KEY_TYPE_KEK when key is null, so that keyIndex selects a stored key.
		int type = GlobalData.KEY_TYPE_EXTERNAL_KEY;
		if(key == null)
		{
			//密钥库：密钥索引
			type = GlobalData.KEY_TYPE_KEK;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try{
			// The parameter block is algorithm, key type, index, key block, IV block, then data
			// block; a null key or IV is sent as a zero length with no bytes.
			out.write(Bytes.int2bytes(algoType));
			out.write(Bytes.int2bytes(type));
			out.write(Bytes.int2bytes(keyIndex));
			if (key == null) {
				out.write(Bytes.int2bytes(0));
			} else {
				out.write(Bytes.int2bytes(key.length));
				out.write(key);
			}
			if (iv == null) {
				out.write(Bytes.int2bytes(0));
			} else {
				out.write(Bytes.int2bytes(iv.length));
				out.write(iv);
			}
			out.write(Bytes.int2bytes(dataInput.length));
			out.write(dataInput);
		}catch (Exception e) {
		}
		byte[] param = out.toByteArray();
		Request request = new Request(SWC_SYMM_ENCRYPT, param);
		NetCommunication net = new NetCommunication();
		Response response = net.socketCommunication(request);
		if (response.getErrorCode() != 0) {
			throw new CryptoException("对称加密运算: "
					+ response.getErrorInfo());
		}
		// The ciphertext is returned from the length-prefixed reply; no padding is added here, so
		// dataInput goes to the device unchanged.
		int dataLength = Bytes.bytes2int(response.getData());
		byte[] dataOutput = getBytes(response.getData(), 4, dataLength);
		return dataOutput;
	}

	//对称解密
	public static byte[] decrypt(int algoType, int keyIndex, byte[] key,byte[] iv, byte[] dataInput) throws CryptoException {
		logger.info("SDSCmd:decrypt(int algoType, int keyIndex, byte[] key, byte[] iv, byte[] dataInput)......  ");
		// Key type selection and parameter layout match encrypt exactly; only the command code
		// differs.
		int type = GlobalData.KEY_TYPE_EXTERNAL_KEY;
		if(key == null)
		{
			//密钥库：密钥索引
			type = GlobalData.KEY_TYPE_KEK;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try{
			out.write(Bytes.int2bytes(algoType));
			out.write(Bytes.int2bytes(type));
			out.write(Bytes.int2bytes(keyIndex));
			if (key == null) {
				out.write(Bytes.int2bytes(0));
			} else {
				out.write(Bytes.int2bytes(key.length));
				out.write(key);
			}
			if (iv == null) {
				out.write(Bytes.int2bytes(0));
			} else {
				out.write(Bytes.int2bytes(iv.length));
				out.write(iv);
			}
			out.write(Bytes.int2bytes(dataInput.length));
			out.write(dataInput);
		}catch (Exception e) {
		}
		byte[] param = out.toByteArray();
		Request request = new Request(SWC_SYMM_DECRYPT, param);
		NetCommunication net = new NetCommunication();
		Response response = net.socketCommunication(request);
		if (response.getErrorCode() != 0) {
			throw new CryptoException("对称解密运算: "
					+ response.getErrorInfo());
		}
		int dataLength = Bytes.bytes2int(response.getData());
		byte[] dataOutput = getBytes(response.getData(), 4, dataLength);
		return dataOutput;
	}
	
	//导入公私钥 
	public static void importKeyPair(int algoType, int keyIndex, int keysize, byte[] pubkey, byte[] prikey) throws CryptoException {
		logger.info("SDSCmd:importKeyPair(int algoType, int keyIndex, int keysize, byte[] pubkey, byte[] prikey)......  ");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try{
			// The order is algorithm, key size, index, then the public and private key blocks,
			// each preceded by its length.
			out.write(Bytes.int2bytes(algoType));
			out.write(Bytes.int2bytes(keysize));
			
			out.write(Bytes.int2bytes(keyIndex));
			out.write(Bytes.int2bytes(pubkey.length));
			out.write(pubkey);
			out.write(Bytes.int2bytes(prikey.length));
			out.write(prikey);
		}catch (Exception e) {
		}
		byte[] param = out.toByteArray();
		Request request = new Request(SWC_IMP_KEY_PAIR, param);
		NetCommunication net = new NetCommunication();
		// No reply data is read; success means only a zero error code.
		Response response = net.socketCommunication(request);
		if (response.getErrorCode() != 0) {
			throw new CryptoException(response.getErrorInfo());
		}
	}
	
	/** 
	 * 获取密钥索引号状态
	 * @param keyType 密钥类型
	 * @return	密钥索引号状态数组
	 * @throws CryptoException 
	 */
	public static int[] getKeyStatus(int keyType) throws CryptoException {
		logger.info("SDSCmd:getKeyStatus(int keyType) ......  ");
		// The request body is the key type as a single int word, built directly without a stream.
		byte[] reqParams = Bytes.int2bytes(keyType);
		Request request = new Request(SWC_GET_KEY_STATUS, reqParams);
		NetCommunication net = new NetCommunication();
		Response response = net.socketCommunication(request);
		if (response.getErrorCode() != 0) {
			throw new CryptoException(response.getErrorInfo());
		}
		byte[] bstatus = new byte[4];
		int index = 0;
		byte[] buffer = response.getData();
		int len = buffer.length;
		// The reply's first word is the number of status entries, and it sizes the result array.
		int statusLen = Bytes.bytes2int(buffer);
		int[] status = new int[statusLen];
		// Each following 4-byte word is copied into bstatus and converted; with a 12-byte reply
		// whose count is 2, the words at offsets 4 and 8 become status[0] and status[1].
		for (int i = 4; i < len;) {
			int j = i;
			int n = 0;
			// bstatus is overwritten for each word, after the previous word has already been
			// converted into status[index].
			for (; j < i + 4; j++, n++) {
				bstatus[n] = buffer[j];
			}
			status[index] = Bytes.bytes2int(bstatus);
			i += 4;
			index++;
		}
		return status;
	}
	
	/**
	 * Slices length bytes starting at offset from a reply; with offset 4 it skips the leading
	 * length word, and generateKeyPair also calls it at a computed offset for the private key
	 * block.
	 */
	private static byte[] getBytes(byte[] bytesResponse, int offset, int length) {
		return Bytes.subbytes(bytesResponse, offset, length);
	}

	/** 
	 * 向安全认证设备 写入密钥KEK（密钥加密密钥)
	 * @param keyIndex 密钥索引号
	 * @param key	密钥
	 * @throws CryptoException 
	 */
	public static void inputKEK(int keyIndex,byte[] key) throws CryptoException {
		logger.info("SDSCmd:inputKEK(int keyIndex,byte[] key) ......  ");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try{
			// The body is the index followed by the length-prefixed key bytes, sent under
			// SWC_IMP_KEK.
			out.write(Bytes.int2bytes(keyIndex));
			out.write(Bytes.int2bytes(key.length));
			out.write(key);
		}catch (Exception e) {
		}
		byte[] param = out.toByteArray();
		Request request = new Request(SWC_IMP_KEK, param);
		NetCommunication net = new NetCommunication();
		Response response = net.socketCommunication(request);
		if (response.getErrorCode() != 0) {
			throw new CryptoException(response.getErrorInfo());
		}
	}

	/** 
	 * 计算MAC
	 * @param key 外部密钥，为null时使用密钥库中keyIndex号密钥
	 * @throws CryptoException 
	 */
	public static byte[] calculateMAC(int algoType, int keyIndex, byte[] key, byte[] iv, byte[] dataInput) throws CryptoException {
		logger.info("SDSCmd:calculateMAC(int algoType, int keyIndex, byte[] key, byte[] iv, byte[] dataInput)......  ");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try{
			// The key type is decided inline as in encrypt: KEK type for a null key, external type
			// otherwise.
			out.write(Bytes.int2bytes(algoType));
			out.write(Bytes.int2bytes(key == null ? GlobalData.KEY_TYPE_KEK : GlobalData.KEY_TYPE_EXTERNAL_KEY));
			out.write(Bytes.int2bytes(keyIndex));
			// writeBytes turns each null argument into a zero length, so key, IV and data may each
			// be absent.
			writeBytes(out, key);
			writeBytes(out, iv);
			writeBytes(out, dataInput);
		}catch (Exception e) {
		}
		// send raises CryptoException with "MAC运算" prefixed to the device's error text; on success
		// the MAC is sliced from the length-prefixed reply.
		Response response = send(GlobalData.SWC_SYMM_MAC, out, "MAC运算");
		return getBytes(response.getData(), 4, Bytes.bytes2int(response.getData()));
	}

	/** 
	 * 在密码机上创建文件
	 * @throws CryptoException 
	 */
	public static void createFile(String fileName, int maxLength) throws CryptoException {
		logger.info("SDSCmd:createFile(String fileName, int maxLength)......  ");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try{
			// String.getBytes() uses the platform default charset, so the byte form and length of
			// fileName depend on the JVM settings; the name is written as a length-prefixed block
			// followed by the maximum size.
			writeBytes(out, fileName.getBytes());
			out.write(Bytes.int2bytes(maxLength));
		}catch (Exception e) {
		}
		send(GlobalData.SWC_CREATE_FILE, out, "创建文件");
	}

	/** 
	 * 读取密码机上的文件
	 * @throws CryptoException 
	 */
	public static byte[] readFile(String fileName, int startPosition, int readLength) throws CryptoException {
		logger.info("SDSCmd:readFile(String fileName, int startPosition, int readLength)......  ");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try{
			writeBytes(out, fileName.getBytes());
			// The start position and read length follow the name; the reply's length word says how
			// many bytes came back, and that count sizes the result.
			out.write(Bytes.int2bytes(startPosition));
			out.write(Bytes.int2bytes(readLength));
		}catch (Exception e) {
		}
		Response response = send(GlobalData.SWC_READ_FILE, out, "读取文件");
		return getBytes(response.getData(), 4, Bytes.bytes2int(response.getData()));
	}

	/** 
	 * 写入密码机上的文件
	 * @throws CryptoException 
	 */
	public static void writeFile(String fileName, int startPosition, byte[] data) throws CryptoException {
		logger.info("SDSCmd:writeFile(String fileName, int startPosition, byte[] data)......  ");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try{
			writeBytes(out, fileName.getBytes());
			// The data block is length-prefixed after the start position; null data is sent as a
			// zero length.
			out.write(Bytes.int2bytes(startPosition));
			writeBytes(out, data);
		}catch (Exception e) {
		}
		send(GlobalData.SWC_WRITE_FILE, out, "写入文件");
	}

	/** 
	 * 删除密码机上的文件
	 * @throws CryptoException 
	 */
	public static void deleteFile(String fileName) throws CryptoException {
		logger.info("SDSCmd:deleteFile(String fileName)......  ");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try{
			// Only the length-prefixed name is sent.
			writeBytes(out, fileName.getBytes());
		}catch (Exception e) {
		}
		send(GlobalData.SWC_DELETE_FILE, out, "删除文件");
	}

	// 长度 | 数据，数据为null时长度为0
	private static void writeBytes(ByteArrayOutputStream out, byte[] data) throws IOException {
		// Null and empty arrays both produce a single zero length word, so their encoded bytes are
		// identical.
		if (data == null) {
			out.write(Bytes.int2bytes(0));
		} else {
			out.write(Bytes.int2bytes(data.length));
			out.write(data);
		}
	}

	/**
	 * Common tail for the MAC and file methods: builds the Request from the buffer and sends it on
	 * a new NetCommunication. It throws CryptoException prefixed with name on a nonzero error
	 * code, and otherwise returns the full response for the caller to parse.
	 */
	private static Response send(int cmd, ByteArrayOutputStream out, String name) throws CryptoException {
		Request request = new Request(cmd, out.toByteArray());
		NetCommunication net = new NetCommunication();
		Response response = net.socketCommunication(request);
		if (response.getErrorCode() != 0) {
			throw new CryptoException(name + ": " + response.getErrorInfo());
		}
		return response;
	}

}
