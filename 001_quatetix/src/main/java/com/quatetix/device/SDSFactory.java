package com.quatetix.device;

import com.quatetix.device.bean.GlobalData;
import com.quatetix.device.bean.config.ParseConfigException;
import com.quatetix.device.bean.config.Profile;
import com.quatetix.device.bean.config.userConfig;
import com.quatetix.device.crypto.CryptoException;
import com.quatetix.device.crypto.ISDSCrypto;
import com.quatetix.device.sds.CardDevice;
import com.quatetix.device.sds.CryptoDevice;
import com.quatetix.device.sds.HSMDevice;
import com.quatetix.device.socket.HSMPool;

import java.io.File;
import java.util.logging.Logger;

/**
 * 密码设备工厂
 * 
 * 密码设备根据配置不同分为密码卡和密码机实现。
 */
public class SDSFactory {

	public static final int SOFT = 0;// 软算法实现
	public static final int CARD = 1;// 密码卡实现
	public static final int HSMM = 2;// 密码机实现

	private static Logger logger = GlobalData.logger;

	private static ISDSCrypto instance = null;
	private static Profile profile = null;

	/**
	 * 获取设备默认实例
	 * 
	 * @return ISDSCrypto
	 * @throws CryptoException
	 */
	public static ISDSCrypto getInstance() throws CryptoException {
		// 双检查加锁
		if (instance == null) {
			synchronized (SDSFactory.class) {
				if (instance == null) {
					try {
						// 查找配置情况
						if (isCard()) {
							logger.info("Crypto Device is Card");
							try {
								instance = new CryptoDevice(new CardDevice());
							} catch (Exception ex) {
								logger.severe(
										"密码卡初始化失败: " + ex.getMessage());
								throw new CryptoException("密码卡初始化失败: " + ex.getMessage());
							}
						} else {
							logger.info("Crypto Device is HSM");
							try {
								HSMPool pool = HSMPool.getPool();
								pool.initialize(profile.getConnectPoolSize(),
										profile.getServer(),
										profile.getConnectTimeout(),
										profile.getServiceTimeout());
								instance = new CryptoDevice(new HSMDevice());
							} catch (Exception ex) {
								logger.severe(
										"密码机初始化连接失败:ISDSCrypto CryptoDevice(new HSMDevice())  Error! Message="
												+ ex.getMessage());
								throw new CryptoException(
										"密码机初始化连接失败: " + ex.getMessage());
							}
						}
					} catch (Exception ex) {
						instance = null;
						logger.severe(
								"ISDSCrypto getInstance() Error! Message="
										+ ex.getMessage());
						throw new CryptoException(ex.getMessage());
					}
				}
			}
		}

		return instance;
	}

	/**
	 * 根据用户配置获取指定设备的实例
	 * 
	 * @param UserConfigFile
	 *            配置文件
	 * @return ISDSCrypto
	 * @throws CryptoException
	 */
	public static ISDSCrypto getInstance(String UserConfigFile)
			throws CryptoException {
		// 双检查加锁
		if (instance == null) {
			synchronized (SDSFactory.class) {
				if (instance == null) {
					try {
						// 查找配置情况
						profile = new Profile();
						if (!(new File(UserConfigFile).exists())) {
							instance = null;
							logger.severe(
									"SwxaProvider参数指定的配置文件不存在. UserConfigFile= "
											+ UserConfigFile);
							throw new CryptoException(
									"SwxaProvider参数指定的配置文件不存在. UserConfigFile=  "
											+ UserConfigFile);
						}

						try {
							// 解析配置文件
							profile.loadConfig(UserConfigFile);
						} catch (ParseConfigException ex) {
							logger.severe(
									"ISDSCrypto loadConfig  Error! UserConfigFile="
											+ UserConfigFile);
							throw new RuntimeException(ex.getMessage());
						}

						int deviceType = profile.getDeviceType();

						if (deviceType == CARD) {
							logger.info("Crypto Device is Card");
							try {
								instance = new CryptoDevice(new CardDevice());
							} catch (Exception ex) {
								logger.severe(
										"密码卡初始化失败:ISDSCrypto CryptoDevice(new CardDevice())  Error! Message="
												+ ex.getMessage());
								throw new CryptoException(
										"密码卡初始化失败: " + ex.getMessage());
							}
						} else {
							logger.info("Crypto Device is HSM");
							try {
								HSMPool pool = HSMPool.getPool();
								pool.initialize(profile.getConnectPoolSize(),
										profile.getServer(),
										profile.getConnectTimeout(),
										profile.getServiceTimeout());
								instance = new CryptoDevice(new HSMDevice());
							} catch (Exception ex) {
								logger.severe(
										"密码机初始化连接失败:ISDSCrypto CryptoDevice(new HSMDevice())  Error! Message="
												+ ex.getMessage());
								throw new CryptoException(
										"密码机初始化连接失败: " + ex.getMessage());
							}
						}

					} catch (Exception ex) {
						instance = null;
						logger.severe(
								"ISDSCrypto getInstance(String UserConfigFile) Error! Message="
										+ ex.getMessage());
						throw new CryptoException(ex.getMessage());
					}
				}
			}
		}

		return instance;
	}

