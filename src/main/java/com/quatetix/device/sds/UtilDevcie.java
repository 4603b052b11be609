package com.quatetix.device.sds;

import com.quatetix.device.bean.GlobalData;
import com.quatetix.device.crypto.CryptoException;

import java.security.MessageDigest;

public abstract class UtilDevcie
{
	public static final int MAX_LENGTH = 8000;
	
	protected boolean isECBMode(int algoType) throws CryptoException
	{
		switch(algoType)
		{
			case 257:
			case 513:
			case 1025:
			case 2049:
			case 8193:
			{
				return true;
			}
			case 258:
			case 514:
			case 1026:
			case 2050:
			case 8194:
			{
				return false;
			}
			default:
			{
				throw new CryptoException("不支持的算法类型( 0x" + Integer.toHexString(algoType) + " )");
			}
		}
	}
	
	protected byte[] newIV(int algoType) throws CryptoException
	{
		switch(algoType)
		{
			case 258:
			case 514:
			case 1026:
			case 8194:
			{
				return new byte[16];
			}
			case 2050:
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
		switch(algoType)
		{
			case 257:
			case 513:
			case 1025:
			case 2049:
			case 8193:
			{
				return;
			}
			case 258:
			case 514:
			case 1026:
			case 2050:
			case 8194:
			case 264:
			case 8200:
			case 288:
			case 8224:
			case 272:
			case 528:
			case 1040:
			case 2064:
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
			case 257:
			case 258:
			case 264:
			case 272:
			case 288:
			{
				return "SM1";
			}
			case 513:
			case 514:
			case 528:
			{
				return "SSF33";
			}
			case 1025:
			case 1026:
			case 1040:
			{
				return "AES";
			}
			case 2049:
			case 2050:
			case 2064:
			{
				return "3DES";
			}
			case 8193:
			case 8194:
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
		byte[] head = prefix.getBytes();
		byte[] tail = suffix.getBytes();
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
			throw new CryptoException("不支持的摘要算法( 0x" + Integer.toHexString(hashFlag) + " )");
		}
		try
		{
			return MessageDigest.getInstance(hashName).digest(data);
		}
		catch(Exception e)
		{
			throw new CryptoException(e);
		}
	}
}
