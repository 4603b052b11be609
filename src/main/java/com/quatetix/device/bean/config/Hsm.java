/*
 * Holds one HSM's connection settings: an ip that stays null until set, a port defaulting to
 * "8008", and a password read and written through getPw/setPw.
 */
package com.quatetix.device.bean.config;

public class Hsm {
	public String ip = null;
	public String port = "8008";
	public String passwrod = "11111111";
	
	public void setIp(String ip){
		this.ip = ip;
	}
	
	public void setPort(String port){
		this.port = port;
	}
	
	public void setPw(String passwrod){
		this.passwrod = passwrod;
	}
	
	public String getIp(){
		return this.ip;
	}
	
	public String getPort(){
		return this.port;
	}
	
	public String getPw(){
		return this.passwrod;
	}
}
