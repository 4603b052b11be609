/*
 * Lazily builds one shared ISDSCrypto for the whole process, wrapping either a CardDevice or an
 * HSMDevice reached through the HSMPool socket pool. The device type comes from a Profile, loaded
 * from a config file path, an HsmConfig, a userConfig, or, in the no-argument call, a config file
 * that Profile locates itself. Each getInstance overload uses double-checked locking on the class
 * monitor with a volatile instance, so once an instance exists, later calls return it and ignore
 * their arguments. Any failure resets instance to null and surfaces as CryptoException, so the
 * next call retries. reGetInstance drops the current instance and pool before rebuilding.
 */
package com.quatetix.device;

import com.quatetix.device.bean.GlobalData;
import com.quatetix.device.bean.config.HsmConfig;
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

public class SDSFactory {
    // 软加密机
    public static final int SOFT = 0;
    // 密码卡
    public static final int CARD = 1;
    // 硬加密机
    public static final int HSMM = 2;

    //日志
    private static Logger logger = GlobalData.logger;
    /**
     * Shared by every entry point; volatile so that a thread skipping the lock on the outer null
     * check sees a fully built object.
     */
    private static volatile ISDSCrypto instance = null;
    /**
     * Holds the most recently loaded Profile; replaced by each build path and by isCard, and read
     * in the HSM branches for pool size, server, timeouts and config path.
     */
    private static Profile profile = null;

