/*
 * Implements Crypto on one IDevice session obtained by getInstance and shared by every caller.
 * Symmetric calls go straight to the device. RSA calls add padding through PKCS1Padding before the
 * device's raw key operation and strip it afterwards, and signatures wrap a SHA-1 digest in the
 * DER sequence built by dataSign2DER. Keys arrive either as DER bytes converted by DERUtil or as a
 * device key index paired with the fixed KEY_TYPE.
 */
package com.quatetix.crypto;

import org.bouncycastle.asn1.DEREncodableVector;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import com.quatetix.device.bean.IRSAPrivateKey;
import com.quatetix.device.bean.IRSAPublicKey;
import com.quatetix.device.bean.RSArefKeyPair;
import com.quatetix.device.card.api.CardDevice;
import com.quatetix.device.crypto.IDevice;
import org.bouncycastle.crypto.digests.SHA1Digest;
import com.quatetix.pkcs.util.PKCS1Padding;
import com.quatetix.util.DERUtil;

import java.util.Arrays;

public class SWCrypto implements Crypto{
	/**
	 * The session every operation goes through; set once in the private constructor.
	 */
	private IDevice device = null;
	
	/**
	 * Key type passed with every keyIndex to the device's RSA operations and public-key lookup.
	 */
	private static final int KEY_TYPE = 2;
	
	/**
	 * Lazily created singleton; volatile so a thread reading it outside the lock sees a fully
	 * constructed instance.
	 */
	private static volatile SWCrypto crypto = null;
	private SWCrypto(IDevice device) {
		this.device = device;
	}
	/**
	 * The provider argument matters only on the first successful call: later calls return the
	 * existing instance whatever provider they pass. The outer null check skips locking once
	 * built; the inner check stops a second construction when two threads race past the outer one.
	 * A failure from CardDevice.getSession is rethrown wrapped in a plain Exception, and crypto
	 * stays null so the next call tries again.
	 */
	public static SWCrypto getInstance(String provider) throws Exception{
		if(crypto == null) {
			synchronized(SWCrypto.class) {
				if(crypto != null) {
					return crypto;
				}
				try {
					IDevice device = CardDevice.getSession(provider);
					crypto = new SWCrypto(device);
				}catch(Exception e) {
					throw new Exception(e);
				}
			}
		}
		return crypto;
	}
	
	
	/**
	 * Symmetric methods forward unchanged to the device; the mechanism string, key and data are
	 * not checked here.
	 */
	public byte[] symmetryDecrypt(String mechanism, byte[] key, byte[] dataEncrypt)
			throws Exception 
	{
		return device.symmetryDecrypt(mechanism, key, dataEncrypt);
	}

	@Override
	public byte[] symmetryDecrypt(String mechanism, int keyIndex, byte[] dataEncrypt)
			throws Exception {
		return device.symmetryDecrypt(mechanism, keyIndex, dataEncrypt);
	}

	@Override
	public byte[] symmetryEncrypt(String mechanism, byte[] key, byte[] dataInput)
			throws Exception 
	{
		return device.symmetryEncrypt(mechanism, key, dataInput);
	}

	@Override
	public byte[] symmetryEncrypt(String mechanism, int keyIndex, byte[] dataInput)
			throws Exception {

		return device.symmetryEncrypt(mechanism, keyIndex, dataInput);
	}

	@Override
	public byte[] rsaDecrypt(byte[] derPrivateKey, byte[] dataEncrypt) throws Exception {

		// Raw private-key operation first, then padding removal; a null from EncUnpadding means
		// the block did not unpad and becomes an exception.
		IRSAPrivateKey privateKey = DERUtil.der2objPrivateKey(derPrivateKey);
		byte[] out = device.rsaPrivateKeyOperation(privateKey, dataEncrypt);

		out = PKCS1Padding.EncUnpadding(out);
		if(out == null) {
			throw new Exception("数据非法");				
		}
				
		return out;
	}

