/*
 * Declares the operations of a cryptographic card. These cover symmetric encryption with a caller
 * key or a stored key index, random bytes, RSA and SM2 key pair generation, and a hash split into
 * init, update and final calls. They also cover raw RSA private and public key operations, and SM2
 * encryption, signing and verification. Most key operations come as overloads, one taking a stored
 * key index and one taking the key object, and every method but getProvider declares plain
 * Exception.
 */
package com.quatetix.device.crypto;

import com.quatetix.device.bean.IRSAPrivateKey;
import com.quatetix.device.bean.IRSAPublicKey;
import com.quatetix.device.bean.RSArefKeyPair;
import com.quatetix.device.bean.SM2refCipher;
import com.quatetix.device.bean.SM2refKeyPair;
import com.quatetix.device.bean.SM2refPrivateKey;
import com.quatetix.device.bean.SM2refPublicKey;
import com.quatetix.device.bean.SM2refSignature;

/**
 * 密码卡接口
 */
public interface IDevice {
	public void close() throws Exception;

	public boolean checkSymmetryKey(int keyIndex) throws Exception;

	/**
	 * The key-object and key-index overloads differ only in the second parameter type, so an int
	 * argument selects the stored-key form.
	 */
	public byte[] symmetryEncrypt(String mechanism, byte[] key, byte[] dataInput) throws Exception;

	public byte[] symmetryDecrypt(String mechanism, byte[] key, byte[] dataEncrypt) throws Exception;

	public byte[] symmetryEncrypt(String mechanism, int keyIndex, byte[] dataInput) throws Exception;

	public byte[] symmetryDecrypt(String mechanism, int keyIndex, byte[] dataEncrypt) throws Exception;

	public String getProvider();

	public RSArefKeyPair genRSAKeyPair(int keyBits) throws Exception;

	public byte[] genRandom(int len) throws Exception;

	public SM2refKeyPair genSM2KeyPair(int keyBits) throws Exception;

	/**
	 * The init call takes an algorithm id plus an SM2 public key, and the final call also accepts
	 * data, so the last chunk can be passed there instead of through hashUpdate.
	 */
	public void hashInit(int algId, SM2refPublicKey publicKey) throws Exception;

	public void hashUpdate(byte[] dataInput) throws Exception;

	public byte[] hashDoFinal(byte[] dataInput) throws Exception;

	public IRSAPublicKey getRSAPublicKey(int keyIndex, int keyType) throws Exception;

	public SM2refPublicKey getSM2PublicKey(int keyIndex, int keyType) throws Exception;

	public byte[] rsaPrivateKeyOperation(int keyIndex, int keyType, byte[] dataInput) throws Exception;

	public byte[] rsaPrivateKeyOperation(IRSAPrivateKey privateKey, byte[] dataInput) throws Exception;

	public byte[] rsaPublicKeyOperation(int keyIndex, int keyType, byte[] dataInput) throws Exception;

	public byte[] rsaPublicKeyOperation(IRSAPublicKey publicKey, byte[] dataInput) throws Exception;

	/**
	 * Here keyType comes last, after the cipher, unlike ISDSCrypto.sm2Decrypt where it follows
	 * keyIndex.
	 */
	public byte[] sm2PrivateKeyDecryption(int keyIndex, SM2refCipher dataInput, int keyType) throws Exception;

	public byte[] sm2PrivateKeyDecryption(SM2refPrivateKey privateKey, SM2refCipher dataInput, int keyType)
			throws Exception;

	public SM2refCipher sm2PublicKeyEncryption(int keyIndex, byte[] dataInput, int keyType) throws Exception;

	public SM2refCipher sm2PublicKeyEncryption(SM2refPublicKey publicKey, byte[] dataInput, int keyType)
			throws Exception;

	/**
	 * The index form takes no key type, unlike ISDSCrypto.sm2Sign.
	 */
	public SM2refSignature sm2Sign(int keyIndex, byte[] dataInput) throws Exception;

	public SM2refSignature sm2Sign(SM2refPrivateKey privateKey, byte[] dataInput) throws Exception;

	/**
	 * The signature comes before the data here, the reverse of the order in ISDSCrypto.sm2Verify.
	 */
	public boolean sm2Verify(int keyIndex, SM2refSignature signature, byte[] dataInput) throws Exception;

	public boolean sm2Verify(SM2refPublicKey publicKey, SM2refSignature signature, byte[] dataInput) throws Exception;
}
