/*
 * Wraps a string to offer contains through indexOf, startsWith, and a substring that returns a new
 * wrapper so calls can be chained.
 */
package com.quatetix.device.util;

/**
 * 字符串比较
 */
public class StringEx {
	private String str;

	public StringEx(String str) {
		this.str = str;
	}

	/**
	 * indexOf of an empty string is 0, so contains("") is true.
	 */
	public boolean contains(String s) {
		return str.indexOf(s) >= 0;
	}

	public boolean startsWith(String s) {
		return str.startsWith(s);
	}

	public StringEx substring(int beginIndex) {
		return new StringEx(str.substring(beginIndex));
	}
}
