/*
 * Benchmarks repeated export of the public key at index 1 with keyType 2, while SpeedPrint prints
 * calls per second.
 */
package com.quatetix.device.card.test;

import com.quatetix.device.card.api.CardDevice;
import com.quatetix.device.crypto.IDevice;

/**
 * 获取RSA公钥性能测试  
 */
public class TestGetRSAPublicKey implements Test{

	private volatile int count;

	public void run() throws Exception {

		new Thread(new SpeedPrint(this)).start();
		String provider = "swdi4j";
		IDevice device = CardDevice.getSession(provider);
		int keyIndex = 1;
		int loops = Integer.MAX_VALUE;
		int keyType = 2;
		for (int i = 0; i < loops; i++) {
			// count rises before the call, so it counts attempted exports, whether or not each
			// call then succeeds.
			count++ ;
			device.getRSAPublicKey(keyIndex, keyType);
		}
		device.close();
		device = null;

	}

	public static void main(String[] args) throws Exception {
		new TestGetRSAPublicKey().run();
	}

	@Override
	public int getCount() {
		return this.count;
	}
}
