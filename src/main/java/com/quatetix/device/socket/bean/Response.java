/*
 * Whole response: RespHeader reads the header fields, and data is a copy of every byte after the
 * 12-byte header. A buffer of exactly 12 bytes gives empty data.
 */
package com.quatetix.device.socket.bean;

import com.quatetix.util.Bytes;

/**
 * 响应包：响应头 | 数据
 */
public class Response extends RespHeader
{
  private byte[] data;

  public Response(byte[] buffer)
  {
    super(buffer);
    this.data = Bytes.subbytes(buffer, size(), buffer.length - size());
  }

  public byte[] getData() {
    return this.data;
  }
}
