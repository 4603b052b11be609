/*
 * Adapts a local crypto card to the ISDSCrypto interface. The constructor initializes the native
 * layer and opens one device. Every operation that reaches the card then goes through that same
 * device field, except key-pair import, which hands off to a fresh CardManager. Each card
 * operation follows one path: validate arguments in Java, pass raw bytes or ref-format key bytes
 * to the device, and wrap the returned bytes in a RetVal. If isCorrect is false it throws a
 * CryptoException carrying getErrInfo; otherwise it returns getData or parses it into a key,
 * cipher or signature bean. The ECDSA, file, MAC and symmetric key-generation methods only throw.
 */
package com.quatetix.device.sds;

import com.quatetix.device.bean.DeviceInfo;
import com.quatetix.device.bean.ECDSArefKeyPair;
import com.quatetix.device.bean.ECDSArefPrivateKey;
import com.quatetix.device.bean.ECDSArefPublicKey;
import com.quatetix.device.bean.ECDSArefSignature;
import com.quatetix.device.bean.GlobalData;
import com.quatetix.device.bean.RSArefKeyPair;
import com.quatetix.device.bean.RSArefPrivateKey;
import com.quatetix.device.bean.RSArefPublicKey;
import com.quatetix.device.card.bean.RetVal;
import com.quatetix.device.bean.SM2refCipher;
import com.quatetix.device.bean.SM2refKeyPair;
import com.quatetix.device.bean.SM2refPrivateKey;
import com.quatetix.device.bean.SM2refPublicKey;
import com.quatetix.device.bean.SM2refSignature;
import com.quatetix.device.card.bean.SwsdsError;
import com.quatetix.device.bean.IRSAPrivateKey;
import com.quatetix.device.bean.IRSAPublicKey;
import com.quatetix.device.crypto.CryptoException;
import com.quatetix.device.crypto.IMGRDevice;
import com.quatetix.device.crypto.ISDSCrypto;
import com.quatetix.device.mgr.CardManager;
import com.quatetix.util.Bytes;

import java.util.logging.Logger;

/**
 * checkAlgoAndIV, toAlgoName and joinPlain come from UtilDevice. Slot ranges are checked here per
 * method: asymmetric key slots run 1 to 50, symmetric key and KEK slots 1 to 100, and a key-pair
 * type must be 1 or 2 where it is checked.
 */
public class CardDevice extends UtilDevice implements ISDSCrypto {

	private static final boolean racalSupport = true;
	/**
	 * Single handle opened in the constructor and reused by every card call; if opening fails the
	 * constructor throws, so no instance with an unopened device is handed out.
	 */
	private com.quatetix.device.sds.local.Device device;
	protected Logger logger;

	/**
	 * Order matters: the static Device.initialize runs before openDevice on the instance. A
	 * nonzero open code becomes an exception with the SwsdsError text. Any exception, including
	 * one from initialize, is rethrown as a CryptoException keeping only its message.
	 */
	public CardDevice() throws CryptoException {
		this.device = new com.quatetix.device.sds.local.Device();
		this.logger = GlobalData.logger;
		try {
			com.quatetix.device.sds.local.Device.initialize();
			int nRetCode = this.device.openDevice();
			if (nRetCode != 0) throw new Exception("打开设备错误: " + SwsdsError.toErrorInfo(nRetCode));
		}
		catch (Exception e) {
			throw new CryptoException(e.getMessage());
		}
	}

	/**
	 * Accepts 1 to 8192 bytes inclusive; a request for 0 or 8193 fails before the card is touched.
	 */
	public byte[] generateRandom(int length) throws CryptoException {
		if (length < 1) {
			throw new CryptoException("需要产生的随机数太短(" + length + ")");
		}
		if (length > 8192) {
			throw new CryptoException("需要产生的随机数太长(" + length + ")");
		}
		byte[] retBytes = this.device.generateRandom(length);
		RetVal val = new RetVal(retBytes);
		if (!val.isCorrect()) {
			throw new CryptoException("产生随机数错误: " + val.getErrInfo());
		}
		return val.getData();
	}

	/**
	 * The RetVal data is decoded into a new DeviceInfo; the byte layout is left to
	 * DeviceInfo.decode.
	 */
	public DeviceInfo getDeviceInfo() throws CryptoException {
		byte[] retBytes = this.device.getDeviceInfo();
		RetVal val = new RetVal(retBytes);
		if (!val.isCorrect()) {
			throw new CryptoException("获取设备信息错误: " + val.getErrInfo());
		}
		byte[] data = val.getData();
		DeviceInfo deviceInfo = new DeviceInfo();
		deviceInfo.decode(data);
		return deviceInfo;
	}

