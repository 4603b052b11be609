package com.quatetix.device.sds;

import com.quatetix.device.crypto.CryptoException;

public class SymmAlgo
{
	private int blockLen;
	
	public SymmAlgo(int algId)  throws CryptoException
	{
		switch(algId)
		{
			case 257:
			case 513:
			case 1025:
			case 8193:
			{
				blockLen = 16;
				break;
			}
			case 258:
			case 514:
			case 1026:
			case 8194:
			{
				blockLen = 16;
				break;
			}
			// OFB, CTR and MAC: SM1 264, 288, 272; SM4 8200, 8224; SSF33 528; AES 1040
			case 264:
			case 8200:
			case 288:
			case 8224:
			case 272:
			case 528:
			case 1040:
			{
				blockLen = 16;
				break;
			}
			case 2064:
			{
				blockLen = 8;
				break;
			}
			case 2049:
			{
				blockLen = 8;
				break;
			}
			case 2050:
			{
				blockLen = 8;
				break;
			}
			default:
			{
				throw new CryptoException("不支持的算法类型( 0x" + Integer.toHexString(algId) + " )");
			}
		}
	}
	
	protected byte[] newIV()
	{
		return new byte[blockLen];
	}
	
	public int getBlockLen()
	{
		return blockLen;
	}
	
	public int getIvBlockLen()
	{
		return blockLen;
	}
}
