/*
 * Wraps a second ISDSCrypto implementation and forwards every call to it, adding argument checks
 * and input splitting. Random generation and the four symmetric encrypt and decrypt methods cut
 * inputs longer than MAX_LENGTH bytes into chunks and call the delegate once per chunk. Between
 * chunks they rewrite the IV so each later chunk carries on the previous one's OFB keystream, CTR
 * counter or ciphertext chain. Most other methods are thin pass-throughs that turn any exception
 * from the delegate into a CryptoException carrying only its message. The MAC methods only check
 * arguments before delegating.
 */
package com.quatetix.device.sds;

import com.quatetix.device.bean.DeviceInfo;
import com.quatetix.device.bean.ECDSArefKeyPair;
import com.quatetix.device.bean.ECDSArefPrivateKey;
import com.quatetix.device.bean.ECDSArefPublicKey;
import com.quatetix.device.bean.ECDSArefSignature;
import com.quatetix.device.bean.GlobalData;
import com.quatetix.device.bean.IRSAPrivateKey;
import com.quatetix.device.bean.IRSAPublicKey;
import com.quatetix.device.bean.RSArefKeyPair;
import com.quatetix.device.bean.SM2refCipher;
import com.quatetix.device.bean.SM2refKeyPair;
import com.quatetix.device.bean.SM2refPrivateKey;
import com.quatetix.device.bean.SM2refPublicKey;
import com.quatetix.device.bean.SM2refSignature;
import com.quatetix.device.crypto.CryptoException;
import com.quatetix.device.crypto.ISDSCrypto;

import java.math.BigInteger;

/**
 * ISDSCrypto实现类
 */
public class CryptoDevice implements ISDSCrypto {
	/**
	 * Largest byte count handed to the delegate in one call by generateRandom and the symmetric
	 * cipher methods. The tests use strictly greater, so a request of exactly 7680 bytes still
	 * goes through in a single call.
	 */
	public static final int MAX_LENGTH = 7680;
	/**
	 * Receives every operation. The constructor stores it without a null check, so a null delegate
	 * fails with a NullPointerException on the first forwarded call.
	 */
	private ISDSCrypto crypto = null;
	
	public CryptoDevice(ISDSCrypto crypto) {
		this.crypto = crypto;
	}

	/**
	 * Fills the result in MAX_LENGTH pieces and then a final piece. For length 20000 it makes two
	 * 7680-byte calls, then one call for 20000 - 15360 = 4640 bytes. A negative length throws
	 * NegativeArraySizeException before the delegate is reached.
	 */
	public byte[] generateRandom(int length) throws CryptoException {
		byte[] output = new byte[length];
		byte[] bufOutput = null;
		
		int nLeftLen = length;
		// Strictly greater, so the final call always gets between 1 and MAX_LENGTH bytes, or 0
		// when length is 0.
		while(nLeftLen > MAX_LENGTH) {
			bufOutput = crypto.generateRandom(MAX_LENGTH);
			// output.length - nLeftLen is the number of bytes already filled, so each chunk is
			// placed right after the previous one.
			System.arraycopy(bufOutput, 0, output, output.length - nLeftLen, MAX_LENGTH);
			nLeftLen = nLeftLen - MAX_LENGTH;
		}
		
		// Runs even when length is 0, so the delegate is then asked for zero bytes.
		bufOutput = crypto.generateRandom(nLeftLen);
		System.arraycopy(bufOutput, 0, output, output.length - nLeftLen, nLeftLen);
		return output;
	}

	/**
	 * Checks the slot index against 1..GlobalData.KEY_MAX_INDEX and the size against exactly 128
	 * or 256 before the delegate runs, so a bad argument never reaches it.
	 */
	public void generateKey(int keyIndex, int keysize) throws CryptoException
	{
		if( keyIndex < 1 || keyIndex > GlobalData.KEY_MAX_INDEX)
			throw new CryptoException("非法的密钥序号( " + keyIndex + " )");
		if( keysize != 128 && keysize != 256)
			throw new CryptoException("仅支持生成128和256位对称密钥( " + keysize+ " )");
		
		try
		{
			crypto.generateKey(keyIndex, keysize);
		}
		catch(Exception ex)
		{
			// Any delegate failure, including a CryptoException, is rethrown as a new
			// CryptoException with only the message. The original exception type and stack trace
			// are dropped.
			throw new CryptoException(ex.getMessage());
		}
	}

