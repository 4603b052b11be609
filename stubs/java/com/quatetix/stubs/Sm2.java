// Part of the test stand-ins (not the product): SM2 per GB/T 32918 (encryption, signature over a given digest,
// KDF, and a simplified key agreement) on the curve of com.quatetix.device.bean.GlobalData, with Bouncy Castle EC math.
package com.quatetix.stubs;

import com.quatetix.device.bean.GlobalData;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;

public final class Sm2 {
	private Sm2() {
	}

	private static final SecureRandom RND = new SecureRandom();

	public static BigInteger[] generateKeyPair() {
		BigInteger n = GlobalData.n;
		BigInteger d;
		do
			d = new BigInteger(n.bitLength(), RND);
		while (d.signum() == 0 || d.compareTo(n.subtract(BigInteger.valueOf(2))) > 0);
		BigInteger[] pub = publicKey(d);
		return new BigInteger[] { d, pub[0], pub[1] };
	}

	public static BigInteger[] publicKey(BigInteger d) {
		ECPoint p = g().multiply(d.mod(GlobalData.n));
		return new BigInteger[] { p.getX().toBigInteger(), p.getY().toBigInteger() };
	}

	public static byte[][] encrypt(BigInteger x, BigInteger y, byte[] msg) {
		ECPoint pub = point(x, y);
		if (pub == null)
			throw new IllegalArgumentException("public key not on the curve");
		while (true) {
			BigInteger k = randomScalar();
			ECPoint c1 = g().multiply(k);
			ECPoint s = pub.multiply(k);
			if (s.isInfinity())
				continue;
			byte[] x2 = toBytes32(s.getX().toBigInteger()), y2 = toBytes32(s.getY().toBigInteger());
			byte[] t = kdf(concat(x2, y2), msg.length);
			if (msg.length > 0 && allZero(t))
				continue;
			byte[] c2 = new byte[msg.length];
			for (int i = 0; i < msg.length; i++)
				c2[i] = (byte) (msg[i] ^ t[i]);
			byte[] c3 = Sm3.hash(concat(x2, msg, y2));
			return new byte[][] { toBytes32(c1.getX().toBigInteger()), toBytes32(c1.getY().toBigInteger()), c2, c3 };
		}
	}

	public static byte[] decrypt(BigInteger d, byte[] x1, byte[] y1, byte[] c2, byte[] c3) {
		if (x1 == null || y1 == null || c2 == null || c3 == null)
			return null;
		ECPoint c1 = point(new BigInteger(1, x1), new BigInteger(1, y1));
		if (c1 == null)
			return null;
		ECPoint s = c1.multiply(d.mod(GlobalData.n));
		if (s.isInfinity())
			return null;
		byte[] x2 = toBytes32(s.getX().toBigInteger()), y2 = toBytes32(s.getY().toBigInteger());
		byte[] t = kdf(concat(x2, y2), c2.length);
		if (c2.length > 0 && allZero(t))
			return null;
		byte[] m = new byte[c2.length];
		for (int i = 0; i < m.length; i++)
			m[i] = (byte) (c2[i] ^ t[i]);
		return MessageDigest.isEqual(Sm3.hash(concat(x2, m, y2)), c3) ? m : null;
	}

	public static BigInteger[] sign(BigInteger d, byte[] e) {
		BigInteger n = GlobalData.n;
		BigInteger ev = new BigInteger(1, e);
		BigInteger inv = d.add(BigInteger.ONE).modInverse(n);
		while (true) {
			BigInteger k = randomScalar();
			BigInteger r = ev.add(g().multiply(k).getX().toBigInteger()).mod(n);
			if (r.signum() == 0 || r.add(k).equals(n))
				continue;
			BigInteger s = inv.multiply(k.subtract(r.multiply(d))).mod(n);
			if (s.signum() != 0)
				return new BigInteger[] { r, s };
		}
	}

