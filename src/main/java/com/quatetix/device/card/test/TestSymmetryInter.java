/*
 * Implements the Test contract with a run that does nothing, so getCount always returns the
 * initial count of zero.
 */
package com.quatetix.device.card.test;

/**
 * 内部密钥加解密
 */
public class TestSymmetryInter implements Test {
	private int count;

	public void run() throws Exception {
	}

	public static void main(String[] args) throws Exception {
		new TestSymmetryInter().run();
	}

	@Override
	public int getCount() {
		return count;
	}
}
