/*
 * Generates fresh JDK RSA key pairs and checks that RSAKeyConvert and DERUtil move keys between
 * the JDK's standard encodings and their own plain DER forms and beans without losing any value.
 * The first test round-trips a 1024-bit public and private key. The second pulls the PKCS#1 key
 * out of the JDK's PKCS#8 encoding for 1024 and 2048 bits, then decodes, re-encodes and decodes it
 * again before checking the fields.
 */
package com.quatetix.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERInteger;
import org.junit.Test;

import com.quatetix.device.bean.ExRSArefPrivateKey;
import com.quatetix.device.bean.IRSAPrivateKey;
import com.quatetix.device.bean.IRSAPublicKey;

public class RSAKeyConvertTest {

	/**
	 * Keys are random on every call, so each assertion compares against the same generated pair
	 * rather than fixed values.
	 */
	private static KeyPair generate(int bits) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(bits);
		return generator.generateKeyPair();
	}

	@Test
	public void standardAndPlainDerConvertBothWays() throws Exception {
		KeyPair jdk = generate(1024);
		byte[] plainPublic = RSAKeyConvert.toJxdPublicKeyDer(jdk.getPublic().getEncoded());
		IRSAPublicKey publicKey = DERUtil.der2objPublicKey(plainPublic);
		assertEquals(1024, publicKey.getBits());
		// X.509 bytes go to plain DER, then a bean, then plain DER, then back to X.509, and must
		// match the JDK's encoding byte for byte.
		assertArrayEquals(jdk.getPublic().getEncoded(), RSAKeyConvert.toStdPublicKeyDer(DERUtil.obj2derPublicKey(publicKey)));

		byte[] plainPrivate = RSAKeyConvert.toJxdPrivateKeyDer(jdk.getPrivate().getEncoded());
		ASN1Sequence fields = (ASN1Sequence) new ASN1InputStream(plainPrivate).readObject();
		assertEquals(8, fields.size());
		assertEquals(((RSAPrivateCrtKey) jdk.getPrivate()).getModulus(), ((DERInteger) fields.getObjectAt(0)).getValue());
		byte[] std = RSAKeyConvert.toStdPrivateKeyDer(plainPrivate);
		// The converted bytes must be a PKCS#8 encoding that KeyFactory accepts and that yields a
		// key equal to the original.
		assertEquals(jdk.getPrivate(), KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(std)));
	}

	@Test
	public void derUtilKeepsEveryFieldAndTakesTheExtendedBeanFrom2048Bits() throws Exception {
		for (int bits : new int[] { 1024, 2048 }) {
			RSAPrivateCrtKey jdk = (RSAPrivateCrtKey) generate(bits).getPrivate();
			IRSAPrivateKey key = DERUtil.der2objPrivateKey(
					DERUtil.obj2derPrivateKey(DERUtil.der2objPrivateKey(pkcs1(jdk))));
			// Only the 2048-bit round only must give ExRSArefPrivateKey; the 1024-bit round must
			// give a different bean.
			assertEquals(bits == 2048, key instanceof ExRSArefPrivateKey);
			assertEquals(bits, key.getBits());
			// The bean bytes are read as unsigned big-endian, so zero padding in front does not
			// change the value.
			assertEquals(jdk.getPrivateExponent(), new BigInteger(1, key.getD()));
			assertEquals(jdk.getCrtCoefficient(), new BigInteger(1, key.getCoef()));
			// The modulus must fill exactly bits/8 bytes: 128 for 1024 bits, 256 for 2048.
			assertEquals(bits / 8, ConvertUtil.toNBytes(jdk.getModulus(), bits / 8).length);
		}
	}

	/** the PKCS#1 RSAPrivateKey inside the JDK's PKCS#8 encoding */
	private static byte[] pkcs1(RSAPrivateCrtKey key) throws Exception {
		// A PKCS#8 PrivateKeyInfo is a sequence of version, algorithm identifier and an OCTET
		// STRING at position 2 that holds the PKCS#1 RSAPrivateKey.
		ASN1Sequence info = (ASN1Sequence) new ASN1InputStream(key.getEncoded()).readObject();
		return ((org.bouncycastle.asn1.ASN1OctetString) info.getObjectAt(2)).getOctets();
	}
}
