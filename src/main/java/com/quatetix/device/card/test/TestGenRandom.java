/*
 * Opens the session named "device", fetches len random bytes from it, prints them as hex, and
 * closes the session.
 */
package com.quatetix.device.card.test;

import com.quatetix.device.card.api.CardDevice;
import com.quatetix.device.crypto.IDevice;
import com.quatetix.util.PrintUtil;

/**
 * 随机数测试
 */
public class TestGenRandom{
	static int len = 123;
	
	public static void main(String args[]) throws Exception {
		IDevice device = CardDevice.getSession("device");
		byte[] data = device.genRandom(len);
		PrintUtil.printWithHex(data);
		device.close();
	}
}
