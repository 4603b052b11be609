/*
 * Declares import of an RSA or SM2 key pair into a numbered slot with a key pair type. CardManager
 * implements both imports through one native call.
 */
package com.quatetix.device.crypto;

import com.quatetix.device.bean.IRSAPrivateKey;
import com.quatetix.device.bean.IRSAPublicKey;
import com.quatetix.device.bean.SM2refPrivateKey;
import com.quatetix.device.bean.SM2refPublicKey;

/**
 * 密钥管理接口
 */
public interface IMGRDevice {
	public void rsaImport(int keyIndex, int kpType, IRSAPublicKey refPublicKey, IRSAPrivateKey refPrivateKey)
			throws CryptoException;

	public void sm2Import(int keyIndex, int kpType, SM2refPublicKey refPublicKey, SM2refPrivateKey refPrivateKey)
			throws CryptoException;
}
