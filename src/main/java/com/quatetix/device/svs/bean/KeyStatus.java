/*
 * Base for decoding key status, where subclasses fill the label, signing and encryption arrays
 * from a byte buffer in decode.
 */
package com.quatetix.device.svs.bean;

/**
 * 密钥状态
 */
public abstract class KeyStatus {
    protected String[] keyLabel;
    protected int[] keySign;
    protected int[] keyEnc;

    public abstract void decode(byte[] info);
}