	/**
	 * Encrypts with a caller-supplied key. Input longer than MAX_LENGTH is processed chunk by
	 * chunk, with the IV carried from one chunk to the next.
	 */
	public byte[] encrypt(int algId, byte[] key, byte[] iv, byte[] input) 
		throws CryptoException {
		// Supplies the block length and IV length for algId, which the checks below use.
		SymmAlgo algo = new SymmAlgo(algId);
		
		if(key == null) throw new CryptoException("密钥为空");
		if(input == null) throw new CryptoException("输入数据为空");
		// A null IV is allowed; a non-null one must match the algorithm's IV length exactly.
		if(iv != null && iv.length != algo.getIvBlockLen()) throw new CryptoException("初始化向量非分组长度");
		// No padding is applied, so the input must already be a whole number of blocks. An empty
		// input passes this check.
		if(input.length % algo.getBlockLen() != 0) throw new CryptoException("输入数据非分组长度的整数倍");
		
		// A missing IV becomes an all-zero array of the IV length. A caller-supplied array is used
		// directly, so on the chunked path it is overwritten in place and ends up holding the IV
		// state after the last chunk.
		if(iv == null) {
			iv = new byte[algo.getIvBlockLen()];
		}
		
		byte[] output = null;
		// Only inputs longer than MAX_LENGTH are split; others go to the delegate unchanged.
		if(input.length > MAX_LENGTH) {
			output = new byte[input.length];
			
			// One scratch buffer is reused for every chunk.
			byte[] bufIn = new byte[MAX_LENGTH];
			byte[] bufOut = null;
			int nLeftLen = input.length;
			
			while(nLeftLen > MAX_LENGTH) {
				// input.length - nLeftLen is the offset of the current chunk, and the result is
				// written back at the same offset.
				System.arraycopy(input, input.length - nLeftLen, bufIn, 0, MAX_LENGTH);
				bufOut = crypto.encrypt(algId, key, iv, bufIn);
				System.arraycopy(bufOut, 0, output, input.length - nLeftLen, MAX_LENGTH);
				
				if((algId == GlobalData.SGD_SM1_OFB) || (algId == 8200))
				{
					// next IV is the last keystream block: output XOR input
					byte [] encDataIv = new byte[iv.length];
					// With a 16-byte IV this reads bytes 7664 to 7679 of both the output and the
					// input chunk, which is the chunk's last block.
					System.arraycopy(bufOut, MAX_LENGTH - iv.length, encDataIv, 0, iv.length);
					byte [] plainDataIv = new byte[iv.length];
					System.arraycopy(bufIn, MAX_LENGTH - iv.length, plainDataIv, 0, iv.length);
					
					for(int i=0;i<iv.length;i++)
					{
						iv[i] = (byte)(encDataIv[i] ^ plainDataIv[i]);
					}
				}
				else if((algId == GlobalData.SGD_SM1_CTR) || (algId == 8224))
				{
					// advance the counter by the number of blocks in one chunk
					BigInteger bigIntIV  = new BigInteger(1, iv);
					// 0x1e0 is 480, which is MAX_LENGTH / 16. That is the number of blocks in one
					// full chunk when the block size is 16 bytes.
					BigInteger bigIntAdd = new BigInteger("01e0", 16);
					bigIntIV = bigIntIV.add(bigIntAdd);
					// BigInteger(1, iv) reads the IV as an unsigned big-endian number. toByteArray
					// may be one byte longer because of a sign or carry byte, or shorter because
					// leading zeros are dropped, so its length has to be normalised.
					byte [] tmpIV = bigIntIV.toByteArray();
					byte [] zeroIV = new byte[iv.length];
					if(tmpIV.length > zeroIV.length)
					{
						// Keeps only the low iv.length bytes, so the counter wraps. An all-0xFF
						// 16-byte IV plus one gives 17 bytes, 0x01 followed by sixteen zeros, and
						// becomes sixteen zero bytes.
						System.arraycopy(tmpIV, tmpIV.length - zeroIV.length, zeroIV, 0, zeroIV.length);
					}
					else
					{
						// Right-aligns a short result over leading zeros. A counter ending in 0x05
						// becomes 0x05 + 0x1e0 = 0x01e5, giving two bytes written into the last
						// two positions.
						System.arraycopy(tmpIV, 0, zeroIV, zeroIV.length - tmpIV.length, tmpIV.length);
					}
					// Written into the same iv array that the next chunk's delegate call receives.
					System.arraycopy(zeroIV, 0, iv, 0, iv.length);
				}
				else
				{
					// For the remaining algorithms, the last ciphertext block of this chunk
					// becomes the IV for the next chunk.
					System.arraycopy(bufOut, MAX_LENGTH - iv.length, iv, 0, iv.length);
				}
				nLeftLen = nLeftLen - MAX_LENGTH;
			}
			
			// nLeftLen is now between 1 and MAX_LENGTH, so the copy fits in bufIn.
			System.arraycopy(input, input.length - nLeftLen, bufIn, 0, nLeftLen);
			bufOut = crypto.encrypt(algId, key, iv, bufIn);
			System.arraycopy(bufOut, 0, output, input.length - nLeftLen, nLeftLen);
			
			// The IV is updated after the final chunk too, which matters only to a caller that
			// passed its own iv array.
			if((algId == GlobalData.SGD_SM1_OFB) || (algId == 8200))
			{
				byte [] encDataIv = new byte[iv.length];
				System.arraycopy(bufOut, nLeftLen - iv.length, encDataIv, 0, iv.length);
				byte [] plainDataIv = new byte[iv.length];
				System.arraycopy(bufIn, nLeftLen - iv.length, plainDataIv, 0, iv.length);
				
				for(int i=0;i<iv.length;i++)
				{
					iv[i] = (byte)(encDataIv[i] ^ plainDataIv[i]);
				}
			}
			else if((algId == GlobalData.SGD_SM1_CTR) || (algId == 8224))
			{
				BigInteger bigIntIV  = new BigInteger(1, iv);
				// Advances the counter by the blocks in the remainder. A 4640-byte remainder with
				// a 16-byte IV adds 290.
				BigInteger bigIntAdd = BigInteger.valueOf(nLeftLen / iv.length);
				bigIntIV = bigIntIV.add(bigIntAdd);
				byte [] tmpIV = bigIntIV.toByteArray();
				byte [] zeroIV = new byte[iv.length];
				if(tmpIV.length > zeroIV.length)
				{
					System.arraycopy(tmpIV, tmpIV.length - zeroIV.length, zeroIV, 0, zeroIV.length);
				}
				else
				{
					System.arraycopy(tmpIV, 0, zeroIV, zeroIV.length - tmpIV.length, tmpIV.length);
				}
				System.arraycopy(zeroIV, 0, iv, 0, iv.length);
			}
			else
			{
				System.arraycopy(bufOut, nLeftLen - iv.length, iv, 0, iv.length);
			}
			nLeftLen = nLeftLen - nLeftLen;
		}
		else {
			// Short inputs go to the delegate in one call, with no IV update here.
			output = crypto.encrypt(algId, key, iv, input);
		}
		return output;
	}