	@Override
	public byte[] rsaEncrypt(byte[] derPublicKey, byte[] dataInput) throws Exception {

		IRSAPublicKey publicKey = DERUtil.der2objPublicKey(derPublicKey);
		// The padded block must equal the modulus size in bytes, bits >> 3, so a 2048-bit key
		// gives 256. EncPadding returns null when the input is too long for that block, reported
		// as an exception before the device is touched.
		byte[] dataPadding = PKCS1Padding.EncPadding(dataInput, publicKey.getBits() >> 3);
		
		if(dataPadding == null) {
			throw new Exception("数据太长");
		}
		
		byte[] out = device.rsaPublicKeyOperation(publicKey, dataPadding);
		return out;
	}

	@Override
	public byte[] rsaSign(String signAlg, byte[] derPrivateKey, byte[] dataInput) throws Exception {
		IRSAPrivateKey privateKey = DERUtil.der2objPrivateKey(derPrivateKey);
		// SHA-1 gives a 20-byte digest, which dataSign2DER wraps into a 35-byte DER sequence
		// before it is padded to the modulus length and passed to the device's private-key
		// operation.
		SHA1Digest sha1 = new SHA1Digest();
		sha1.update(dataInput, 0, dataInput.length);
		byte[] hash = new byte[sha1.getDigestSize()];
		sha1.doFinal(hash, 0);
		
		hash = dataSign2DER(hash);
		
		byte[] dataPadding = PKCS1Padding.SignPadding(hash, privateKey.getBits() >> 3);
		byte[] out = device.rsaPrivateKeyOperation(privateKey, dataPadding);
		return out;
	}

	@Override
	public boolean rsaVerify(String signAlg, byte[] derPublicKey, byte[] dataInput, byte[] signature)
			throws Exception 
	{
		IRSAPublicKey publicKey = DERUtil.der2objPublicKey(derPublicKey);
		// Recovers the padded block with the public key, strips it, and compares it byte for byte
		// with the DER sequence rebuilt from a fresh SHA-1 of dataInput; if SignUnpadding returns
		// null, Arrays.equals yields false.
		byte[] out = device.rsaPublicKeyOperation(publicKey, signature);
		byte[] dataUnpadding = PKCS1Padding.SignUnpadding(out);
		
		SHA1Digest sha1 = new SHA1Digest();
		sha1.update(dataInput, 0, dataInput.length);
		byte[] hash = new byte[sha1.getDigestSize()];
		sha1.doFinal(hash, 0);
		
		hash = dataSign2DER(hash);
		
		boolean flag = Arrays.equals(hash, dataUnpadding);
		return flag;
	}

	@Override
	public byte[] rsaDecrypt(int keyIndex, byte[] dataEncrypt) throws Exception {
		// Same flow as the DER-key form, but the device selects the private key by keyIndex and
		// KEY_TYPE.
		byte[] out = device.rsaPrivateKeyOperation(keyIndex, KEY_TYPE, dataEncrypt);
		
		out = PKCS1Padding.EncUnpadding(out);
		if(out == null) {
			throw new Exception("数据非法");				
		}
		return out;
	}

	@Override
	public byte[] rsaEncrypt(int keyIndex, byte[] dataInput) throws Exception {
		// The public key is fetched only for its bit length, which sizes the padding; the
		// operation itself is done by index.
		IRSAPublicKey publicKey = device.getRSAPublicKey(keyIndex, KEY_TYPE);
		
		byte[] dataPadding = PKCS1Padding.EncPadding(dataInput, publicKey.getBits() >> 3);
		if(dataPadding == null) {
			throw new Exception("数据太长");
		}
		byte[] out = device.rsaPublicKeyOperation(keyIndex, KEY_TYPE, dataPadding);
		return out;
	}

