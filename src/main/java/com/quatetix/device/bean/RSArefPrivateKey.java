/*
 * Keeps the parts of an RSA private key in fixed-width byte buffers sized from GlobalData's RSAref
 * limits. It converts between those buffers and one flat array: a 4-byte bit count, then n, e and
 * d, then p1, p2, q1, q2 and coef. The setters fill the buffers, getRefFormatBytes serializes
 * them, and parse fills them from an array. The serialized array is cached, so the order of these
 * calls decides what getRefFormatBytes returns.
 */
package com.quatetix.device.bean;

import com.quatetix.util.ConvertUtil;
import com.quatetix.util.PrintUtil;

public class RSArefPrivateKey implements IRSAPrivateKey {
	/**
	 * Stores the given arrays in place of the default buffers, so later parse and setter calls
	 * write into the caller's arrays. Serializing needs each array to be at least its fixed width.
	 */
	public RSArefPrivateKey(int bits,byte[] n,byte[] e,byte[] d,byte[] p1,byte[] p2,byte[] q1,byte[] q2,byte[] coef){
		this.bits = bits;
		this.n = n;
		this.e = e;
		this.d = d;
		this.p1 = p1;
		this.p2 = p2;
		this.q1 = q1;
		this.q2 = q2;
		this.coef = coef;
	}
	public RSArefPrivateKey(){
	}
	
	private int bits;
	/**
	 * n, e and d take 256 bytes each, and the other components take 128. The buffers start zeroed,
	 * and setters place values at the right end.
	 */
	private byte[] n=new byte[GlobalData.RSAref_MAX_LEN];
	private byte[] e=new byte[GlobalData.RSAref_MAX_LEN];
	private byte[] d=new byte[GlobalData.RSAref_MAX_LEN];
	private byte[] p1=new byte[GlobalData.RSAref_MAX_PLEN];
	private byte[] p2=new byte[GlobalData.RSAref_MAX_PLEN];
	public byte[] q1=new byte[GlobalData.RSAref_MAX_PLEN];
	private byte[] q2=new byte[GlobalData.RSAref_MAX_PLEN];
	private byte[] coef=new byte[GlobalData.RSAref_MAX_PLEN];
	/**
	 * This is the cached serialized form. Once it is non-null it is returned as is, so setter
	 * calls made afterward are not reflected in it.
	 */
	protected byte[] rsaRefPrivateKey=null;
	
	
	public boolean setBits(int bits) {
		this.bits = bits;
		return true;
	}
	public int getBits(){
		return this.bits;
	}
	public byte[] getN(){
		return this.n;
	}
	
	public byte[] getE(){
		return this.e;
	}
	
	public byte[] getD(){
		return this.d;
	}
	
	public byte[] getP1(){
		return this.p1;
	}
	
    public byte[] getP2(){	
		return this.p2;
	}
    
    
	public byte[] getQ1(){
		return this.q1;
	}
	
	public byte[] getQ2(){
		return this.q2;
	}
	
	public byte[] getCoef(){
		return this.coef;
	}
	public int getSize(){
		// The size is 4 + 3 * 256 + 5 * 128 = 1412 bytes.
		return (4+3*GlobalData.RSAref_MAX_LEN+5*GlobalData.RSAref_MAX_PLEN);
	}
	
	/**
	 * Reads bits from the first 4 bytes, then copies each component at its fixed width. The input
	 * must hold at least getSize() bytes, or System.arraycopy throws IndexOutOfBoundsException.
	 */
	public void parse(byte[] bytes){
		int count = 0;
		// The caller's array itself becomes the cache, so getRefFormatBytes returns that same
		// array.
		rsaRefPrivateKey = bytes;
		int index = 0;
		byte[] temp = new byte[4];
		for (int j = 0; j < temp.length; j++) {
			temp[count] = bytes[index++];
			count++;
		}
		this.bits = ConvertUtil.ByteToInt(temp);
		int pos = 4;
		System.arraycopy(bytes, pos, this.n, 0, GlobalData.RSAref_MAX_LEN);
		pos+=GlobalData.RSAref_MAX_LEN;
		System.arraycopy(bytes, pos, this.e, 0, GlobalData.RSAref_MAX_LEN);
		pos+=GlobalData.RSAref_MAX_LEN;
		System.arraycopy(bytes, pos, this.d, 0, GlobalData.RSAref_MAX_LEN);
		pos+=GlobalData.RSAref_MAX_LEN;
		System.arraycopy(bytes, pos, this.p1, 0, GlobalData.RSAref_MAX_PLEN);
		pos+=GlobalData.RSAref_MAX_PLEN;
		System.arraycopy(bytes, pos, this.p2, 0, GlobalData.RSAref_MAX_PLEN);
		pos+=GlobalData.RSAref_MAX_PLEN;
		System.arraycopy(bytes, pos, this.q1, 0,GlobalData.RSAref_MAX_PLEN);
		pos+=GlobalData.RSAref_MAX_PLEN;
		System.arraycopy(bytes, pos, this.q2, 0, GlobalData.RSAref_MAX_PLEN);
		pos+=GlobalData.RSAref_MAX_PLEN;
		System.arraycopy(bytes, pos, this.coef, 0, GlobalData.RSAref_MAX_PLEN);
		pos+=GlobalData.RSAref_MAX_PLEN;
	}

