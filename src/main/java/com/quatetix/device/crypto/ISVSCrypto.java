package com.quatetix.device.crypto;

/**
 * 签名验证服务接口
 */
public interface ISVSCrypto {
}
