/*
 * Describes an RSA private key as a bit count plus component byte arrays, with conversion to and
 * from a flat byte layout that is getSize bytes long. The setters report success as a boolean.
 */
package com.quatetix.device.bean;

public interface IRSAPrivateKey {
	public int getBits();
	public byte[] getN();
	
	public byte[] getE();
	
	public byte[] getD();
	
	public byte[] getP1();
	
    public byte[] getP2();
    
	public byte[] getQ1();
	
	public byte[] getQ2();
	
	public byte[] getCoef();
	
	public int getSize();
	
	public void parse(byte[] buffer);
	
	public byte[] getRefFormatBytes();
	public boolean setBits(int bits);
	public boolean setN(byte[] n);
	public boolean setE(byte[] e);
	public boolean setD(byte[] d);
	public boolean setP1(byte[] p1);
    public boolean setP2(byte[] p2);
	public boolean setQ1(byte[] q1);
	public boolean setQ2(byte[] q2);
	public boolean setCoef(byte[] coef);
}