	@Override
	public byte[] rsaSign(String signAlg, int keyIndex, byte[] dataInput) throws Exception {
		// Fetches the public key only to learn the modulus size for SignPadding; the signature
		// itself comes from the indexed private key.
		IRSAPublicKey publicKey = device.getRSAPublicKey(keyIndex, KEY_TYPE);
		SHA1Digest sha1 = new SHA1Digest();
		sha1.update(dataInput, 0, dataInput.length);
		byte[] hash = new byte[sha1.getDigestSize()];
		sha1.doFinal(hash, 0);
		
		hash = dataSign2DER(hash);
		byte[] dataPadding = PKCS1Padding.SignPadding(hash, publicKey.getBits() >> 3);
		byte[] out = device.rsaPrivateKeyOperation(keyIndex, KEY_TYPE, dataPadding);
		return out;
	}

	@Override
	public boolean rsaVerify(String signAlg, int keyIndex, byte[] dataInput, byte[] signature) throws Exception {
		// Index form of verification, with the same comparison as the DER-key variant.
		byte[] out = device.rsaPublicKeyOperation(keyIndex, KEY_TYPE, signature);
		byte[] dataUnpadding = PKCS1Padding.SignUnpadding(out);
		SHA1Digest sha1 = new SHA1Digest();
		sha1.update(dataInput, 0, dataInput.length);
		byte[] hash = new byte[sha1.getDigestSize()];
		sha1.doFinal(hash, 0);
		
		hash = dataSign2DER(hash);
		
		boolean flag = Arrays.equals(hash, dataUnpadding);
		return flag;
	}
	
	
	/*
	 * 将数字签名数据填充成DER格式
	 * [输入]
	 * dataInput：待签名数据的SHA1摘要
	 * 
	 * [输出]
	 * dataOutput：填充后符合签名数据格式
	 * */
	private byte[] dataSign2DER(byte[] dataInput) {
		
		// Builds SEQUENCE { SEQUENCE { identifier, NULL }, OCTET STRING digest }. For a 20-byte
		// digest the identifier takes 7 bytes and NULL 2, giving an inner sequence of 11; the
		// octet string takes 22 and the outer header 2, for 35 bytes in all. Sign and verify both
		// call this, so their encodings match exactly.
		DERObjectIdentifier objId = new DERObjectIdentifier("1.3.14.3.2.26");
		DEROctetString octStr = new DEROctetString(dataInput);
		DERNull derNull = new DERNull();
		
		DEREncodableVector derVector1 = new DEREncodableVector();  
		derVector1.add(objId);  
		derVector1.add(derNull);  
		DERSequence derSeq1 = new DERSequence(derVector1);      
		
		DEREncodableVector derVector2 = new DEREncodableVector();  
		derVector2.add(derSeq1);  
		derVector2.add(octStr);  
		DERSequence derSeq2 = new DERSequence(derVector2);
		byte[] dataOutput = derSeq2.getDEREncoded();
		return dataOutput;
	}
	
	

	/* 生成密钥对
	 * [输入]
	 * bits：模长，仅支持1024、2048、3072、4096
	 * 
	 * [输出]
	 * byte[][] pair：
	 * pair[0] ：存放公钥信息
	 * pair[1] ：存放私钥信息
	 * 
	 * 
	 * */
	public byte[][] rsaGenKeyPair(int bits) throws Exception {
		
		// Rejects any other modulus size before the device is asked; the pair the device returns
		// is converted to DER, public key first, private key second.
		if(bits!=1024&&
		   bits!=2048&&
		   bits!=3072&&
		   bits!=4096){
			throw new Exception("不支持模长: "+bits);
		}
		
		RSArefKeyPair keypair = device.genRSAKeyPair(bits);
		
		IRSAPrivateKey privateKey = keypair.getPrivateKey();
		IRSAPublicKey publicKey = keypair.getPublicKey();
		
		byte[][] pair = new byte[2][];
		pair[0] = DERUtil.obj2derPublicKey(publicKey);
		pair[1] = DERUtil.obj2derPrivateKey(privateKey);
		
		return pair;
	}

	
	
}
