/*
 * Implements the Test contract with a run that does nothing, so getCount always returns the
 * initial count of zero.
 */
package com.quatetix.device.card.test;

/**
 * 外部密钥加解密
 */
public class TestSymmetryExter implements Test {
	private int count;

	@Override
	public void run() throws Exception {
	}

	public static void main(String[] args) throws Exception {
		new TestSymmetryExter().run();
	}

	@Override
	public int getCount() {
		return count;
	}
}
