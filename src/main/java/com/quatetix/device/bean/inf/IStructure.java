/*
 * Declares the contract for fixed-layout structures: implementations write themselves out with
 * encode, rebuild their fields from bytes with decode (which may throw CryptoException), and
 * report their encoded byte length through size. It also sets the size limits for RSA and ECC key
 * fields.
 */
package com.quatetix.device.bean.inf;

import com.quatetix.device.crypto.CryptoException;

/**
 * 结构结构体的描述
 * 
 */
public interface IStructure {
	public static final int RSAref_MAX_PBITS = 1024;
	public static final int RSAref_MAX_BITS = 2048;
	/**
	 * Byte lengths are the bit limits divided by 8, so 2048 bits give 256 bytes and the 1024-bit
	 * prime limit gives 128.
	 */
	public static final int RSAref_MAX_LEN = RSAref_MAX_BITS/8;
	public static final int RSAref_MAX_PLEN = RSAref_MAX_PBITS/8;
	
	public static final int LiteRSAref_MAX_PBITS = 1024;
	public static final int LiteRSAref_MAX_BITS = 2048;
	public static final int LiteRSAref_MAX_LEN = LiteRSAref_MAX_BITS/8;
	public static final int LiteRSAref_MAX_PLEN = LiteRSAref_MAX_PBITS/ 8 ;

	public static final int ExRSAref_MAX_PBITS = 2048;
	public static final int ExRSAref_MAX_BITS = 4096;
	/**
	 * The extended limits are twice the standard ones: 4096/8 = 512 bytes per modulus and 2048/8 =
	 * 256 bytes per prime.
	 */
	public static final int ExRSAref_MAX_LEN = ExRSAref_MAX_BITS / 8;
	public static final int ExRSAref_MAX_PLEN = ExRSAref_MAX_PBITS / 8;

	public static final int ECCref_MAX_CIPHER_LEN = 136;
	public static final int ECCref_MAX_BITS = 256;
	public static final int ECCref_MAX_LEN = ECCref_MAX_BITS/8 ;

        /**
         * 编码，输出
         * @return 编码后的字节
         */
	public byte[] encode();

        /**
         * 解码，输入
         * @param data
         * @throws CryptoException
         */
	public void decode(byte[] data) throws CryptoException;
        
        /**
         * 表述结构的输出字节长度
         * @return 字节长度
         */
	public int size();
}