    /**
     * Chooses the device through isCard rather than an argument; when no config file is found
     * isCard reports a card, so the card branch runs without ever loading a profile.
     */
    public static ISDSCrypto getInstance() throws CryptoException {
        if (instance == null) {
            synchronized (SDSFactory.class) {
                if (instance == null) {
                    try {
                        // isCard can throw a RuntimeException when the config file fails to parse;
                        // the outer catch turns it into a CryptoException like any other failure.
                        if (isCard()) {
                            logger.info("Crypto Device is Card");
                            try {
                                instance = new CryptoDevice(new CardDevice());
                            } catch (Exception e2) {
                                logger.severe("密码卡初始化失败: " + e2.getMessage());
                                throw new CryptoException("密码卡初始化失败: " + e2.getMessage());
                            }
                        } else {
                            logger.info("Crypto Device is HSM");
                            //连接HSM
                            try {
                                HSMPool socketPool = HSMPool.getPool();
                                // The pool is initialized before the device is built, so HSMDevice
                                // is constructed against a ready pool; profile is non-null here
                                // because isCard loaded it when it returned false.
                                socketPool.initialize(profile.getConnectPoolSize(), profile.getServer(), profile.getConnectTimeout(), profile.getServiceTimeout());
                                // Only this overload and the file-path overload start the
                                // watchdog; the HsmConfig and userConfig overloads skip it.
                                socketPool.startWatchDog(profile.getConfigFilePath());
                                instance = new CryptoDevice(new HSMDevice());
                            } catch (Exception e3) {
                                logger.severe("密码机初始化连接失败:" + "ISDSCrypto CryptoDevice(new HSMDevice())  Error! Message=" + e3.getMessage());
                                throw new CryptoException("密码机初始化连接失败: " + e3.getMessage());
                            }
                        }
                    } catch (Exception e) {
                        // Also catches the CryptoExceptions thrown just above, so those failures
                        // are logged twice and rewrapped carrying only the message; clearing
                        // instance guarantees a later call attempts the build again.
                        instance = null;
                        logger.severe("ISDSCrypto getInstance() Error! Message=" + e.getMessage());
                        throw new CryptoException(e.getMessage());
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Once an instance exists, the file path is not checked or loaded at all and the existing
     * instance is returned.
     */
    public static ISDSCrypto getInstance(String userConfigFile) throws CryptoException {
        if (instance == null) {
            synchronized (SDSFactory.class) {
                if (instance == null) {
                    try {
                        // The shared profile is replaced before the file is validated, so a failed
                        // call still leaves a fresh, unloaded Profile behind.
                        profile = new Profile();

                        File file = new File(userConfigFile);
                        // A missing file raises CryptoException here, which the outer catch logs
                        // again and rewraps.
                        if (!file.exists()) {
                            instance = null;
                            logger.severe("SwxaProvider参数指定的配置文件不存在. UserConfigFile= " + userConfigFile);
                            throw new CryptoException("SwxaProvider参数指定的配置文件不存在. UserConfigFile=  " + userConfigFile);
                        }

                        try {
                            profile.loadConfig(userConfigFile);
                        } catch (ParseConfigException e) {
                            logger.severe("ISDSCrypto loadConfig  Error! UserConfigFile=" + userConfigFile);
                            // The parse error becomes a RuntimeException only to leave this block;
                            // the outer catch converts it back into a CryptoException with the
                            // same message.
                            throw new RuntimeException(e.getMessage());
                        }

                        int iDeviceType = profile.getDeviceType();
                        // Only CARD is tested; any other type value takes the HSM path, so type 1
                        // builds a card device while 0 or 2 both build an HSM device.
                        if (iDeviceType == CARD) {
                            logger.info("Crypto Device is Card");
                            // This branch also prints to standard output in addition to logging.
                            System.out.println("Crypto Device is Card");
                            try {
                                instance = new CryptoDevice(new CardDevice());
                            } catch (Exception e1) {
                                logger.severe("密码卡初始化失败:" + "ISDSCrypto CryptoDevice(new CardDevice())  Error! Message=" + e1.getMessage());
                                throw new CryptoException("密码卡初始化失败: " + e1.getMessage());
                            }
                        } else {
                            logger.info("Crypto Device is HSM");
                            //连接HSM
                            try {
                                HSMPool socketPool = HSMPool.getPool();
                                socketPool.initialize(profile.getConnectPoolSize(), profile.getServer(), profile.getConnectTimeout(), profile.getServiceTimeout());
                                // Starts the watchdog on the config path recorded by the profile,
                                // after initialize has set the pool up.
                                socketPool.startWatchDog(profile.getConfigFilePath());
                                instance = new CryptoDevice(new HSMDevice());
                            } catch (Exception e3) {
                                logger.severe("密码机初始化连接失败:" + "ISDSCrypto CryptoDevice(new HSMDevice())  Error! Message=" + e3.getMessage());
                                throw new CryptoException("密码机初始化连接失败: " + e3.getMessage());
                            }
                        }
                    } catch (Exception e) {
                        instance = null;
                        logger.severe("ISDSCrypto getInstance(String UserConfigFile) Error! Message=" + e.getMessage());
                        throw new CryptoException(e.getMessage());
                    }
                }
            }
        }
        // Returns the same object to all callers until reGetInstance resets it.
        return instance;
    }

    /**
     * Same flow as the file-path overload, but the settings come from an in-memory HsmConfig and
     * no watchdog is started.
     */
    public static ISDSCrypto getInstance(HsmConfig hsmConfig) throws CryptoException {
        if (instance == null) {
            synchronized (SDSFactory.class) {
                if (instance == null) {
                    try {
                        profile = new Profile();

                        // The null check comes after the shared profile has already been replaced;
                        // throwing here lands in the outer catch like every other failure.
                        if (hsmConfig == null) {
                            instance = null;
                            logger.severe("SwxaProvider参数指定的配置参数错误！ 参数hsmConfig = null. ");
                            throw new CryptoException("SwxaProvider参数指定的配置参数错误！ 参数hsmConfig = null. ");
                        }

                        try {
                            profile.loadConfig(hsmConfig);
                        } catch (ParseConfigException e) {
                            // hsmConfig is known non-null at this point, so toString cannot fail
                            // on a null reference.
                            logger.severe("ISDSCrypto loadConfig  Error! hsmConfig=" + hsmConfig.toString());
                            throw new RuntimeException(e.getMessage());
                        }

                        int iDeviceType = profile.getDeviceType();
                        if (iDeviceType == CARD) {
                            logger.info("Crypto Device is Card");
                            try {
                                instance = new CryptoDevice(new CardDevice());
                            } catch (Exception e1) {
                                logger.severe("密码卡初始化失败:" + "ISDSCrypto CryptoDevice(new CardDevice())  Error! Message=" + e1.getMessage());
                                throw new CryptoException("密码卡初始化失败: " + e1.getMessage());
                            }
                        } else {
                            logger.info("Crypto Device is HSM");
                            //连接HSM
                            try {
                                HSMPool socketPool = HSMPool.getPool();
                                // Unlike the no-argument and file-path overloads, no watchdog is
                                // started after initialization.
                                socketPool.initialize(profile.getConnectPoolSize(), profile.getServer(), profile.getConnectTimeout(), profile.getServiceTimeout());
                                instance = new CryptoDevice(new HSMDevice());
                            } catch (Exception e3) {
                                logger.severe("密码机初始化连接失败:" + "ISDSCrypto CryptoDevice(new HSMDevice())  Error! Message=" + e3.getMessage());
                                throw new CryptoException("密码机初始化连接失败: " + e3.getMessage());
                            }
                        }
                    } catch (Exception e) {
                        instance = null;
                        logger.severe("ISDSCrypto getInstance(userConfig iUserConfig) Error! Message=" + e.getMessage());
                        throw new CryptoException(e.getMessage());
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Builds from a userConfig object and follows the same steps as the HsmConfig overload, again
     * without a watchdog.
     */
    public static ISDSCrypto getInstance(userConfig iUserConfig) throws CryptoException {
        if (instance == null) {
            synchronized (SDSFactory.class) {
                if (instance == null) {
                    try {
                        profile = new Profile();

                        // A null config is rejected before loadConfig runs, so loadConfig never
                        // receives null from this path.
                        if (iUserConfig == null) {
                            instance = null;
                            logger.severe("SwxaProvider参数指定的配置参数错误！ 参数userConfig = null. ");
                            throw new CryptoException("SwxaProvider参数指定的配置参数错误！ 参数userConfig = null. ");
                        }

                        try {
                            profile.loadConfig(iUserConfig);
                        } catch (ParseConfigException e) {
                            logger.severe("ISDSCrypto loadConfig  Error! iUserConfig=" + iUserConfig.toString());
                            throw new RuntimeException(e.getMessage());
                        }

                        int iDeviceType = profile.getDeviceType();
                        if (iDeviceType == CARD) {
                            logger.info("Crypto Device is Card");
                            try {
                                instance = new CryptoDevice(new CardDevice());
                            } catch (Exception e1) {
                                logger.severe("密码卡初始化失败:" + "ISDSCrypto CryptoDevice(new CardDevice())  Error! Message=" + e1.getMessage());
                                throw new CryptoException("密码卡初始化失败: " + e1.getMessage());
                            }
                        } else {
                            logger.info("Crypto Device is HSM");
                            //连接HSM
                            try {
                                HSMPool socketPool = HSMPool.getPool();
                                socketPool.initialize(profile.getConnectPoolSize(), profile.getServer(), profile.getConnectTimeout(), profile.getServiceTimeout());
                                instance = new CryptoDevice(new HSMDevice());
                            } catch (Exception e3) {
                                logger.severe("密码机初始化连接失败:" + "ISDSCrypto CryptoDevice(new HSMDevice())  Error! Message=" + e3.getMessage());
                                throw new CryptoException("密码机初始化连接失败: " + e3.getMessage());
                            }
                        }
                    } catch (Exception e) {
                        instance = null;
                        logger.severe("ISDSCrypto getInstance(userConfig iUserConfig) Error! Message=" + e.getMessage());
                        throw new CryptoException(e.getMessage());
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Rebuilds unconditionally from the given userConfig. The method holds the class monitor
     * throughout and the nested blocks re-enter the same monitor, so no other builder can run
     * between the reset and the rebuild.
     */
    public static synchronized ISDSCrypto reGetInstance(userConfig iUserConfig) throws CryptoException {
        synchronized (SDSFactory.class) {
            // Existing callers keep whatever reference they already hold; only later calls see the
            // rebuilt instance.
            instance = null;
            // The pool is replaced even when the new config selects a card, so HSM connections are
            // dropped on every rebuild.
            HSMPool.releaseAndNewPool();
        }

        // Because instance was just set to null under the held monitor, this check and the one
        // below always pass here.
        if (instance == null) {
            synchronized (SDSFactory.class) {
                if (instance == null) {
                    try {
                        profile = new Profile();

                        // A null config fails after the old instance and pool are already gone,
                        // leaving instance null until a later successful call.
                        if (iUserConfig == null) {
                            instance = null;
                            logger.severe("SwxaProvider参数指定的配置参数错误！ 参数userConfig = null. ");
                            throw new CryptoException("SwxaProvider参数指定的配置参数错误！ 参数userConfig = null. ");
                        }

                        try {
                            profile.loadConfig(iUserConfig);
                        } catch (ParseConfigException e) {
                            logger.severe("ISDSCrypto loadConfig  Error! iUserConfig=" + iUserConfig.toString());
                            throw new RuntimeException(e.getMessage());
                        }

                        int iDeviceType = profile.getDeviceType();
                        if (iDeviceType == CARD) {
                            logger.info("Crypto Device is Card");
                            try {
                                instance = new CryptoDevice(new CardDevice());
                            } catch (Exception e1) {
                                logger.severe("密码卡初始化失败:" + "ISDSCrypto CryptoDevice(new CardDevice())  Error! Message=" + e1.getMessage());
                                throw new CryptoException("密码卡初始化失败: " + e1.getMessage());
                            }
                        } else {
                            logger.info("Crypto Device is HSM");
                            //连接HSM
                            try {
                                HSMPool socketPool = HSMPool.getPool();
                                socketPool.initialize(profile.getConnectPoolSize(), profile.getServer(), profile.getConnectTimeout(), profile.getServiceTimeout());
                                // HSMDevice is built against the pool created by releaseAndNewPool
                                // and just initialized with the new profile's settings.
                                instance = new CryptoDevice(new HSMDevice());
                            } catch (Exception e3) {
                                logger.severe("密码机初始化连接失败:" + "ISDSCrypto CryptoDevice(new HSMDevice())  Error! Message=" + e3.getMessage());
                                throw new CryptoException("密码机初始化连接失败: " + e3.getMessage());
                            }
                        }
                    } catch (Exception e) {
                        instance = null;
                        logger.severe("ISDSCrypto getInstance(userConfig iUserConfig) Error! Message=" + e.getMessage());
                        throw new CryptoException(e.getMessage());
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Decides the device type for the no-argument getInstance and, as a side effect, stores the
     * loaded profile in the shared field.
     */
    private static boolean isCard() {
        String file = Profile.findCoinfigFilePath();
        // With no config file found the answer defaults to card, and profile is left untouched.
        if (file == null) {
            return true;
        }
        // Overwrites the shared profile before parsing, so a parse failure leaves a new, unloaded
        // Profile in place.
        profile = new Profile();
        try {
            profile.loadConfig(file);
        } catch (ParseConfigException e) {
            throw new RuntimeException(e.getMessage());
        }
        // Returns true only for an exact CARD match; for example a configured type of 2 or 0
        // returns false and selects the HSM path.
        if (CARD != profile.getDeviceType()) {
            return false;//HSM
        } else {
            return true;//Card
        }
    }

}