	/**
	 * Mirror of the external-key encrypt. The OFB and CTR updates are the same; the chaining
	 * branch instead takes the IV from the input chunk, which here is the ciphertext.
	 */
	public byte[] decrypt(int algId, byte[] key, byte[] iv, byte[] input) 
		throws CryptoException {
		SymmAlgo algo = new SymmAlgo(algId);
		
		if(key == null) throw new CryptoException("密钥为空");
		if(input == null) throw new CryptoException("输入数据为空");
		if(iv != null && iv.length != algo.getIvBlockLen()) throw new CryptoException("初始化向量非分组长度");
		if(input.length % algo.getBlockLen() != 0) throw new CryptoException("输入数据非分组长度的整数倍");
		
		if(iv == null) {
			iv = new byte[algo.getIvBlockLen()];
		}
		
		byte[] output = null;
		if(input.length > MAX_LENGTH) {
			output = new byte[input.length];
			
			byte[] bufIn = new byte[MAX_LENGTH];
			byte[] bufOut = null;
			int nLeftLen = input.length;
			
			while(nLeftLen > MAX_LENGTH) {
				System.arraycopy(input, input.length - nLeftLen, bufIn, 0, MAX_LENGTH);
				bufOut = crypto.decrypt(algId, key, iv, bufIn);
				System.arraycopy(bufOut, 0, output, input.length - nLeftLen, MAX_LENGTH);

				// In decryption bufOut holds plaintext and bufIn holds ciphertext. Their XOR still
				// gives the same keystream block as during encryption.
				if((algId == GlobalData.SGD_SM1_OFB) || (algId == 8200))
				{
					byte [] encDataIv = new byte[iv.length];
					System.arraycopy(bufOut, MAX_LENGTH - iv.length, encDataIv, 0, iv.length);
					byte [] plainDataIv = new byte[iv.length];
					System.arraycopy(bufIn, MAX_LENGTH - iv.length, plainDataIv, 0, iv.length);
					
					for(int i=0;i<iv.length;i++)
					{
						iv[i] = (byte)(encDataIv[i] ^ plainDataIv[i]);
					}
				}
				else if((algId == GlobalData.SGD_SM1_CTR) || (algId == 8224))
				{
					BigInteger bigIntIV  = new BigInteger(1, iv);
					// Same 480-block step as in encryption, so both directions keep their counters
					// in step.
					BigInteger bigIntAdd = new BigInteger("01e0", 16);
					bigIntIV = bigIntIV.add(bigIntAdd);
					byte [] tmpIV = bigIntIV.toByteArray();
					byte [] zeroIV = new byte[iv.length];
					if(tmpIV.length > zeroIV.length)
					{
						System.arraycopy(tmpIV, tmpIV.length - zeroIV.length, zeroIV, 0, zeroIV.length);
					}
					else
					{
						System.arraycopy(tmpIV, 0, zeroIV, zeroIV.length - tmpIV.length, tmpIV.length);
					}
					System.arraycopy(zeroIV, 0, iv, 0, iv.length);
				}
				else
				{
					// Takes the last block of the ciphertext input, matching the block that
					// encryption carried forward from its output.
					System.arraycopy(bufIn, MAX_LENGTH - iv.length, iv, 0, iv.length);
				}
				nLeftLen = nLeftLen - MAX_LENGTH;
			}
			
			System.arraycopy(input, input.length - nLeftLen, bufIn, 0, nLeftLen);
			bufOut = crypto.decrypt(algId, key, iv, bufIn);
			System.arraycopy(bufOut, 0, output, input.length - nLeftLen, nLeftLen);
			if((algId == GlobalData.SGD_SM1_OFB) || (algId == 8200))
			{
				byte [] encDataIv = new byte[iv.length];
				System.arraycopy(bufOut, nLeftLen - iv.length, encDataIv, 0, iv.length);
				byte [] plainDataIv = new byte[iv.length];
				System.arraycopy(bufIn, nLeftLen - iv.length, plainDataIv, 0, iv.length);
				
				for(int i=0;i<iv.length;i++)
				{
					iv[i] = (byte)(encDataIv[i] ^ plainDataIv[i]);
				}
			}
			else if((algId == GlobalData.SGD_SM1_CTR) || (algId == 8224))
			{
				BigInteger bigIntIV  = new BigInteger(1, iv);
				BigInteger bigIntAdd = BigInteger.valueOf(nLeftLen / iv.length);
				bigIntIV = bigIntIV.add(bigIntAdd);
				byte [] tmpIV = bigIntIV.toByteArray();
				byte [] zeroIV = new byte[iv.length];
				if(tmpIV.length > zeroIV.length)
				{
					System.arraycopy(tmpIV, tmpIV.length - zeroIV.length, zeroIV, 0, zeroIV.length);
				}
				else
				{
					System.arraycopy(tmpIV, 0, zeroIV, zeroIV.length - tmpIV.length, tmpIV.length);
				}
				System.arraycopy(zeroIV, 0, iv, 0, iv.length);
			}
			else
			{
				// Uses the ciphertext remainder, as the loop does.
				System.arraycopy(bufIn, nLeftLen - iv.length, iv, 0, iv.length);
			}
			nLeftLen = nLeftLen - nLeftLen;
		}
		else {
			output = crypto.decrypt(algId, key, iv, input);
		}
		return output;
	}
	
