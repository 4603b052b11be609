/*
 * Exercises RSA operations on a card device session that is opened once when the class loads and
 * shared by every test method. main runs, in order, key generation, public-key export, an
 * internal-key round trip and an external-key round trip, then closes the session. Each round trip
 * applies the private-key operation to the data, then the public-key operation to that output, and
 * reports success only when the original bytes come back. Generated keys are also written to two
 * files, in the layout that load reads back.
 */
package com.quatetix.device.card.test;

import com.quatetix.device.bean.IRSAPrivateKey;
import com.quatetix.device.bean.IRSAPublicKey;
import com.quatetix.device.bean.RSArefKeyPair;
import com.quatetix.device.bean.RSArefPrivateKey;
import com.quatetix.device.bean.RSArefPublicKey;
import com.quatetix.device.card.api.CardDevice;
import com.quatetix.device.crypto.IDevice;
import com.quatetix.util.ConvertUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * 测试RSA算法
 */
public class TestRSA {
	// 待签名或加密的数据
	static String data = "dsfewqrfe233456a1fsadfdsfewq123456afsadfdsfewqrfeacfdsfrewtwfdsafds78123456afsadfdsfewqrfeacfdsfrewtwfdsafds78123456afsadfdsfewqrfeacfdsfrewtwfdsafds78rfeacfdsfrewtwfdsafds78fdsfrewtwfdsafds78123456afsadfdsfewqrfeacfdsfrewtwfdsafds78rfeacfdsfrewtwfdsafds78";
	static {
		data = data.substring(128);
		data = "1234567812345678123456781234567812345678123456781234567812345678123456781234567812345678123456781234567812345678123456781234567812345678123456781234567812345678123456781234567812345678123456781234567812345678123456781234567812345678123456781234567812345678";
		// Only this tail of the digit string, after its first 128 characters, is the data the RSA
		// round trips process and compare.
		data = data.substring(128);
	}

	/**
	 * Stays null if opening the session fails; the stack trace is printed and the first device
	 * call in main then throws NullPointerException.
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
	 * Slot and type of the key held inside the device, used by both the export test and the
	 * internal round trip.
	 */
	static int keyIndex = 1;
	static int keyType = 2;

	public static void main(String[] args) throws Exception {
		testGenKeyPair();
		System.out.println("......................................................");
		testGetPublicKey();
		System.out.println("......................................................");
		testFuncInter();
		System.out.println("......................................................");
		testFuncExter();
		System.out.println("......................................................");
		// Closed only after all four tests, because they all share this one session.
		device.close();
	}

	private static void testFuncInter() throws Exception {
		System.out.println();
		System.out.println(3);
		System.out.println("=== 内部RSA私钥运算 ===");
		System.out.println("密钥序号[" + keyIndex + "]");
		System.out.println("明文数据[" + data.length() + ", " + data + "]");
		// Selects the key stored in the device by keyIndex and keyType instead of passing key
		// material in.
		byte[] signValue = device.rsaPrivateKeyOperation(keyIndex, keyType, data.getBytes());
		// The result is binary, so turning it into a String with the platform charset only serves
		// the log and may print unreadable characters.
		System.out.println("私钥运算结果[" + signValue.length + ", " + new String(signValue) + "]");
		System.out.println("=== 内部RSA公钥 ===");
		byte[] result = device.rsaPublicKeyOperation(keyIndex, keyType, signValue);
		// Success needs the public-key operation to return exactly the original bytes, byte for
		// byte and at the same length.
		boolean flag = Arrays.equals(result, data.getBytes());
		if (flag) {
			System.out.println("运算成功");
		} else {
			System.out.println("运算失败");
		}
	}

	// 测试取得RSA公钥
	private static void testGetPublicKey() throws Exception {
		System.out.println();
		System.out.println(2);
		System.out.println("=== 导出RSA公钥 ===");
		System.out.println("密钥序号["+keyIndex+"]");
		IRSAPublicKey pubKey = device.getRSAPublicKey(keyIndex, keyType);
		System.out.println(pubKey);
		System.out.println("导出导出RSA公钥成功");
	}

	// 测试产生RSA密钥对
	private static void testGenKeyPair() throws Exception {
		int keysize = 1024;
		System.out.println();
		System.out.println(1);
		System.out.println("=== 产生外部RSA密钥对 ===");
		System.out.println("密钥模长[" + keysize + "]");
		// Each call produces a new pair, and store overwrites both key files with it.
		RSArefKeyPair keyPair = device.genRSAKeyPair(keysize);
		store(keyPair);
		System.out.println("public key");
		System.out.println(keyPair.getPublicKey());
		System.out.println("private key");
		System.out.println(keyPair.getPrivateKey());
		System.out.println("产生外部RSA密钥对成功");
	}

