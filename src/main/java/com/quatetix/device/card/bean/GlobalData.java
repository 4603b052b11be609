/*
 * Holds the integer identifiers that callers pass as algorithm and boolean arguments, laid out
 * bitwise: symmetric ciphers combine an algorithm byte with a mode bit, asymmetric schemes combine
 * a family byte with a usage byte, and hash algorithms take single low bits.
 */
package com.quatetix.device.card.bean;

public class GlobalData {
	public static int SGD_TRUE=                 0x00000001;
	public static int SGD_FALSE=                0x00000000;
	
	/**
	 * The second byte picks the cipher (0x01, 0x02, 0x04, 0x08) and the low byte picks the mode
	 * (ECB 0x01, CBC 0x02, CFB 0x04, OFB 0x08, MAC 0x10); for example SGD_AES_CBC is 0x0400 | 0x02
	 * = 0x0402.
	 */
	public static int SGD_SM1_ECB=              0x00000101;  // SM1算法ECB加密模式
	public static int SGD_SM1_CBC=              0x00000102;  // SM1算法CBC加密模式
	public static int SGD_SM1_CFB=              0x00000104;  // SM1算法CFB加密模式
	public static int SGD_SM1_OFB=              0x00000108;  // SM1算法OFB加密模式
	public static int SGD_SM1_MAC=              0x00000110;  // SM1算法MAC运算
	public static int SGD_SSF33_ECB=            0x00000201;  // SSF33算法ECB加密模式
	public static int SGD_SSF33_CBC=            0x00000202;  // SSF33算法CBC加密模式
	public static int SGD_SSF33_CFB=            0x00000204;  // SSF33算法CFB加密模式
	public static int SGD_SSF33_OFB=            0x00000208;  // SSF33算法OFB加密模式
	public static int SGD_SSF33_MAC=            0x00000210;  // SSF33算法MAC运算
	public static int SGD_AES_ECB=              0x00000401;  // AES算法ECB加密模式
	public static int SGD_AES_CBC=              0x00000402;  // AES算法CBC加密模式
	public static int SGD_AES_CFB=              0x00000404;  // AES算法CFB加密模式
	public static int SGD_AES_OFB=              0x00000408;  // AES算法OFB加密模式
	public static int SGD_AES_MAC=              0x00000410;  // AES算法MAC运算
	public static int SGD_3DES_ECB=             0x00000801;  // 3DES算法ECB加密模式
	public static int SGD_3DES_CBC=             0x00000802;  // 3DES算法CBC加密模式
	public static int SGD_3DES_CFB=             0x00000804;  // 3DES算法CFB加密模式
	public static int SGD_3DES_OFB=             0x00000808;  // 3DES算法OFB加密模式
	public static int SGD_3DES_MAC=             0x00000810;  // 3DES算法MAC运算
	/**
	 * The third byte is the family (0x01 RSA, 0x02 SM2, 0x03 ECC) and the second byte the usage,
	 * so SGD_RSA_SIGN is 0x00010000 | 0x0100.
	 */
	public static int SGD_RSA=                  0x00010000;  // RSA算法
	public static int SGD_RSA_SIGN=             0x00010100;  // RSA签名算法
	public static int SGD_RSA_ENC=              0x00010200;  // RSA加密算法
	public static int SGD_SM2_1=                0x00020100;  // 椭圆曲线签名算法
	public static int SGD_SM2_2=                0x00020200;  // 椭圆曲线密钥交换协议
	public static int SGD_SM2_3=                0x00020400;  // 椭圆曲线加密算法
	/**
	 * Hash ids reuse small values, so SGD_SM3 equals SGD_TRUE (1); which meaning applies depends
	 * on the parameter that receives it.
	 */
	public static int SGD_SM3=                  0x00000001;  // SM3杂凑算法
	public static int SGD_SHA1=                 0x00000002;  // SHA1杂凑算法
	public static int SGD_SHA256=               0x00000004;  // SHA256杂凑算法
	public static int SGD_SHA512=				0x00000008;  // SHA512杂凑算法
	public static int SGD_SHA384=				0x00000010;  // SHA384杂凑算法
	public static int SGD_SHA224=				0x00000020;  // SHA224杂凑算法
	public static int SGD_MD5=                  0x00000080;  // MD5杂凑算法
	public static int SGD_ECC_SIGN=       		0x00030100;  //ECC签名
	public static int SGD_ECC_ENC=				0x00030200;  //ECC加密
}
