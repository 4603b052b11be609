/*
 * Lazily creates one shared device manager. Double-checked locking on the class makes concurrent
 * first callers build it only once. isCard picks the device kind from an optional config file, and
 * only the card kind is supported. Every failure is logged and rethrown as CryptoException, and
 * the instance stays null, so a later call tries again.
 */
package com.quatetix.device;

import com.quatetix.device.bean.GlobalData;
import com.quatetix.device.bean.config.ParseConfigException;
import com.quatetix.device.bean.config.Profile;
import com.quatetix.device.crypto.CryptoException;
import com.quatetix.device.crypto.IMGRDevice;
import com.quatetix.device.mgr.CardManager;

import java.util.logging.Logger;

/**
 * 管理实例工厂.
 *
 *
 */
public class MGRFactory {
	public final static int CARD = 1;
	public final static int HSMM = 2;
	private static Logger logger = GlobalData.logger;
	/**
	 * volatile lets the unlocked first null check see a fully built manager.
	 */
	private static volatile IMGRDevice instance = null;
	private static Profile profile = null;

	public static IMGRDevice getInstance() throws CryptoException {
		if (instance == null) {
			synchronized (MGRFactory.class) {
				if (instance == null) {
					try{
						if(isCard()){
							logger.info("Crypto Device is Card");
							try {
								instance = new CardManager();
							} catch (Exception e) {
								throw new CryptoException("密码卡初始化失败: " + e.getMessage());
							}
						}else{
							//目前没有支持
							throw new RuntimeException("不支持");
						}
					}catch (Exception e) {
						// Keeps the shared value null after any failure, so the next getInstance
						// call repeats initialization.
						instance = null;
						logger.severe(e.getMessage());
						throw new CryptoException(e.getMessage());
					}
				}
			}
		}
		return instance;
	}

	/**
	 * Returns true with no config file found. Otherwise it loads the file into the shared profile
	 * and returns false only when the device type equals HSMM (2); a parse error becomes a
	 * RuntimeException.
	 */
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
		if(MGRFactory.HSMM == profile.getDeviceType()){
			return false;
		}
		return true;
	}
}