	private static void testFuncExter() throws Exception {
		System.out.println();
		System.out.println(4);
		System.out.println("外部RSA私钥运算 ");
		int keyBits = 1024;
		// A second, independent pair is generated here, so this test depends neither on the files
		// written by store nor on any key inside the device.
		RSArefKeyPair keyPair = device.genRSAKeyPair(keyBits);
		IRSAPrivateKey privateKey = keyPair.getPrivateKey();
		IRSAPublicKey publicKey = keyPair.getPublicKey();
		System.out.println("明文数据[" + data.length() + ", " + data + "]");
		// Passing the key object makes the device use this external key material rather than a
		// stored slot.
		byte[] signValue = device.rsaPrivateKeyOperation(privateKey, data.getBytes());
		System.out.println("私钥运算结果[" + signValue.length + ", " + new String(signValue) + "]");
		System.out.println("=== 内部RSA公钥 ===");
		byte[] result = device.rsaPublicKeyOperation(publicKey, signValue);
		String r = new String(result);
		System.out.println(r);
		boolean flag = Arrays.equals(result, data.getBytes());
		if (flag) {
			System.out.println("运算成功");
		} else {
			System.out.println("运算失败");
		}
	}

	private static void store(RSArefKeyPair keyPair) throws Exception {
		IRSAPublicKey publicKey = keyPair.getPublicKey();
		IRSAPrivateKey privateKey = keyPair.getPrivateKey();
		// rsaPublic.dat holds the 4-byte bit length, then E, then N. Each field is written at the
		// full length of its array with no length prefix, so load can only split the file if the
		// arrays match the sizes of a freshly constructed key.
		FileOutputStream fos = new FileOutputStream("rsaPublic.dat");
		fos.write(ConvertUtil.IntToByte(publicKey.getBits()));
		fos.write(publicKey.getE());
		fos.write(publicKey.getN());
		fos.flush();
		fos.close();
		fos = new FileOutputStream("rsaPrivate.dat");
		// The private file takes its bit length from the public key and writes N before E, the
		// reverse of the public file; load reads each file back in that same order.
		fos.write(ConvertUtil.IntToByte(publicKey.getBits()));
		fos.write(privateKey.getN());
		fos.write(privateKey.getE());
		fos.write(privateKey.getD());
		fos.write(privateKey.getP1());
		fos.write(privateKey.getP2());
		fos.write(privateKey.getQ1());
		fos.write(privateKey.getQ2());
		fos.write(privateKey.getCoef());
		fos.flush();
		fos.close();
	}

	/**
	 * Rebuilds a key pair from the two files written by store, sizing every buffer from the
	 * default arrays of newly constructed RSAref key objects.
	 */
	private static RSArefKeyPair load() throws Exception {
		RSArefPublicKey publicKey = new RSArefPublicKey();
		byte[] buffer = new byte[4];
		byte[] e = new byte[publicKey.getE().length];
		byte[] n = new byte[publicKey.getN().length];
		FileInputStream fis = new FileInputStream("rsaPublic.dat");
		fis.read(buffer);
		// The first 4 bytes of each file are the bit length that store wrote with
		// ConvertUtil.IntToByte.
		int bits = ConvertUtil.ByteToInt(buffer);
		fis.read(e);
		fis.read(n);
		publicKey.setE(e);
		publicKey.setN(n);
		publicKey.setBits(bits);
		RSArefPrivateKey privateKey = new RSArefPrivateKey();
		byte[] d = new byte[privateKey.getD().length];
		byte[] p1 = new byte[privateKey.getP1().length];
		byte[] p2 = new byte[privateKey.getP2().length];
		byte[] q1 = new byte[privateKey.getQ1().length];
		byte[] q2 = new byte[privateKey.getQ2().length];
		byte[] coef = new byte[privateKey.getCoef().length];
		fis = new FileInputStream("rsaPrivate.dat");
		fis.read(buffer);
		bits = ConvertUtil.ByteToInt(buffer);
		
		// The same e and n arrays that were filled from the public file are read into again here,
		// now from the private file in N-then-E order.
		fis.read(n);
		fis.read(e);
		fis.read(d);
		fis.read(p1);
		fis.read(p2);
		fis.read(q1);
		fis.read(q2);
		fis.read(coef);

		privateKey.setE(e);
		privateKey.setN(n);
		privateKey.setD(d);
		privateKey.setP1(p1);
		privateKey.setP2(p2);
		privateKey.setQ1(q1);
		privateKey.setQ2(q2);
		privateKey.setCoef(coef);
		// The private key's bit length comes from its own file's header, not from the public file.
		privateKey.setBits(bits);
		System.out.println("public key");
		System.out.println(publicKey);
		System.out.println("private key");
		System.out.println(privateKey);
		return new RSArefKeyPair(privateKey, publicKey);
	}
}
