/*
 * Holds device-level settings and a list of Hsm entries, with every numeric setting stored as a
 * string. The numeric setters parse their input and replace unparsable or out-of-range values with
 * the field's default before storing the integer text. toString summarises these settings and the
 * leading HSM entries.
 */
package com.quatetix.device.bean.config;

import java.util.ArrayList;
import java.util.List;

public class HsmConfig {

	public String deviceType = "hsm";
	public String logLevel = "1";
	public String logFile = "./swsds.log";
	public String connect = "30";
	public String service = "60";

	public String poolSize = "5";
	
	List<Hsm> hsms = new ArrayList<Hsm>();
	
	public void setHsms(List<Hsm> hsms){
		this.hsms = hsms;
	}
	
	public List<Hsm> getHsms(){
		return this.hsms;
	}
	
	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getLogLevel() {
		return logLevel;
	}

	/**
	 * Null, non-numeric or out-of-range input (below 0 or above 8) stores "1"; for example, "12"
	 * and " 3" both give "1", because parseInt rejects the space.
	 */
	public void setLogLevel(String logLevel) {

		int tmpLogLevel;
		try {
			tmpLogLevel = Integer.parseInt(logLevel);
		} catch (Exception e) {
			tmpLogLevel = 1;
		}
		if (tmpLogLevel < 0 || tmpLogLevel > 8) {
			tmpLogLevel = 1;
		}
		// Converting the parsed number back to text normalises it, so "007" is stored as "7".
		this.logLevel = String.valueOf(tmpLogLevel);
	}

	public String getLogFile() {
		return logFile;
	}

	public void setLogFile(String logFile) {
		this.logFile = logFile;
	}

	public String getConnect() {
		return connect;
	}

	public void setConnect(String connect) {
		int tmpConnect;
		try {
			tmpConnect = Integer.parseInt(connect);
		} catch (Exception e) {
			tmpConnect = 30;
		}
		// The accepted range is 0 to 1000 inclusive, so "-5" stores "30".
		if (tmpConnect < 0 || tmpConnect > 1000) {
			tmpConnect = 30;
		}
		this.connect = String.valueOf(tmpConnect);
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		int tmpService;
		try {
			tmpService = Integer.parseInt(service);
		} catch (Exception e) {
			tmpService = 60;
		}
		if (tmpService < 0 || tmpService > 1000) {
			tmpService = 60;
		}
		this.service = String.valueOf(tmpService);
	}

	public String getPoolSize() {
		return poolSize;
	}

	public void setPoolSize(String poolSize) {
		int tmpPoolSize;
		try {
			tmpPoolSize = Integer.parseInt(poolSize);
		} catch (Exception e) {
			tmpPoolSize = 5;
		}
		// Zero is accepted here, so "0" stores "0" rather than the default.
		if (tmpPoolSize < 0 || tmpPoolSize > 1000) {
			tmpPoolSize = 5;
		}
		this.poolSize = String.valueOf(tmpPoolSize);
	}

	@Override
	public String toString() {
		String ipStr ="";
		int count = 0;
		// lists at most 10 HSMs, stopping at the first one without an ip
		while(count < 10 && count < hsms.size()){
			if(hsms.get(count).getIp()!=null)
				ipStr += ", HSM"+(count+1)+": ip ="+hsms.get(count).getIp()+
						" Port ="+hsms.get(count).getPort()+
						" Password =******";
			else
				break;
			count++;
		}
		// The HSM entries come after the closing bracket, each with a leading comma and its
		// password masked.
		return "HsmConfig [deviceType=" + deviceType + ", logLevel="
				+ logLevel + ", logFile=" + logFile + ", connect=" + connect
				+ ", service=" + service + ", poolSize=" + poolSize + "]"
				+ ipStr;
	}

}
