package com.quatetix.device.bean;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 全局静态数据.
 *
 *
 */
public class GlobalData {

	public static final Logger logger = Logger.getLogger("SWSDS");

	static {
		logger.setLevel(Level.SEVERE);
	}

	public static int MAX_BUFFER_SIZE = 8000;
	public static final int KEY_MAX_INDEX = 1000;

	public static final int ExRSAref_MAX_BITS   = 4096;
	public static final int ExRSAref_MAX_LEN    = (ExRSAref_MAX_BITS+7)/8;
	public static final int ExRSAref_MAX_PBITS  = (ExRSAref_MAX_BITS+1)/2;
	public static final int ExRSAref_MAX_PLEN   = ((ExRSAref_MAX_PBITS+7)/8);

	public static final int LiteRSAref_MAX_BITS  = 2048;
	public static final int LiteRSAref_MAX_LEN   = (LiteRSAref_MAX_BITS+7)/8;
	public static final int LiteRSAref_MAX_PBITS = (LiteRSAref_MAX_BITS+1)/2;
	public static final int LiteRSAref_MAX_PLEN  = ((LiteRSAref_MAX_PBITS+7)/8);

	public static final int RSAref_MAX_BITS   = 2048;
	public static final int RSAref_MAX_LEN    = (RSAref_MAX_BITS+7)/8;
	public static final int RSAref_MAX_PBITS  = (RSAref_MAX_BITS+1)/2;
	public static final int RSAref_MAX_PLEN   = ((RSAref_MAX_PBITS+7)/8);

	public static final int ECCref_MAX_CIPHER_LEN = 136;
	public static final int ECCref_MAX_BITS = 256;
	public static final int ECCref_MAX_LEN    = (ECCref_MAX_BITS + 7)/8;

	// 非对称算法
	public static final int SGD_RSA       = 0x00010000;
	public static final int SGD_RSA_SIGN  = 0x00010100;
	public static final int SGD_RSA_ENC   = 0x00010200;

	public static final int SGD_SM2       = 0x00020000;
	public static final int SGD_SM2_SIGN  = 0x00020100;
	public static final int SGD_SM2_2     = 0x00020200;
	public static final int SGD_SM2_ENC   = 0x00020400;

	public static final int SGD_DSA       = 0x00040000;
	public static final int SGD_ECDSA     = 0x00080000;

	// 摘要算法
	public static final int SGD_SM3       = 0x00000001;
	public static final int SGD_SHA1      = 0x00000002;
	public static final int SGD_SHA256    = 0x00000004;
	public static final int SGD_SHA512    = 0x00000008;
	public static final int SGD_SHA384    = 0x00000010;
	public static final int SGD_SHA224    = 0x00000020;
	public static final int SGD_MD5       = 0x00000080;

	public static int KEY_TYPE_SYMM_KEY = 8;
	public static int KEY_TYPE_RSA = 4;
	public static int KEY_TYPE_RSA_DER = 20;
	public static int KEY_TYPE_ECC = 3;
	public static int KEY_TYPE_SESSION_KEY = 2;
	public static int KEY_TYPE_KEK = 1;
	public static int KEY_TYPE_EXTERNAL_KEY = 0;

	// 对称算法
	public static final int SGD_SM1_ECB   = 0x00000101;
	public static final int SGD_SM1_CBC   = 0x00000102;
	public static final int SGD_SM1_CFB   = 0x00000104;
	public static final int SGD_SM1_OFB   = 0x00000108;
	public static final int SGD_SM1_MAC   = 0x00000110;
	public static final int SGD_SM1_CTR   = 0x00000120;

	public static final int SGD_3DES_ECB  = 0x00000801;
	public static final int SGD_3DES_CBC  = 0x00000802;
	public static final int SGD_3DES_CFB  = 0x00000804;
	public static final int SGD_3DES_OFB  = 0x00000808;
	public static final int SGD_3DES_MAC  = 0x00000810;
	public static final int SGD_3DES_CTR  = 0x00000820;

	public static final int SGD_SSF33_ECB = 0x00000201;
	public static final int SGD_SSF33_CBC = 0x00000202;
	public static final int SGD_SSF33_CFB = 0x00000204;
	public static final int SGD_SSF33_OFB = 0x00000208;
	public static final int SGD_SSF33_MAC = 0x00000210;
	public static final int SGD_SSF33_CTR = 0x00000220;

	public static final int SGD_AES_ECB   = 0x00000401;
	public static final int SGD_AES_CBC   = 0x00000402;
	public static final int SGD_AES_CFB   = 0x00000404;
	public static final int SGD_AES_OFB   = 0x00000408;
	public static final int SGD_AES_MAC   = 0x00000410;
	public static final int SGD_AES_CTR   = 0x00000420;

	public static final int SGD_SM4_ECB   = 0x00002001;
	public static final int SGD_SM4_CBC   = 0x00002002;

	public static final int KEY_TYPE_ENC  = 1;
	public static final int KEY_TYPE_SIGN = 2;

}
