package com.quatetix.device.svs;

import com.quatetix.device.crypto.ISVSCrypto;

/**
 * 签名验证服务器，经连接池访问
 */
public class SVSDevice implements ISVSCrypto {
}
