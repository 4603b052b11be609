/*
 * Settings for one network HSM, adding address, port and connect password to the fields inherited
 * from HsmConfig. The port is kept as text with a default of 8008, and the address has no default.
 */
package com.quatetix.device.bean.config;

/**
 * 用户配置：一台密码机
 */
public class userConfig extends HsmConfig {

	/**
	 * Stays null until set, so a config that never sets it has no address.
	 */
	public String ipAddress = null;
	public String port = "8008";
	public String passwrod = "11111111";

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getPasswrod() {
		return passwrod;
	}

	public void setPasswrod(String passwrod) {
		this.passwrod = passwrod;
	}

	/**
	 * Prints the inherited fields with address and port, but writes the password as a fixed run of
	 * asterisks, so neither its value nor its length appears.
	 */
	@Override
	public String toString() {
		return "userConfig [deviceType=" + deviceType + ", logLevel=" + logLevel + ", logFile=" + logFile
				+ ", connect=" + connect + ", service=" + service + ", poolSize=" + poolSize + ", ip=" + ipAddress
				+ " Port=" + port + " Password=******]";
	}
}
