/*
 * Runs a long throughput loop with one externally generated 1024-bit key pair, doing a private-key
 * then a public-key operation each pass. It counts every round trip that recovers the input, while
 * a SpeedPrint thread, started first, reports progress through getCount.
 */
package com.quatetix.device.card.test;

import com.quatetix.device.bean.IRSAPrivateKey;
import com.quatetix.device.bean.IRSAPublicKey;
import com.quatetix.device.bean.RSArefKeyPair;
import com.quatetix.device.card.api.CardDevice;
import com.quatetix.device.crypto.IDevice;

import java.util.Arrays;

/**
 * RSA外部密钥签名验签测试类
 */
public class TestRSASignExter implements Test {
	/**
	 * Volatile because the loop in run increments it while the SpeedPrint thread reads it through
	 * getCount.
	 */
	private volatile int count;

	@Override
	public void run() throws Exception {
		new Thread(new SpeedPrint(this)).start();
		String provider = "swdi4j";
		IDevice device = CardDevice.getSession(provider);
		String alg = "SHA1";
		String data = "123456afsadfdsfewqrfeacfdsfrewtwfdsafds78";
		int keyBits = 1024;
		RSArefKeyPair keyPair = device.genRSAKeyPair(keyBits);
		IRSAPrivateKey privateKey = keyPair.getPrivateKey();
		IRSAPublicKey publicKey = keyPair.getPublicKey();
		for (int i = 0; i < Integer.MAX_VALUE; i++) {
			byte[] signValue = device.rsaPrivateKeyOperation(privateKey, data.getBytes());
			byte[] result = device.rsaPublicKeyOperation(publicKey, signValue);
			boolean flag = Arrays.equals(result, data.getBytes());
			if (flag) {
				count++;
			}
		}
		device.close();
		device = null;
	}

	public static void main(String[] args) throws Exception {
		new TestRSASignExter().run();
	}

	@Override
	public int getCount() {
		return count;
	}
}
