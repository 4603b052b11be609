/*
 * Common interface of the card and the network HSM, as Example uses it through SDSFactory. It
 * covers random bytes, device info, symmetric keys by value or slot, and RSA, SM2 and ECDSA key
 * generation, import, encryption, signing and verification. It also covers SM2 key agreement, key
 * status, files kept on the HSM and MAC calculation. Most operations come as a pair, one
 * addressing a key stored by index and type, the other taking the key itself. Every method throws
 * CryptoException except keyAgreement_SM2, which declares Exception, and getCryptoName, which
 * declares nothing.
 */
package com.quatetix.device.crypto;

import com.quatetix.device.bean.DeviceInfo;
import com.quatetix.device.bean.ECDSArefKeyPair;
import com.quatetix.device.bean.ECDSArefPrivateKey;
import com.quatetix.device.bean.ECDSArefPublicKey;
import com.quatetix.device.bean.ECDSArefSignature;
import com.quatetix.device.bean.IRSAPrivateKey;
import com.quatetix.device.bean.IRSAPublicKey;
import com.quatetix.device.bean.RSArefKeyPair;
import com.quatetix.device.bean.SM2refCipher;
import com.quatetix.device.bean.SM2refKeyPair;
import com.quatetix.device.bean.SM2refPrivateKey;
import com.quatetix.device.bean.SM2refPublicKey;
import com.quatetix.device.bean.SM2refSignature;

/**
 * 密码设备接口，由密码卡和密码机实现
 */
public interface ISDSCrypto {
	/**
	 * Returns length random bytes; Example asks for 16 and 32.
	 */
	public byte[] generateRandom(int length) throws CryptoException;

	public DeviceInfo getDeviceInfo() throws CryptoException;

	public void generateKey(int keyIndex, int keysize) throws CryptoException;

	public void inputKEK(int keyIndex, byte[] key) throws CryptoException;

	public byte[] genKCV(int keyIndex) throws CryptoException;

	/**
	 * algId takes a GlobalData constant such as SGD_SM4_ECB; Example passes a null iv for ECB.
	 */
	public byte[] encrypt(int algId, byte[] key, byte[] iv, byte[] input) throws CryptoException;

	public byte[] decrypt(int algId, byte[] key, byte[] iv, byte[] input) throws CryptoException;

	/**
	 * This overload uses the key held at keyIndex in the device and is chosen when the second
	 * argument is an int.
	 */
	public byte[] encrypt(int algId, int keyIndex, byte[] iv, byte[] input) throws CryptoException;

	public byte[] decrypt(int algId, int keyIndex, byte[] iv, byte[] input) throws CryptoException;

	public IRSAPublicKey getRSAPublicKey(int keyIndex, int keyType) throws CryptoException;

	/**
	 * The one-argument form hands the new pair back to the caller, while the three-argument form
	 * below returns nothing and targets keyIndex and keyType.
	 */
	public RSArefKeyPair generateRSAKeyPair(int keysize) throws CryptoException;

	public void generateRSAKeyPair(int keyIndex, int keyType, int keysize) throws CryptoException;

	public byte[] rsaPrivateKeyOperation(int keyIndex, int keyType, byte[] input) throws CryptoException;

	public byte[] rsaPublicKeyOperation(int keyIndex, int keyType, byte[] input) throws CryptoException;

	public byte[] rsaPublicKeyOperation(IRSAPublicKey refPublicKey, byte[] input) throws CryptoException;

	public byte[] rsaPrivateKeyOperation(IRSAPrivateKey refPrivateKey, byte[] input) throws CryptoException;

	public void rsaImportKeyPair(int keyIndex, int keyType, IRSAPublicKey refPublicKey, IRSAPrivateKey refPrivateKey)
			throws CryptoException;

	public SM2refPublicKey getSM2PublicKey(int keyIndex, int keyType) throws CryptoException;

	/**
	 * Same split as RSA: one form returns the pair, the indexed form returns void.
	 */
	public SM2refKeyPair generateSM2KeyPair(int keysize) throws CryptoException;

	public void generateSM2KeyPair(int keyIndex, int keyType, int keysize) throws CryptoException;

	/**
	 * The indexed forms take keyType right after keyIndex, and the key-object forms take no
	 * keyType at all.
	 */
	public SM2refCipher sm2Encrypt(int keyIndex, int keyType, byte[] input) throws CryptoException;