	/**
	 * Exports the public half of stored pair keyIndex (1 to 50) of kind kpType (1 or 2) and parses
	 * it into an RSArefPublicKey.
	 */
	public IRSAPublicKey getRSAPublicKey(int keyIndex, int kpType) throws CryptoException {
		if (keyIndex < 1 || keyIndex > 50) {
			throw new CryptoException("非法的密钥序号( " + keyIndex + " )");
		}
		if ((kpType != 1) && (kpType != 2)) {
			throw new CryptoException("非法的密钥类型( " + kpType + " )");
		}
		byte[] retBytes = this.device.rsaExportPublicKey(keyIndex, kpType);
		RetVal val = new RetVal(retBytes);
		if (!val.isCorrect()) {
			throw new CryptoException("导出RSA公钥错误: " + val.getErrInfo());
		}
		byte[] pubkey = val.getData();
		RSArefPublicKey refPublicKey = new RSArefPublicKey();
		refPublicKey.parse(pubkey);
		return refPublicKey;
	}

	/**
	 * Generates a pair on the card without storing it. Valid sizes are 1024 to 2048 in steps of
	 * 128, nine values in all: 1536 passes, while 1500 fails the modulo test.
	 */
	public RSArefKeyPair generateRSAKeyPair(int keysize) throws CryptoException {
		if ((keysize < 1024) || (keysize > 2048) || (keysize % 128 != 0)) {
			throw new CryptoException("非法的RSA密钥模长( " + keysize + " )");
		}
		byte[] retBytes = this.device.rsaGenerateKeyPair(keysize);
		RetVal val = new RetVal(retBytes);
		if (!val.isCorrect()) {
			throw new CryptoException("产生RSA密钥对错误: " + val.getErrInfo());
		}
		// The data is read as the public key structure followed directly by the private key
		// structure, each of the fixed size its bean reports. A buffer shorter than both sizes
		// together makes arraycopy throw IndexOutOfBoundsException.
		byte[] buf = val.getData();
		RSArefPublicKey refPublicKey = new RSArefPublicKey();
		RSArefPrivateKey refPrivateKey = new RSArefPrivateKey();

		byte[] pubkey = new byte[refPublicKey.getSize()];
		byte[] prikey = new byte[refPrivateKey.getSize()];

		System.arraycopy(buf, 0, pubkey, 0, pubkey.length);
		System.arraycopy(buf, pubkey.length, prikey, 0, prikey.length);
		refPublicKey.parse(pubkey);
		refPrivateKey.parse(prikey);

		// RSArefKeyPair takes the private key first, the reverse of the SM2refKeyPair constructor
		// below.
		return new RSArefKeyPair(refPrivateKey, refPublicKey);
	}

	/**
	 * Generates and stores a pair in slot keyIndex on the card and returns nothing; read the
	 * public half afterwards with getRSAPublicKey.
	 */
	public void generateRSAKeyPair(int keyIndex, int keyType, int keysize) throws CryptoException {
		if (keyIndex < 1 || keyIndex > 50) {
			throw new CryptoException("非法的密钥序号: " + keyIndex);
		}
		if ((keyType != 1) && (keyType != 2)) {
			throw new CryptoException("非法的密钥类型: " + keyType);
		}
		if ((keysize < 1024) || (keysize > 2048) || (keysize % 128 != 0)) {
			throw new CryptoException("非法的RSA密钥模长( " + keysize + " )");
		}
		byte[] retBytes = this.device.generateRsaKeyPair(keyIndex, keyType, keysize);
		RetVal val = new RetVal(retBytes);
		if (!val.isCorrect()) {
			throw new CryptoException("生成内部RSA密钥对错误：" + val.getErrInfo());
		}
	}

	/**
	 * Runs the stored private key of slot keyIndex over input. Unlike the external overload, the
	 * input length is not checked here and is left to the device.
	 */
	public byte[] rsaPrivateKeyOperation(int keyIndex, int kpType, byte[] input) throws CryptoException {
		if (keyIndex < 1 || keyIndex > 50) {
			throw new CryptoException("非法的密钥序号: " + keyIndex);
		}
		if ((kpType != 1) && (kpType != 2)) {
			throw new CryptoException("非法的密钥类型: " + kpType);
		}
		if (input == null) {
			throw new CryptoException("运算数据为空");
		}
		byte[] retBytes = this.device.rsaInternalPrivateKeyOperation(keyIndex, kpType, input);
		RetVal val = new RetVal(retBytes);
		if (!val.isCorrect()) {
			throw new CryptoException("内部RSA私钥运算错误: " + val.getErrInfo());
		}
		return val.getData();
	}

