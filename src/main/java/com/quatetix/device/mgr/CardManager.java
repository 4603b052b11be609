/*
 * Imports RSA and SM2 key pairs into the local card through Device. The constructor initializes
 * the library and opens the device, so an instance exists only if both succeeded. Both import
 * methods turn their keys into bytes with getRefFormatBytes and share one native call, whose
 * returned bytes RetVal splits into code and data.
 */
package com.quatetix.device.mgr;

import com.quatetix.device.bean.IRSAPrivateKey;
import com.quatetix.device.bean.IRSAPublicKey;
import com.quatetix.device.bean.SM2refPrivateKey;
import com.quatetix.device.bean.SM2refPublicKey;
import com.quatetix.device.card.bean.RetVal;
import com.quatetix.device.card.bean.SwsdsError;
import com.quatetix.device.crypto.CryptoException;
import com.quatetix.device.crypto.IMGRDevice;
import com.quatetix.device.sds.local.Device;

/**
 * 密码卡密钥管理
 */
public class CardManager implements IMGRDevice {
	private Device device;

	public CardManager() throws CryptoException {
		this.device = new Device();
		try {
			// Initialization runs before openDevice. Any failure, including a nonzero open code,
			// reaches the caller as a CryptoException carrying only the message.
			Device.initialize();
			int nRetCode = this.device.openDevice();
			// Zero means success; any other code is turned into readable text through SwsdsError.
			if (nRetCode != 0) throw new Exception("打开设备错误: " + SwsdsError.toErrorInfo(nRetCode));
		}
		catch (Exception e) {
			throw new CryptoException(e.getMessage());
		}
	}

	public void rsaImport(int keyIndex, int kpType, IRSAPublicKey refPublicKey, IRSAPrivateKey refPrivateKey)
			throws CryptoException {
		importKeyPair(keyIndex, kpType, refPublicKey.getRefFormatBytes(), refPrivateKey.getRefFormatBytes());
	}

	public void sm2Import(int keyIndex, int kpType, SM2refPublicKey refPublicKey, SM2refPrivateKey refPrivateKey)
			throws CryptoException {
		importKeyPair(keyIndex, kpType, refPublicKey.getRefFormatBytes(), refPrivateKey.getRefFormatBytes());
	}

	/**
	 * Throws CryptoException with the decoded error text whenever the return code is not SDR_OK.
	 */
	private void importKeyPair(int keyIndex, int kpType, byte[] pubkey, byte[] prikey) throws CryptoException {
		// kpType 2 is sent as 1 and any other value as 0, so 2 gives 1 while 1 or 3 give 0.
		RetVal val = new RetVal(this.device.importKeyPair(keyIndex, kpType == 2 ? 1 : 0, pubkey, prikey));
		if (!val.isCorrect()) {
			throw new CryptoException("导入密钥对错误: " + val.getErrInfo());
		}
	}
}
