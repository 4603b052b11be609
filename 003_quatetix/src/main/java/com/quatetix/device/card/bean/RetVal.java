package com.quatetix.device.card.bean;

/**
 * 底层接口返回值：返回码及结果
 */
public class RetVal {
	private int retCode;
	private Object obj;

	public RetVal(int retCode, Object obj) {
		this.retCode = retCode;
		this.obj = obj;
	}

	public boolean isCorrect() {
		return retCode == SwsdsError.SDR_OK;
	}

	public int getRetCode() {
		return retCode;
	}

	public String getErrInfo() {
		return SwsdsError.toErrorInfo(retCode);
	}

	public Object getObj() {
		return obj;
	}
}
