package com.quatetix.device.sds;

import com.quatetix.device.crypto.CryptoException;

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
			{
				return "SM1";
			}
			case 513:
			case 514:
			{
				return "SSF33";
			}
			case 1025:
			case 1026:
			{
				return "AES";
			}
			case 2049:
			case 2050:
			{
				return "3DES";
			}
			case 8193:
			case 8194:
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
}