	/**
	 * 根据用户配置获取指定设备的实例
	 * 
	 * @param iUserConfig 用户配置
	 * @return ISDSCrypto
	 * @throws CryptoException
	 */
	public static ISDSCrypto getInstance(userConfig iUserConfig)
			throws CryptoException {
		// 双检查加锁
		if (instance == null) {
			synchronized (SDSFactory.class) {
				if (instance == null) {
					try {
						// 查找配置情况
						profile = new Profile();
						if (iUserConfig == null) {
							instance = null;
							logger.severe("SwxaProvider参数指定的配置参数错误！ 参数userConfig = null. ");
							throw new CryptoException("SwxaProvider参数指定的配置参数错误！ 参数userConfig = null. ");
						}

						try {
							// 解析配置文件
							profile.loadConfig(iUserConfig);
						} catch (ParseConfigException ex) {
							logger.severe(
									"ISDSCrypto loadConfig  Error! iUserConfig="
											+ iUserConfig.toString());
							throw new RuntimeException(ex.getMessage());
						}

						int deviceType = profile.getDeviceType();

						if (deviceType == CARD) {
							logger.info("Crypto Device is Card");
							try {
								instance = new CryptoDevice(new CardDevice());
							} catch (Exception ex) {
								logger.severe(
										"密码卡初始化失败:ISDSCrypto CryptoDevice(new CardDevice())  Error! Message="
												+ ex.getMessage());
								throw new CryptoException(
										"密码卡初始化失败: " + ex.getMessage());
							}
						} else {
							logger.info("Crypto Device is HSM");
							try {
								HSMPool pool = HSMPool.getPool();
								pool.initialize(profile.getConnectPoolSize(),
										profile.getServer(),
										profile.getConnectTimeout(),
										profile.getServiceTimeout());
								instance = new CryptoDevice(new HSMDevice());
							} catch (Exception ex) {
								logger.severe(
										"密码机初始化连接失败:ISDSCrypto CryptoDevice(new HSMDevice())  Error! Message="
												+ ex.getMessage());
								throw new CryptoException(
										"密码机初始化连接失败: " + ex.getMessage());
							}
						}

					} catch (Exception ex) {
						instance = null;
						logger.severe(
								"ISDSCrypto getInstance(userConfig iUserConfig) Error! Message="
										+ ex.getMessage());
						throw new CryptoException(ex.getMessage());
					}
				}
			}
		}

		return instance;
	}

	/**
	 * 重置连接池后，根据用户配置重新获取指定设备的实例
	 * 
	 * @param iUserConfig 用户配置
	 * @return ISDSCrypto
	 * @throws CryptoException
	 */
	public static ISDSCrypto reGetInstance(userConfig iUserConfig)
			throws CryptoException {
		// 丢弃旧实例并重建连接池
		synchronized (SDSFactory.class) {
			instance = null;
			HSMPool.releaseAndNewPool();
		}
		// 双检查加锁
		if (instance == null) {
			synchronized (SDSFactory.class) {
				if (instance == null) {
					try {
						// 查找配置情况
						profile = new Profile();
						if (iUserConfig == null) {
							instance = null;
							logger.severe("SwxaProvider参数指定的配置参数错误！ 参数userConfig = null. ");
							throw new CryptoException("SwxaProvider参数指定的配置参数错误！ 参数userConfig = null. ");
						}

						try {
							// 解析配置文件
							profile.loadConfig(iUserConfig);
						} catch (ParseConfigException ex) {
							logger.severe(
									"ISDSCrypto loadConfig  Error! iUserConfig="
											+ iUserConfig.toString());
							throw new RuntimeException(ex.getMessage());
						}

						int deviceType = profile.getDeviceType();

						if (deviceType == CARD) {
							logger.info("Crypto Device is Card");
							try {
								instance = new CryptoDevice(new CardDevice());
							} catch (Exception ex) {
								logger.severe(
										"密码卡初始化失败:ISDSCrypto CryptoDevice(new CardDevice())  Error! Message="
												+ ex.getMessage());
								throw new CryptoException(
										"密码卡初始化失败: " + ex.getMessage());
							}
						} else {
							logger.info("Crypto Device is HSM");
							try {
								HSMPool pool = HSMPool.getPool();
								pool.initialize(profile.getConnectPoolSize(),
										profile.getServer(),
										profile.getConnectTimeout(),
										profile.getServiceTimeout());
								instance = new CryptoDevice(new HSMDevice());
							} catch (Exception ex) {
								logger.severe(
										"密码机初始化连接失败:ISDSCrypto CryptoDevice(new HSMDevice())  Error! Message="
												+ ex.getMessage());
								throw new CryptoException(
										"密码机初始化连接失败: " + ex.getMessage());
							}
						}

					} catch (Exception ex) {
						instance = null;
						logger.severe(
								"ISDSCrypto getInstance(userConfig iUserConfig) Error! Message="
										+ ex.getMessage());
						throw new CryptoException(ex.getMessage());
					}
				}
			}
		}

		return instance;
	}
	
	/**
	 * 判定该环境配置是否为密码卡
	 * 
	 * @return true使用的Card, false使用的HSM
	 */
	private static boolean isCard() {

		String path = Profile.findCoinfigFilePath();
		if (path == null) {
			return true;
		} else {
			profile = new Profile();
			try {
				profile.loadConfig(path);// 加载配置文件
			} catch (ParseConfigException ex) {// 加载配置文件错误抛出异常
				throw new RuntimeException(ex.getMessage());
			}
			if (HSMM == profile.getDeviceType()) {// 判断密码机配置
				return false;// 使用的密码机
			} else {
				return true;// 使用的密码卡
			}
		}
	}

}
