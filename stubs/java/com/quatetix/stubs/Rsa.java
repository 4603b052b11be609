// Part of the test stand-ins (not the product): RSA key generation (JDK) and the raw RSA operation.
package com.quatetix.stubs;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.RSAKeyGenParameterSpec;

public final class Rsa {
	private Rsa() {
	}

	public static BigInteger[] generate(int bits) {
		try {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(new RSAKeyGenParameterSpec(bits, RSAKeyGenParameterSpec.F4));
			RSAPrivateCrtKey k = (RSAPrivateCrtKey) g.generateKeyPair().getPrivate();
			return new BigInteger[] { k.getModulus(), k.getPublicExponent(), k.getPrivateExponent(), k.getPrimeP(), k.getPrimeQ(),
					k.getPrimeExponentP(), k.getPrimeExponentQ(), k.getCrtCoefficient() };
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static byte[] op(byte[] data, BigInteger exponent, BigInteger n) {
		byte[] b = new BigInteger(1, data).modPow(exponent, n).toByteArray();
		int len = (n.bitLength() + 7) / 8;
		int skip = b.length > len ? b.length - len : 0; // only a leading sign byte can be extra
		byte[] r = new byte[len];
		System.arraycopy(b, skip, r, len - (b.length - skip), b.length - skip);
		return r;
	}
}
