/*
 * Holds an RSA public key as a bit count plus modulus and exponent in fixed-size buffers of
 * GlobalData.ExRSAref_MAX_LEN bytes. The setters right-align shorter values into those buffers,
 * and setN derives bits from the modulus length. getRefFormatBytes writes bits as 4 bytes followed
 * by n and e, the same layout parse reads back.
 */
package com.quatetix.device.bean;

import com.quatetix.util.ConvertUtil;
import com.quatetix.util.PrintUtil;

public class ExRSArefPublicKey implements IRSAPublicKey{
public ExRSArefPublicKey(int bits, byte[] n, byte[] e) {
	this.bits=bits;
	this.n = n;
	this.e = e;
}

public ExRSArefPublicKey() {
}

/**
 * RSA公钥或私钥的位数
 */
public int bits;
public boolean setBits(int bits){
	this.bits=bits;
	return true;
}

/**
 * RSA的模数n,占一定的长度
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
public int getBits() {
	return bits;
}


/**
 * 返回RSA公钥标准格式字节数据
 * @return byte数组
 */
public byte[] getRefFormatBytes(){
	// A key whose bits was never set above zero serializes to null.
	if(bits>0){
		int offset=4;
		byte[] rsaRefPublicKey=new byte[getSize()];
		ConvertUtil.IntToByte(bits, rsaRefPublicKey, 0);
		System.arraycopy(this.n, 0, rsaRefPublicKey, offset, GlobalData.ExRSAref_MAX_LEN);
		offset+=GlobalData.ExRSAref_MAX_LEN;
		System.arraycopy(this.e, 0, rsaRefPublicKey, offset, GlobalData.ExRSAref_MAX_LEN);
		return rsaRefPublicKey;
	}
	return null;
}

public boolean setN(byte[] n) {
	if(n.length>GlobalData.ExRSAref_MAX_LEN+1)return false;
	// A leading zero byte, such as a sign byte, is skipped: a 257-byte array starting with 0 gives
	// bits = 256 << 3 = 2048.
	if(n[0]==0){
		bits=(n.length-1)<<3;
		System.arraycopy(n, 1, this.n, GlobalData.ExRSAref_MAX_LEN-(n.length-1), n.length-1);
	}else{
		bits=n.length<<3;
		System.arraycopy(n, 0, this.n, GlobalData.ExRSAref_MAX_LEN-n.length, n.length);
	}
	return true;
}
public boolean setE(byte[] e) {
	if(e.length>GlobalData.ExRSAref_MAX_LEN)return false;
	// Right-aligns e like n; bits is left untouched.
	System.arraycopy(e, 0, this.e, GlobalData.ExRSAref_MAX_LEN-e.length, e.length);
	return true;
}

public void parse(byte[] buffer) {
	int offset=0;
	byte[] temp= new byte[4]; int index =0;
	for(int i=0;i<4;i++,index++){
		temp[i]=buffer[index];
	}
	bits=ConvertUtil.ByteToInt(temp);
	offset+=4;
	// The buffer must hold at least getSize() bytes.
	System.arraycopy(buffer, offset, n, 0, GlobalData.ExRSAref_MAX_LEN);
	offset+=GlobalData.ExRSAref_MAX_LEN;
	System.arraycopy(buffer, offset, e, 0, GlobalData.ExRSAref_MAX_LEN);
}
/**
 * 返回RSA公钥结构体大小字节
 * @return 结构体字节数
 */
public int getSize(){
	return 4+2*GlobalData.ExRSAref_MAX_LEN;
}

@Override
public String toString(){
	String str="";
	str+="e: \n"+PrintUtil.toHexString(e); 
	str+="n: \n"+PrintUtil.toHexString(n);
	return str;
}


}
