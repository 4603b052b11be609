/*
 * Decodes a fixed-layout status block for 20 RSA key slots into the label, sign and enc arrays
 * that KeyStatus provides, then renders those slots as a text table. Call decode before toString,
 * which reads keySign.length.
 */
package com.quatetix.device.svs.bean;

import com.quatetix.util.Bytes;

public class RSAKeyStatus extends KeyStatus {

    // Layout: 20 label lengths, 20 label slots of 128 bytes, 20 sign flags, 20 enc flags
    public void decode(byte[] info) {
        keyLabel = new String[ 20 ];
        keySign = new int[ 20 ];
        keyEnc = new int[ 20 ];
        int[] keyLabelLen = new int[ 20 ];
        int offset = 0;
        for (int i = 0; i < 20; i++) {
            keyLabelLen[ i ] = Bytes.bytes2int(info, offset);
            offset += 4;
        }
        byte[] buf = null;
        for (int i = 0; i < 20; i++) {
            buf = Bytes.subbytes(info, offset, keyLabelLen[ i ]);
            // Offset advances by the full 128-byte slot whatever the label length, so label i
            // starts at byte 80 + 128*i.
            offset += 128;
            keyLabel[ i ] = new String(buf);
        }

        // Sign values begin at byte 2640 (80 + 20*128), and enc values at 2720.
        for (int i = 0; i < 20; i++) {
            keySign[ i ] = Bytes.bytes2int(info, offset);
            offset += 4;
        }
        for (int i = 0; i < 20; i++) {
            keyEnc[ i ] = Bytes.bytes2int(info, offset);
            offset += 4;
        }
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        String nl = System.getProperty("line.separator");
        buf.append("    |    签名密钥    |    加密密钥    |    密钥标签  ").append(nl);
        buf.append("____|_____________|_____________|_____________________________").append(nl);
        for (int i = 0; i < keySign.length; i++) {
            // Slots with a non-positive sign value are left out, even when their enc value is
            // positive.
            if (keySign[ i ] <= 0) {
                continue;
            }
            if (keySign[ i ] > 0 && keyEnc[ i ] > 0) {
                // Pads indexes below 10 to two digits, so slot 3 prints as "03".
                buf.append(" " + (i < 10 ? "0" + i : i + "")).append(" |    ").append(keySign[ i ]).append("     |    ")
                   .append(keyEnc[ i ]).append("     |    ").append(keyLabel[ i ]).append(nl);
            }
            // A non-positive enc value prints as dashes.
            if (keySign[ i ] > 0 && keyEnc[ i ] <= 0) {
                buf.append(" " + (i < 10 ? "0" + i : i + "")).append(" |    ").append(keySign[ i ])
                   .append("     |    ----     |    ").append(keyLabel[ i ]).append(nl);
            }
        }
        return buf.toString();
    }
}
