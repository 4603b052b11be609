/*
 * Decodes the fixed response header of three big-endian ints: total length, task number and error
 * code. The buffer must hold at least 12 bytes, or bytes2int throws an index exception.
 */
package com.quatetix.device.socket.bean;

import com.quatetix.device.card.bean.SwsdsError;
import com.quatetix.util.Bytes;

/**
 * 响应头：总长度 | 任务号 | 错误码
 */
public class RespHeader
{
  private int totalLength;
  private int taskSN;
  private int errorCode;

  public RespHeader(byte[] buffer)
  {
    this.totalLength = Bytes.bytes2int(buffer, 0);
    this.taskSN = Bytes.bytes2int(buffer, 4);
    this.errorCode = Bytes.bytes2int(buffer, 8);
  }

  /**
   * Fixed header length, which Response uses as the offset where its data starts.
   */
  public int size() {
    return 12;
  }

  public int getTotalLength() {
    return this.totalLength;
  }

  public int getTaskSN() {
    return this.taskSN;
  }

  public int getErrorCode() {
    return this.errorCode;
  }

  /**
   * Turns the error code into text through SwsdsError, as RetVal does for native codes.
   */
  public String getErrorInfo() {
    return SwsdsError.toErrorInfo(this.errorCode);
  }
}