	public static boolean verify(BigInteger x, BigInteger y, byte[] e, BigInteger r, BigInteger s) {
		BigInteger n = GlobalData.n;
		if (r == null || s == null || r.signum() <= 0 || s.signum() <= 0 || r.compareTo(n) >= 0 || s.compareTo(n) >= 0)
			return false;
		ECPoint pub = point(x, y);
		if (pub == null)
			return false;
		BigInteger t = r.add(s).mod(n);
		if (t.signum() == 0)
			return false;
		ECPoint q = g().multiply(s).add(pub.multiply(t));
		if (q.isInfinity())
			return false;
		return new BigInteger(1, e).add(q.getX().toBigInteger()).mod(n).equals(r);
	}

	public static byte[] kdf(byte[] z, int klen) {
		byte[] out = new byte[klen];
		for (int ct = 1, off = 0; off < klen; ct++, off += 32) {
			byte[] h = Sm3.hash(concat(z, new byte[] { (byte) (ct >>> 24), (byte) (ct >>> 16), (byte) (ct >>> 8), (byte) ct }));
			System.arraycopy(h, 0, out, off, Math.min(32, klen - off));
		}
		return out;
	}

	public static byte[] agree(BigInteger ownD, BigInteger ownTmpD, BigInteger peerX, BigInteger peerY, BigInteger peerTmpX,
			BigInteger peerTmpY, int keyBytes) {
		ECPoint pp = point(peerX, peerY), rp = point(peerTmpX, peerTmpY);
		if (pp == null || rp == null)
			throw new IllegalArgumentException("peer point not on the curve");
		// The shared point here is U = [(d + r) mod n](P + R), built from the peer's public point
		// P, the peer's temporary point R and this side's keys d and r. GB/T 32918 instead uses t
		// = (d + x̄1·r) mod n and U = [h·t](P + [x̄2]R), with the truncated x-coordinates x̄ and
		// the cofactor h. Its KDF input also appends the ZA and ZB digests, which this stub leaves
		// out. Keys from this method therefore match only a peer computing this same simplified
		// form.
		ECPoint u = pp.add(rp).multiply(ownD.add(ownTmpD).mod(GlobalData.n));
		if (u.isInfinity())
			throw new IllegalStateException("agreement point at infinity");
		return kdf(concat(toBytes32(u.getX().toBigInteger()), toBytes32(u.getY().toBigInteger())), keyBytes);
	}

	public static byte[] toBytes32(BigInteger v) {
		byte[] b = v.toByteArray();
		int skip = b.length > 1 && b[0] == 0 ? 1 : 0;
		if (v.signum() < 0 || b.length - skip > 32)
			throw new IllegalArgumentException("value does not fit in 32 unsigned bytes");
		byte[] r = new byte[32];
		System.arraycopy(b, skip, r, 32 - (b.length - skip), b.length - skip);
		return r;
	}

	private static ECCurve.Fp curve() {
		return new ECCurve.Fp(GlobalData.p, GlobalData.a, GlobalData.b);
	}

	private static ECPoint g() {
		return curve().createPoint(GlobalData.Gx, GlobalData.Gy, false);
	}

	// the affine point (x, y), or null when it is not on the curve
	private static ECPoint point(BigInteger x, BigInteger y) {
		BigInteger p = GlobalData.p;
		if (x == null || y == null || x.signum() < 0 || y.signum() < 0 || x.compareTo(p) >= 0 || y.compareTo(p) >= 0)
			return null;
		if (!y.multiply(y).subtract(x.pow(3).add(GlobalData.a.multiply(x)).add(GlobalData.b)).mod(p).equals(BigInteger.ZERO))
			return null;
		return curve().createPoint(x, y, false);
	}

	private static BigInteger randomScalar() {
		BigInteger n = GlobalData.n, k;
		do
			k = new BigInteger(n.bitLength(), RND);
		while (k.signum() == 0 || k.compareTo(n) >= 0);
		return k;
	}

	private static boolean allZero(byte[] t) {
		for (byte v : t)
			if (v != 0)
				return false;
		return true;
	}

	private static byte[] concat(byte[]... parts) {
		int len = 0;
		for (byte[] p : parts)
			len += p.length;
		byte[] r = new byte[len];
		int off = 0;
		for (byte[] p : parts) {
			System.arraycopy(p, 0, r, off, p.length);
			off += p.length;
		}
		return r;
	}
}