	/**
	 * Same checks as the stored private-key operation, applied to the stored public key; the input
	 * length again goes unchecked in Java.
	 */
	public byte[] rsaPublicKeyOperation(int keyIndex, int kpType, byte[] input) throws CryptoException {
		if (keyIndex < 1 || keyIndex > 50) {
			throw new CryptoException("非法的密钥序号: " + keyIndex);
		}
		if ((kpType != 1) && (kpType != 2)) {
			throw new CryptoException("非法的密钥类型: " + kpType);
		}
		if (input == null) {
			throw new CryptoException("运算数据为空");
		}
		byte[] retBytes = this.device.rsaInternalPublicKeyOperation(keyIndex, kpType, input);
		RetVal val = new RetVal(retBytes);
		if (!val.isCorrect()) {
			throw new CryptoException("内部RSA公钥钥运算错误: " + val.getErrInfo());
		}
		return val.getData();
	}

	/**
	 * Input must be exactly the modulus length in bytes, getBits() shifted right by 3, so a
	 * 2048-bit key needs 256 bytes and callers must pad first. The key travels to the card as its
	 * ref-format bytes.
	 */
	public byte[] rsaPublicKeyOperation(IRSAPublicKey refPublicKey, byte[] input) throws CryptoException {
		if (refPublicKey == null) {
			throw new CryptoException("公钥为空");
		}
		if (input == null) {
			throw new CryptoException("运算数据为空");
		}
		if ((refPublicKey.getBits() >> 3) != input.length) {
			throw new CryptoException("运算数据长度不等于公钥模长, 公钥模长:运算数据( " + (refPublicKey.getBits() >> 3) + ":" + input.length + " )");
		}
		byte[] retBytes = this.device.rsaExternalPublicKeyOperation(refPublicKey.getRefFormatBytes(), input);
		RetVal val = new RetVal(retBytes);
		if (!val.isCorrect()) {
			throw new CryptoException("外部RSA公钥运算错误: " + val.getErrInfo());
		}
		return val.getData();
	}

	/**
	 * Same length rule as the external public operation, measured against the private key's bit
	 * size: a 1024-bit key needs exactly 128 bytes of input.
	 */
	public byte[] rsaPrivateKeyOperation(IRSAPrivateKey refPrivateKey, byte[] input) throws CryptoException {
		if (refPrivateKey == null) {
			throw new CryptoException("私钥为空");
		}
		if (input == null) {
			throw new CryptoException("运算数据为空");
		}
		if ((refPrivateKey.getBits() >> 3) != input.length) {
			throw new CryptoException("运算数据长度不等于公钥模长, 公钥模长:运算数据( " + (refPrivateKey.getBits() >> 3) + ":" + input.length + " )");
		}
		byte[] retBytes = this.device.rsaExternalPrivateKeyOperation(refPrivateKey.getRefFormatBytes(), input);
		RetVal val = new RetVal(retBytes);
		if (!val.isCorrect()) {
			throw new CryptoException("外部RSA私钥运算错误: " + val.getErrInfo());
		}
		return val.getData();
	}

	/**
	 * Same slot and type rules as the RSA export; the data is parsed as an SM2refPublicKey.
	 */
	public SM2refPublicKey getSM2PublicKey(int keyIndex, int kpType) throws CryptoException {
		if (keyIndex < 1 || keyIndex > 50) {
			throw new CryptoException("非法的密钥序号( " + keyIndex + " )");
		}
		if ((kpType != 1) && (kpType != 2)) {
			throw new CryptoException("非法的密钥类型( " + kpType + " )");
		}
		byte[] retBytes = this.device.sm2ExportPublicKey(keyIndex, kpType);
		RetVal val = new RetVal(retBytes);
		if (!val.isCorrect()) {
			throw new CryptoException("导出SM2公钥错误: " + val.getErrInfo());
		}
		byte[] pubkey = val.getData();
		SM2refPublicKey refPublicKey = new SM2refPublicKey();
		refPublicKey.parse(pubkey);
		return refPublicKey;
	}

