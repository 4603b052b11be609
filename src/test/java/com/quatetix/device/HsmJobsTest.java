/*
 * Runs every ISDSCrypto job through one instance that connect opens from an ini naming a single
 * HsmStandIn. Results are checked against the JDK's own ciphers, by a round trip, or against the
 * fixed message a refusal carries. All tests share that static instance and the device's key
 * slots. They only read the keys at index 1, and each test writes its own indices (symmetric 5 to
 * 8, asymmetric 2 and 3), so test order does not change what a slot holds. Two tests leave that
 * instance: one rebuilds HSMPool for SVSFactory, and the last drives a bare HSMSocket against a
 * loopback ServerSocket.
 */
package com.quatetix.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.BeforeClass;
import org.junit.Test;

import com.quatetix.device.bean.DeviceInfo;
import com.quatetix.device.bean.ECDSArefKeyPair;
import com.quatetix.device.bean.ECDSArefSignature;
import com.quatetix.device.bean.GlobalData;
import com.quatetix.device.bean.IRSAPublicKey;
import com.quatetix.device.bean.RSArefKeyPair;
import com.quatetix.device.bean.SM2refCipher;
import com.quatetix.device.bean.SM2refKeyPair;
import com.quatetix.device.bean.SM2refSignature;
import com.quatetix.device.crypto.CryptoException;
import com.quatetix.device.crypto.ISDSCrypto;
import com.quatetix.device.ext.RandomIml;
import com.quatetix.device.ext.RandomResult;
import com.quatetix.device.sds.HSMDevice;
import com.quatetix.device.socket.HSMPool;
import com.quatetix.device.socket.HSMSocket;
import com.quatetix.stubs.HsmStandIn;
import com.quatetix.util.Bytes;

/** The HSM jobs through SDSFactory.getInstance(ini), against the HSM stand-in. */
public class HsmJobsTest {
	private static ISDSCrypto crypto;
	/**
	 * These 32 ASCII bytes serve as a ready-made digest; the SM2 and ECDSA calls take it as the
	 * hash, and the RSA tests place it at the end of a 128-byte block.
	 */
	private static final byte[] hash = "12345678123456781234567812345678".getBytes();

	@BeforeClass
	public static void connect() throws Exception {
		HsmStandIn hsm = Ini.hsm("127.0.0.1");
		File home = Ini.folder();
		// Ini.write puts device "hsm", one [HSM1] section for this port, timeouts and pool size 2
		// into etc/swsds.ini under a fresh folder.
		File ini = Ini.write(new File(home, "etc/swsds.ini"), "hsm", Ini.hsms("127.0.0.1:" + hsm.getPort()));
		// user.home is set to the folder holding etc/swsds.ini before getInstance runs; the
		// property is process-wide, so it stays set for later tests in the same JVM.
		System.setProperty("user.home", home.getPath());
		crypto = SDSFactory.getInstance(ini.getPath());
	}