	public byte[] sm2Decrypt(int keyIndex, int keyType, SM2refCipher refCipher) throws CryptoException;

	public SM2refCipher sm2Encrypt(SM2refPublicKey refPublicKey, byte[] dataInput) throws CryptoException;

	public byte[] sm2Decrypt(SM2refPrivateKey refPrivateKey, SM2refCipher dataInput) throws CryptoException;

	/**
	 * Example signs with keyIndex 1 and keyType 2, then verifies with getSM2PublicKey(1, 2).
	 */
	public SM2refSignature sm2Sign(int keyIndex, int keyType, byte[] input) throws CryptoException;

	public SM2refSignature sm2Sign(SM2refPrivateKey refPrivateKey, byte[] input) throws CryptoException;

	/**
	 * Data comes before the signature here, the reverse of the order in IDevice.sm2Verify.
	 */
	public boolean sm2Verify(int keyIndex, int keyType, byte[] dataInput, SM2refSignature refSig)
			throws CryptoException;

	public boolean sm2Verify(SM2refPublicKey refPublicKey, byte[] dataInput, SM2refSignature refSig)
			throws CryptoException;

	public void sm2ImportKeyPair(int keyIndex, int keyType, SM2refPublicKey refPublicKey,
			SM2refPrivateKey refPrivateKey) throws CryptoException;

	/**
	 * Takes a role flag, the own stored key index and temporary key pair, the peer's public and
	 * temporary public keys, the key length in bits and both parties' ids, and returns the agreed
	 * bytes.
	 */
	public byte[] keyAgreement_SM2(int flag, int keyIndex, SM2refPublicKey ownTmpPubKey, SM2refPrivateKey ownTmpPriKey,
			SM2refPublicKey opPubKey, SM2refPublicKey opTmpPubKey, int keyBits, byte[] ownId, byte[] opId)
			throws Exception;

	public int[] getKeyStatus(int keyType) throws CryptoException;

	/**
	 * @return 设备名称：HSM或CARD
	 */
	public String getCryptoName();

	/**
	 * 在设备指定位置产生RSA密钥对
	 * @return 0
	 */
	public int generateInternalRSAKeyPair(int keyIndex, int keysize) throws CryptoException;

	/**
	 * SM2解密，返回 前缀 + 明文 + 后缀，hashFlag非0（SGD_SHA1、SGD_SHA256）时返回其摘要
	 */
	public byte[] sm2DecryptEx(int keyIndex, int keyType, SM2refCipher refCipher, int hashFlag, String prefix,
			String suffix) throws CryptoException;

	/**
	 * Unlike the SM2 form, this takes a curve type next to the key size.
	 */
	public ECDSArefKeyPair generateECDSAKeyPair(int keysize, int curveType) throws CryptoException;

	public ECDSArefPublicKey getECDSAPublicKey(int keyIndex, int keyType) throws CryptoException;

	/**
	 * ECDSA signing and verification mirror the SM2 overloads, including data before signature in
	 * verify.
	 */
	public ECDSArefSignature ECDSASign(int keyIndex, int keyType, byte[] input) throws CryptoException;

	public ECDSArefSignature ECDSASign(ECDSArefPrivateKey refPrivateKey, byte[] input) throws CryptoException;

	public boolean ECDSAVerify(int keyIndex, int keyType, byte[] dataInput, ECDSArefSignature refSig)
			throws CryptoException;

	public boolean ECDSAVerify(ECDSArefPublicKey refPublicKey, byte[] dataInput, ECDSArefSignature refSig)
			throws CryptoException;

	/**
	 * Files are addressed by name; create fixes a maximum length, and read and write work from a
	 * start position.
	 */
	public int hsmCreateFile(String fileName, int maxLength) throws CryptoException;

	public byte[] hsmReadFile(String fileName, int startPosition, int readLength) throws CryptoException;

	public int hsmWriteFile(String fileName, int startPosition, byte[] data) throws CryptoException;

	public int hsmDeleteFile(String fileName) throws CryptoException;

	/**
	 * MAC over input with either a caller key or a stored key index, each with an iv.
	 */
	public byte[] calculateExtMAC(int algId, byte[] key, byte[] iv, byte[] input) throws CryptoException;

	public byte[] calculateIntMAC(int algId, int keyIndex, byte[] iv, byte[] input) throws CryptoException;
}
