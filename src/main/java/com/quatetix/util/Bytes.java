/*
 * Converts between an int and four big-endian bytes and copies slices of arrays; bytes2int reads
 * b[offset] to b[offset+3].
 */
package com.quatetix.util;

/**
 * 整数与字节转换，高位在前
 */
public class Bytes {

    public static byte[] int2bytes(int n) {
        // For example 0x00010001 becomes 00 01 00 01, and the byte cast keeps only the low 8 bits
        // of each shift.
        return new byte[] { (byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n };
    }

    public static int bytes2int(byte[] b) {
        return bytes2int(b, 0);
    }

    /**
     * Masking with 0xff stops sign extension, so FF FF FF FE gives -2 and 00 00 01 00 gives 256.
     */
    public static int bytes2int(byte[] b, int offset) {
        return ((b[offset] & 0xff) << 24) | ((b[offset + 1] & 0xff) << 16) | ((b[offset + 2] & 0xff) << 8)
                | (b[offset + 3] & 0xff);
    }

    /**
     * Always returns a new array; a negative length throws NegativeArraySizeException, and a range
     * past the end throws from arraycopy.
     */
    public static byte[] subbytes(byte[] b, int offset, int length) {
        byte[] sub = new byte[length];
        System.arraycopy(b, offset, sub, 0, length);
        return sub;
    }
}