	/**
	 * Encrypts with a key held by the device at keyIndex. Chunking and IV carrying are identical
	 * to the external-key encrypt.
	 */
	public byte[] encrypt(int algId, int keyIndex, byte[] iv, byte[] input)
			throws CryptoException {
		SymmAlgo algo = new SymmAlgo(algId);
		
		// The accepted range is 1..2176, a fixed literal rather than GlobalData.KEY_MAX_INDEX,
		// which generateKey uses.
		if(keyIndex < 1 || keyIndex > 2176)
		{
			throw new CryptoException("非法的密钥序号( " + keyIndex + " )");
		}
		if(input == null) throw new CryptoException("输入数据为空");
		if(iv != null && iv.length != algo.getIvBlockLen()) throw new CryptoException("初始化向量非分组长度");
		if(input.length % algo.getBlockLen() != 0) throw new CryptoException("输入数据非分组长度的整数倍");
		
		if(iv == null) {
			iv = new byte[algo.getIvBlockLen()];
		}
		
		byte[] output = null;
		if(input.length > MAX_LENGTH) {
			output = new byte[input.length];
			
			byte[] bufIn = new byte[MAX_LENGTH];
			byte[] bufOut = null;
			int nLeftLen = input.length;
			
			while(nLeftLen > MAX_LENGTH) {
				System.arraycopy(input, input.length - nLeftLen, bufIn, 0, MAX_LENGTH);
				bufOut = crypto.encrypt(algId, keyIndex, iv, bufIn);
				System.arraycopy(bufOut, 0, output, input.length - nLeftLen, MAX_LENGTH);
				
				if((algId == GlobalData.SGD_SM1_OFB) || (algId == 8200))
				{
					byte [] encDataIv = new byte[iv.length];
					System.arraycopy(bufOut, MAX_LENGTH - iv.length, encDataIv, 0, iv.length);
					byte [] plainDataIv = new byte[iv.length];
					System.arraycopy(bufIn, MAX_LENGTH - iv.length, plainDataIv, 0, iv.length);
					
					for(int i=0;i<iv.length;i++)
					{
						iv[i] = (byte)(encDataIv[i] ^ plainDataIv[i]);
					}
				}
				else if((algId == GlobalData.SGD_SM1_CTR) || (algId == 8224))
				{
					BigInteger bigIntIV  = new BigInteger(1, iv);
					BigInteger bigIntAdd = new BigInteger("01e0", 16);
					bigIntIV = bigIntIV.add(bigIntAdd);
					byte [] tmpIV = bigIntIV.toByteArray();
					byte [] zeroIV = new byte[iv.length];
					if(tmpIV.length > zeroIV.length)
					{
						System.arraycopy(tmpIV, tmpIV.length - zeroIV.length, zeroIV, 0, zeroIV.length);
					}
					else
					{
						System.arraycopy(tmpIV, 0, zeroIV, zeroIV.length - tmpIV.length, tmpIV.length);
					}
					System.arraycopy(zeroIV, 0, iv, 0, iv.length);
				}
				else
				{
					// As in the external-key version, the last ciphertext block of the chunk seeds
					// the next one.
					System.arraycopy(bufOut, MAX_LENGTH - iv.length, iv, 0, iv.length);
				}
				nLeftLen = nLeftLen - MAX_LENGTH;
			}
			
			System.arraycopy(input, input.length - nLeftLen, bufIn, 0, nLeftLen);
			bufOut = crypto.encrypt(algId, keyIndex, iv, bufIn);
			System.arraycopy(bufOut, 0, output, input.length - nLeftLen, nLeftLen);
			
			if((algId == GlobalData.SGD_SM1_OFB) || (algId == 8200))
			{
				byte [] encDataIv = new byte[iv.length];
				System.arraycopy(bufOut, nLeftLen - iv.length, encDataIv, 0, iv.length);
				byte [] plainDataIv = new byte[iv.length];
				System.arraycopy(bufIn, nLeftLen - iv.length, plainDataIv, 0, iv.length);
				
				for(int i=0;i<iv.length;i++)
				{
					iv[i] = (byte)(encDataIv[i] ^ plainDataIv[i]);
				}
			}
			else if((algId == GlobalData.SGD_SM1_CTR) || (algId == 8224))
			{
				BigInteger bigIntIV  = new BigInteger(1, iv);
				BigInteger bigIntAdd = BigInteger.valueOf(nLeftLen / iv.length);
				bigIntIV = bigIntIV.add(bigIntAdd);
				byte [] tmpIV = bigIntIV.toByteArray();
				byte [] zeroIV = new byte[iv.length];
				if(tmpIV.length > zeroIV.length)
				{
					System.arraycopy(tmpIV, tmpIV.length - zeroIV.length, zeroIV, 0, zeroIV.length);
				}
				else
				{
					System.arraycopy(tmpIV, 0, zeroIV, zeroIV.length - tmpIV.length, tmpIV.length);
				}
				System.arraycopy(zeroIV, 0, iv, 0, iv.length);
			}
			else
			{
				System.arraycopy(bufOut, nLeftLen - iv.length, iv, 0, iv.length);
			}
			nLeftLen = nLeftLen - nLeftLen;
		}
		else {
			output = crypto.encrypt(algId, keyIndex, iv, input);
		}
		return output;
	}
	