	/**
	 * 256 is the only accepted size. The returned buffer is split like the RSA pair, public
	 * structure first, using the static sizes of the SM2 beans.
	 */
	public SM2refKeyPair generateSM2KeyPair(int keysize) throws CryptoException {
		if (keysize != 256) {
			throw new CryptoException("非法的SM2密钥模长( " + keysize + " )");
		}
		byte[] retBytes = this.device.sm2GenerateKeyPair(keysize);
		RetVal val = new RetVal(retBytes);
		if (!val.isCorrect()) {
			throw new CryptoException("产生SM2密钥对错误: " + val.getErrInfo());
		}
		byte[] buf = val.getData();
		SM2refPublicKey refPublicKey = new SM2refPublicKey();
		SM2refPrivateKey refPrivateKey = new SM2refPrivateKey();

		byte[] pubkey = new byte[SM2refPublicKey.getSize()];
		byte[] prikey = new byte[SM2refPrivateKey.getSize()];

		System.arraycopy(buf, 0, pubkey, 0, pubkey.length);
		System.arraycopy(buf, pubkey.length, prikey, 0, prikey.length);
		refPublicKey.parse(pubkey);
		refPrivateKey.parse(prikey);

		// SM2refKeyPair takes the public key first.
		return new SM2refKeyPair(refPublicKey, refPrivateKey);
	}

	/**
	 * keysize is only validated; the device call receives just the slot and the type.
	 */
	public void generateSM2KeyPair(int keyIndex, int keyType, int keysize) throws CryptoException {
		if (keyIndex < 1 || keyIndex > 50) {
			throw new CryptoException("非法的密钥序号: " + keyIndex);
		}
		if ((keyType != 1) && (keyType != 2)) {
			throw new CryptoException("非法的密钥类型: " + keyType);
		}
		if (keysize != 256) {
			throw new CryptoException("非法的SM2密钥模长( " + keysize + " )");
		}
		byte[] retBytes = this.device.generateSm2KeyPair(keyIndex, keyType);
		RetVal val = new RetVal(retBytes);
		if (!val.isCorrect()) {
			throw new CryptoException("生成内部SM2密钥对错误：" + val.getErrInfo());
		}
	}

	/**
	 * No plaintext length limit is applied here, unlike the external-key overload; the device
	 * output is parsed into an SM2refCipher.
	 */
	public SM2refCipher sm2Encrypt(int keyIndex, int kpType, byte[] input) throws CryptoException {
		if (keyIndex < 1 || keyIndex > 50) {
			throw new CryptoException("非法的密钥序号( " + keyIndex + " )");
		}
		if ((kpType != 1) && (kpType != 2)) {
			throw new CryptoException("非法的密钥类型( " + kpType + " )");
		}
		if (input == null) {
			throw new CryptoException("明文为空");
		}
		byte[] retBytes = this.device.sm2InternalEncrypt(keyIndex, kpType, input);
		RetVal val = new RetVal(retBytes);
		if (!val.isCorrect()) {
			throw new CryptoException("内部SM2加密错误: " + val.getErrInfo());
		}
		byte[] cipher = val.getData();
		SM2refCipher refCipher = new SM2refCipher();
		refCipher.parse(cipher);
		return refCipher;
	}

	/**
	 * The cipher bean is serialized with toBytes before it reaches the card, and the plaintext is
	 * returned exactly as the device produced it.
	 */
	public byte[] sm2Decrypt(int keyIndex, int kpType, SM2refCipher refCipher) throws CryptoException {
		if (keyIndex < 1 || keyIndex > 50) {
			throw new CryptoException("非法的密钥序号( " + keyIndex + " )");
		}
		if ((kpType != 1) && (kpType != 2)) {
			throw new CryptoException("非法的密钥类型( " + kpType + " )");
		}
		if (refCipher == null) {
			throw new CryptoException("密文为空");
		}
		byte[] retBytes = this.device.sm2InternalDecrypt(keyIndex, kpType, refCipher.toBytes());
		RetVal val = new RetVal(retBytes);
		if (!val.isCorrect()) {
			throw new CryptoException("内部SM2解密错误: " + val.getErrInfo());
		}
		byte[] plain = val.getData();

		return plain;
	}

