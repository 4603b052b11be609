/*
 * Benchmarks SM2 sign-and-verify with the key stored at index 1, so no key material passes through
 * the calls. SpeedPrint prints successful pairs per second from count.
 */
package com.quatetix.device.card.test;

import com.quatetix.device.bean.SM2refSignature;
import com.quatetix.device.card.api.CardDevice;
import com.quatetix.device.crypto.IDevice;

/**
 * 内部SM2算法签名验签性能测试
 * 
 */
public class TestECCSignInter implements Test{
	
	private volatile int count;
	public void run() throws Exception{
		new Thread(new SpeedPrint(this)).start();
		byte[] dataInput = "12345678123456781234567812345678"
			.getBytes();
		int keyIndex = 1;
		String provider = "swdi4j";
		IDevice device = CardDevice.getSession(provider);
		SM2refSignature signValue = null;
		boolean flag;
		for (int i = 0; i < Integer.MAX_VALUE; i++) {
			signValue = device.sm2Sign(keyIndex, dataInput);
			flag = device.sm2Verify(keyIndex, signValue, dataInput);
			// A failed verification leaves count unchanged, and the loop goes on.
			if(flag){
				count ++;
			}
		}

		device.close();
		device = null;
	

	}
	
	public static void main(String[] args) throws Exception {
		new TestECCSignInter().run();
	}

	@Override
	public int getCount() {
		return this.count;
	}
}
