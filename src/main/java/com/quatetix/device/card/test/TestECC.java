/*
 * Runs six SM2 checks in a fixed order against one device session that a static block opens. They
 * generate and store a key pair, export a stored public key, then sign and verify and encrypt and
 * decrypt, first with a key held in the device and then with a freshly generated pair. All the
 * tests share the static data, keyIndex, keyType and keysize fields, and each prints its own
 * result. main closes the device after the last test.
 */
package com.quatetix.device.card.test;

import com.quatetix.device.bean.SM2refCipher;
import com.quatetix.device.bean.SM2refKeyPair;
import com.quatetix.device.bean.SM2refPrivateKey;
import com.quatetix.device.bean.SM2refPublicKey;
import com.quatetix.device.bean.SM2refSignature;
import com.quatetix.device.card.api.CardDevice;
import com.quatetix.device.crypto.IDevice;
import org.bouncycastle.util.Arrays;
import com.quatetix.util.ConvertUtil;

import java.io.FileOutputStream;

/**
 * SM2算法测试样例
 * 
 */
public class TestECC
{

	/**
	 * Only the last assignment in the static block below counts, so this initial text never
	 * reaches a test.
	 */
	static String data = "dsfewqrfe233456a1fsadfdsfewq123456afsadfdsfewqrfeacfdsfrewtwfdsafds78123456afsadfdsfewqrfeacfdsfrewtwfdsafds78"
	+ "123456afsadfdsfewqrfeacfdsfrewtwfdsafds78rfeacfdsfrewtwfdsafds78fdsfrewtwfdsafds78"
	+ "123456afsadfdsfewqrfeacfdsfrewtwfdsafds78rfeacfdsfrewtwfdsafds78";
	static
	{
		data = data.substring(128);
		data = "1234567812345678123456781234567812345678123456781234567812345678123456781234567812345678123456781234567812345678123456781234567812345678123456781234567812345678123456781234567812345678123456781234567812345678123456781234567812345678123456781234567812345678";
		data = "12345678123456781234567812345678123456781234567812345678123456781234567812345678123456781234567812345678123456781234567812345678";
		// Final value: 32 characters, "12345678" four times; each earlier assignment in this block
		// is replaced.
		data = "12345678123456781234567812345678";
	}
	static IDevice device = null;
	static
	{
		try {
			// If opening the session throws, the trace is printed and device stays null, so each
			// test then fails at its first device call.
			device = CardDevice.getSession("device");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	static int keyType;
  	static int keyIndex; // 密钥号
	static int keysize;
	static{
		keyType = 2;//国密模式
		// The second assignment wins, so keyType is 1 for getSM2PublicKey and for every encryption
		// and decryption call.
		keyType = 1;//泰雷兹模式
		keyIndex = 1;
		keysize = 256;
	}


	private static void testGenKeyPair() throws Exception {
		System.out.println();
		System.out.println(1);
		System.out.println("=== 产生外部SM2密钥对 ===");
		System.out.println(new StringBuilder("密钥模长[").append(keysize).append("]"
					).toString());
		SM2refKeyPair keyPair = device.genSM2KeyPair(keysize);
		store(keyPair);
		System.out.println("public key");
		System.out.println(keyPair.getPublicKey());
		System.out.println("private key");
		System.out.println(keyPair.getPrivateKey());
		System.out.println("产生外部SM2密钥对成功");
	}
	
	/**
	 * Writes two files in the working directory. sm2Public.dat holds the IntToByte form of the bit
	 * count, then X, then Y. sm2Private.dat holds the same bit-count prefix, taken from the public
	 * key, then D. Existing files are overwritten.
	 */
	private static void store(SM2refKeyPair keyPair) throws Exception
	{

		SM2refPublicKey pub = keyPair.getPublicKey();
		SM2refPrivateKey prv = keyPair.getPrivateKey();
		
		FileOutputStream fos = new FileOutputStream("sm2Public.dat");
		fos.write(ConvertUtil.IntToByte(pub.getBits()));
		fos.write(pub.getX());
		fos.write(pub.getY());
		fos.flush();
		fos.close();
		
		fos = new FileOutputStream("sm2Private.dat");
		fos.write(ConvertUtil.IntToByte(pub.getBits()));
		fos.write(prv.getD());
		fos.flush();
		fos.close();
	}


	private static void testGetPublicKey() throws Exception {
		System.out.println();
		System.out.println(2);
		System.out.println("=== 导出RSA公钥 ===");
		System.out.println(new StringBuilder("密钥序号[").append(keyIndex).append("]"
				).toString());
		SM2refPublicKey pubKey = device.getSM2PublicKey(keyIndex, keyType);
		System.out.println(pubKey);
		System.out.println("导出导出RSA公钥成功");
	}
	

	private static void testSignInter() throws Exception {
		System.out.println();
		System.out.println(3);
		System.out.println("=== SM2内部签名运算 ===");
		System.out.println(new StringBuilder("密钥序号[").append(keyIndex).append("]"
				).toString());
		System.out.println(new StringBuilder("明文数据[").append(data.length()).append(", ").append(data).append("]"
				).toString());
		// Signs with the key stored at keyIndex and verifies with the same index, so only the
		// signature passes between the calls; a false result prints the failure line instead of
		// throwing.
		SM2refSignature signature = device.sm2Sign(keyIndex, data
				.getBytes());
		System.out.println(signature);
		System.out.println("=== SM2内部验签运算 ===");
		boolean flag = device.sm2Verify(keyIndex, signature, data
				.getBytes());
		if (flag)
		{
			System.out.println("SM2内部签名验签成功"
					);
		}
		else
		{
			System.out.println("SM2内部签名验签失败"
			);
		}
	}

	private static void testSignExter() throws Exception {
		System.out.println();
		System.out.println(4);
		System.out.println(new StringBuilder("密钥模长[").append(keysize).append("]"
				).toString());
		SM2refKeyPair keyPair = device.genSM2KeyPair(keysize);
		System.out.println("=== SM2外部签名运算 ===");
		System.out.println(new StringBuilder("明文数据[").append(data.length()).append(", ").append(data).append("]"
				).toString());
		// Here the key objects themselves are passed rather than an index, using a pair generated
		// just for this test.
		SM2refSignature signature = device.sm2Sign(keyPair.getPrivateKey(),
				data.getBytes());
		System.out.println(signature);
		System.out.println("=== SM2外部验签运算 ===");
		boolean flag = device.sm2Verify(keyPair.getPublicKey(), signature, data
				.getBytes());
		if (flag) {
			System.out.println("SM2外部签名验签成功");
		} else {
			System.out.println("SM2外部签名验签失败");
		}
	}

	private static void testEncryptInter() throws Exception {
		System.out.println();
		System.out.println(5);
		// Grows the shared data from 32 to four times 32 plus 8, that is 136 characters, and
		// testEncryptExter, which runs next, keeps using that length.
		data = data + data + data + data +"12345678";
		System.out.println("=== SM2内部加密运算 ===");
		System.out.println(new StringBuilder("密钥序号[").append(keyIndex).append("]"
				).toString());
		System.out.println(new StringBuilder("明文数据[").append(data.length()).append(", ").append(data).append("]"
				).toString());
		SM2refCipher cipher = device.sm2PublicKeyEncryption(keyIndex, data
				.getBytes(), keyType);
		System.out.println(cipher);
		System.out.println("=== SM2内部解密运算 ===");
		byte[] text = device.sm2PrivateKeyDecryption(keyIndex, cipher,keyType);
		// Success means the decrypted bytes equal the plaintext bytes exactly.
		boolean flag = Arrays.areEqual(text, data.getBytes());
		if (flag)
		{
			System.out.println("SM2内部加密解密成功"
					);
		}
		else
		{
			System.out.println("SM2内部加密解密失败"
			);
		}
	}

	private static void testEncryptExter() throws Exception {
		System.out.println();
		System.out.println(6);
		System.out.println(new StringBuilder("密钥模长[").append(keysize).append("]"
				).toString());
		SM2refKeyPair keyPair = device.genSM2KeyPair(keysize);
		System.out.println("=== SM2外部签名运算 ===");
		System.out.println(new StringBuilder("明文数据[").append(data.length()).append(", ").append(data).append("]"
				).toString());
		SM2refCipher c = device.sm2PublicKeyEncryption(keyPair.getPublicKey(),
				data.getBytes(), keyType);
		System.out.println(c);
		System.out.println("=== SM2外部验签运算 ===");
		// Decrypts with the private half of the same fresh pair and the same keyType used to
		// encrypt.
		byte[] plain = device.sm2PrivateKeyDecryption(keyPair.getPrivateKey(), c, keyType);
		boolean flag = Arrays.areEqual(plain, data.getBytes());
		if(flag){
			System.out.println("SM2外部加密解密成功");
		}else{
			System.out.println("SM2外部加密解密失败");
		}
	}



	/**
	 * Order matters: testEncryptInter must run before testEncryptExter for the 136-character data
	 * to apply there, and an exception in any test stops the rest before device.close.
	 */
	public static void main(String[] args) throws Exception {

		testGenKeyPair();
		System.out.println("......................................................");
		testGetPublicKey();
		System.out.println("......................................................");
		testSignInter();
		System.out.println("......................................................");
		testSignExter();
		System.out.println("......................................................");
		testEncryptInter();
		System.out.println("......................................................");
		testEncryptExter();
		System.out.println("......................................................");

		device.close();
	}
}
