package com.quatetix.device.card.local;

import com.quatetix.device.bean.IRSAPrivateKey;
import com.quatetix.device.bean.IRSAPublicKey;
import com.quatetix.device.bean.SM2refCipher;
import com.quatetix.device.bean.SM2refPrivateKey;
import com.quatetix.device.bean.SM2refPublicKey;
import com.quatetix.device.bean.SM2refSignature;
import com.quatetix.device.card.bean.RetVal;

/**
 * Java front for the native card library. Every native method returns a RetVal whose code must be
 * checked before its object is used.
 */
public class Device {
	/**
	 * Name of the library already loaded. It stays null until a load succeeds, so a failed load is
	 * tried again on the next call.
	 */
	private static String provider = null;
	
	public static String getProvider(){
		return provider;
	}
	
	private Device() {
		
	}
	
	/**
	 * The first provider that loads wins for the life of the JVM. A later call with another name
	 * loads nothing new and gets a Device bound to the first library. Each call returns a new
	 * instance, but all instances share the one loaded library.
	 */
	public static Device getInstance(String provider){
		if(Device.provider == null){
			synchronized (Device.class) {
				if(Device.provider == null){
					try {
						// The native methods below can only be called after this load. Calling
						// them without it throws UnsatisfiedLinkError.
						System.loadLibrary(provider);
					} catch (UnsatisfiedLinkError e) {
						//这里会再抛一个异常，至少提供更友好的提示信息
						System.out.println("native lib(" + provider + ") not found in java.library.path: " + System.getProperty("java.library.path"));
						// Throws again with the search path added, so the caller sees where the
						// JVM looked. The original error is only appended as text.
						throw new UnsatisfiedLinkError("native lib(" + provider + ") not found in java.library.path: " + System.getProperty("java.library.path") +
								"\n" + e);
					}
					// Set only after loadLibrary returns, so a name that failed to load is never
					// recorded.
					Device.provider = provider;
				}
			}
		}
		// Handles are not kept here. Callers pass the device and session handles from openDevice
		// and openSession to every call, and close them themselves.
		return new Device();
	}
	/**
	 * 打开设备
	 * @return 设备句柄，stat编码
	 */
	public native RetVal openDevice();
	/**
	 * 关闭设备
	 * @param devicehandle 设备句柄
	 * @return stat编码
	 */
	public native RetVal closeDevice(long devicehandle);
	/**
	 * 开启会话
	 * @param devicehandle 设备句柄
	 * @return 会话句柄，stat编码
	 */
	public native RetVal openSession(long devicehandle);
	/**
	 * 关闭会话
	 * @param sessionhandle 会话句柄
	 * @return stat编码
	 */
	public native RetVal closeSession(long sessionhandle);
	/**
	 * 产生随机序列
	 * @param sessionhandle 会话句柄
	 * @param len 生成字节数
	 * @return byte[]，stat编码
	 */
	public native RetVal genRandom(long sessionhandle, int len);
	/**
	 * 生成RSA密钥对
	 * @param sessionhandle 会话句柄
	 * @param keybits 密钥长度(位)
	 * @return 公钥
	 */
	public native RetVal genRSAKeyPair(long sessionhandle, int keybits);
	/**
	 * 查看密钥状态
	 * @param sessionhandle 会话句柄
	 * @param keytype 密钥类型 
	 * @param keyindex 密钥编号
	 * @return stat
	 */
	public native RetVal checkRSAKeyPair(long sessionhandle, int keytype,
			int keyindex);
	/**
	 * 导出RSA公钥
	 * @param sessionhandle 会话句柄
	 * @param keyindex 密钥编号
	 * @param keytype 密钥类型
	 * @return irsapublickKey
	 */
	public native RetVal exportRSAPublicKey(long sessionhandle, int keyindex,
			int keytype);
	/**
	 * RSA公钥运算
	 * @param sessionhandle 会话句柄
	 * @param keyindex 公钥索引
	 * @param keytype 公钥类型
	 * @param input 输入数据
	 * @return byte[]
	 */
	public native RetVal rsaPublicOperation(long sessionhandle, int keyindex,
			int keytype, byte[] input);
	/**
	 * RSA公钥运算
	 * @param sessionhandle 会话句柄
	 * @param irsaPublicKey rsa公钥
	 * @param input 输入数据
	 * @return byte[]
	 */
	public native RetVal rsaPublicOperation(long sessionhandle,
			IRSAPublicKey irsaPublicKey, byte[] input);
	/**
	 * RSA私钥运算
	 * @param sessionhandle 会话句柄
	 * @param keyindex 私钥索引
	 * @param keytype 私钥类型
	 * @param input 待加密数据
	 * @return byte[]
	 */
	public native RetVal rsaPrivateOperation(long sessionhandle, int keyindex,
			int keytype, byte[] input);
	/**
	 * RSA私钥运算
	 * @param sessionhandle 会话句柄
	 * @param irsaPrivateKey rsa私钥
	 * @param input 待加密数据
	 * @return byte[]
	 */
	public native RetVal rsaPrivateOperation(long sessionhandle,
			IRSAPrivateKey irsaPrivateKey, byte[] input);
	/**
	 * 查看对称密钥状态
	 * @param sessionhandle 会话句柄
	 * @param keyindex 对称密钥索引
	 * @return stat
	 */
	public native RetVal checkSymmetryKey(long sessionhandle, int keyindex);
	/**
	 * 对称加密
	 * @param sessionhandle 会话句柄
	 * @param alg 算法标识
	 * @param key 外部密钥
	 * @param iv 初始向量
	 * @param data 加密数据
	 * @return byte[]
	 */
	public native RetVal symmetryEncrypt(long sessionhandle, int alg,
			byte[] key, byte[] iv, byte[] data);
	/**
	 * 对称解密
	 * @param sessionhandle 会话句柄
	 * @param alg 算法标识
	 * @param key 外部密钥
	 * @param iv 初始向量
	 * @param data 待解密数据
	 * @return byte[]
	 */
	public native RetVal symmetryDecrypt(long sessionhandle, int alg,
			byte[] key, byte[] iv, byte[] data);
	/**
	 * 对称加密
	 * @param sessionhandle 会话句柄
	 * @param alg 算法标识
	 * @param keyindex 密钥索引
	 * @param iv 初始向量
	 * @param data 加密数据
	 * @return byte[]
	 */
	public native RetVal symmetryEncrypt(long sessionhandle, int alg,
			int keyindex, byte[] iv, byte[] data);
	/**
	 * 对称解密
	 * @param sessionhandle 会话句柄
	 * @param alg 算法标识
	 * @param keyindex 密钥索引
	 * @param iv 初始向量
	 * @param data 待解密数据
	 * @return byte[]
	 */
	public native RetVal symmetryDecrypt(long sessionhandle, int alg,
			int keyindex, byte[] iv, byte[] data);
	/**
	 * 生成ECC密钥对
	 * @param sessionhandle 会话句柄
	 * @param keybits 密钥长度
	 * @return sm2refPublicKey
	 */
	public native RetVal genECCKeyPair(long sessionhandle, int keybits);
	/**
	 * 导出ECC加密公钥
	 * @param sessionhandle 会话句柄
	 * @param index 密钥索引
	 * @return sm2refPublicKey
	 */
	public native RetVal exportECCEncPublicKey(long sessionhandle, int index);
	/**
	 * 导出ECC签名公钥
	 * @param sessionhandle 会话句柄
	 * @param index 密钥索引
	 * @return sm2refPublicKey
	 */
	public native RetVal exportECCSignPublicKey(long sessionhandle, int index);
	/**
	 * 查看ECC密钥状态
	 * @param sessionhandle 会话句柄
	 * @param keytype 密钥类型
	 * @param keyindex 密钥索引
	 * @return stat
	 */
	public native RetVal checkECCKeyPair(long sessionhandle, int keytype,
			int keyindex);
	/**
	 * ECC签名
	 * @param sessionhandle 会话句柄
	 * @param keyindex 密钥索引
	 * @param keytype 密钥类型
	 * @param hashvalue Hash值
	 * @return sm2refSignature
	 */
	public native RetVal eccSign(long sessionhandle, int keyindex, int keytype,
			byte[] hashvalue);
	/**
	 * ECC验签
	 * @param sessionhandle 会话句柄
	 * @param keyindex 密钥索引
	 * @param keytype 密钥类型
	 * @param signature 签名值
	 * @param hashvalue Hash值
	 * @return stat
	 */
	public native RetVal eccVerify(long sessionhandle, int keyindex,
			int keytype, SM2refSignature signature, byte[] hashvalue);
	/**
	 * ECC签名
	 * @param sessionhandle 会话句柄
	 * @param sm2privatekey 签名私钥
	 * @param alg 算法标识
	 * @param sourcebuf Hash值
	 * @return sm2refSignature
	 */
	public native RetVal eccSign(long sessionhandle,
			SM2refPrivateKey sm2privatekey, int alg, byte[] sourcebuf);
	/**
	 * ECC验签
	 * @param sessionhandle 会话句柄
	 * @param sm2publicKey 验签公钥
	 * @param alg 算法标识
	 * @param sm2signature 签名值
	 * @param sourcebuf Hash值
	 * @return stat
	 */
	public native RetVal eccVerify(long sessionhandle,
			SM2refPublicKey sm2publicKey, int alg,
			SM2refSignature sm2signature, byte[] sourcebuf);
	/**
	 * ECC加密
	 * @param sessionhandle 会话句柄
	 * @param keyindex 密钥索引
	 * @param keytype 密钥类型
	 * @param source 待加密数据
	 * @return sm2refCipher
	 */
	public native RetVal eccEncrypt(long sessionhandle, int keyindex,
			int keytype, byte[] source);
	/**
	 * ECC解密
	 * @param sessionhandle  会话句柄
	 * @param keyindex 密钥索引
	 * @param keytype 密钥类型
	 * @param sm2cipher sm2refCipher
	 * @return byte[]
	 */
	public native RetVal eccDecrypt(long sessionhandle, int keyindex,
			int keytype, SM2refCipher sm2cipher);
	/**
	 * ECC加密
	 * @param sessionhandle 会话句柄
	 * @param sm2publicKey 加密公钥
	 * @param alg 算法标识
	 * @param source 待加密数据
	 * @return sm2refCipher
	 */
	public native RetVal eccEncrypt(long sessionhandle,
			SM2refPublicKey sm2publicKey, int alg, byte[] source);
	/**
	 * ECC解密
	 * @param sessionhandle 会话句柄
	 * @param sm2privateKey 解密私钥
	 * @param alg 算法标识
	 * @param sm2cipher sm2refCipher
	 * @return byte[]
	 */
	public native RetVal eccDecrypt(long sessionhandle,
			SM2refPrivateKey sm2privateKey, int alg, SM2refCipher sm2cipher);
}