	/**
	 * Decrypts with the device key at keyIndex. It uses the same range check and the same
	 * per-algorithm IV updates as the external-key decrypt.
	 */
	public byte[] decrypt(int algId, int keyIndex, byte[] iv, byte[] input)
			throws CryptoException {
		SymmAlgo algo = new SymmAlgo(algId);
		
		if(keyIndex < 1 || keyIndex > 2176)
		{
			throw new CryptoException("非法的密钥序号( " + keyIndex + " )");
		}
		if(input == null) throw new CryptoException("输入数据为空");
		if(iv != null && iv.length != algo.getIvBlockLen()) throw new CryptoException("初始化向量非分组长度");
		if(input.length % algo.getBlockLen() != 0) throw new CryptoException("输入数据非分组长度的整数倍");
		
		if(iv == null) {
			iv = new byte[algo.getIvBlockLen()];
		}
		
		byte[] output = null;
		if(input.length > MAX_LENGTH) {
			output = new byte[input.length];
			
			byte[] bufIn = new byte[MAX_LENGTH];
			byte[] bufOut = null;
			int nLeftLen = input.length;
			
			while(nLeftLen > MAX_LENGTH) {
				System.arraycopy(input, input.length - nLeftLen, bufIn, 0, MAX_LENGTH);
				bufOut = crypto.decrypt(algId, keyIndex, iv, bufIn);
				System.arraycopy(bufOut, 0, output, input.length - nLeftLen, MAX_LENGTH);

				if((algId == GlobalData.SGD_SM1_OFB) || (algId == 8200))
				{
					byte [] encDataIv = new byte[iv.length];
					System.arraycopy(bufOut, MAX_LENGTH - iv.length, encDataIv, 0, iv.length);
					byte [] plainDataIv = new byte[iv.length];
					System.arraycopy(bufIn, MAX_LENGTH - iv.length, plainDataIv, 0, iv.length);
					
					for(int i=0;i<iv.length;i++)
					{
						iv[i] = (byte)(encDataIv[i] ^ plainDataIv[i]);
					}
				}
				else if((algId == GlobalData.SGD_SM1_CTR) || (algId == 8224))
				{
					BigInteger bigIntIV  = new BigInteger(1, iv);
					BigInteger bigIntAdd = new BigInteger("01e0", 16);
					bigIntIV = bigIntIV.add(bigIntAdd);
					byte [] tmpIV = bigIntIV.toByteArray();
					byte [] zeroIV = new byte[iv.length];
					if(tmpIV.length > zeroIV.length)
					{
						System.arraycopy(tmpIV, tmpIV.length - zeroIV.length, zeroIV, 0, zeroIV.length);
					}
					else
					{
						System.arraycopy(tmpIV, 0, zeroIV, zeroIV.length - tmpIV.length, tmpIV.length);
					}
					System.arraycopy(zeroIV, 0, iv, 0, iv.length);
				}
				else
				{
					// The ciphertext chunk, not the decrypted output, feeds the next IV.
					System.arraycopy(bufIn, MAX_LENGTH - iv.length, iv, 0, iv.length);
				}
				nLeftLen = nLeftLen - MAX_LENGTH;
			}
			
			System.arraycopy(input, input.length - nLeftLen, bufIn, 0, nLeftLen);
			bufOut = crypto.decrypt(algId, keyIndex, iv, bufIn);
			System.arraycopy(bufOut, 0, output, input.length - nLeftLen, nLeftLen);
			if((algId == GlobalData.SGD_SM1_OFB) || (algId == 8200))
			{
				byte [] encDataIv = new byte[iv.length];
				System.arraycopy(bufOut, nLeftLen - iv.length, encDataIv, 0, iv.length);
				byte [] plainDataIv = new byte[iv.length];
				System.arraycopy(bufIn, nLeftLen - iv.length, plainDataIv, 0, iv.length);
				
				for(int i=0;i<iv.length;i++)
				{
					iv[i] = (byte)(encDataIv[i] ^ plainDataIv[i]);
				}
			}
			else if((algId == GlobalData.SGD_SM1_CTR) || (algId == 8224))
			{
				BigInteger bigIntIV  = new BigInteger(1, iv);
				BigInteger bigIntAdd = BigInteger.valueOf(nLeftLen / iv.length);
				bigIntIV = bigIntIV.add(bigIntAdd);
				byte [] tmpIV = bigIntIV.toByteArray();
				byte [] zeroIV = new byte[iv.length];
				if(tmpIV.length > zeroIV.length)
				{
					System.arraycopy(tmpIV, tmpIV.length - zeroIV.length, zeroIV, 0, zeroIV.length);
				}
				else
				{
					System.arraycopy(tmpIV, 0, zeroIV, zeroIV.length - tmpIV.length, tmpIV.length);
				}
				System.arraycopy(zeroIV, 0, iv, 0, iv.length);
			}
			else
			{
				System.arraycopy(bufIn, nLeftLen - iv.length, iv, 0, iv.length);
			}
			nLeftLen = nLeftLen - nLeftLen;
		}
		else {
			output = crypto.decrypt(algId, keyIndex, iv, input);
		}
		return output;
	}

