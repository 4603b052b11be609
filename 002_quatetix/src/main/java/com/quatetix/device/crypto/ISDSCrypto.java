package com.quatetix.device.crypto;

import com.quatetix.device.bean.DeviceInfo;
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
	public byte[] generateRandom(int length) throws CryptoException;

	public DeviceInfo getDeviceInfo() throws CryptoException;

	public void generateKey(int keyIndex, int keysize) throws CryptoException;

	public void inputKEK(int keyIndex, byte[] key) throws CryptoException;

	public byte[] genKCV(int keyIndex) throws CryptoException;

	public byte[] encrypt(int algId, byte[] key, byte[] iv, byte[] input) throws CryptoException;

	public byte[] decrypt(int algId, byte[] key, byte[] iv, byte[] input) throws CryptoException;

	public byte[] encrypt(int algId, int keyIndex, byte[] iv, byte[] input) throws CryptoException;

	public byte[] decrypt(int algId, int keyIndex, byte[] iv, byte[] input) throws CryptoException;

	public IRSAPublicKey getRSAPublicKey(int keyIndex, int keyType) throws CryptoException;

	public RSArefKeyPair generateRSAKeyPair(int keysize) throws CryptoException;

	public void generateRSAKeyPair(int keyIndex, int keyType, int keysize) throws CryptoException;

	public byte[] rsaPrivateKeyOperation(int keyIndex, int keyType, byte[] input) throws CryptoException;

	public byte[] rsaPublicKeyOperation(int keyIndex, int keyType, byte[] input) throws CryptoException;

	public byte[] rsaPublicKeyOperation(IRSAPublicKey refPublicKey, byte[] input) throws CryptoException;

	public byte[] rsaPrivateKeyOperation(IRSAPrivateKey refPrivateKey, byte[] input) throws CryptoException;

	public void rsaImportKeyPair(int keyIndex, int keyType, IRSAPublicKey refPublicKey, IRSAPrivateKey refPrivateKey)
			throws CryptoException;

	public SM2refPublicKey getSM2PublicKey(int keyIndex, int keyType) throws CryptoException;

	public SM2refKeyPair generateSM2KeyPair(int keysize) throws CryptoException;

	public void generateSM2KeyPair(int keyIndex, int keyType, int keysize) throws CryptoException;

	public SM2refCipher sm2Encrypt(int keyIndex, int keyType, byte[] input) throws CryptoException;

	public byte[] sm2Decrypt(int keyIndex, int keyType, SM2refCipher refCipher) throws CryptoException;

	public SM2refCipher sm2Encrypt(SM2refPublicKey refPublicKey, byte[] dataInput) throws CryptoException;

	public byte[] sm2Decrypt(SM2refPrivateKey refPrivateKey, SM2refCipher dataInput) throws CryptoException;

	public SM2refSignature sm2Sign(int keyIndex, int keyType, byte[] input) throws CryptoException;

	public SM2refSignature sm2Sign(SM2refPrivateKey refPrivateKey, byte[] input) throws CryptoException;

	public boolean sm2Verify(int keyIndex, int keyType, byte[] dataInput, SM2refSignature refSig)
			throws CryptoException;

	public boolean sm2Verify(SM2refPublicKey refPublicKey, byte[] dataInput, SM2refSignature refSig)
			throws CryptoException;

	public void sm2ImportKeyPair(int keyIndex, int keyType, SM2refPublicKey refPublicKey,
			SM2refPrivateKey refPrivateKey) throws CryptoException;

	public byte[] keyAgreement_SM2(int flag, int keyIndex, SM2refPublicKey ownTmpPubKey, SM2refPrivateKey ownTmpPriKey,
			SM2refPublicKey opPubKey, SM2refPublicKey opTmpPubKey, int keyBits, byte[] ownId, byte[] opId)
			throws Exception;

	public int[] getKeyStatus(int keyType) throws CryptoException;
}
