/*
 * Static helpers that convert between ints, chars, strings, big integers and byte arrays. Ints use
 * four bytes, least significant first, so IntToByte and ByteToInt invert each other. Char and
 * string conversions keep only the low eight bits of each character. toNBytes, addZero, delZero
 * and padd reshape big-endian byte arrays by adding or stripping leading bytes, and TransKeyIndex
 * maps a key reference number to an internal index according to key usage.
 */
package com.quatetix.util;

import com.quatetix.device.bean.GlobalData;

import java.math.BigInteger;
import java.util.Arrays;

public class ConvertUtil {

    /**
     * 将int数值转换为占四个字节的byte数组，本方法适用于低位在前，高位在后的顺序。
     * 和ByteToInt()方法的转换过程正好相反
     *
     * @param n int数值
     * @return byte数组
     */
    public static byte[] IntToByte(int n) {
        byte[] b = new byte[4];
        // For n = 0x12345678 the bytes come out as 78 56 34 12.
        b[0] = (byte) (0xff & (n >> 0));
        b[1] = (byte) (0xff & (n >> 8));
        b[2] = (byte) (0xff & (n >> 16));
        b[3] = (byte) (0xff & (n >> 24));
        return b;
    }

    /**
     * Writes the same layout into data at offset and returns data itself; offset needs four bytes
     * of room or ArrayIndexOutOfBoundsException is thrown.
     */
    public static byte[] IntToByte(int n, byte[] data, int offset) {
        data[offset] = (byte) (0xff & (n >> 0));
        data[offset + 1] = (byte) (0xff & (n >> 8));
        data[offset + 2] = (byte) (0xff & (n >> 16));
        data[offset + 3] = (byte) (0xff & (n >> 24));
        return data;
    }

    /**
     * 将一个char字符，强制转换为byte，使用它的低字节。
     *
     * @param ch char型单字符
     * @return byte,单字节。
     */
    public static byte CharToByte(char ch) {
        return (byte) ch;
    }

    /**
     * 对一个char数组，简化为byte数组。简化的方式为取每个字符的低字节。
     *
     * @param cArray 输入原始char型数组
     * @return 简化后的byte数组。
     */
    public static byte[] CharToByte(char[] cArray) {
        byte[] bArray = new byte[cArray.length];
        for (int i = 0; i < cArray.length; i++) {
            bArray[i] = (byte) cArray[i];
        }
        return bArray;
    }

    /**
     * 将String字符串 转换为byte数组，使用每个字符的低字节为原始值，转换为数组每字节的原始值。
     */
    public static byte[] StringToByte(String str) {
        byte[] bArray = new byte[str.length()];
        for (int i = 0; i < bArray.length; i++) {
            bArray[i] = (byte) str.charAt(i);
        }
        return bArray;
    }

    /**
     * 将一个byte按照ascii码，将字节值还原为一个字符值。
     *
     * @param b byte
     * @return char型字符值
     */
    public static char ByteToChar(byte b) {
        return (char) b;
    }

    /**
     * 将一个byte数组 按照ascii码，将每一个字节值还原为一个字符值组成新的char数组。
     *
     * @param b byte数组。
     * @return char数组
     */
    public static char[] ByteToChar(byte[] b) {
        char[] c = new char[b.length];
        for (int i = 0; i < b.length; i++) {
            // Bytes are sign-extended by the cast, so 0x80 becomes U+FF80, not U+0080.
            c[i] = (char) b[i];
        }
        return c;
    }

    /**
     * 将一个byte数组的字节，按照ascii码进行转换，形成一个String串。
     *
     * @param b byte型数组。
     * @return 转换后的字符串。
     */
    public static String ByteToString(byte[] b) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            sb.append((char) b[i]);
        }
        return sb.toString();
    }

    /**
     * 将4个字节的byte转换为一个整形int值。 其中规定<b>同{@link #IntToByte(int)}
     * 相同规定为：低字节在前，高字节在后</b>。
     *
     * @param b byte[] 转换所需要的byte值
     * @return 转换后的Integer值。
     */
    public static int ByteToInt(byte[] b) {
        // Masking stops sign extension before each shift; b needs at least four elements.
        int a0 = (0x000000ff & b[0]) << 0;
        int a1 = (0x000000ff & b[1]) << 8;
        int a2 = (0x000000ff & b[2]) << 16;
        int a3 = (0x000000ff & b[3]) << 24;
        return a0 | a1 | a2 | a3;
    }

    public static int TransKeyIndex(int nReferenceIndex, int keyUsage) {
        int nReferenceIndex_Internal = 0;

        // Any usage other than the encryption constant counts as signing. Index 3 maps to 6 for
        // encryption and to 5 otherwise, so each reference number gets two adjacent internal
        // indexes.
        if (keyUsage == GlobalData.SGD_RSA_ENC) {
            //加密密钥
            nReferenceIndex_Internal = (nReferenceIndex << 1);
        } else //签名密钥
        {
            nReferenceIndex_Internal = (nReferenceIndex << 1) - 1;
        }

        return nReferenceIndex_Internal;
    }

    /**
     * 转换为n个字节的bytes
     */
    public static byte[] toNBytes(BigInteger num, int n) {
        byte[] tmp = num.toByteArray();
        // toByteArray adds a zero sign byte when the top bit is set, and that byte is dropped only
        // if the array exceeds n. Example: 255 gives 00 FF, so n = 1 yields FF and n = 4 yields 00
        // 00 00 FF. A result still longer than n is returned unpadded.
        if (tmp.length > n && tmp[0] == 0) {
            tmp = Arrays.copyOfRange(tmp, 1, tmp.length);
        }

        if (tmp.length >= n) {
            return tmp;
        }

        byte[] val = new byte[n];

        Arrays.fill(val, (byte) 0);
        System.arraycopy(tmp, 0, val, n - tmp.length, tmp.length);

        return val;
    }

    public static byte[] addZero(byte[] val) {
        byte[] tmp = new byte[val.length + 1];
        tmp[0] = 0;
        System.arraycopy(val, 0, tmp, 1, val.length);
        return tmp;
    }

    public static byte[] delZero(byte[] val) {
        int i = 0;
        // An empty or all-zero array returns null, not an empty array.
        for (i = 0; i < val.length && val[i] == 0; i++)
            ;
        if (i == val.length)
            return null;
        byte[] tmp = new byte[val.length - i];
        System.arraycopy(val, i, tmp, 0, tmp.length);
        return tmp;
    }

    /**
     * 转换为n个字节的bytes，前部以k填充
     */
    public static byte[] padd(byte[] val, int k, int n) {
        byte[] tmp;
        // A val longer than n is returned as the same object. Otherwise val is right-aligned and
        // preceded by the low byte of k; for example {1,2} with k = 0 and n = 4 gives 00 00 01 02.
        if (val.length > n) {
            tmp = val;
        } else {
            tmp = new byte[n];
            Arrays.fill(tmp, (byte) k);
            System.arraycopy(val, 0, tmp, n - val.length, val.length);
        }
        return tmp;
    }

}
