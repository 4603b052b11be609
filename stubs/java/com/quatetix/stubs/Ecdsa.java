// Part of the test stand-ins (not the product): ECDSA on NIST P-256 over a given hash, through the JDK's SunEC provider.
package com.quatetix.stubs;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;

public final class Ecdsa {
	private Ecdsa() {
	}

	public static BigInteger[] generateKeyPair() {
		try {
			KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
			g.initialize(new ECGenParameterSpec("secp256r1"));
			KeyPair kp = g.generateKeyPair();
			ECPoint w = ((ECPublicKey) kp.getPublic()).getW();
			return new BigInteger[] { ((ECPrivateKey) kp.getPrivate()).getS(), w.getAffineX(), w.getAffineY() };
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public static BigInteger[] sign(BigInteger d, byte[] hash) {
		try {
			Signature sig = Signature.getInstance("NONEwithECDSA");
			sig.initSign(KeyFactory.getInstance("EC").generatePrivate(new ECPrivateKeySpec(d, params())));
			sig.update(hash);
			return fromDer(sig.sign());
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static boolean verify(BigInteger x, BigInteger y, byte[] hash, BigInteger r, BigInteger s) {
		try {
			ECParameterSpec ps = params();
			BigInteger n = ps.getOrder();
			if (r == null || s == null || r.signum() <= 0 || s.signum() <= 0 || r.compareTo(n) >= 0 || s.compareTo(n) >= 0)
				return false;
			Signature sig = Signature.getInstance("NONEwithECDSA");
			sig.initVerify(KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(new ECPoint(x, y), ps)));
			sig.update(hash);
			return sig.verify(toDer(r, s));
		} catch (GeneralSecurityException | RuntimeException e) {
			return false;
		}
	}

	private static ECParameterSpec params() throws GeneralSecurityException {
		AlgorithmParameters ap = AlgorithmParameters.getInstance("EC");
		ap.init(new ECGenParameterSpec("secp256r1"));
		return ap.getParameterSpec(ECParameterSpec.class);
	}

	// DER: SEQUENCE { INTEGER r, INTEGER s }
	private static byte[] toDer(BigInteger r, BigInteger s) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (BigInteger v : new BigInteger[] { r, s }) {
			byte[] b = v.toByteArray();
			body.write(0x02);
			writeLen(body, b.length);
			body.write(b, 0, b.length);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x30);
		writeLen(out, body.size());
		out.writeBytes(body.toByteArray());
		return out.toByteArray();
	}

	private static void writeLen(ByteArrayOutputStream o, int len) {
		if (len < 0x80) {
			o.write(len);
		} else {
			int nb = len > 0xff ? 2 : 1;
			o.write(0x80 | nb);
			for (int i = nb - 1; i >= 0; i--)
				o.write(len >>> (8 * i));
		}
	}

	private static BigInteger[] fromDer(byte[] der) {
		int[] pos = { 0 };
		if (der[pos[0]++] != 0x30)
			throw new IllegalStateException("not a DER sequence");
		readLen(der, pos);
		BigInteger[] rs = new BigInteger[2];
		for (int i = 0; i < 2; i++) {
			if (der[pos[0]++] != 0x02)
				throw new IllegalStateException("not a DER integer");
			int len = readLen(der, pos);
			byte[] b = new byte[len];
			System.arraycopy(der, pos[0], b, 0, len);
			pos[0] += len;
			rs[i] = new BigInteger(b);
		}
		return rs;
	}

	private static int readLen(byte[] der, int[] pos) {
		int first = der[pos[0]++] & 0xff;
		if (first < 0x80)
			return first;
		int len = 0;
		for (int i = 0; i < (first & 0x7f); i++)
			len = (len << 8) | (der[pos[0]++] & 0xff);
		return len;
	}
}
