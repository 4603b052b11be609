/*
 * Benchmarks SM2 encryption round trips with a key pair generated once and passed by value. run
 * starts a SpeedPrint thread, opens a session, then loops encrypting and decrypting a fixed input,
 * counting only round trips whose output matches the input.
 */
package com.quatetix.device.card.test;

import com.quatetix.device.bean.SM2refCipher;
import com.quatetix.device.bean.SM2refKeyPair;
import com.quatetix.device.card.api.CardDevice;
import com.quatetix.device.crypto.IDevice;
import org.bouncycastle.util.Arrays;

/**
 * 外部SM2算法加解密性能测试 
 * 
 */
public class TestECCCryptionExter implements Test{

	/**
	 * Volatile so that the SpeedPrint thread sees the increments made by the loop thread.
	 */
	private volatile int count;
	public void run() throws Exception {
		new Thread(new SpeedPrint(this)).start();
		byte[] dataInput = "1234567812345671234567812345678123456781234567881234567812345678"
			.getBytes();
		String provider = "swdi4j";
		IDevice device = CardDevice.getSession(provider);
		SM2refKeyPair keyPair = device.genSM2KeyPair(256);
		//数据加密
		
		int keyType = 2;
		boolean flag; 
		// Up to Integer.MAX_VALUE passes, so close is reached only after all of them.
		for (int i = 0; i < Integer.MAX_VALUE; i++) {
			SM2refCipher cipherValue = device.sm2PublicKeyEncryption(keyPair.getPublicKey(),
					dataInput, keyType);
			//数据解密
			byte[] dataOutput = device.sm2PrivateKeyDecryption(keyPair.getPrivateKey(), cipherValue,keyType);
			//检查两次内容是否相同
			flag = Arrays.areEqual(dataInput, dataOutput);
			if(flag){
				count ++;
			}
		}
		
		device.close();
		device = null;
	}
	
	public static void main(String[] args) throws Exception {
		new TestECCCryptionExter().run();
	}

	@Override
	public int getCount() {
		return this.count;
	}
}