	/**
	 * Serializing builds the array only when bits is positive. For example, a new
	 * RSArefPrivateKey() returns null until setBits or setN is called.
	 */
	public byte[] getRefFormatBytes(){
		if(rsaRefPrivateKey!=null){
			return rsaRefPrivateKey;
		}
		if(this.bits>0){
			rsaRefPrivateKey = new byte[getSize()];
			int pos = 0;
			// The first 4 bytes hold the bit count, in the same slot that parse reads it from.
			ConvertUtil.IntToByte(this.bits, rsaRefPrivateKey, 0);
			pos+=4;
			System.arraycopy(this.n, 0, rsaRefPrivateKey, pos, GlobalData.RSAref_MAX_LEN);
			pos+=GlobalData.RSAref_MAX_LEN;
			System.arraycopy(this.e, 0, rsaRefPrivateKey, pos, GlobalData.RSAref_MAX_LEN);
			pos+=GlobalData.RSAref_MAX_LEN;
			System.arraycopy(this.d, 0, rsaRefPrivateKey, pos, GlobalData.RSAref_MAX_LEN);
			pos+=GlobalData.RSAref_MAX_LEN;
			System.arraycopy(this.p1, 0, rsaRefPrivateKey, pos, GlobalData.RSAref_MAX_PLEN);
			pos+=GlobalData.RSAref_MAX_PLEN;
			System.arraycopy(this.p2, 0, rsaRefPrivateKey, pos, GlobalData.RSAref_MAX_PLEN);
			pos+=GlobalData.RSAref_MAX_PLEN;
			System.arraycopy(this.q1, 0, rsaRefPrivateKey, pos, GlobalData.RSAref_MAX_PLEN);
			pos+=GlobalData.RSAref_MAX_PLEN;
			System.arraycopy(this.q2, 0, rsaRefPrivateKey, pos, GlobalData.RSAref_MAX_PLEN);
			pos+=GlobalData.RSAref_MAX_PLEN;
			System.arraycopy(this.coef, 0, rsaRefPrivateKey, pos, GlobalData.RSAref_MAX_PLEN);
			pos+=GlobalData.RSAref_MAX_PLEN;
			return rsaRefPrivateKey;
		}else{
			return null;
		}
	}
	
	/**
	 * Values longer than 257 bytes are rejected. A leading zero byte is dropped when the length is
	 * one more than a multiple of 128. For example, 257 bytes give bits = 2048, copied to offset
	 * 0, while 255 bytes give bits = 2040, copied to offset 1. This is the only setter that
	 * updates bits. An empty array throws on n[0], and bytes to the left of the copied value keep
	 * their earlier contents.
	 */
	public boolean setN(byte[] n){
		if (n.length > GlobalData.RSAref_MAX_LEN + 1)
		    return (false);
		  if ((n[0] == 0) && ((n.length % (GlobalData.RSAref_MAX_LEN / 2)) == 1)) {
		    this.bits = ((n.length - 1) << 3);
		    System.arraycopy(n, 1, this.n, GlobalData.RSAref_MAX_LEN - (n.length - 1), n.length - 1);
		  }
		  else {
		    this.bits = (n.length << 3);
		    System.arraycopy(n, 0, this.n, GlobalData.RSAref_MAX_LEN - n.length, n.length);
		  }
		  return (true);
	}
	
	/**
	 * Follows the same rule as setN but leaves bits unchanged. A 3-byte exponent lands at offsets
	 * 253 to 255.
	 */
	public boolean setE(byte[] e){
		if (e.length > GlobalData.RSAref_MAX_LEN + 1)
		    return (false);
		  if ((e[0] == 0) && ((e.length % (GlobalData.RSAref_MAX_LEN / 2)) == 1)) {
		    System.arraycopy(e, 1, this.e, GlobalData.RSAref_MAX_LEN - (e.length - 1), e.length - 1);
		  }
		  else {
		    System.arraycopy(e, 0, this.e, GlobalData.RSAref_MAX_LEN - e.length, e.length);
		  }
		  return (true);
	}
	
