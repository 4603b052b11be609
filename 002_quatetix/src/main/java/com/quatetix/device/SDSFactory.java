package com.quatetix.device;

import com.quatetix.device.bean.GlobalData;
import com.quatetix.device.bean.config.ParseConfigException;
import com.quatetix.device.bean.config.Profile;
import com.quatetix.device.crypto.CryptoException;
import com.quatetix.device.crypto.ISDSCrypto;
import com.quatetix.device.sds.CardDevice;
import com.quatetix.device.sds.CryptoDevice;
import com.quatetix.device.sds.HSMDevice;
import com.quatetix.device.socket.HSMPool;

import java.io.File;
import java.util.logging.Logger;

/**
 * 对称实例工厂.
 *
 *
 */
public class SDSFactory {
	public final static int SOFT = 0;
	public final static int CARD = 1;
	public final static int HSMM = 2;
	private static Logger logger = GlobalData.logger;
	private static ISDSCrypto instance = null;
	private static Profile profile = null;

	public static ISDSCrypto getInstance() throws CryptoException {
		if (instance == null) {
			synchronized (SDSFactory.class) {
				if (instance == null) {
					try {
						if(isCard()){
							logger.info("Crypto Device is Card");
							try {
								instance = new CryptoDevice(new CardDevice());
							} catch (Exception e) {
								throw new CryptoException("密码卡初始化失败: " + e.getMessage());
							}
						}else{
							logger.info("Crypto Device is HSM");
							try {
								HSMPool p = HSMPool.getPool();
								p.initialize(profile.getConnectPoolSize(),
										profile.getServer(),
										profile.getConnectTimeout(),
										profile.getServiceTimeout());
								instance = new CryptoDevice(new HSMDevice());
							} catch (Exception e) {
								throw new CryptoException("密码机初始化连接失败: " + e.getMessage());
							}
						}
					}catch (Exception e) {
						instance = null;
						logger.severe(e.getMessage());
						throw new CryptoException(e.getMessage());
					}
				}
			}
		}
		return instance;
	}

	public static ISDSCrypto getInstance(String UserConfigFile ) throws CryptoException {
		if (instance == null) {
			synchronized (SDSFactory.class) {
				if (instance == null) {
					try {
						logger.info("ISDSCrypto before read swsds.ini from UserConfigFile="+UserConfigFile);
						profile = Profile.getInstance();

						File con_file = new File(UserConfigFile);
						if (con_file.exists()==false ) {
							instance = null;
							logger.severe("SwxaProvider参数指定的配置文件不存在. ");
							throw new CryptoException( "SwxaProvider参数指定的配置文件不存在. ");
						}
						try {
							profile.loadConfig(UserConfigFile);
						} catch (ParseConfigException e) {
							throw new RuntimeException(e.getMessage());
						}
						logger.info("ISDSCrypto read swsds.ini from UserConfigFile="+UserConfigFile);
						logger.info("Crypto Device is HSM");
						try {
							HSMPool p = HSMPool.getPool();
							p.initialize(profile.getConnectPoolSize(),
									profile.getServer(),
									profile.getConnectTimeout(),
									profile.getServiceTimeout());
							instance = new CryptoDevice(new HSMDevice());
						} catch (Exception e) {
							throw new CryptoException("密码机初始化连接失败: " + e.getMessage());
						}
					}catch (Exception e) {
						instance = null;
						logger.severe(e.getMessage());
						throw new CryptoException(e.getMessage());
					}

				}
			}
		}
		return instance;
	}

	private static boolean isCard(){
		String filepath = Profile.findCoinfigFilePath();
		if (filepath==null) {
			return true;
		} else {
			profile = Profile.getInstance();
		}
		try {
			profile.loadConfig(filepath);
		} catch (ParseConfigException e) {
			throw new RuntimeException(e.getMessage());
		}
		if(SDSFactory.HSMM == profile.getDeviceType()){
			return false;
		}
		return true;
	}
}
