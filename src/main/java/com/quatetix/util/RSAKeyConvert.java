/*
 * Switches RSA keys between a bare DER sequence of integers and the standard wrapped forms. The
 * toStd methods read the bare sequence by position and wrap the key in SubjectPublicKeyInfo or
 * PrivateKeyInfo, using the rsaEncryption algorithm identifier with NULL parameters. The toJxd
 * methods unwrap those structures and write the integers back as a plain SEQUENCE. The toJxd
 * output has the same layout the matching toStd method reads, so each pair converts back and
 * forth.
 */
package com.quatetix.util;

import com.quatetix.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAPrivateKeyStructure;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.RSAPublicKeyStructure;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

import java.math.BigInteger;
import java.util.Enumeration;

/**
 * 进行RSA密钥的标准格式转换。
 */
public class RSAKeyConvert {

    public static byte[] toStdPublicKeyDer(byte[] bPublicKey) throws Exception {
        ASN1InputStream aIn = new ASN1InputStream(bPublicKey);
        ASN1Sequence seq = (ASN1Sequence) aIn.readObject();

        BigInteger modulus;
        BigInteger publicExponent;

        // Elements are taken by position: the first must be the modulus and the second the public
        // exponent. Any further elements are ignored, fewer than two throws
        // NoSuchElementException, and a non-INTEGER throws ClassCastException.
        Enumeration<?> e = seq.getObjects();
        modulus = ((DERInteger) e.nextElement()).getValue();
        publicExponent = ((DERInteger) e.nextElement()).getValue();
        // 二次公钥封装。将算法类型和 公钥值封装在一起。
        SubjectPublicKeyInfo publicKeyInfo = new SubjectPublicKeyInfo(
                new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, new DERNull()),
                new RSAPublicKeyStructure(modulus, publicExponent).getDERObject());

        return publicKeyInfo.getDEREncoded();
    }

    public static byte[] toStdPrivateKeyDer(byte[] bPrivateKey) throws Exception {
        ASN1InputStream aIn = new ASN1InputStream(bPrivateKey);
        ASN1Sequence seq = (ASN1Sequence) aIn.readObject();
        BigInteger modulus = null, publicExponent = null, privateExponent = null, prime1 = null, prime2 = null, exponent1 = null, exponent2 = null, coefficient = null;
        // The sequence must start directly with the modulus and hold at least eight INTEGERs in
        // the order modulus, public exponent, private exponent, prime1, prime2, exponent1,
        // exponent2, coefficient. A leading extra integer would shift every field by one.
        Enumeration<?> e = seq.getObjects();
        modulus = ((DERInteger) e.nextElement()).getValue();
        publicExponent = ((DERInteger) e.nextElement()).getValue();
        privateExponent = ((DERInteger) e.nextElement()).getValue();

        prime1 = ((DERInteger) e.nextElement()).getValue();
        prime2 = ((DERInteger) e.nextElement()).getValue();
        exponent1 = ((DERInteger) e.nextElement()).getValue();
        exponent2 = ((DERInteger) e.nextElement()).getValue();
        coefficient = ((DERInteger) e.nextElement()).getValue();

        // 将算法类型和私钥值封装为PrivateKeyInfo。
        PrivateKeyInfo privateKeyInfo = new PrivateKeyInfo(
                new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, new DERNull()),
                new RSAPrivateKeyStructure(modulus, publicExponent, privateExponent, prime1, prime2, exponent1, exponent2, coefficient).getDERObject());

        return privateKeyInfo.getDEREncoded();

    }

    public static byte[] toJxdPublicKeyDer(byte[] bPublicKey) throws Exception {
        ASN1InputStream aIn = new ASN1InputStream(bPublicKey);
        // The input must be a SubjectPublicKeyInfo SEQUENCE whose key content is itself a
        // SEQUENCE; otherwise a cast throws ClassCastException.
        ASN1Sequence seq = (ASN1Sequence) aIn.readObject();
        // 从SubjectPublicKeyInfo中取出RSA公钥结构。
        RSAPublicKeyStructure pubKeySt = new RSAPublicKeyStructure((ASN1Sequence) new SubjectPublicKeyInfo(seq).getPublicKey());
        BigInteger modulus = null, publicExponent = null;
        modulus = pubKeySt.getModulus();
        publicExponent = pubKeySt.getPublicExponent();
        // The output is a SEQUENCE of just the two integers, the layout toStdPublicKeyDer reads.
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new DERInteger(modulus));
        v.add(new DERInteger(publicExponent));

        return new DERSequence(v).getDEREncoded();
    }

    public static byte[] toJxdPrivateKeyDer(byte[] bPrivateKey) throws Exception {
        ASN1InputStream aIn = new ASN1InputStream(bPrivateKey);
        ASN1Sequence seq = (ASN1Sequence) aIn.readObject();
        // 从PrivateKeyInfo中取出RSA私钥结构。
        RSAPrivateKeyStructure priKeySt = new RSAPrivateKeyStructure((ASN1Sequence) new PrivateKeyInfo(seq).getPrivateKey());
        BigInteger modulus = null, publicExponent = null, privateExponent = null, prime1 = null, prime2 = null, exponent1 = null, exponent2 = null, coefficient = null;
        modulus = priKeySt.getModulus();
        publicExponent = priKeySt.getPublicExponent();
        privateExponent = priKeySt.getPrivateExponent();

        prime1 = priKeySt.getPrime1();
        prime2 = priKeySt.getPrime2();
        exponent1 = priKeySt.getExponent1();
        exponent2 = priKeySt.getExponent2();
        coefficient = priKeySt.getCoefficient();

        // Writes the eight integers with no version field, in the order toStdPrivateKeyDer reads,
        // so the two methods convert back and forth.
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new DERInteger(modulus));
        v.add(new DERInteger(publicExponent));
        v.add(new DERInteger(privateExponent));

        v.add(new DERInteger(prime1));
        v.add(new DERInteger(prime2));
        v.add(new DERInteger(exponent1));
        v.add(new DERInteger(exponent2));
        v.add(new DERInteger(coefficient));

        return new DERSequence(v).getDEREncoded();

    }

}
