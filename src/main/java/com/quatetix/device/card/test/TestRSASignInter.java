/*
 * Same throughput loop as the external variant, but both operations use the key held inside the
 * device at index 1 with type 2, so no key pair is generated.
 */
package com.quatetix.device.card.test;

import com.quatetix.device.card.api.CardDevice;
import com.quatetix.device.crypto.IDevice;

import java.util.Arrays;

/**
 * 内部rsa签名验签
 */
public class TestRSASignInter implements Test {
	/**
	 * Volatile so the SpeedPrint thread reading getCount sees the increments made by run.
	 */
	private volatile int count;
	static int keyType = 2;

	@Override
	public void run() throws Exception {
		new Thread(new SpeedPrint(this)).start();
		String provider = "swdi4j";
		IDevice device = CardDevice.getSession(provider);
		String alg = "SHA1";
		String data = "123456afsadfdsfewqrfeacfdsfrewtwfdsafds78";
		int keyIndex = 1;
		for (int i = 0; i < Integer.MAX_VALUE; i++) {
			byte[] signValue = device.rsaPrivateKeyOperation(keyIndex, keyType, data.getBytes());
			byte[] result = device.rsaPublicKeyOperation(keyIndex, keyType, signValue);
			boolean flag = Arrays.equals(result, data.getBytes());
			if (flag) {
				count++;
			}
		}
		device.close();
		device = null;
	}

	public static void main(String[] args) throws Exception {
		new TestRSASignInter().run();
	}

	@Override
	public int getCount() {
		return count;
	}
}