	/**
	 * Plaintext longer than GlobalData.ECCref_MAX_CIPHER_LEN is rejected before the call; an empty
	 * array passes the Java checks.
	 */
	public SM2refCipher sm2Encrypt(SM2refPublicKey refPublicKey, byte[] input) throws CryptoException {
		if (refPublicKey == null) {
			throw new CryptoException("公钥为空");
		}
		if (input == null) {
			throw new CryptoException("明文为空");
		}
		if (input.length > GlobalData.ECCref_MAX_CIPHER_LEN) {
			throw new CryptoException("明文数据太长不支持( " + input.length + " )");
		}
		byte[] retBytes = this.device.sm2ExternalEncrypt(refPublicKey.getRefFormatBytes(), input);
		RetVal val = new RetVal(retBytes);
		if (!val.isCorrect()) {
			throw new CryptoException("外部SM2加密错误: " + val.getErrInfo());
		}
		byte[] cipher = val.getData();
		SM2refCipher refCipher = new SM2refCipher();
		refCipher.parse(cipher);
		return refCipher;
	}

	/**
	 * The key and the cipher are both converted to the card's byte formats; the cipher's length is
	 * not checked in Java.
	 */
	public byte[] sm2Decrypt(SM2refPrivateKey refPrivateKey, SM2refCipher refCipher) throws CryptoException {
		if (refPrivateKey == null) {
			throw new CryptoException("私钥为空");
		}
		if (refCipher == null) {
			throw new CryptoException("密文为空");
		}
		byte[] retBytes = this.device.sm2ExternalDecrypt(refPrivateKey.getRefFormatBytes(), refCipher.toBytes());
		RetVal val = new RetVal(retBytes);
		if (!val.isCorrect()) {
			throw new CryptoException("外部SM2解密错误: " + val.getErrInfo());
		}
		byte[] plain = val.getData();
		return plain;
	}

	/**
	 * input must be exactly 32 bytes, so a 20- or 64-byte input is rejected. keyType is forwarded
	 * as given, without the 1-or-2 check used by the other slot-based methods.
	 */
	public SM2refSignature sm2Sign(int keyIndex, int keyType, byte[] input) throws CryptoException {
		if (keyIndex < 1 || keyIndex > 50) {
			throw new CryptoException("非法的密钥序号( " + keyIndex + " )");
		}
		if (input == null) {
			throw new CryptoException("签名数据为空");
		}
		if (input.length != 32) {
			throw new CryptoException("签名数据长度错误( " + input.length + " )");
		}
		byte[] retBytes = this.device.sm2InternalSign(keyIndex, keyType, input);
		RetVal val = new RetVal(retBytes);
		if (!val.isCorrect()) {
			throw new CryptoException("内部SM2签名错误: " + val.getErrInfo());
		}
		byte[] signedData = val.getData();
		SM2refSignature refSignature = new SM2refSignature();
		refSignature.parse(signedData);
		return refSignature;
	}

