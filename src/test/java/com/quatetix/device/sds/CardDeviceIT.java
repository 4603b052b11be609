/*
 * Runs ISDSCrypto on the card path. open writes an ini whose device is "card", with the two native
 * library paths under native/ and no HSM sections, and opens one shared instance. The tests cover
 * random bytes and device info, symmetric encryption by key and by KEK index, RSA and SM2 with
 * external and internal keys, SM2 key agreement between two sides, imports through MGRFactory, and
 * the fixed refusals of methods this path does not carry out.
 */
package com.quatetix.device.sds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import com.quatetix.device.Ini;
import com.quatetix.device.MGRFactory;
import com.quatetix.device.SDSFactory;
import com.quatetix.device.bean.GlobalData;
import com.quatetix.device.bean.RSArefKeyPair;
import com.quatetix.device.bean.SM2refKeyPair;
import com.quatetix.device.crypto.CryptoException;
import com.quatetix.device.crypto.ISDSCrypto;

/** The card path of part 002 (sds.local.Device), run from the packaged jar, on the card stand-in. */
public class CardDeviceIT {
	private static ISDSCrypto crypto;
	private static final byte[] hash = "12345678123456781234567812345678".getBytes();

	@BeforeClass
	public static void open() throws Exception {
		File home = Ini.folder();
		String libs = new File("native").getAbsolutePath();
		// The device value carries two more lines, so swLibFile and jniLibFile land in the
		// [Device] section after "card"; the empty last argument leaves out all HSM sections.
		File ini = Ini.write(new File(home, "etc/swsds.ini"), "card\nswLibFile = " + libs + "/libswsds.so\njniLibFile = "
				+ libs + "/libdevice.so", "");
		System.setProperty("user.home", home.getPath());
		crypto = SDSFactory.getInstance(ini.getPath());
	}

	@Test
	public void randomAndDeviceInfo() throws Exception {
		assertEquals("CARD", crypto.getCryptoName());
		assertEquals(100, crypto.generateRandom(100).length);
		assertEquals("CARD-STANDIN", crypto.getDeviceInfo().getDeviceName());
	}

	@Test
	public void symmetricWithExternalKeyAndKeyIndex() throws Exception {
		byte[] key = crypto.generateRandom(16), data = crypto.generateRandom(64);
		// With a null IV both calls start alike, so the ciphertext from the external key must
		// match the one from index 1 after inputKEK.
		byte[] cipher = crypto.encrypt(GlobalData.SGD_SM4_CBC, key, null, data);
		assertArrayEquals(data, crypto.decrypt(GlobalData.SGD_SM4_CBC, key, null, cipher));
		crypto.inputKEK(1, key);
		assertArrayEquals(cipher, crypto.encrypt(GlobalData.SGD_SM4_CBC, 1, null, data));
		assertArrayEquals(data, crypto.decrypt(GlobalData.SGD_SM4_CBC, 1, null, cipher));
		// Element 0 of the 0-based status array is KEK 1.
		assertEquals(1, crypto.getKeyStatus(GlobalData.KEY_TYPE_KEK)[0]);
	}

	@Test
	public void rsaExternalInternalAndGenerated() throws Exception {
		byte[] data = new byte[128];
		System.arraycopy(hash, 0, data, 96, 32);
		RSArefKeyPair pair = crypto.generateRSAKeyPair(1024);
		assertArrayEquals(data, crypto.rsaPublicKeyOperation(pair.getPublicKey(), crypto.rsaPrivateKeyOperation(pair.getPrivateKey(), data)));
		assertArrayEquals(data, crypto.rsaPrivateKeyOperation(1, 2, crypto.rsaPublicKeyOperation(crypto.getRSAPublicKey(1, 2), data)));

		// generateInternalRSAKeyPair returns 0; afterwards index 5 holds a usable pair, and its
		// status element 4 is 1.
		assertEquals(0, crypto.generateInternalRSAKeyPair(10, 1024));
		assertArrayEquals(data, crypto.rsaPrivateKeyOperation(5, 1, crypto.rsaPublicKeyOperation(5, 1, data)));
		assertEquals(1, crypto.getKeyStatus(GlobalData.KEY_TYPE_RSA)[4]);
	}