	/**
	 * Pass-through. Like most of the forwarding methods below, it catches every Exception,
	 * including runtime ones, and rethrows a CryptoException built from the message alone.
	 */
	public DeviceInfo getDeviceInfo() throws CryptoException {
		try {
			return crypto.getDeviceInfo();
		}
		catch(Exception ex) {
			throw new CryptoException(ex.getMessage());
		}
	}
	
	/**
	 * Forwards the index and key type unchanged; no range check is made here, unlike the symmetric
	 * methods.
	 */
	public IRSAPublicKey getRSAPublicKey(int keyIndex, int keyType) throws CryptoException
	{
		try {
			return crypto.getRSAPublicKey(keyIndex, keyType);
		}
		catch(Exception ex) {
			throw new CryptoException(ex.getMessage());
		}
	}
	
	/**
	 * Returns whatever key pair the delegate generates, with no check on keysize here.
	 */
	public RSArefKeyPair generateRSAKeyPair(int keysize) throws CryptoException
	{
		try {
			return crypto.generateRSAKeyPair(keysize);
		}
		catch(Exception ex) {
			throw new CryptoException(ex.getMessage());
		}
	}

	/**
	 * Generates a key pair stored under keyIndex and keyType inside the delegate; nothing is
	 * returned.
	 */
	public void generateRSAKeyPair(int keyIndex, int keyType, int keysize)
			throws CryptoException
	{
		try
		{
			crypto.generateRSAKeyPair(keyIndex, keyType, keysize);
		}
		catch(Exception ex)
		{
			throw new CryptoException(ex.getMessage());
		}
	}
	
	/**
	 * The input is passed through without the MAX_LENGTH splitting used for symmetric data.
	 */
	public byte[] rsaPrivateKeyOperation(int keyIndex, int keyType, byte[] input) throws CryptoException
	{
		try {
			return crypto.rsaPrivateKeyOperation(keyIndex, keyType, input);
		}
		catch(Exception ex) {
			throw new CryptoException(ex.getMessage());
		}
	}
	
	public byte[] rsaPublicKeyOperation(int keyIndex, int keyType, byte[] input) throws CryptoException
	{
		try {
			return crypto.rsaPublicKeyOperation(keyIndex, keyType, input);
		}
		catch(Exception ex) {
			throw new CryptoException(ex.getMessage());
		}
	}
	
	/**
	 * Uses a caller-held public key instead of a stored one.
	 */
	public byte[] rsaPublicKeyOperation(IRSAPublicKey refPublicKey, byte[] input) throws CryptoException
	{
		try {
			return crypto.rsaPublicKeyOperation(refPublicKey, input);
		}
		catch(Exception ex) {
			throw new CryptoException(ex.getMessage());
		}		
	}
	
	public byte[] rsaPrivateKeyOperation(IRSAPrivateKey refPrivateKey, byte[] input) throws CryptoException
	{
		try {
			return crypto.rsaPrivateKeyOperation(refPrivateKey, input);
		}
		catch(Exception ex) {
			throw new CryptoException(ex.getMessage());
		}		
	}
	
	/**
	 * The same forward-and-rewrap pattern applies to the SM2 methods that follow.
	 */
	public SM2refPublicKey getSM2PublicKey(int keyIndex, int keyType) throws CryptoException
	{
		try {
			return crypto.getSM2PublicKey(keyIndex, keyType);
		}
		catch(Exception ex) {
			throw new CryptoException(ex.getMessage());
		}
	}
	
	public SM2refKeyPair generateSM2KeyPair(int keysize) throws CryptoException
	{
		try {
			return crypto.generateSM2KeyPair(keysize);
		}
		catch(Exception ex) {
			throw new CryptoException(ex.getMessage());
		}
	}

	public void generateSM2KeyPair(int keyIndex, int keyType, int keysize)
			throws CryptoException
	{
		try
		{
			crypto.generateSM2KeyPair(keyIndex, keyType, keysize);
		}
		catch(Exception ex)
		{
			throw new CryptoException(ex.getMessage());
		}
	}
	
	public SM2refCipher sm2Encrypt(int keyIndex, int keyType, byte[] input) throws CryptoException
	{
		try {
			return crypto.sm2Encrypt(keyIndex, keyType, input);
		}
		catch(Exception ex) {
			throw new CryptoException(ex.getMessage());
		}
	}
	
	public byte[] sm2Decrypt(int keyIndex, int keyType, SM2refCipher refCipher) throws CryptoException
	{
		try {
			return crypto.sm2Decrypt(keyIndex, keyType, refCipher);
		}
		catch(Exception ex) {
			throw new CryptoException(ex.getMessage());
		}
	}
	
