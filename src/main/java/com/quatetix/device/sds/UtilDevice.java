/*
 * Stateless helpers for subclasses that classify symmetric algorithm identifiers, build IVs, check
 * that an IV is present, give display names and join prefixed and suffixed data that may then be
 * hashed. The helpers cover different sets of identifiers: isECBMode and newIV accept only ECB and
 * CBC identifiers and throw CryptoException for any other, checkAlgoAndIV also accepts OFB, CTR
 * and MAC identifiers, and toAlgoName never throws but returns UNKNOWN.
 */
package com.quatetix.device.sds;

import com.quatetix.device.bean.GlobalData;
import com.quatetix.device.crypto.CryptoException;

import java.security.MessageDigest;

public abstract class UtilDevice
{
	public static final int MAX_LENGTH = 8000;
	
	/**
	 * Only ECB and CBC identifiers are classified; SGD_SM4_CBC gives false, while an OFB or MAC
	 * identifier throws instead of returning false.
	 */
	protected boolean isECBMode(int algoType) throws CryptoException
	{
		switch(algoType)
		{
			case GlobalData.SGD_SM1_ECB:
			case GlobalData.SGD_SSF33_ECB:
			case GlobalData.SGD_AES_ECB:
			case GlobalData.SGD_3DES_ECB:
			case GlobalData.SGD_SM4_ECB:
			{
				return true;
			}
			case GlobalData.SGD_SM1_CBC:
			case GlobalData.SGD_SSF33_CBC:
			case GlobalData.SGD_AES_CBC:
			case GlobalData.SGD_3DES_CBC:
			case GlobalData.SGD_SM4_CBC:
			{
				return false;
			}
			default:
			{
				throw new CryptoException("不支持的算法类型( 0x" + Integer.toHexString(algoType) + " )");
			}
		}
	}
	
	/**
	 * Only CBC identifiers get an IV here, 8 zero bytes for 3DES and 16 for the rest; ECB
	 * identifiers throw.
	 */
	protected byte[] newIV(int algoType) throws CryptoException
	{
		switch(algoType)
		{
			case GlobalData.SGD_SM1_CBC:
			case GlobalData.SGD_SSF33_CBC:
			case GlobalData.SGD_AES_CBC:
			case GlobalData.SGD_SM4_CBC:
			{
				return new byte[16];
			}
			case GlobalData.SGD_3DES_CBC:
			{
				return new byte[8];
			}
			default:
			{
				throw new CryptoException("不支持的算法类型( 0x" + Integer.toHexString(algoType) + " )");
			}
		}
	}
	
	protected void checkAlgoAndIV(int algoType, byte[] iv) throws CryptoException
	{
		// ECB identifiers return at once without looking at iv; feedback and MAC identifiers only
		// require iv to be non-null, and its length is not checked.
		switch(algoType)
		{
			case GlobalData.SGD_SM1_ECB:
			case GlobalData.SGD_SSF33_ECB:
			case GlobalData.SGD_AES_ECB:
			case GlobalData.SGD_3DES_ECB:
			case GlobalData.SGD_SM4_ECB:
			{
				return;
			}
			case GlobalData.SGD_SM1_CBC:
			case GlobalData.SGD_SSF33_CBC:
			case GlobalData.SGD_AES_CBC:
			case GlobalData.SGD_3DES_CBC:
			case GlobalData.SGD_SM4_CBC:
			case GlobalData.SGD_SM1_OFB:
			case 8200:
			case GlobalData.SGD_SM1_CTR:
			case 8224:
			case GlobalData.SGD_SM1_MAC:
			case GlobalData.SGD_SSF33_MAC:
			case GlobalData.SGD_AES_MAC:
			case GlobalData.SGD_3DES_MAC:
			{
				if(iv == null)
				{
					throw new CryptoException("CBC反馈模式IV为空");
				}
				return;
			}
			default:
			{
				throw new CryptoException("不支持的算法类型( 0x" + Integer.toHexString(algoType) + " )");
			}
		}
	}
	
	protected String toAlgoName(int algoType)
	{
		switch(algoType)
		{
			case GlobalData.SGD_SM1_ECB:
			case GlobalData.SGD_SM1_CBC:
			case GlobalData.SGD_SM1_OFB:
			case GlobalData.SGD_SM1_MAC:
			case GlobalData.SGD_SM1_CTR:
			{
				return "SM1";
			}
			case GlobalData.SGD_SSF33_ECB:
			case GlobalData.SGD_SSF33_CBC:
			case GlobalData.SGD_SSF33_MAC:
			{
				return "SSF33";
			}
			case GlobalData.SGD_AES_ECB:
			case GlobalData.SGD_AES_CBC:
			case GlobalData.SGD_AES_MAC:
			{
				return "AES";
			}
			case GlobalData.SGD_3DES_ECB:
			case GlobalData.SGD_3DES_CBC:
			case GlobalData.SGD_3DES_MAC:
			{
				return "3DES";
			}
			case GlobalData.SGD_SM4_ECB:
			case GlobalData.SGD_SM4_CBC:
			case 8200:
			case 8224:
			{
				return "SM4";
			}
			default:
			{
				return "UNKNOWN";
			}
		}
	}
	
	protected String toKpName(int keyType)
	{
		// Any keyType other than 1, including 0 or a negative value, is labelled as a signature
		// key pair.
		if(keyType == 1)
		{
			return "加密密钥对";
		}
		else
		{
			return "签名密钥对";
		}
	}
	
	/**
	 * 前缀 + 明文 + 后缀，hashFlag非0时返回其摘要
	 */
	protected byte[] joinPlain(byte[] plain, int hashFlag, String prefix, String suffix) throws CryptoException
	{
		// Prefix and suffix are encoded with the platform default charset; a null plain, prefix or
		// suffix throws NullPointerException.
		byte[] head = prefix.getBytes();
		byte[] tail = suffix.getBytes();
		// With a 2-byte prefix, a 3-byte plain and a 1-byte suffix, data is 6 bytes long and plain
		// sits at offsets 2 to 4.
		byte[] data = new byte[head.length + plain.length + tail.length];
		System.arraycopy(head, 0, data, 0, head.length);
		System.arraycopy(plain, 0, data, head.length, plain.length);
		System.arraycopy(tail, 0, data, head.length + plain.length, tail.length);
		if(hashFlag == 0)
		{
			return data;
		}
		String hashName = null;
		if(hashFlag == GlobalData.SGD_SHA1)
		{
			hashName = "SHA-1";
		}
		else if(hashFlag == GlobalData.SGD_SHA256)
		{
			hashName = "SHA-256";
		}
		else
		{
			// Any nonzero flag other than SGD_SHA1 or SGD_SHA256 throws before anything is
			// digested.
			throw new CryptoException("不支持的摘要算法( 0x" + Integer.toHexString(hashFlag) + " )");
		}
		try
		{
			return MessageDigest.getInstance(hashName).digest(data);
		}
		catch(Exception e)
		{
			// If the digest algorithm is not available, the exception is wrapped in a
			// CryptoException.
			throw new CryptoException(e);
		}
	}
}
