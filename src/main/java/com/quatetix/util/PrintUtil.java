/*
 * Formats bytes as uppercase two-digit hex, sixteen to a line, and can print that text to standard
 * output.
 */
package com.quatetix.util;

/**
 * 以十六进制打印字节数据
 */
public class PrintUtil {

    /**
     * 每行16字节的十六进制文本
     */
    public static String toHexString(byte[] data) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            sb.append(String.format("%02X", data[i] & 0xff));
            // A newline follows every sixteenth byte and the last byte, and a space follows the
            // others. So 17 bytes give one full line plus a line with one byte, and empty input
            // gives an empty string.
            sb.append((i % 16 == 15 || i == data.length - 1) ? "\n" : " ");
        }
        return sb.toString();
    }

    public static void printWithHex(byte[] data) {
        System.out.print(toHexString(data));
    }
}