	/**
	 * hashFlag, prefix and suffix are forwarded unchanged; their meaning is left to the delegate.
	 */
	public byte[] sm2DecryptEx(int keyIndex, int keyType, SM2refCipher refCipher, 
			int hashFlag, String prefix, String suffix) throws CryptoException
	{
		try {
			return crypto.sm2DecryptEx(keyIndex, keyType, refCipher, hashFlag, prefix, suffix);
		}
		catch(Exception ex) {
			throw new CryptoException(ex.getMessage());
		}
	}
	
	public SM2refCipher sm2Encrypt(SM2refPublicKey refPublicKey, byte[] dataInput) throws CryptoException
	{
		try {
			return crypto.sm2Encrypt(refPublicKey, dataInput);
		}
		catch(Exception ex) {
			throw new CryptoException(ex.getMessage());
		}
	}
	
	public byte[] sm2Decrypt(SM2refPrivateKey refPrivateKey, SM2refCipher dataInput) throws CryptoException
	{
		try {
			return crypto.sm2Decrypt(refPrivateKey, dataInput);
		}
		catch(Exception ex) {
			throw new CryptoException(ex.getMessage());
		}
	}
	
	public SM2refSignature sm2Sign(int keyIndex, int keyType, byte[] input) throws CryptoException
	{
		try {
			return crypto.sm2Sign(keyIndex, keyType, input);
		}
		catch(Exception ex) {
			throw new CryptoException(ex.getMessage());
		}
	}
	
	public SM2refSignature sm2Sign(SM2refPrivateKey refPrivateKey, byte[] input) throws CryptoException
	{
		try {
			return crypto.sm2Sign(refPrivateKey, input);
		}
		catch(Exception ex) {
			throw new CryptoException(ex.getMessage());
		}
	}
	
	/**
	 * A false result comes straight from the delegate. Only a thrown failure is turned into a
	 * CryptoException.
	 */
	public boolean sm2Verify(int keyIndex, int keyType, byte[] dataInput, SM2refSignature refSig) throws CryptoException
	{
		try {
			return crypto.sm2Verify(keyIndex, keyType, dataInput, refSig);
		}
		catch(Exception ex) {
			throw new CryptoException(ex.getMessage());
		}	
	}
	
	public boolean sm2Verify(SM2refPublicKey refPublicKey, byte[] dataInput, SM2refSignature refSig) 
		throws CryptoException
	{
		try {
			return crypto.sm2Verify(refPublicKey, dataInput, refSig);
		}
		catch(Exception ex) {
			throw new CryptoException(ex.getMessage());
		}	
	}
	
	/**
	 * Key material is handed to the delegate as given, with no validation here.
	 */
	public void rsaImportKeyPair(int keyIndex, int keyType, IRSAPublicKey refPublicKey, 
		IRSAPrivateKey refPrivateKey) throws CryptoException
	{
		try {
			crypto.rsaImportKeyPair(keyIndex, keyType, refPublicKey, refPrivateKey);
		}
		catch(Exception ex) {
			throw new CryptoException(ex.getMessage());
		}
	}

	/**
	 * Declares throws Exception, but the catch turns every Exception into a CryptoException, so
	 * that is the only checked type a caller sees.
	 */
	public byte[] keyAgreement_SM2(int flag, int keyIndex, SM2refPublicKey ownTmpPubKey, 
			SM2refPrivateKey ownTmpPriKey, SM2refPublicKey opPubKey, SM2refPublicKey opTmpPubKey, 
			int keyBits, byte[] ownId, byte[] opId) throws Exception {
		try {
			return crypto.keyAgreement_SM2(flag, keyIndex, ownTmpPubKey, ownTmpPriKey, opPubKey, 
					opTmpPubKey, keyBits, ownId, opId);
		}
		catch(Exception ex) {
			throw new CryptoException(ex.getMessage());
		}
	}
	
	/**
	 * The returned array comes straight from the delegate.
	 */
	public int[] getKeyStatus(int keyType) throws CryptoException {
		try {
			return crypto.getKeyStatus(keyType);
		}
		catch(Exception ex) {
			throw new CryptoException(ex.getMessage());
		}
	}

	/**
	 * Same rewrap pattern; the blank line inside the try has no effect.
	 */
	@Override
	public void sm2ImportKeyPair(int keyIndex, int keyType,
			SM2refPublicKey refPublicKey, SM2refPrivateKey refPrivateKey)
			throws CryptoException {
		try {
			crypto.sm2ImportKeyPair(keyIndex, keyType, refPublicKey, refPrivateKey);
		
		} catch (Exception e) {
			throw new CryptoException(e.getMessage());
		}
		
	}

	/**
	 * The key bytes and index go to the delegate without length or range checks.
	 */
	@Override
	public void inputKEK(int keyIndex, byte[] key) throws CryptoException {
		try {
			crypto.inputKEK(keyIndex, key);
		
		} catch (Exception e) {
			throw new CryptoException(e.getMessage());
		}
		
	}

	@Override
	public byte[] genKCV(int keyIndex) throws CryptoException {
		try {
			return crypto.genKCV(keyIndex);
		
		} catch (Exception e) {
			throw new CryptoException(e.getMessage());
		}	
	}