	public boolean setD(byte[] d){
		if (d.length > GlobalData.RSAref_MAX_LEN + 1)
		    return (false);
		  if ((d[0] == 0) && ((d.length % (GlobalData.RSAref_MAX_LEN / 2)) == 1)) {
		    System.arraycopy(d, 1, this.d, GlobalData.RSAref_MAX_LEN - (d.length - 1), d.length - 1);
		  }
		  else
		    System.arraycopy(d, 0, this.d, GlobalData.RSAref_MAX_LEN - d.length, d.length);
		  return (true);
	}
	
	/**
	 * Follows the same rule for the 128-byte buffers, where the zero byte is dropped when the
	 * length is 1 modulo 64. For example, 129 bytes copy 128 bytes to offset 0. setP2, setQ1,
	 * setQ2 and setCoef work the same way.
	 */
	public boolean setP1(byte[] p1){
		if (p1.length > (GlobalData.RSAref_MAX_PLEN) + 1)
		    return (false);
		  if ((p1[0] == 0) && ((p1.length % (GlobalData.RSAref_MAX_PLEN / 2)) == 1)) {
		    System.arraycopy(p1, 1, this.p1, GlobalData.RSAref_MAX_PLEN - (p1.length - 1), p1.length - 1);
		  }
		  else {
		    System.arraycopy(p1, 0, this.p1, GlobalData.RSAref_MAX_PLEN - p1.length, p1.length);
		  }
		  return (true);
	}
	
	public boolean setP2(byte[] p2){
		if (p2.length > GlobalData.RSAref_MAX_PLEN + 1)
		    return (false);
		  if ((p2[0] == 0) && ((p2.length % (GlobalData.RSAref_MAX_PLEN / 2)) == 1)) {
		    System.arraycopy(p2, 1, this.p2, GlobalData.RSAref_MAX_PLEN - (p2.length - 1), p2.length - 1);
		  }
		  else {
		    System.arraycopy(p2, 0, this.p2, GlobalData.RSAref_MAX_PLEN - p2.length, p2.length);
		  }
		  return (true);
	}
	
	public boolean setQ1(byte[] q1){
		if (q1.length > GlobalData.RSAref_MAX_PLEN + 1)
		    return (false);
		  if ((q1[0] == 0) && ((q1.length % (GlobalData.RSAref_MAX_PLEN / 2)) == 1)) {
		    System.arraycopy(q1, 1, this.q1, GlobalData.RSAref_MAX_PLEN - (q1.length - 1), q1.length - 1);
		  }
		  else
		    System.arraycopy(q1, 0, this.q1, GlobalData.RSAref_MAX_PLEN - q1.length, q1.length);
		  return (true);
	}
	
	
	public boolean setQ2(byte[] q2){
		if (q2.length > GlobalData.RSAref_MAX_PLEN + 1)
		    return (false);
		  if ((q2[0] == 0) && ((q2.length % (GlobalData.RSAref_MAX_PLEN / 2)) == 1)) {
		    System.arraycopy(q2, 1, this.q2, GlobalData.RSAref_MAX_PLEN - (q2.length - 1), q2.length - 1);
		  }
		  else
		    System.arraycopy(q2, 0, this.q2, GlobalData.RSAref_MAX_PLEN - q2.length, q2.length);
		  return (true);
	}
	
	
	public boolean setCoef(byte[] coef){
		if (coef.length > GlobalData.RSAref_MAX_PLEN + 1)
		    return (false);
		  if ((coef[0] == 0) && ((coef.length % (GlobalData.RSAref_MAX_PLEN / 2)) == 1))
		    System.arraycopy(coef, 1, this.coef, GlobalData.RSAref_MAX_PLEN - (coef.length - 1), coef.length - 1);
		  else {
		    System.arraycopy(coef, 0, this.coef, GlobalData.RSAref_MAX_PLEN - coef.length, coef.length);
		  }
		  return (true);
	}
	
	/**
	 * Lists the components as hex in the order e, n, d, p1, p2, q1, q2, coef. The bit count is not
	 * included.
	 */
	public String toString(){
		String str = "";
		str+="e: \n"+PrintUtil.toHexString(this.e);
		str+="n: \n"+PrintUtil.toHexString(this.n);
		str+="d: \n"+PrintUtil.toHexString(this.d);
		str+="p1: \n"+PrintUtil.toHexString(this.p1);
		str+="p2: \n"+PrintUtil.toHexString(this.p2);
		str+="q1: \n"+PrintUtil.toHexString(this.q1);
		str+="q2: \n"+PrintUtil.toHexString(this.q2);
		str+="coef: \n"+PrintUtil.toHexString(this.coef);
		return str;
	}
}
