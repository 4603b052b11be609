/*
 * Exercises card.api CardDevice through the IDevice that getSession("swdi4j") returns. It covers
 * random bytes, RSA and SM2 with external and internal keys, the symmetric key check, and refusals
 * for out-of-range indices and wrong-length data. Each call asks device() for its session again.
 * One test loads GlobalData afresh in an isolated class loader beside a written ini to check how
 * curve values are parsed.
 */
package com.quatetix.device.card.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import org.junit.Test;

import com.quatetix.device.bean.GlobalData;
import com.quatetix.device.bean.IRSAPublicKey;
import com.quatetix.device.bean.RSArefKeyPair;
import com.quatetix.device.bean.SM2refCipher;
import com.quatetix.device.bean.SM2refKeyPair;
import com.quatetix.device.bean.SM2refSignature;
import com.quatetix.device.crypto.IDevice;
import com.quatetix.device.exception.SwsdsException;

/** card.api.CardDevice over the card stand-in (libswdi4j.so). */
public class CardDeviceTest {
	private final byte[] hash = "12345678123456781234567812345678".getBytes();

	private IDevice device() throws Exception {
		return CardDevice.getSession("swdi4j");
	}

	@Test
	public void random() throws Exception {
		byte[] a = device().genRandom(123);
		assertEquals(123, a.length);
		// Two 123-byte draws, compared as BigIntegers, must differ.
		assertNotEquals(new BigInteger(a), new BigInteger(device().genRandom(123)));
	}

	@Test
	public void rsaExternalAndInternalKeys() throws Exception {
		RSArefKeyPair pair = device().genRSAKeyPair(1024);
		// As on the HSM path, the hash sits at the end of 128 zero bytes, so the number is below
		// the 1024-bit modulus.
		byte[] data = new byte[128];
		System.arraycopy(hash, 0, data, 96, 32);
		byte[] signed = device().rsaPrivateKeyOperation(pair.getPrivateKey(), data);
		assertArrayEquals(data, device().rsaPublicKeyOperation(pair.getPublicKey(), signed));

		IRSAPublicKey publicKey = device().getRSAPublicKey(1, 1);
		assertEquals(1024, publicKey.getBits());
		byte[] encrypted = device().rsaPublicKeyOperation(1, 1, data);
		// Shows the public operation by index is raw RSA, data to the power e mod n with no
		// padding; new BigInteger(data) is positive because data[0] is zero.
		assertEquals(new BigInteger(data).modPow(new BigInteger(1, publicKey.getE()), new BigInteger(1, publicKey.getN())),
				new BigInteger(1, encrypted));
		assertArrayEquals(data, device().rsaPrivateKeyOperation(1, 1, encrypted));
	}

	@Test
	public void sm2ExternalAndInternalKeys() throws Exception {
		SM2refKeyPair pair = device().genSM2KeyPair(256);
		assertTrue(device().sm2Verify(pair.getPublicKey(), device().sm2Sign(pair.getPrivateKey(), hash), hash));
		// Signing and verifying by index take only the index, and getSM2PublicKey(1, 2) returns
		// the key that checks those signatures.
		assertTrue(device().sm2Verify(1, device().sm2Sign(1, hash), hash));
		assertTrue(device().sm2Verify(device().getSM2PublicKey(1, 2), device().sm2Sign(1, hash), hash));
		SM2refSignature bad = device().sm2Sign(1, hash);
		bad.getS()[3] ^= 1;
		// Here a bad signature makes verify return false instead of throwing.
		assertFalse(device().sm2Verify(1, bad, hash));
		assertFalse(device().sm2Verify(device().getSM2PublicKey(1, 2), bad, hash));

		SM2refCipher cipher = device().sm2PublicKeyEncryption(1, hash, 1);
		// The ciphertext's C part is as long as the 32-byte plaintext.
		assertEquals(hash.length, cipher.getCLength());
		assertArrayEquals(hash, device().sm2PrivateKeyDecryption(1, cipher, 1));
		cipher = device().sm2PublicKeyEncryption(pair.getPublicKey(), hash, 1);
		assertArrayEquals(hash, device().sm2PrivateKeyDecryption(pair.getPrivateKey(), cipher, 1));
	}

	@Test
	public void curveFromTheConfigFileIsHexAndTakenWhole() throws Exception {
		// With gy = 10 all six values are read as hex, so n is 0x10, which is 16; gy = 1g is not
		// hex, and n then stays at the default GlobalData.n, so one bad field discards the valid n
		// too.
		assertEquals(BigInteger.valueOf(16), configuredN("gy = 10"));
		assertEquals(GlobalData.n, configuredN("gy = 1g"));
	}

	/** n of a GlobalData loaded afresh beside a swsds.ini with p, a, b, n, gx = 10 and the given gy */
	private static Object configuredN(String gy) throws Exception {
		// The ini is written where GlobalData.DEFAULT_SDS_CFG_FILE points and deleted in finally,
		// so later class loads see no curve values.
		File ini = new File(GlobalData.DEFAULT_SDS_CFG_FILE);
		Files.write(ini.toPath(), ("p = 10\na = 10\nb = 10\nn = 10\ngx = 10\n" + gy + "\n").getBytes());
		URL classes = GlobalData.class.getProtectionDomain().getCodeSource().getLocation();
		// With a null parent the loader sees only the classes location and the bootstrap classes,
		// so GlobalData is loaded again and its fields are set afresh from the ini instead of the
		// already loaded class being reused.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { classes }, null)) {
			return loader.loadClass(GlobalData.class.getName()).getField("n").get(null);
		} finally {
			ini.delete();
		}
	}

	@Test
	public void symmetricKeyIndexIsChecked() throws Exception {
		assertTrue(device().checkSymmetryKey(1));
		try {
			device().checkSymmetryKey(2);
			fail();
		} catch (Exception e) {
			// Index 1 holds a symmetric key; index 2 throws an exception whose message starts with
			// the key-not-found text.
			assertTrue(e.getMessage(), e.getMessage().startsWith("密钥不存在"));
		}
	}

	@Test
	public void indexOutsideTheCardAndDataOfWrongLengthAreRefused() throws Exception {
		// RSA and SM2 indices both range from 1 to 50, and each refusal names the bad index; a
		// 41-byte input to a 1024-bit private operation is refused by length with a
		// SwsdsException.
		try {
			device().getRSAPublicKey(51, 1);
			fail();
		} catch (Exception e) {
			assertEquals("RSA密钥序号超出范围(1-50)：51", e.getMessage());
		}
		try {
			device().sm2Sign(0, hash);
			fail();
		} catch (Exception e) {
			assertEquals("SM2密钥序号超出范围(1-50)：0", e.getMessage());
		}
		try {
			device().rsaPrivateKeyOperation(1, 2, new byte[41]);
			fail();
		} catch (SwsdsException e) {
			assertEquals("dataInput invalid : length = 41", e.getMessage());
		}
	}
}
