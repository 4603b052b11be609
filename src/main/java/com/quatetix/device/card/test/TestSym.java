/*
 * Exercises symmetric encryption on a card device session that is opened once when the class loads
 * and shared by all test methods. main first checks whether an internal key exists at index 1. It
 * then runs an AES round trip with a key passed in and an SM1 round trip with the key held in the
 * device, and closes the session last. Each round trip decrypts the ciphertext and reports success
 * only if the original bytes come back.
 */
package com.quatetix.device.card.test;

import com.quatetix.device.card.api.CardDevice;
import com.quatetix.device.crypto.IDevice;

import java.util.Arrays;

public class TestSym {
	static String data = "dsfewqrfe233456a1fsadfdsfewq123456afsadfdsfewqrfeacfdsfrewtwfdsafds78123456afsadfdsfewqrfeacfdsfrewtwfdsafds78123456afsadfdsfewqrfeacfdsfrewtwfdsafds78rfeacfdsfrewtwfdsafds78fdsfrewtwfdsafds78123456afsadfdsfewqrfeacfdsfrewtwfdsafds78rfeacfdsfrewtwfdsafds78";
	static {
		data = data.substring(128);
		data = "1234567812345678123456781234567812345678123456781234567812345678123456781234567812345678123456781234567812345678123456781234567812345678123456781234567812345678123456781234567812345678123456781234567812345678123456781234567812345678123456781234567812345678";
		data = data.substring(128);
	}

	/**
	 * Left null if opening the session fails; the stack trace is printed and the first device call
	 * in main then throws NullPointerException.
	 */
	private static IDevice device = null;

	static {
		String provider = "device";
		try {
			device = CardDevice.getSession(provider);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The methods below declare their own local keyIndex and data, which shadow these static
	 * fields.
	 */
	static int keyIndex = 1;

	static int keyType = 2;

	public static void main(String[] args) throws Exception {
		testSymmetryKey();
		System.out.println("......................................................");
		testSymmetryExter();
		System.out.println("......................................................");
		testSymmetryInter();
		System.out.println("......................................................");
		
		device.close();
	}

	private static void testSymmetryExter() throws Exception {
		System.out.println();
		System.out.println(4);
		System.out.println("=== 外部对称密钥加密 ===");
		String alg = "AES";
		String data = "1234567887sadfasdf654321afgdagfdafas12sfdafsaffdafsaf";
		// 16 ASCII characters give a 16-byte, 128-bit AES key.
		String key = "1234567812345678";
		System.out.println("加密算法[" + alg + "]");
		System.out.println("对称密钥[" + key + "]");
		System.out.println("加密数据[" + data.length() + ", " + data + "]");
		// The key bytes go in with the call, so no key stored in the device is used.
		byte[] encryptValue = device.symmetryEncrypt(alg, key.getBytes(), data.getBytes());
		System.out.println("加密结果[" + encryptValue.length + ", " + new String(encryptValue) + "]");
		System.out.println("=== 外部对称密钥解密 ===");
		byte[] decryptValue = device.symmetryDecrypt(alg, key.getBytes(), encryptValue);
		boolean flag = Arrays.equals(data.getBytes(), decryptValue);
		if (flag) {
			System.out.println("解密成功");
		} else {
			System.out.println("解密失败");
		}
	}

	private static void testSymmetryKey() throws Exception {
		int keyIndex = 1;
		System.out.println();
		System.out.println(5);
		System.out.println("=== 检测内部对称密钥 ===");
		System.out.println("密钥序号[" + keyIndex + "]");
		// The result is only printed; the internal round trip still runs when the key is missing.
		boolean flag = device.checkSymmetryKey(keyIndex);
		if (flag) {
			System.out.println("对称密钥存在[" + keyIndex + "]");
		} else {
			System.out.println("对称密钥不存在[" + keyIndex + "]");
		}
	}

	private static void testSymmetryInter() throws Exception {
		int keyIndex = 1;
		String alg = "SM1";
		String data = "127868fghjfhmn34ysafds34563456354afdasfdsafasfdf5etegt@$$@*($&@($)*sdgsdgfdsg($U*sertgetg@t#@!$u56";
		System.out.println();
		System.out.println(6);
		System.out.println("=== 内部对称密钥加解密 ===");
		System.out.println("对称算法[" + alg + "]");
		System.out.println("密钥序号[" + keyIndex + "]");
		System.out.println("加密数据[" + data.length() + ", " + data + "]");
		// Selects the key by its index inside the device instead of passing key bytes.
		byte[] encryptValue = device.symmetryEncrypt(alg, keyIndex, data.getBytes());
		System.out.println("加密结果[" + encryptValue.length + ", " + new String(encryptValue) + "]");
		System.out.println("=== 内部部对称密钥解密 ===");
		byte[] decryptValue = device.symmetryDecrypt(alg, keyIndex, encryptValue);
		boolean flag = Arrays.equals(data.getBytes(), decryptValue);
		if (flag) {
			System.out.println("解密成功");
		} else {
			System.out.println("解密失败");
		}
	}
}
