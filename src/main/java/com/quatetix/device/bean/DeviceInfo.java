/*
 * Holds device details parsed from a fixed-layout byte block. decode reads three zero-terminated
 * text fields and then seven integer fields in order, and toString renders them as a numbered
 * table. encode returns null and size returns 0, so objects are only filled from device data, not
 * written back.
 */
package com.quatetix.device.bean;

import com.quatetix.device.bean.inf.IStructure;
import com.quatetix.util.Bytes;

/**
 * 设备信息.
 *
 *
 */
public class DeviceInfo implements IStructure {

    private String issuerName;

    private String deviceName;

    private String deviceSerial;

    private int deviceVersion;

    private int standardVersion;

    /**
     * Two public-key capability words, read from consecutive integer slots.
     */
    private int[] asymAlgAbility = new int[2]; 

    private int symAlgAbility;

    private int hashAlgAbility;

    private int bufferSize;

    public String getIssuserName() {
        return issuerName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public int getDeviceVersion() {
        return deviceVersion;
    }
    
    public int getStandardVersion(){
    	return standardVersion;
    }

	@Override
	public byte[] encode() {
		return null;
	}

	/**
	 * Offsets advance through 100 bytes in total: 40, 16 and 16 text bytes, then seven integer
	 * fields with i moving 4 each; a shorter array fails with an index exception.
	 */
	@Override
	public void decode(byte[] deviceData) {
	    byte[] buf = null;
        int j = 0;
        int i = 0;
        // fixed-width, zero-terminated text fields: issuer(40), name(16), serial(16)
        for(j = 0 ; 40 > j && deviceData[i + j]!=0x00 ; j++){};
        buf = new byte[j];
        System.arraycopy(deviceData, i, buf, 0, buf.length);
        i += 40;
        // new String(byte[]) decodes with the platform default charset.
        issuerName = new String(buf);

        for(j = 0; 16 > j && deviceData[i + j]!=0x00; j++){};
        buf = new byte[j];
        System.arraycopy(deviceData, i, buf, 0, buf.length);
        i += 16;
        deviceName = new String(buf);

        for(j = 0; 16 > j && deviceData[i + j]!=0x00;j++){};
        buf = new byte[j];
        System.arraycopy(deviceData, i, buf, 0, buf.length);
        i += 16;
        deviceSerial = new String(buf);

        deviceVersion = Bytes.bytes2int(deviceData, i);
        i += 4;
        standardVersion = Bytes.bytes2int(deviceData, i);
        i += 4;
        asymAlgAbility[0] = Bytes.bytes2int(deviceData, i);
        i += 4;
        asymAlgAbility[1] = Bytes.bytes2int(deviceData, i);
        i += 4;
        symAlgAbility = Bytes.bytes2int(deviceData, i);
        i += 4;
        hashAlgAbility = Bytes.bytes2int(deviceData, i);
        i += 4;
        // Forces the bits of 0xBF on whatever the device reported; for example, a reported 0x01
        // becomes 0xBF.
        hashAlgAbility |= 0x000000BF;
        bufferSize = Bytes.bytes2int(deviceData, i);
        i += 4;

	}

	@Override
	public int size() {
		return 0;
	}
	
	@Override
    public String toString() {
        StringBuffer buf = new StringBuffer();

        String nl = System.getProperty("line.separator");
        buf.append("    |    project          |   value  ").append(nl);
        buf.append("   _|_____________________|______________________________________________________").append(nl);
        buf.append("   1| Manufacturers       | ").append(issuerName).append(nl);
        buf.append("   2| Device model        | ").append(deviceName).append(nl);
        buf.append("   3| Serial number       | ").append(deviceSerial).append(nl);
        buf.append("   4| Device version      | ").append("v" +toHexString(deviceVersion)).append(nl);
        buf.append("   5| Standard version    | ").append("v" +toHexString(standardVersion)).append(nl);
        buf.append("   6| Public key algorithm| ").append(toHexString(asymAlgAbility[0]) + " | " + toHexString(asymAlgAbility[1])).append(nl);
        buf.append("   7| Symmetric algorithm | ").append(toHexString(symAlgAbility)).append(nl);
        buf.append("   8| Hash algorithm      | ").append(toHexString(hashAlgAbility)).append(nl);
        // Integer division truncates: a bufferSize of 1500 shows as 1KB.
        buf.append("   9| User memory space   | ").append(bufferSize/1024 + "KB").append(nl);

        return buf.toString();
    }
	
    /**
     * Left-pads to eight hex digits, so 0x1A becomes 0000001A; negative values already give eight
     * digits.
     */
    private String toHexString(int i){
    	String s = Integer.toHexString(i);
    	while(s.length() < 8){
    		s = "0" + s;
    	}
    	return s;
    }
	
}