	@Test
	public void sm2ExternalInternalAndAgreement() throws Exception {
		SM2refKeyPair pair = crypto.generateSM2KeyPair(256);
		assertTrue(crypto.sm2Verify(pair.getPublicKey(), hash, crypto.sm2Sign(pair.getPrivateKey(), hash)));
		assertArrayEquals(hash, crypto.sm2Decrypt(pair.getPrivateKey(), crypto.sm2Encrypt(pair.getPublicKey(), hash)));
		assertTrue(crypto.sm2Verify(crypto.getSM2PublicKey(1, 2), hash, crypto.sm2Sign(1, 2, hash)));
		assertArrayEquals(hash, crypto.sm2Decrypt(1, 1, crypto.sm2Encrypt(1, 1, hash)));

		crypto.generateSM2KeyPair(2, 1, 256);
		SM2refKeyPair tmpA = crypto.generateSM2KeyPair(256), tmpB = crypto.generateSM2KeyPair(256);
		// Side one uses SM2 index 1, temporary pair A and IDs "A", "B"; side two uses index 2,
		// temporary pair B and the IDs swapped. Each passes the other's index public key and
		// temporary public key, and both must derive the same 16 bytes (128 bits).
		byte[] a = crypto.keyAgreement_SM2(1, 1, tmpA.getPublicKey(), tmpA.getPrivateKey(), crypto.getSM2PublicKey(2, 1),
				tmpB.getPublicKey(), 128, "A".getBytes(), "B".getBytes());
		byte[] b = crypto.keyAgreement_SM2(0, 2, tmpB.getPublicKey(), tmpB.getPrivateKey(), crypto.getSM2PublicKey(1, 1),
				tmpA.getPublicKey(), 128, "B".getBytes(), "A".getBytes());
		assertEquals(16, a.length);
		assertArrayEquals(a, b);
		// Giving side one the wrong peer key, index 1 instead of index 2, must yield a different
		// key.
		assertFalse(Arrays.equals(a, crypto.keyAgreement_SM2(1, 1, tmpA.getPublicKey(), tmpA.getPrivateKey(),
				crypto.getSM2PublicKey(1, 1), tmpB.getPublicKey(), 128, "A".getBytes(), "B".getBytes())));
	}

	@Test
	public void importedKeysThroughMGRFactory() throws Exception {
		byte[] data = new byte[128];
		// A block whose only nonzero byte is the last, 7, is a small number below any modulus;
		// equal public results by external key and by index 3 show that MGRFactory's import landed
		// there.
		data[127] = 7;
		RSArefKeyPair rsa = crypto.generateRSAKeyPair(1024);
		MGRFactory.getInstance().rsaImport(3, 1, rsa.getPublicKey(), rsa.getPrivateKey());
		assertArrayEquals(crypto.rsaPublicKeyOperation(rsa.getPublicKey(), data), crypto.rsaPublicKeyOperation(3, 1, data));

		SM2refKeyPair sm2 = crypto.generateSM2KeyPair(256);
		MGRFactory.getInstance().sm2Import(3, 2, sm2.getPublicKey(), sm2.getPrivateKey());
		assertTrue(crypto.sm2Verify(sm2.getPublicKey(), hash, crypto.sm2Sign(3, 2, hash)));
	}

	interface Call {
		void run() throws Exception;
	}

	/**
	 * Expects the call to throw a CryptoException with exactly this message; fail() raises an
	 * AssertionError, which this catch does not take, so a call that succeeds fails the test.
	 */
	private static void refused(String message, Call call) throws Exception {
		try {
			call.run();
			fail();
		} catch (CryptoException e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void refusalsOfTheCard() throws Exception {
		// The first four calls get the same not-supported message, while index 51 is refused in
		// the "( n )" format the HSM path uses for a bad symmetric index.
		refused("暂不支持该方法", () -> crypto.generateKey(1, 128));
		refused("暂不支持该方法", () -> crypto.ECDSASign(1, 1, hash));
		refused("暂不支持该方法", () -> crypto.hsmCreateFile("f", 16));
		refused("暂不支持该方法", () -> crypto.calculateExtMAC(GlobalData.SGD_AES_MAC, new byte[16], null, new byte[16]));
		refused("非法的密钥序号( 51 )", () -> crypto.getRSAPublicKey(51, 1));
	}
}
