/*
 * Pairs a native return code with its result object. It is built either directly, or from bytes
 * whose first four form a big-endian code and whose rest is the data.
 */
package com.quatetix.device.card.bean;

import com.quatetix.util.Bytes;

/**
 * 底层接口返回值：返回码及结果。
 * 字节形式：4字节返回码（高位在前），其后为数据
 */
public class RetVal {
	private int retCode;
	private Object obj;

	public RetVal(int retCode, Object obj) {
		this.retCode = retCode;
		this.obj = obj;
	}

	/**
	 * For example {0,0,0,0,0x41} gives code 0 and data {0x41}. With fewer than 4 bytes, the code
	 * read throws an index exception.
	 */
	public RetVal(byte[] fromNative) {
		this(Bytes.bytes2int(fromNative), Bytes.subbytes(fromNative, 4, fromNative.length - 4));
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

	/**
	 * Casts the stored object, so it throws ClassCastException when the result is not a byte
	 * array.
	 */
	public byte[] getData() {
		return (byte[]) obj;
	}
}
