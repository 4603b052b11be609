/*
 * Checked exception that carries only a message text, with no cause constructor.
 */
package com.quatetix.device.bean.config;

/**
 * 配置文件解析异常
 */
public class ParseConfigException extends Exception {
	private static final long serialVersionUID = 1L;

	public ParseConfigException(String message) {
		super(message);
	}
}