	/**
	 * Same 32-byte input rule, but the key is supplied in ref format rather than taken from a
	 * stored slot.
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
		byte[] retBytes = this.device.sm2ExternalSign(refPrivateKey.getRefFormatBytes(), input);
		RetVal val = new RetVal(retBytes);
		if (!val.isCorrect()) {
			throw new CryptoException("外部SM2签名错误: " + val.getErrInfo());
		}
		byte[] signedData = val.getData();
		SM2refSignature refSignature = new SM2refSignature();
		refSignature.parse(signedData);
		return refSignature;
	}

	/**
	 * Returns true only when the device reports success. A failed check surfaces as a
	 * CryptoException, never as false, so callers must catch it to tell a bad signature apart.
	 */
	public boolean sm2Verify(int keyIndex, int keyType, byte[] input, SM2refSignature refSig) throws CryptoException {
		if (keyIndex < 1 || keyIndex > 50) {
			throw new CryptoException("非法的密钥序号( " + keyIndex + " )");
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
		byte[] retBytes = this.device.sm2InternalVerify(keyIndex, keyType, input, refSig.toBytes());
		RetVal val = new RetVal(retBytes);
		if (!val.isCorrect()) {
			throw new CryptoException("内部SM2验签错误: " + val.getErrInfo());
		}
		return true;
	}

	/**
	 * Same contract as the slot-based verify: true, or an exception.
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
		byte[] retBytes = this.device.sm2ExternalVerify(refPublicKey.getRefFormatBytes(), input, refSig.toBytes());
		RetVal val = new RetVal(retBytes);
		if (!val.isCorrect()) {
			throw new CryptoException("外部SM2验签错误: " + val.getErrInfo());
		}
		return true;
	}

	/**
	 * Always throws, so no symmetric key can be generated through this class.
	 */
	public void generateKey(int keyIndex, int keysize) throws CryptoException {
		throw new CryptoException("暂不支持该方法");
	}

	/**
	 * checkAlgoAndIV vets the algorithm id and IV first, and its exception is rethrown as a new
	 * CryptoException with the same message. The raw key goes to the card, and toAlgoName turns
	 * algId into readable text for the error.
	 */
	public byte[] encrypt(int algId, byte[] key, byte[] iv, byte[] input) throws CryptoException {
		try {
			checkAlgoAndIV(algId, iv);
		}
		catch (CryptoException ex) {
			throw new CryptoException(ex.getMessage());
		}
		if (key == null) {
			throw new CryptoException("密钥为空");
		}
		if (input == null) {
			throw new CryptoException("明文数据为空");
		}
		byte[] retBytes = this.device.externalEncrypt(key, algId, iv, input);
		RetVal val = new RetVal(retBytes);
		if (!val.isCorrect()) {
			throw new CryptoException("外送对称密钥( " + toAlgoName(algId) + " )加密错误: " + val.getErrInfo());
		}
		return val.getData();
	}

	public byte[] decrypt(int algId, byte[] key, byte[] iv, byte[] input) throws CryptoException {
		try {
			checkAlgoAndIV(algId, iv);
		}
		catch (CryptoException ex) {
			throw new CryptoException(ex.getMessage());
		}
		if (key == null) {
			throw new CryptoException("密钥为空");
		}
		if (input == null) {
			throw new CryptoException("密文数据为空");
		}
		byte[] retBytes = this.device.externalDecrypt(key, algId, iv, input);
		RetVal val = new RetVal(retBytes);
		if (!val.isCorrect()) {
			throw new CryptoException("外送对称密钥( " + toAlgoName(algId) + " )解密错误: " + val.getErrInfo());
		}
		return val.getData();
	}

	/**
	 * Stored symmetric keys use slots 1 to 100, twice the asymmetric range. Slot 0 or 101 is
	 * rejected, but only after the algorithm check has passed.
	 */
	public byte[] encrypt(int algId, int keyIndex, byte[] iv, byte[] input) throws CryptoException {
		try {
			checkAlgoAndIV(algId, iv);
		}
		catch (CryptoException ex) {
			throw new CryptoException(ex.getMessage());
		}
		if (keyIndex < 1 || keyIndex > 100) {
			throw new CryptoException("密钥序号非法( " + keyIndex + " )");
		}
		if (input == null) {
			throw new CryptoException("明文数据为空");
		}
		byte[] retBytes = this.device.internalEncrypt(keyIndex, algId, iv, input);
		RetVal val = new RetVal(retBytes);
		if (!val.isCorrect()) {
			throw new CryptoException("内部( " + keyIndex + " )号对称密钥( " + toAlgoName(algId) + " )加密错误: " + val.getErrInfo());
		}
		return val.getData();
	}

	/**
	 * Mirror of the slot-based encrypt, with the same check order: algorithm and IV, then slot,
	 * then input.
	 */
	public byte[] decrypt(int algId, int keyIndex, byte[] iv, byte[] input) throws CryptoException {
		try {
			checkAlgoAndIV(algId, iv);
		}
		catch (CryptoException ex) {
			throw new CryptoException(ex.getMessage());
		}
		if (keyIndex < 1 || keyIndex > 100) {
			throw new CryptoException("密钥序号非法( " + keyIndex + " )");
		}
		if (input == null) {
			throw new CryptoException("密文数据为空");
		}
		byte[] retBytes = this.device.internalDecrypt(keyIndex, algId, iv, input);
		RetVal val = new RetVal(retBytes);
		if (!val.isCorrect()) {
			throw new CryptoException("内部( " + keyIndex + " )号对称密钥( " + toAlgoName(algId) + " )解密错误: " + val.getErrInfo());
		}
		return val.getData();
	}

	/**
	 * No validation happens here. A new CardManager is created for each call and does the import,
	 * and any exception it raises, checked or unchecked, comes back as a CryptoException with only
	 * the message.
	 */
	public void rsaImportKeyPair(int keyIndex, int kpType, IRSAPublicKey refPublicKey, IRSAPrivateKey refPrivateKey) throws CryptoException {
		try {
			IMGRDevice crypto = new CardManager();
			crypto.rsaImport(keyIndex, kpType, refPublicKey, refPrivateKey);
		}
		catch (Exception ex) {
			throw new CryptoException(ex.getMessage());
		}
	}

	/**
	 * Both ids must be present and at most 64 bytes each; an empty id passes. The slot must be 1
	 * to 50 and all four keys non-null, while flag and keyBits are forwarded unchecked. The agreed
	 * result is the RetVal data.
	 */
	public byte[] keyAgreement_SM2(int flag, int keyIndex, SM2refPublicKey ownTmpPubKey, SM2refPrivateKey ownTmpPriKey, SM2refPublicKey opPubKey,
			SM2refPublicKey opTmpPubKey, int keyBits, byte[] ownId, byte[] opId) throws CryptoException {

		if ((ownId == null) || (opId == null) || (ownId.length > 64) || (opId.length > 64)) {
			throw new CryptoException("用户Id长度不能超过64");
		}
		if ((keyIndex < 1) || (keyIndex > 50)) {
			throw new CryptoException("密钥索引必须在1-50");
		}
		if ((ownTmpPubKey == null) || (ownTmpPriKey == null) || (opPubKey == null) || (opTmpPubKey == null)) {
			throw new CryptoException("出入的SM2密钥不能为空");
		}

		byte[] retBytes = this.device.keyAgreement_ECC(flag, keyIndex, ownTmpPubKey.getRefFormatBytes(), ownTmpPriKey.getRefFormatBytes(), opPubKey.getRefFormatBytes(), opTmpPubKey.getRefFormatBytes(),
				keyBits, ownId, opId);
		RetVal val = new RetVal(retBytes);
		if (!val.isCorrect()) {
			throw new CryptoException("SM2协商密钥错误：" + val.getErrInfo());
		}
		return val.getData();
	}

	/**
	 * Only the RSA, ECC and KEK key types from GlobalData are accepted; anything else reaches the
	 * throw at the end. Each 4 bytes of device data become one int, so 12 bytes give three
	 * statuses.
	 */
	public int[] getKeyStatus(int keyType) throws CryptoException {
		if ((keyType == GlobalData.KEY_TYPE_RSA) || (keyType == GlobalData.KEY_TYPE_ECC) || (keyType == GlobalData.KEY_TYPE_KEK)) {
			byte[] retBytes = this.device.getKeyStatus(keyType);
			RetVal val = new RetVal(retBytes);
			if (!val.isCorrect()) {
				throw new CryptoException("获取密钥状态错误：" + val.getErrInfo());
			}
			// The RSA and ECC branch copies each group into a scratch array before converting,
			// while the KEK branch converts at an offset. Both walk 4-byte groups in order, with
			// status i coming from bytes 4i to 4i+3.
			if (keyType != GlobalData.KEY_TYPE_KEK) {
				byte[] bstatus = new byte[4];
				int n;
				int j;
				int i = 0;
				int index = 0;
				byte[] buffer = val.getData();
				int len = buffer.length;
				int[] status = new int[len / 4];
				while (i < len) {
					n = 0;
					int end = i + 4;
					for (j = i; j < end; j++) {
						bstatus[n] = buffer[j];
						n++;
					}
					status[(index++)] = Bytes.bytes2int(bstatus);
					i += 4;
				}
				return status;
			}
			byte[] buffer = val.getData();
			int len = buffer.length / 4;
			int[] status = new int[len];
			for (int i = 0; i < len; i++) {
				status[i] = Bytes.bytes2int(buffer, i * 4);
			}

			return status;
		}

		throw new CryptoException("不支持的密钥类型:" + keyType);
	}

	/**
	 * Handled like rsaImportKeyPair: a fresh CardManager does the work, and its exceptions come
	 * back as CryptoException.
	 */
	public void sm2ImportKeyPair(int keyIndex, int keyType, SM2refPublicKey refPublicKey, SM2refPrivateKey refPrivateKey) throws CryptoException {
		try {
			IMGRDevice crypto = new CardManager();
			crypto.sm2Import(keyIndex, keyType, refPublicKey, refPrivateKey);
		}
		catch (Exception ex) {
			throw new CryptoException(ex.getMessage());
		}
	}

	/**
	 * Loads a symmetric key into slot 1 to 100; the key bytes are not length-checked in Java.
	 */
	public void inputKEK(int keyIndex, byte[] key) throws CryptoException {
		if ((keyIndex < 1) || (keyIndex > 100)) {
			throw new CryptoException("非法的密钥序号: " + keyIndex);
		}
		if (key == null) {
			throw new CryptoException("密钥为空");
		}
		byte[] retBytes = this.device.inputKEK(keyIndex, key);
		RetVal val = new RetVal(retBytes);
		if (!val.isCorrect()) {
			throw new CryptoException("导入对称密钥错误: " + val.getErrInfo());
		}

	}

	/**
	 * Encrypts eight zero bytes under stored key keyIndex with the 3DES ECB algorithm id and an
	 * eight-byte zero IV. Reusing encrypt means its 1 to 100 slot check applies, and any failure
	 * is rethrown with a prefixed message.
	 */
	public byte[] genKCV(int keyIndex) throws CryptoException {
		byte[] data = new byte[8];
		int algId = GlobalData.SGD_3DES_ECB;
		byte[] iv = new byte[8];
		try {
			return encrypt(algId, keyIndex, iv, data);
		}
		catch (Exception e) {
			throw new CryptoException("获取校验码失败：" + e.getMessage());
		}
	}

	public String getCryptoName() {
		return "CARD";
	}

	// 设备位置：偶数为加密密钥对，奇数为签名密钥对
	public int generateInternalRSAKeyPair(int keyIndex, int keysize) throws CryptoException {
		// keyIndex is a flat position mapped to slot (keyIndex+1)/2 and type 1+keyIndex%2: 3 gives
		// slot 2, type 2, and 4 gives slot 2, type 1. Accepted positions are 1 to 100, since 0
		// maps to slot 0 and 101 to slot 51, both rejected. The method returns 0 whenever it does
		// not throw.
		generateRSAKeyPair((keyIndex + 1) / 2, 1 + keyIndex % 2, keysize);
		return 0;
	}

	/**
	 * Decrypts with the stored SM2 key, then passes the plaintext with hashFlag, prefix and suffix
	 * to joinPlain; every sm2Decrypt check and error applies first.
	 */
	public byte[] sm2DecryptEx(int keyIndex, int keyType, SM2refCipher refCipher, int hashFlag, String prefix, String suffix) throws CryptoException {
		return joinPlain(sm2Decrypt(keyIndex, keyType, refCipher), hashFlag, prefix, suffix);
	}

	/**
	 * This and every ECDSA method below throw unconditionally, so ECDSA is not available through
	 * this class.
	 */
	public ECDSArefKeyPair generateECDSAKeyPair(int keysize, int curveType) throws CryptoException {
		throw new CryptoException("暂不支持该方法");
	}

	public ECDSArefPublicKey getECDSAPublicKey(int keyIndex, int keyType) throws CryptoException {
		throw new CryptoException("暂不支持该方法");
	}

	public ECDSArefSignature ECDSASign(int keyIndex, int keyType, byte[] input) throws CryptoException {
		throw new CryptoException("暂不支持该方法");
	}

	public ECDSArefSignature ECDSASign(ECDSArefPrivateKey refPrivateKey, byte[] input) throws CryptoException {
		throw new CryptoException("暂不支持该方法");
	}

	public boolean ECDSAVerify(int keyIndex, int keyType, byte[] dataInput, ECDSArefSignature refSig) throws CryptoException {
		throw new CryptoException("暂不支持该方法");
	}

	public boolean ECDSAVerify(ECDSArefPublicKey refPublicKey, byte[] dataInput, ECDSArefSignature refSig) throws CryptoException {
		throw new CryptoException("暂不支持该方法");
	}

	/**
	 * The file-storage methods likewise always throw and touch no card state.
	 */
	public int hsmCreateFile(String fileName, int maxLength) throws CryptoException {
		throw new CryptoException("暂不支持该方法");
	}

	public byte[] hsmReadFile(String fileName, int startPosition, int readLength) throws CryptoException {
		throw new CryptoException("暂不支持该方法");
	}

	public int hsmWriteFile(String fileName, int startPosition, byte[] data) throws CryptoException {
		throw new CryptoException("暂不支持该方法");
	}

	public int hsmDeleteFile(String fileName) throws CryptoException {
		throw new CryptoException("暂不支持该方法");
	}

	/**
	 * Both MAC methods always throw, whether the key is supplied or stored.
	 */
	public byte[] calculateExtMAC(int algId, byte[] key, byte[] iv, byte[] input) throws CryptoException {
		throw new CryptoException("暂不支持该方法");
	}

	public byte[] calculateIntMAC(int algId, int keyIndex, byte[] iv, byte[] input) throws CryptoException {
		throw new CryptoException("暂不支持该方法");
	}
}
