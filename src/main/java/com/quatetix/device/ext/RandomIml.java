/*
 * Produces random bytes and decimal digit strings through the device crypto instance from
 * SDSFactory, and binds a 12-digit random value to a 32-byte identifier with a MAC. genRandom
 * creates the digits and their MAC, and verifyMac recomputes the MAC from the same id and digits
 * and compares the two. The MAC is the SM1-ECB encryption of the id, padded to 48 bytes and XORed
 * with the repeated digits.
 */
package com.quatetix.device.ext;

import com.quatetix.device.SDSFactory;
import com.quatetix.device.bean.GlobalData;
import com.quatetix.device.crypto.CryptoException;
import com.quatetix.device.crypto.IRandom;
import com.quatetix.device.crypto.ISDSCrypto;
import com.quatetix.device.crypto.RandomException;

import java.security.MessageDigest;

/**
 * 随机数生成实现类
 * 
 */
public class RandomIml implements IRandom {


	/*
	 * (non-Javadoc)
	 * 
	 * @see com.quatetix.device.crypto.IRandom#getRadomByteArray(int,
	 * java.lang.String)
	 */
	@Override
	public byte[] getRadomByteArray(int length, String iwOid)
			throws CryptoException {
                ISDSCrypto crypto=SDSFactory.getInstance();
                byte[] random=crypto.generateRandom(length);
		return random;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.quatetix.device.crypto.IRandom#getRadomNumber(int,
	 * java.lang.String)
	 */
	@Override
	public String getRadomNumber(int length, String iwOid)
			throws CryptoException {
		//生成随机数
            byte[] random=getRadomByteArray(length, iwOid);
		
		//把随机数每个字节都转换成数字
            StringBuffer buf=new StringBuffer();
            for(int i=0;i<random.length;i++){ 
                // Masking with 0xff turns the signed byte into 0..255 before its last decimal
                // digit is kept, so a byte of -3 becomes 253 and appends 3.
                int rd=random[i]&0xff;
                buf.append(rd%10);
            }
            return buf.toString();
		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.quatetix.device.crypto.IRandom#genRandom(byte[])
	 */
	@Override
	public RandomResult genRandom(byte[] id) throws CryptoException,
			RandomException {
		String random = null;
		byte[] mac = null;
		//调用产生随机数接口
            random = getRadomNumber(RANDOMLENGTH, null);
		//计算mac值
		mac = calculateMac(id, random);
		//将获得随机数以及随机数的Mac值封装到RandomResult对象中
		return new RandomResult(random, mac);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.quatetix.device.crypto.IRandom#verifyMac(byte[],
	 * com.quatetix.device.ext.RandomResult)
	 */
	@Override
	public int verifyMac(byte[] id, RandomResult result)
			throws RandomException, CryptoException {
		
		if(result==null){
			throw new RandomException("result 不能为空.");
		}
		String random=result.getRandom();
		byte[] mac=result.getMac();
		
		byte[] tmpMac=calculateMac(id, random);
		
		// MessageDigest.isEqual compares the whole arrays without stopping at the first differing
		// byte; a match returns 1 and anything else returns 0.
		boolean rt=MessageDigest.isEqual(tmpMac, mac);
		return rt?1:0;
	}

	//定义标识的长度
	private final int IDLENGTH = 32;
	//定义随机数的长度
	private final int RANDOMLENGTH = 12;
	//定义mac值的长度
	private final int MACLENGTH = 48;

	private byte[] calculateMac(byte[] id, String random)
			throws RandomException, CryptoException {
		//判断输入的参数是否正确
		if (random == null) {
			throw new RandomException("输入参数random不能为空");
		}
		// The id must be exactly 32 bytes, because the padding below copies all 32 and then the
		// first 16 again to fill 48.
		if (id == null || id.length != IDLENGTH) {
			throw new RandomException("输入参数id不能为空，且id.length = "
					+ IDLENGTH);
		}
		//定义缓冲区，大小为48
		byte[] padId = new byte[MACLENGTH];
		// getBytes uses the platform charset, and ASCII digits encode to one byte each, so the 12
		// digits from genRandom pass the length check.
		byte[] bRandom = random.getBytes();

		//判断随机数的长度是否正确
		if (bRandom.length != RANDOMLENGTH) {
			throw new RandomException("要求random.length = " + RANDOMLENGTH
					+ ",输入random.length = " + bRandom.length);
		}
		//将32字节的标识复制到目标数组中
		System.arraycopy(id, 0, padId, 0, id.length);
		//在接着32字节后面，再填写标识的前16字节
		System.arraycopy(id, 0, padId, id.length, padId.length - id.length);
		byte[] xorByte = new byte[MACLENGTH];
		// Each of the 48 positions is XORed with bRandom[i % 12], so the 12 random bytes repeat
		// four times; position 13 uses bRandom[1].
		for (int i = 0; i < xorByte.length; i++) {
			//将48字节的padID和12字节的随机数连续异或
			xorByte[i] = (byte) (padId[i] ^ bRandom[i % RANDOMLENGTH]);
		}
		int algId = GlobalData.SGD_SM1_ECB;
		byte[] iv = null;
		//调用加密接口，对异或结构进行加密
		ISDSCrypto crypto=SDSFactory.getInstance();
		// The 48 XORed bytes are encrypted with SM1 in ECB mode, which takes no IV, and the
		// ciphertext itself serves as the MAC.
		return crypto.encrypt(algId, 1, iv, xorByte);
	}

}