	/**
	 * curveType is forwarded unchanged; the ECDSA methods below follow the same rewrap pattern.
	 */
	public ECDSArefKeyPair generateECDSAKeyPair(int keysize,int curveType) throws CryptoException
	{
		try {
			return crypto.generateECDSAKeyPair(keysize, curveType);
		}
		catch(Exception ex) {
			throw new CryptoException(ex.getMessage());
		}
	}
	public ECDSArefPublicKey getECDSAPublicKey(int keyIndex, int keyType) throws CryptoException
	{
		try {
			return crypto.getECDSAPublicKey(keyIndex, keyType);
		}
		catch(Exception ex) {
			throw new CryptoException(ex.getMessage());
		}
	}
	public ECDSArefSignature ECDSASign(int keyIndex, int keyType, byte[] input) throws CryptoException{
		try {
			return crypto.ECDSASign(keyIndex, keyType, input);
		}
		catch(Exception ex) {
			throw new CryptoException(ex.getMessage());
		}
	}
	public ECDSArefSignature ECDSASign(ECDSArefPrivateKey refPrivateKey, byte[] input) throws CryptoException{
		try {
			return crypto.ECDSASign(refPrivateKey, input);
		}
		catch(Exception ex) {
			throw new CryptoException(ex.getMessage());
		}
	}
	public boolean ECDSAVerify(int keyIndex, int keyType, byte[] dataInput, ECDSArefSignature refSig) throws CryptoException{
		try {
			return crypto.ECDSAVerify(keyIndex, keyType, dataInput, refSig);
		}
		catch(Exception ex) {
			throw new CryptoException(ex.getMessage());
		}	
	}
	public boolean ECDSAVerify(ECDSArefPublicKey refPublicKey, byte[] dataInput, ECDSArefSignature refSig) 
			throws CryptoException{
			try {
				return crypto.ECDSAVerify(refPublicKey, dataInput, refSig);
			}
			catch(Exception ex) {
				throw new CryptoException(ex.getMessage());
			}	
	}
	
	/**
	 * The only method with no try/catch, so any exception from the delegate reaches the caller
	 * unchanged.
	 */
	public String getCryptoName()
	{
		return crypto.getCryptoName();
	}
	
	/**
	 * Returns the delegate's int result as is; this method does not interpret it.
	 */
	public int generateInternalRSAKeyPair(int keyIndex, int keysize) throws CryptoException
	{
		try {
			return crypto.generateInternalRSAKeyPair(keyIndex, keysize);
		}
		catch(Exception ex) {
			throw new CryptoException(ex.getMessage());
		}	
	}

	/**
	 * The file operations forward names, positions and lengths unchanged and return the delegate's
	 * int or byte result.
	 */
	@Override
	public int hsmCreateFile(String fileName, int maxLength)
			throws CryptoException {
		try {
			return crypto.hsmCreateFile(fileName, maxLength);
		}
		catch(Exception ex) {
			throw new CryptoException(ex.getMessage());
		}	
	}

	@Override
	public byte[] hsmReadFile(String fileName, int startPosition,
			int readLength) throws CryptoException 
	{
		try {
			return crypto.hsmReadFile(fileName, startPosition, readLength);
		}
		catch(Exception ex) {
			throw new CryptoException(ex.getMessage());
		}	
	}

	@Override
	public int hsmWriteFile(String fileName, int startPosition, byte[] data)
			throws CryptoException {
		try {
			return crypto.hsmWriteFile(fileName, startPosition, data);
		}
		catch(Exception ex) {
			throw new CryptoException(ex.getMessage());
		}
	}

	@Override
	public int hsmDeleteFile(String fileName) throws CryptoException {
		try {
			return crypto.hsmDeleteFile(fileName);
		}
		catch(Exception ex) {
			throw new CryptoException(ex.getMessage());
		}
	}
	
	/**
	 * Applies the same key, input, IV-length and block-multiple checks as encrypt, and also
	 * defaults a null IV to zeros. It makes a single delegate call with no chunking and no
	 * try/catch, so delegate exceptions pass through unwrapped.
	 */
	@Override
	public byte[] calculateExtMAC(int algId, byte[] key, byte[] iv, byte[] input) throws CryptoException
	{
		SymmAlgo algo = new SymmAlgo(algId);
		
		if(key == null) throw new CryptoException("密钥为空");
		if(input == null) throw new CryptoException("输入数据为空");
		if(iv != null && iv.length != algo.getIvBlockLen()) throw new CryptoException("初始化向量非分组长度");
		if(input.length % algo.getBlockLen() != 0) throw new CryptoException("输入数据非分组长度的整数倍");
		
		if(iv == null) {
			iv = new byte[algo.getIvBlockLen()];
		}
		
		return crypto.calculateExtMAC(algId, key, iv, input);
	}
	
	/**
	 * Uses the same 1..2176 index check as the internal-key cipher methods, followed by a single
	 * unwrapped delegate call.
	 */
	@Override
	public byte[] calculateIntMAC(int algId, int keyIndex, byte[] iv, byte[] input) throws CryptoException
	{
		SymmAlgo algo = new SymmAlgo(algId);
		
		if(keyIndex < 1 || keyIndex > 2176)
		{
			throw new CryptoException("非法的密钥序号( " + keyIndex + " )");
		}
		if(input == null) throw new CryptoException("输入数据为空");
		if(iv != null && iv.length != algo.getIvBlockLen()) throw new CryptoException("初始化向量非分组长度");
		if(input.length % algo.getBlockLen() != 0) throw new CryptoException("输入数据非分组长度的整数倍");
		
		if(iv == null) {
			iv = new byte[algo.getIvBlockLen()];
		}
		
		return crypto.calculateIntMAC(algId, keyIndex, iv, input);
	}

}
