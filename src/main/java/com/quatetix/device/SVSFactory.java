/*
 * Lazily creates one shared signature-verification client under double-checked locking. It locates
 * and loads the config, initializes the socket pool from its size, server and timeouts, then
 * builds the device. A missing file or any failure is logged and rethrown as SVSException while
 * the instance stays null, so later calls retry.
 */
package com.quatetix.device;

import com.quatetix.device.bean.GlobalData;
import com.quatetix.device.bean.config.Profile;
import com.quatetix.device.crypto.ISVSCrypto;
import com.quatetix.device.crypto.SVSException;
import com.quatetix.device.socket.HSMPool;
import com.quatetix.device.svs.SVSDevice;

import java.io.FileNotFoundException;
import java.util.logging.Logger;

/**
 * 签名验证实例工厂.
 *
 *
 */
public class SVSFactory {
	private static Logger logger = GlobalData.logger;
	private static volatile ISVSCrypto instance = null;

	public static ISVSCrypto getInstance() throws SVSException {
		if (instance == null) {
			synchronized (SVSFactory.class) {
				if (instance == null) {
					try {
						String filepath = Profile.findCoinfigFilePath();
						if (filepath == null) {
							throw new FileNotFoundException("配置文件没找到");
						} else {
							Profile profile = Profile.getInstance();
							profile.loadConfig(filepath);
							// The pool is initialized first; if initialize throws, no device is
							// created or assigned.
							HSMPool p = HSMPool.getPool();
							p.initialize(profile.getConnectPoolSize(),
									profile.getServer(),
									profile.getConnectTimeout(),
									profile.getServiceTimeout());
							instance = new SVSDevice();
						}
					} catch (Exception e) {
						logger.severe("签名验证服务器初始化连接失败: " + e.getMessage());
						throw new SVSException("签名验证服务器初始化连接失败: " + e.getMessage());
					}
				}
			}
		}
		return instance;
	}

}
