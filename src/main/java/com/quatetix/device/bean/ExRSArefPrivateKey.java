/*
 * Holds an RSA private key as fixed-width byte fields: n, e and d of ExRSAref_MAX_LEN bytes each,
 * and p1, p2, q1, q2 and coef of ExRSAref_MAX_PLEN bytes each, plus a bit length. Setters
 * right-align a value of up to the field width, so in a fresh object the unused leading bytes are
 * zero. parse and getRefFormatBytes read and write one flat record: a 4-byte bits field followed
 * by the eight fields in that order.
 */
package com.quatetix.device.bean;

import com.quatetix.util.ConvertUtil;
import com.quatetix.util.PrintUtil;

public class ExRSArefPrivateKey implements IRSAPrivateKey {
	/**
	 * Stores the given arrays themselves, not copies, in place of the preallocated ones; parse and
	 * getRefFormatBytes copy full field widths, so an array shorter than its width makes them
	 * throw IndexOutOfBoundsException.
	 */
	public ExRSArefPrivateKey(int bits, byte[] n, byte[] e, byte[] d, byte[] p1, byte[] p2,
				   byte[] q1, byte[] q2, byte[] coef) {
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
	/**
	 * Leaves bits at 0 and every field as its zeroed preallocated array, ready for parse or the
	 * setters.
	 */
	public ExRSArefPrivateKey() {
		
	}
	/**
	 * RSA公钥或私钥的位数
	 */
	private int bits;
	
	/**
	 * Always returns true; the value is stored without checking it against the field widths.
	 */
	public boolean setBits(int bits) {
		this.bits = bits;
		return true;
	}
	
	public int getBits() {
		return this.bits;
	}
	
	
	/**
	 * RSA的模数n
	 */
	private byte[] n = new byte[GlobalData.ExRSAref_MAX_LEN];
	public byte[] getN() {
		return n;
	}
	
	/**
	 * RSA的公指数e
	 */
	private byte[] e = new byte[GlobalData.ExRSAref_MAX_LEN];
	public byte[] getE() {
		return e;
	}
	
	/**
	 * RSA的私指数d
	 */
	private byte[] d = new byte[GlobalData.ExRSAref_MAX_LEN];
	public byte[] getD() {
		return d;
	}
	
	private byte[] p1 = new byte[GlobalData.ExRSAref_MAX_PLEN];
	public byte[] getP1() {
		return p1;
	}
	
	private byte[] p2 = new byte[GlobalData.ExRSAref_MAX_PLEN];
	public byte[] getP2() {
		return p2;
	}

	public byte[] q1 = new byte[GlobalData.ExRSAref_MAX_PLEN];
	public byte[] getQ1() {
		return q1;
	}
	
	private byte[] q2 = new byte[GlobalData.ExRSAref_MAX_PLEN];
	public byte[] getQ2() {
		return q2;
	}
	
	private byte[] coef = new byte[GlobalData.ExRSAref_MAX_PLEN];
	public byte[] getCoef() {
		return coef;
	}

	/**
	 * Record length shared by parse and getRefFormatBytes: 4 bytes of bits, three ExRSAref_MAX_LEN
	 * fields and five ExRSAref_MAX_PLEN fields.
	 */
	@Override
	public int getSize() {

		return 4 + 3 * GlobalData.ExRSAref_MAX_LEN + 5 * GlobalData.ExRSAref_MAX_PLEN;
	}


	/**
	 * 从标准格式字节数据解析私钥
	 */
	@Override
	public void parse(byte[] bytes) {
		// Expects at least getSize() bytes laid out as getRefFormatBytes writes them;
		// ConvertUtil.ByteToInt decodes the first 4 into bits, then each field is overwritten in
		// place from its running offset. A shorter array throws IndexOutOfBoundsException.
		byte[] temp = new byte[4];
		int index = 0;
		for(int i=0;i<4;i++) {
			temp[i] = bytes[index++];
		}
		bits = ConvertUtil.ByteToInt(temp);
		int pos = 4;
		System.arraycopy(bytes, pos, n, 0, GlobalData.ExRSAref_MAX_LEN);
		pos += GlobalData.ExRSAref_MAX_LEN;
		System.arraycopy(bytes, pos, e, 0, GlobalData.ExRSAref_MAX_LEN);
		pos += GlobalData.ExRSAref_MAX_LEN;
		System.arraycopy(bytes, pos, d, 0, GlobalData.ExRSAref_MAX_LEN);
		pos += GlobalData.ExRSAref_MAX_LEN;
		System.arraycopy(bytes, pos, p1, 0, GlobalData.ExRSAref_MAX_PLEN);
		pos += GlobalData.ExRSAref_MAX_PLEN;
		System.arraycopy(bytes, pos, p2, 0, GlobalData.ExRSAref_MAX_PLEN);
		pos += GlobalData.ExRSAref_MAX_PLEN;
		System.arraycopy(bytes, pos, q1, 0, GlobalData.ExRSAref_MAX_PLEN);
		pos += GlobalData.ExRSAref_MAX_PLEN;
		System.arraycopy(bytes, pos, q2, 0, GlobalData.ExRSAref_MAX_PLEN);
		pos += GlobalData.ExRSAref_MAX_PLEN;
		System.arraycopy(bytes, pos, coef, 0, GlobalData.ExRSAref_MAX_PLEN);
		pos += GlobalData.ExRSAref_MAX_PLEN;
	}


	/**
	 * 返回标准密钥格式字节数据，
	 * @return 返回标准密钥格式字节数据
	 */
	@Override
	public byte[] getRefFormatBytes() {
		// bits > 0 marks a loaded key; with bits at 0, as after the no-argument constructor, null
		// is returned. The record mirrors parse: ConvertUtil.IntToByte writes bits into bytes 0 to
		// 3 and the fields follow at increasing offsets.
		if(bits > 0) {
			byte[] rsaRefPrivateKey = new byte[getSize()];
			int pos = 0;
			ConvertUtil.IntToByte(bits, rsaRefPrivateKey, 0);
			pos += 4;
			System.arraycopy(n, 0, rsaRefPrivateKey, pos, GlobalData.ExRSAref_MAX_LEN);
			pos += GlobalData.ExRSAref_MAX_LEN;
			
			System.arraycopy(e, 0, rsaRefPrivateKey, pos, GlobalData.ExRSAref_MAX_LEN);
			pos += GlobalData.ExRSAref_MAX_LEN;
			
			System.arraycopy(d, 0, rsaRefPrivateKey, pos, GlobalData.ExRSAref_MAX_LEN);
			pos += GlobalData.ExRSAref_MAX_LEN;
			
			System.arraycopy(p1, 0, rsaRefPrivateKey, pos, GlobalData.ExRSAref_MAX_PLEN);
			pos += GlobalData.ExRSAref_MAX_PLEN;
			
			System.arraycopy(p2, 0, rsaRefPrivateKey, pos, GlobalData.ExRSAref_MAX_PLEN);
			pos += GlobalData.ExRSAref_MAX_PLEN;
			
			System.arraycopy(q1, 0, rsaRefPrivateKey, pos, GlobalData.ExRSAref_MAX_PLEN);
			pos += GlobalData.ExRSAref_MAX_PLEN;
			
			System.arraycopy(q2,0, rsaRefPrivateKey, pos, GlobalData.ExRSAref_MAX_PLEN);
			pos += GlobalData.ExRSAref_MAX_PLEN;
			
			System.arraycopy(coef, 0, rsaRefPrivateKey, pos, GlobalData.ExRSAref_MAX_PLEN);
			pos += GlobalData.ExRSAref_MAX_PLEN;
			
			return rsaRefPrivateKey;
		}else {
			return null;
		}
	}

	@Override
	public boolean setN(byte[] n) {
		// Allows one byte beyond the field so a leading zero can be dropped: the first branch
		// strips it when the length leaves remainder 1 modulo RSAref_MAX_LEN/2. Either way bits
		// comes from the stored length, so a 256-byte modulus with a nonzero first byte gives 256
		// << 3 = 2048 and fills the last 256 bytes of n. The array must be non-empty, since n[0]
		// is read.
		if(n.length > GlobalData.ExRSAref_MAX_LEN + 1) {
			return false;
		}else if (n[0]==0x00&&n.length%((GlobalData.RSAref_MAX_LEN)/2) == 1){	//rsaref 格式
			bits = (n.length-1)<<3;
			System.arraycopy(n, 1, this.n, GlobalData.ExRSAref_MAX_LEN-(n.length-1), n.length-1);
		}else {																	//java格式
			bits = n.length << 3;
			System.arraycopy(n, 0, this.n, GlobalData.ExRSAref_MAX_LEN-n.length, n.length);
		}
		return true;
	}

	@Override
	public boolean setE(byte[] e) {
		// Same right-aligned copy as setN but bits is left unchanged, so only setN sets the bit
		// length.
		if(e.length > GlobalData.ExRSAref_MAX_LEN + 1) {
			return false;
		}else if (e[0]==0x00&&e.length%((GlobalData.RSAref_MAX_LEN)/2) == 1){	//rsaref 格式
			System.arraycopy(e, 1, this.e, GlobalData.ExRSAref_MAX_LEN-(e.length-1), e.length-1);
		}else {																	//java格式
			System.arraycopy(e, 0, this.e, GlobalData.ExRSAref_MAX_LEN-e.length, e.length);
		}
		return true;
	}

	@Override
	public boolean setD(byte[] d) {
		// Follows setE; an input passing the same zero-prefix remainder test loses its first byte.
		if(d.length > GlobalData.ExRSAref_MAX_LEN + 1) {
			return false;
		}else if (d[0]==0x00&&d.length%((GlobalData.RSAref_MAX_LEN)/2) == 1){
			System.arraycopy(d, 1, this.d, GlobalData.ExRSAref_MAX_LEN-(d.length-1), d.length-1);
		}else {																	//java格式
			System.arraycopy(d, 0, this.d, GlobalData.ExRSAref_MAX_LEN-d.length, d.length);
		}
		return true;
	}
	@Override
	public boolean setP1(byte[] p1) {
		// The five remaining setters use ExRSAref_MAX_PLEN for the field width and
		// RSAref_MAX_PLEN/2 for the zero-prefix remainder test, otherwise matching setE.
		if(p1.length > GlobalData.ExRSAref_MAX_PLEN + 1) {
			return false;
		}else if (p1[0]==0x00&&p1.length%((GlobalData.RSAref_MAX_PLEN)/2) == 1){
			System.arraycopy(p1, 1, this.p1, GlobalData.ExRSAref_MAX_PLEN-(p1.length-1), p1.length-1);
		}else {																	//java格式
			System.arraycopy(p1, 0, this.p1, GlobalData.ExRSAref_MAX_PLEN-p1.length, p1.length);
		}
		return true;
	}
	
	@Override
	public boolean setP2(byte[] p2) {
		if(p2.length > GlobalData.ExRSAref_MAX_PLEN + 1) {
			return false;
		}else if (p2[0]==0x00&&p2.length%((GlobalData.RSAref_MAX_PLEN)/2) == 1){
			System.arraycopy(p2, 1, this.p2, GlobalData.ExRSAref_MAX_PLEN-(p2.length-1), p2.length-1);
		}else {																	//java格式
			System.arraycopy(p2, 0, this.p2, GlobalData.ExRSAref_MAX_PLEN-p2.length, p2.length);
		}
		return true;
	}

	@Override
	public boolean setQ1(byte[] q1) {
		if(q1.length > GlobalData.ExRSAref_MAX_PLEN + 1) {
			return false;
		}else if (q1[0]==0x00&&q1.length%((GlobalData.RSAref_MAX_PLEN)/2) == 1){
			System.arraycopy(q1, 1, this.q1, GlobalData.ExRSAref_MAX_PLEN-(q1.length-1), q1.length-1);
		}else {																	//java格式
			System.arraycopy(q1, 0, this.q1, GlobalData.ExRSAref_MAX_PLEN-q1.length, q1.length);
		}
		return true;
	}

	@Override
	public boolean setQ2(byte[] q2) {
		if(q2.length > GlobalData.ExRSAref_MAX_PLEN + 1) {
			return false;
		}else if (q2[0]==0x00&&q2.length%((GlobalData.RSAref_MAX_PLEN)/2) == 1){
			System.arraycopy(q2, 1, this.q2, GlobalData.ExRSAref_MAX_PLEN-(q2.length-1), q2.length-1);
		}else {																	//java格式
			System.arraycopy(q2, 0, this.q2, GlobalData.ExRSAref_MAX_PLEN-q2.length, q2.length);
		}
		return true;
	}

	@Override
	public boolean setCoef(byte[] coef) {
		if(coef.length > GlobalData.ExRSAref_MAX_PLEN + 1) {
			return false;
		}else if (coef[0]==0x00&&coef.length%((GlobalData.RSAref_MAX_PLEN)/2) == 1){
			System.arraycopy(coef, 1, this.coef, GlobalData.ExRSAref_MAX_PLEN-(coef.length-1), coef.length-1);
		}else {																	//java格式
			System.arraycopy(coef, 0, this.coef, GlobalData.ExRSAref_MAX_PLEN-coef.length, coef.length);
		}
		return true;
	}
	/**
	 * Prints each field as hex after a label, e before n, covering the whole fixed-width arrays,
	 * leading padding included.
	 */
	public String toString() {
		String str = "";
		str += "e: \n" + PrintUtil.toHexString(this.e);
		str += "n: \n" + PrintUtil.toHexString(this.n);
		str += "d: \n" + PrintUtil.toHexString(this.d);
		str += "p1: \n" + PrintUtil.toHexString(this.p1);
		str += "p2: \n" + PrintUtil.toHexString(this.p2);
		str += "q1: \n" + PrintUtil.toHexString(this.q1);
		str += "q2: \n" + PrintUtil.toHexString(this.q2);
		str += "coef: \n" + PrintUtil.toHexString(this.coef);
		return str;
	}
	
}