	/**
	 * Reference encryption with the JDK: the key algorithm is the transformation up to its first
	 * '/', so "AES/CBC/NoPadding" gives "AES", and a null iv means init without parameters, as ECB
	 * needs. All callers use NoPadding, so data must be whole blocks.
	 */
	private static byte[] jdk(String transformation, byte[] key, byte[] iv, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance(transformation);
		String alg = transformation.substring(0, transformation.indexOf('/'));
		if (iv == null) {
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, alg));
		} else {
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, alg), new IvParameterSpec(iv));
		}
		return cipher.doFinal(data);
	}

	/**
	 * Turns a 16-byte two-key 3DES key K1|K2 into the 24-byte K1|K2|K1 that the JDK's DESede
	 * requires: copyOf pads to 24 with zeros, then bytes 0 to 7 overwrite bytes 16 to 23.
	 */
	private static byte[] desede(byte[] key16) {
		byte[] key = Arrays.copyOf(key16, 24);
		System.arraycopy(key16, 0, key, 16, 8);
		return key;
	}

	@Test
	public void randomAlsoLongerThanOneRequest() throws Exception {
		assertEquals(16, crypto.generateRandom(16).length);
		// 9000 bytes is more than one request carries; requiring bytes 8000 to 8999 not to be all
		// zero catches a result whose tail was allocated but never filled.
		byte[] random = crypto.generateRandom(9000);
		assertEquals(9000, random.length);
		assertFalse(Arrays.equals(new byte[1000], Arrays.copyOfRange(random, 8000, 9000)));
	}

	@Test
	public void deviceInfo() throws Exception {
		DeviceInfo info = crypto.getDeviceInfo();
		assertEquals("HSM-STANDIN", info.getDeviceName());
		assertTrue(info.toString(), info.toString().contains(info.getIssuserName()));
	}

	@Test
	public void symmetricWithExternalKey() throws Exception {
		// The top bit of 0x01 is clear, so toByteArray gives exactly 16 bytes, used as both the
		// SM4 key and the one-block plaintext; the expected hex is the standard SM4 example for
		// that key and block.
		byte[] sm4 = new BigInteger("0123456789abcdeffedcba9876543210", 16).toByteArray();
		assertEquals("681edf34d206965e86b3e94f536e4246",
				new BigInteger(1, crypto.encrypt(GlobalData.SGD_SM4_ECB, sm4, null, sm4)).toString(16));

		byte[] key = crypto.generateRandom(16), iv = crypto.generateRandom(16), data = crypto.generateRandom(16000);
		// iv is cloned for each call because the device writes the chained IV back into the array
		// passed in (see handsBackTheIv), and the original is needed again for the JDK check and
		// the decryption.
		byte[] cipher = crypto.encrypt(GlobalData.SGD_AES_CBC, key, iv.clone(), data);
		assertArrayEquals(jdk("AES/CBC/NoPadding", key, iv, data), cipher);
		assertArrayEquals(data, crypto.decrypt(GlobalData.SGD_AES_CBC, key, iv.clone(), cipher));

		// The same 16 random bytes serve as a two-key 3DES key; 64 bytes is eight DES blocks.
		cipher = crypto.encrypt(GlobalData.SGD_3DES_ECB, key, null, Arrays.copyOf(data, 64));
		assertArrayEquals(jdk("DESede/ECB/NoPadding", desede(key), null, Arrays.copyOf(data, 64)), cipher);
	}

	@Test
	public void internalSymmetricKeys() throws Exception {
		byte[] data = crypto.generateRandom(64);
		// The key generated into slot 5 is never visible, so only a round trip by index through
		// encrypt and decrypt can check it.
		crypto.generateKey(5, 128);
		assertArrayEquals(data, crypto.decrypt(GlobalData.SGD_SM1_ECB, 5, null, crypto.encrypt(GlobalData.SGD_SM1_ECB, 5, null, data)));

		byte[] key = crypto.generateRandom(16);
		crypto.inputKEK(6, key);
		// After inputKEK, encryption by index 6 must equal encryption with the same bytes passed
		// as an external key.
		assertArrayEquals(crypto.encrypt(GlobalData.SGD_AES_ECB, key, null, data), crypto.encrypt(GlobalData.SGD_AES_ECB, 6, null, data));
		// The check value is an 8-byte zero block encrypted with 3DES under the key in its 24-byte
		// form.
		assertArrayEquals(jdk("DESede/ECB/NoPadding", desede(key), null, new byte[8]), crypto.genKCV(6));
		int[] status = crypto.getKeyStatus(GlobalData.KEY_TYPE_KEK);
		// The status array is 0-based here, as CardDeviceIT also shows (KEK 1 is element 0), so
		// element 5 is KEK 6; element 999 being read means the array has at least 1000 entries.
		assertEquals(1, status[5]);
		assertEquals(0, status[999]);
	}

	@Test
	public void rsaKeyPairsExternalInternalAndImported() throws Exception {
		// The hash goes at the end of 128 zero bytes, so the leading zero keeps the number below
		// any 1024-bit modulus and raw RSA returns it unchanged after a round trip.
		byte[] data = new byte[128];
		System.arraycopy(hash, 0, data, 96, 32);
		RSArefKeyPair pair = crypto.generateRSAKeyPair(1024);
		byte[] signed = crypto.rsaPrivateKeyOperation(pair.getPrivateKey(), data);
		assertArrayEquals(data, crypto.rsaPublicKeyOperation(pair.getPublicKey(), signed));

		crypto.generateRSAKeyPair(2, 1, 1024);
		IRSAPublicKey internal = crypto.getRSAPublicKey(2, 1);
		byte[] encrypted = crypto.rsaPublicKeyOperation(internal, data);
		assertArrayEquals(data, crypto.rsaPrivateKeyOperation(2, 1, encrypted));
		// The pair just generated at index 2 must not merely repeat the pair at index 1.
		assertFalse(Arrays.equals(internal.getN(), crypto.getRSAPublicKey(1, 1).getN()));

		// Importing the external pair at index 3 is shown by verifying there the block signed
		// earlier with the external private key; element 2 of the 0-based status is index 3.
		crypto.rsaImportKeyPair(3, 2, pair.getPublicKey(), pair.getPrivateKey());
		assertArrayEquals(pair.getPublicKey().getN(), crypto.getRSAPublicKey(3, 2).getN());
		assertArrayEquals(data, crypto.rsaPublicKeyOperation(3, 2, signed));
		assertEquals(1, crypto.getKeyStatus(GlobalData.KEY_TYPE_RSA)[2]);
	}

	@Test
	public void sm2KeyPairsExternalInternalAndImported() throws Exception {
		SM2refKeyPair pair = crypto.generateSM2KeyPair(256);
		SM2refSignature signature = crypto.sm2Sign(pair.getPrivateKey(), hash);
		assertTrue(crypto.sm2Verify(pair.getPublicKey(), hash, signature));
		SM2refCipher cipher = crypto.sm2Encrypt(pair.getPublicKey(), hash);
		assertArrayEquals(hash, crypto.sm2Decrypt(pair.getPrivateKey(), cipher));

		crypto.generateSM2KeyPair(2, 1, 256);
		cipher = crypto.sm2Encrypt(crypto.getSM2PublicKey(2, 1), hash);
		assertArrayEquals(hash, crypto.sm2Decrypt(2, 1, cipher));
		// The device must already hold pairs at index 1: (1, 1) is used for encryption and (1, 2)
		// for signing throughout these tests.
		assertTrue(crypto.sm2Verify(crypto.getSM2PublicKey(1, 2), hash, crypto.sm2Sign(1, 2, hash)));

		crypto.sm2ImportKeyPair(3, 2, pair.getPublicKey(), pair.getPrivateKey());
		// The signature from the external private key verifies by index 3 only if the import
		// stored the matching public key.
		assertTrue(crypto.sm2Verify(3, 2, hash, signature));
		assertEquals(1, crypto.getKeyStatus(GlobalData.KEY_TYPE_ECC)[2]);
	}

	@Test
	public void sm2SignatureAndCipherBuiltFromNumbersWithTheTopBitSet() throws Exception {
		SM2refSignature s;
		// Signs again until the first byte of both r and s has its top bit set (the AND of two
		// bytes is negative only then), about one try in four. The signature rebuilt from those
		// positive BigIntegers, whose two's-complement form gains a leading zero byte, must still
		// verify.
		do {
			s = crypto.sm2Sign(1, 2, hash);
		} while ((s.getR()[0] & s.getS()[0]) >= 0);
		assertTrue(crypto.sm2Verify(1, 2, hash, new SM2refSignature(new BigInteger(1, s.getR()), new BigInteger(1, s.getS()))));
		SM2refCipher c;
		// The same loop for x, y, C and M of the cipher needs all four top bits set, so each fresh
		// encryption succeeds about one time in 16.
		do {
			c = crypto.sm2Encrypt(1, 1, hash);
		} while ((c.getX()[0] & c.getY()[0] & c.getC()[0] & c.getM()[0]) >= 0);
		assertArrayEquals(hash, crypto.sm2Decrypt(1, 1, new SM2refCipher(c.getCLength(), new BigInteger(1, c.getX()),
				new BigInteger(1, c.getY()), new BigInteger(1, c.getC()), new BigInteger(1, c.getM()))));
	}

	@Test
	public void badSignatureAndAgreementAreRefused() throws Exception {
		SM2refSignature signature = crypto.sm2Sign(1, 2, hash);
		// Flipping one bit of s invalidates the signature; on this path verify throws a
		// CryptoException with a verification-error message, whereas card.api CardDevice returns
		// false.
		signature.getS()[3] ^= 1;
		try {
			crypto.sm2Verify(1, 2, hash, signature);
			fail();
		} catch (CryptoException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("验证错误"));
		}
		SM2refKeyPair tmp = crypto.generateSM2KeyPair(256);
		try {
			// Key agreement is refused on the HSM path with a fixed message; CardDeviceIT runs the
			// same call through to a shared key on the card path.
			crypto.keyAgreement_SM2(1, 1, tmp.getPublicKey(), tmp.getPrivateKey(), tmp.getPublicKey(),
					tmp.getPublicKey(), 128, hash, hash);
			fail();
		} catch (CryptoException e) {
			assertEquals("加密机还未实现当前接口，请使用密码卡.", e.getMessage());
		}
	}

	@Test
	public void keyIndexOutOfRange() throws Exception {
		try {
			// Index 0 is refused for symmetric keys and 51 for RSA import, so the accepted indices
			// lie from 1 to 50; the two refusals word their messages differently.
			crypto.encrypt(GlobalData.SGD_SM1_ECB, 0, null, new byte[16]);
			fail();
		} catch (CryptoException e) {
			assertEquals("非法的密钥序号( 0 )", e.getMessage());
		}
		try {
			crypto.rsaImportKeyPair(51, 1, crypto.getRSAPublicKey(1, 1), null);
			fail();
		} catch (CryptoException e) {
			assertEquals("非法的密钥序号: 51", e.getMessage());
		}
	}

	@Test
	public void randomNumbersWithMac() throws Exception {
		byte[] id = crypto.generateRandom(32), other = id.clone();
		// other differs from id in a single bit, so the MAC is shown to be tied to the exact id.
		other[0] ^= 1;
		RandomResult result = new RandomIml().genRandom(id);
		// genRandom gives a 12-digit decimal string and a 48-byte MAC; verifyMac reports 1 for a
		// match and 0 for a mismatch instead of throwing.
		assertTrue(result.getRandom().matches("[0-9]{12}"));
		assertEquals(48, result.getMac().length);
		assertEquals(1, new RandomIml().verifyMac(id, result));
		assertEquals(0, new RandomIml().verifyMac(other, result));
	}

	@Test
	public void signatureVerificationServerLogsIn() throws Exception {
		// The pool shared with the other tests is rebuilt, and SVSFactory must come back with an
		// instance and at least one session in it.
		HSMPool.releaseAndNewPool();
		assertNotEquals(null, SVSFactory.getInstance());
		assertFalse(HSMPool.getPool().getAllSessions().isEmpty());
	}

	@Test
	public void cryptoName() {
		assertEquals("HSM", crypto.getCryptoName());
	}

	@Test
	public void longerThanOneRequestChainsTheIvAndHandsItBack() throws Exception {
		// 20032 is 20000 plus 32, so handsBackTheIv's tail is two 16-byte blocks; the key is also
		// imported as KEK 8 so each algorithm runs both by external key and by index.
		byte[] key = crypto.generateRandom(16), iv = crypto.generateRandom(16), data = crypto.generateRandom(20032);
		crypto.inputKEK(8, key);
		for (int alg : new int[] { GlobalData.SGD_SM4_CBC, 0x2008, 0x2020 }) {
			byte[] cipher = crypto.encrypt(alg, key, iv.clone(), data);
			// Each algorithm id must give the same output as a directly created HSMDevice, decrypt
			// back to data, and hand back the IV in all four call forms.
			assertArrayEquals(new HSMDevice().encrypt(alg, key, iv.clone(), data), cipher);
			assertArrayEquals(data, crypto.decrypt(alg, key, iv.clone(), cipher));
			handsBackTheIv((v, in) -> crypto.encrypt(alg, key, v, in), iv, data);
			handsBackTheIv((v, in) -> crypto.decrypt(alg, key, v, in), iv, data);
			handsBackTheIv((v, in) -> crypto.encrypt(alg, 8, v, in), iv, data);
			handsBackTheIv((v, in) -> crypto.decrypt(alg, 8, v, in), iv, data);
		}
	}

	/**
	 * Shape of the calls handsBackTheIv drives: the IV array, which the call may update in place,
	 * and the input.
	 */
	private interface Call {
		byte[] run(byte[] iv, byte[] input) throws Exception;
	}

	/** the IV handed back after the first 20000 bytes goes on with the last 32 as one call over all of them does */
	private static void handsBackTheIv(Call call, byte[] iv, byte[] data) throws Exception {
		// whole covers all 20032 bytes from a fresh copy of iv; next is a separate copy that the
		// 20000-byte call updates. Continuing from next over the last 32 bytes must reproduce the
		// tail of whole, which fails if the IV were not written back and the call started again
		// from the original iv.
		byte[] whole = call.run(iv.clone(), data), next = iv.clone();
		call.run(next, Arrays.copyOf(data, 20000));
		assertArrayEquals(Arrays.copyOfRange(whole, 20000, 20032), call.run(next, Arrays.copyOfRange(data, 20000, 20032)));
	}

	@Test
	public void macWithExternalAndInternalKey() throws Exception {
		byte[] key = crypto.generateRandom(16), data = crypto.generateRandom(64);
		crypto.inputKEK(7, key);
		byte[] mac = crypto.calculateExtMAC(GlobalData.SGD_AES_MAC, key, null, data);
		byte[] cbc = jdk("AES/CBC/NoPadding", key, new byte[16], data);
		// With a null IV the external MAC equals the last block of AES-CBC under a zero IV; 64
		// bytes are four blocks, so that block is bytes 48 to 63.
		assertArrayEquals(Arrays.copyOfRange(cbc, 48, 64), mac);
		assertArrayEquals(mac, crypto.calculateIntMAC(GlobalData.SGD_AES_MAC, 7, null, data));
	}

	@Test
	public void ecdsaExternalAndInternal() throws Exception {
		ECDSArefKeyPair pair = crypto.generateECDSAKeyPair(256, 0);
		ECDSArefSignature signature = crypto.ECDSASign(pair.getPrivateKey(), hash);
		assertTrue(crypto.ECDSAVerify(pair.getPublicKey(), hash, signature));
		assertTrue(crypto.ECDSAVerify(crypto.getECDSAPublicKey(1, 1), hash, crypto.ECDSASign(1, 1, hash)));
		try {
			// The external pair's signature checked against internal key (1, 1) is refused by a
			// CryptoException, as with SM2, not by a false return.
			crypto.ECDSAVerify(1, 1, hash, signature);
			fail();
		} catch (CryptoException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("验证错误"));
		}
	}

	@Test
	public void hsmFiles() throws Exception {
		assertEquals(0, crypto.hsmCreateFile("notes", 32));
		assertEquals(0, crypto.hsmWriteFile("notes", 4, "abcd".getBytes()));
		// Reading 7 bytes from offset 2 of the 32-byte file, after "abcd" was written at offset 4,
		// gives two zero bytes, abcd and one zero, so unwritten bytes read back as zero.
		assertEquals("\0\0abcd\0", new String(crypto.hsmReadFile("notes", 2, 7)));
		assertEquals(0, crypto.hsmDeleteFile("notes"));
		try {
			crypto.hsmReadFile("notes", 0, 1);
			fail();
		} catch (CryptoException e) {
			// After the delete, a read fails with a CryptoException whose message says the file is
			// missing.
			assertTrue(e.getMessage(), e.getMessage().contains("文件不存在"));
		}
	}

	@Test
	public void sm2DecryptExWithAndWithoutHash() throws Exception {
		SM2refCipher cipher = crypto.sm2Encrypt(1, 1, "plain".getBytes());
		// sm2DecryptEx wraps the plaintext in the given prefix and suffix: with hash id 0 it
		// returns "<plain>" itself, with SHA-256 the digest of that wrapped text, and with SM3 it
		// throws.
		assertEquals("<plain>", new String(crypto.sm2DecryptEx(1, 1, cipher, 0, "<", ">")));
		assertArrayEquals(MessageDigest.getInstance("SHA-256").digest("<plain>".getBytes()),
				crypto.sm2DecryptEx(1, 1, cipher, GlobalData.SGD_SHA256, "<", ">"));
		try {
			crypto.sm2DecryptEx(1, 1, cipher, GlobalData.SGD_SM3, "<", ">");
			fail();
		} catch (CryptoException e) {
			assertEquals("不支持的摘要算法( 0x1 )", e.getMessage());
		}
	}

	@Test
	public void aResponseHeaderThatArrivesInTwoSegmentsIsRead() throws Exception {
		// A one-connection loopback server answers the login: it reads up to 64 bytes of request,
		// sends the header holding 12, waits 200 ms and only then sends 8 more bytes, so the
		// response arrives in two segments.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			CompletableFuture.runAsync(() -> {
				try (Socket peer = server.accept()) {
					peer.getInputStream().read(new byte[64]);
					byte[] header = Bytes.int2bytes(12);
					peer.getOutputStream().write(header);
					peer.getOutputStream().flush();
					Thread.sleep(200);
					peer.getOutputStream().write(new byte[8]);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			HSMSocket socket = new HSMSocket("127.0.0.1", "11111111", server.getLocalPort(), 5, 5);
			socket.login();
			// Status 0 after login shows the socket kept reading past the first segment instead of
			// failing on a short read.
			assertEquals(0, socket.getStatus());
		}
	}
}
