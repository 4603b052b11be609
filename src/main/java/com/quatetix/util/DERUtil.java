/*
 * Converts RSA keys between PKCS#1 DER encodings and the device key objects. The der2obj methods
 * parse a DER sequence with Bouncy Castle and take each integer as unsigned big-endian bytes. Each
 * value is right-aligned in a zero-filled buffer sized for a 2048-bit or 4096-bit key; keys under
 * 2048 bits become the RSAref classes and larger ones the ExRSAref classes. The obj2der methods
 * read those buffers back as positive integers and re-encode them, so the zero padding does not
 * change the output.
 */
package com.quatetix.util;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.pkcs.RSAPrivateKeyStructure;
import org.bouncycastle.asn1.x509.RSAPublicKeyStructure;
import org.bouncycastle.util.BigIntegers;
import com.quatetix.device.bean.ExRSArefPrivateKey;
import com.quatetix.device.bean.ExRSArefPublicKey;
import com.quatetix.device.bean.IRSAPrivateKey;
import com.quatetix.device.bean.IRSAPublicKey;
import com.quatetix.device.bean.RSArefPrivateKey;
import com.quatetix.device.bean.RSArefPublicKey;

import java.math.BigInteger;

/**
 * DER编码工具类。
 */
public class DERUtil {

    public static final boolean DERKeyWithAlg = false;

    public static IRSAPrivateKey der2objPrivateKey(byte[] derPrivateKey)
            throws Exception {
        ASN1InputStream aIn = new ASN1InputStream(derPrivateKey);
        // Only the first object is read, and it must be a SEQUENCE or the cast throws
        // ClassCastException.
        ASN1Sequence seq = (ASN1Sequence) aIn.readObject();
        RSAPrivateKeyStructure priKeySt = new RSAPrivateKeyStructure(seq);
        byte[] m = BigIntegers.asUnsignedByteArray(priKeySt.getModulus());
        byte[] e = BigIntegers.asUnsignedByteArray(priKeySt.getPublicExponent());
        byte[] d = BigIntegers.asUnsignedByteArray(priKeySt.getPrivateExponent());
        byte[] p1 = BigIntegers.asUnsignedByteArray(priKeySt.getPrime1());
        byte[] p2 = BigIntegers.asUnsignedByteArray(priKeySt.getPrime2());
        byte[] q1 = BigIntegers.asUnsignedByteArray(priKeySt.getExponent1());
        byte[] q2 = BigIntegers.asUnsignedByteArray(priKeySt.getExponent2());
        byte[] coef = BigIntegers.asUnsignedByteArray(priKeySt.getCoefficient());

        int bits = m.length * 8;
        // bits is the modulus byte length times eight. A 1024-bit modulus selects len 2048, giving
        // 256-byte buffers for n, e and d and 128-byte buffers for the CRT values. A 2048-bit
        // modulus selects 4096, giving 512-byte buffers for n, e and d.
        int len = (bits < 2048) ? 2048 : 4096;

        byte[] bm = new byte[len / 8];
        byte[] be = new byte[len / 8];
        byte[] bd = new byte[len / 8];
        byte[] bp1 = new byte[len / 16];
        byte[] bp2 = new byte[len / 16];
        byte[] bq1 = new byte[len / 16];
        byte[] bq2 = new byte[len / 16];
        byte[] bcoef = new byte[len / 16];

        // Values are copied to the end of each buffer. A modulus over 512 bytes, or a CRT value
        // longer than its half-width buffer, makes the start offset negative, and System.arraycopy
        // then throws IndexOutOfBoundsException.
        System.arraycopy(m, 0, bm, bm.length - m.length, m.length);
        System.arraycopy(e, 0, be, be.length - e.length, e.length);
        System.arraycopy(d, 0, bd, bd.length - d.length, d.length);
        System.arraycopy(p1, 0, bp1, bp1.length - p1.length, p1.length);
        System.arraycopy(p2, 0, bp2, bp2.length - p2.length, p2.length);
        System.arraycopy(q1, 0, bq1, bq1.length - q1.length, q1.length);
        System.arraycopy(q2, 0, bq2, bq2.length - q2.length, q2.length);
        System.arraycopy(coef, 0, bcoef, bcoef.length - coef.length, coef.length);

        IRSAPrivateKey privateKey = null;
        if (bits < 2048) {
            // bits records the real modulus size, while the arrays keep the fixed buffer width.
            privateKey = new RSArefPrivateKey(bits, bm, be, bd, bp1, bp2, bq1, bq2, bcoef);
        } else {
            privateKey = new ExRSArefPrivateKey(bits, bm, be, bd, bp1, bp2, bq1, bq2, bcoef);
        }
        return privateKey;
    }

    public static IRSAPublicKey der2objPublicKey(byte[] derPublicKey)
            throws Exception {
        ASN1InputStream aIn = new ASN1InputStream(derPublicKey);
        ASN1Sequence seq = (ASN1Sequence) aIn.readObject();
        RSAPublicKeyStructure pubKeySt = new RSAPublicKeyStructure(seq);
        byte[] m = BigIntegers.asUnsignedByteArray(pubKeySt.getModulus());
        byte[] e = BigIntegers.asUnsignedByteArray(pubKeySt.getPublicExponent());
        IRSAPublicKey publicKey = null;

        // Sizing follows der2objPrivateKey; e gets a full modulus-width buffer.
        int bits = m.length * 8;
        int len = (bits < 2048) ? 2048 : 4096;
        byte[] bm = new byte[len / 8];
        byte[] be = new byte[len / 8];
        System.arraycopy(m, 0, bm, bm.length - m.length, m.length);
        System.arraycopy(e, 0, be, be.length - e.length, e.length);

        if (bits < 2048) {
            publicKey = new RSArefPublicKey(bits, bm, be);
        } else {
            publicKey = new ExRSArefPublicKey(bits, bm, be);
        }
        return publicKey;
    }

    public static byte[] obj2derPublicKey(IRSAPublicKey publicKey) {
        // Signum 1 reads the bytes as a positive big-endian number, so leading zero padding is
        // ignored and a set top bit is not read as negative.
        BigInteger m = new BigInteger(1, publicKey.getN());
        BigInteger e = new BigInteger(1, publicKey.getE());

        DERObject derObj = new RSAPublicKeyStructure(m, e).getDERObject();

        return derObj.getDEREncoded();
    }

    public static byte[] obj2derPrivateKey(IRSAPrivateKey privateKey) {
        BigInteger m = new BigInteger(1, privateKey.getN());

        BigInteger e = new BigInteger(1, privateKey.getE());

        BigInteger d = new BigInteger(1, privateKey.getD());

        BigInteger p1 = new BigInteger(1, privateKey.getP1());

        BigInteger p2 = new BigInteger(1, privateKey.getP2());

        BigInteger q1 = new BigInteger(1, privateKey.getQ1());

        BigInteger q2 = new BigInteger(1, privateKey.getQ2());

        BigInteger coef = new BigInteger(1, privateKey.getCoef());

        // Arguments follow the order modulus, public exponent, private exponent, prime1, prime2,
        // exponent1, exponent2, coefficient, which is the order der2objPrivateKey reads them back.
        DERObject derObj = new RSAPrivateKeyStructure(m, e, d, p1, p2, q1, q2, coef).getDERObject();

        return derObj.getDEREncoded();
    }
}
