/*
 * Benchmarks SM2 encryption round trips using the key stored at index 1 rather than a key passed
 * in. SpeedPrint reports the rate while the loop encrypts and decrypts a 32-byte input and counts
 * the matches.
 */
package com.quatetix.device.card.test;

import com.quatetix.device.bean.SM2refCipher;
import com.quatetix.device.card.api.CardDevice;
import com.quatetix.device.crypto.IDevice;
import org.bouncycastle.util.Arrays;

/**
 * 内部SM2算法加解密性能测试
 * 
 */
public class TestECCCryptionInter implements Test{

	/**
	 * Volatile so that the SpeedPrint thread reads the latest value.
	 */
	private volatile int count;
	public void run() throws Exception {
		new Thread(new SpeedPrint(this)).start();
		byte[] dataInput = "12345678123456781234567812345678"
			.getBytes();
		int keyIndex = 1;
		String provider = "swdi4j";
		IDevice device = CardDevice.getSession(provider);
		//数据加密
		int keyType = 2;
		boolean flag; 
		for (int i = 0; i < Integer.MAX_VALUE; i++) {

			SM2refCipher cipherValue = device.sm2PublicKeyEncryption(keyIndex,
					dataInput, keyType);
			//数据解密
			byte[] dataOutput = device.sm2PrivateKeyDecryption(keyIndex, cipherValue,keyType);
			//检查两次内容是否相同
			flag = Arrays.areEqual(dataInput, dataOutput);
			// A mismatched decryption is not counted, so the printed rate shows only correct round
			// trips.
			if(flag){
				count ++;
			}
		}
		device.close();
		device = null;
	}
	
	public static void main(String[] args) throws Exception {
		new TestECCCryptionInter().run();
	}

	@Override
	public int getCount() {
		return this.count;
	}
}
