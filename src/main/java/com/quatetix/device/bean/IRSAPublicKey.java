/*
 * Describes an RSA public key as a bit count, modulus and exponent, with conversion to and from a
 * flat byte layout.
 */
package com.quatetix.device.bean;

public interface IRSAPublicKey {
	public int getBits();
	
	public boolean setBits(int bits);
	
	public byte[] getN();
	
	public boolean setN(byte[] n);
	
	public byte[] getE();
	
	public boolean setE(byte[] e);
	
	public byte[] getRefFormatBytes();
	
	public void parse(byte[] buffer);
	
	public int getSize();
}
