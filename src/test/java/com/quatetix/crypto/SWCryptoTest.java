/*
 * Tests SWCrypto obtained through Crypto.PROVIDER. External-key AES is compared with the JDK
 * AES/ECB/PKCS5Padding cipher, and stored-key SM1 and 3DES must round-trip. RSA with generated DER
 * keys is checked against JDK SHA1withRSA, and RSA with stored key 1 must round-trip. Tampered
 * ciphertext, tampered signatures, wrong data and oversized input must all be refused.
 */
package com.quatetix.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

import com.quatetix.util.RSAKeyConvert;

/** SWCrypto over the card stand-in (libdevice.so). */
public class SWCryptoTest {
	/**
	 * 53 bytes, not a multiple of 16, so padded symmetric results come to 64 bytes.
	 */
	private final byte[] data = "1234567887sadfasdf654321afgdagfdafas12sfdafsaffdafsaf".getBytes();

	/**
	 * Each call fetches the instance again, so no test keeps one across calls.
	 */
	private Crypto crypto() throws Exception {
		return SWCrypto.getInstance(Crypto.PROVIDER);
	}

	@Test
	public void symmetricWithExternalKeyIsPaddedAes() throws Exception {
		byte[] key = "1234567812345678".getBytes();
		byte[] cipher = crypto().symmetryEncrypt(Crypto.AES, key, data);
		Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
		aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		// The ciphertext must equal the JDK result byte for byte, so the library must pad exactly
		// as PKCS5Padding does for 16-byte AES blocks.
		assertArrayEquals(aes.doFinal(data), cipher);
		assertArrayEquals(data, crypto().symmetryDecrypt(Crypto.AES, key, cipher));
	}

	@Test
	public void symmetricWithKeyIndex() throws Exception {
		for (String alg : new String[] { Crypto.SM1, Crypto.DES3 }) {
			byte[] cipher = crypto().symmetryEncrypt(alg, 1, data);
			// The 53 data bytes are padded to four 16-byte blocks.
			assertEquals(64, cipher.length);
			assertArrayEquals(data, crypto().symmetryDecrypt(alg, 1, cipher));
		}
	}

	@Test
	public void rsaWithGeneratedDerKeys() throws Exception {
		// pair[0] is used as the public key and pair[1] as the private key. RSAKeyConvert turns
		// the public one into X.509 DER so the JDK can verify the same signature.
		byte[][] pair = crypto().rsaGenKeyPair(1024);
		byte[] signature = crypto().rsaSign(Crypto.SHA1, pair[1], data);
		assertTrue(crypto().rsaVerify(Crypto.SHA1, pair[0], data, signature));
		Signature jdk = Signature.getInstance("SHA1withRSA");
		jdk.initVerify(KeyFactory.getInstance("RSA").generatePublic(
				new X509EncodedKeySpec(RSAKeyConvert.toStdPublicKeyDer(pair[0]))));
		jdk.update(data);
		assertTrue(jdk.verify(signature));
		assertArrayEquals(data, crypto().rsaDecrypt(pair[1], crypto().rsaEncrypt(pair[0], data)));
	}

	@Test
	public void rsaWithKeyIndex() throws Exception {
		assertArrayEquals(data, crypto().rsaDecrypt(1, crypto().rsaEncrypt(1, data)));
		assertTrue(crypto().rsaVerify(Crypto.SHA1, 1, data, crypto().rsaSign(Crypto.SHA1, 1, data)));
	}

	@Test
	public void tamperedCipherAndSignatureAndTooLongDataAreRefused() throws Exception {
		byte[][] pair = crypto().rsaGenKeyPair(1024);
		byte[] cipher = crypto().rsaEncrypt(pair[0], data);
		// Flipping one bit of the ciphertext leaves the decrypted block without valid padding,
		// which must surface as the message 数据非法.
		cipher[cipher.length - 1] ^= 1;
		try {
			crypto().rsaDecrypt(pair[1], cipher);
			fail();
		} catch (Exception e) {
			assertEquals("数据非法", e.getMessage());
		}
		try {
			// Must fail with 数据太长; with PKCS#1 type 2 padding, a 128-byte modulus allows at most
			// 128 - 11 = 117 data bytes.
			crypto().rsaEncrypt(1, new byte[118]);
			fail();
		} catch (Exception e) {
			assertEquals("数据太长", e.getMessage());
		}
		byte[] signature = crypto().rsaSign(Crypto.SHA1, 1, data);
		// One flipped bit in the signature must make verification return false rather than throw.
		signature[5] ^= 1;
		assertFalse(crypto().rsaVerify(Crypto.SHA1, 1, data, signature));
		// A valid signature over data must not verify against different data.
		assertFalse(crypto().rsaVerify(Crypto.SHA1, 1, "other".getBytes(), crypto().rsaSign(Crypto.SHA1, 1, data)));
	}
}
