/*
 * Maps a symmetric algorithm identifier to its block length, fixed once in the constructor, and
 * hands out zero-filled IV buffers of that length. 3DES identifiers give 8 bytes, the other
 * accepted ones give 16, and any other identifier throws CryptoException with its hex value.
 */
package com.quatetix.device.sds;

import com.quatetix.device.bean.GlobalData;
import com.quatetix.device.crypto.CryptoException;

public class SymmAlgo
{
	/**
	 * Set only by the constructor and read by all three methods, so IV length and block length are
	 * always equal.
	 */
	private int blockLen;
	
	public SymmAlgo(int algId)  throws CryptoException
	{
		switch(algId)
		{
			case GlobalData.SGD_SM1_ECB:
			case GlobalData.SGD_SSF33_ECB:
			case GlobalData.SGD_AES_ECB:
			case GlobalData.SGD_SM4_ECB:
			{
				blockLen = 16;
				break;
			}
			case GlobalData.SGD_SM1_CBC:
			case GlobalData.SGD_SSF33_CBC:
			case GlobalData.SGD_AES_CBC:
			case GlobalData.SGD_SM4_CBC:
			{
				blockLen = 16;
				break;
			}
			// OFB, CTR and MAC; 8200 and 8224 are SM4 OFB and CTR
			case GlobalData.SGD_SM1_OFB:
			case 8200:
			case GlobalData.SGD_SM1_CTR:
			case 8224:
			case GlobalData.SGD_SM1_MAC:
			case GlobalData.SGD_SSF33_MAC:
			case GlobalData.SGD_AES_MAC:
			{
				blockLen = 16;
				break;
			}
			case GlobalData.SGD_3DES_MAC:
			{
				blockLen = 8;
				break;
			}
			case GlobalData.SGD_3DES_ECB:
			{
				blockLen = 8;
				break;
			}
			case GlobalData.SGD_3DES_CBC:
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
		// A new all-zero array on each call, for example 16 bytes for SGD_AES_CBC.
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
