/*
 * Builds request frames. Each instance takes the next number from a class-wide task counter and
 * holds a command word and parameter bytes. encode lays these out as total length, task number,
 * command and parameters, and forSync tells whether a command is one sent to every device.
 */
package com.quatetix.device.socket.bean;

import com.quatetix.device.bean.GlobalData;
import com.quatetix.util.Bytes;

import java.io.ByteArrayOutputStream;

/**
 * 请求包：总长度 | 任务号 | 命令字 | 参数，整数均为4字节高位在前
 */
public class Request
{
  /**
   * Shared by all requests and only incremented under the class lock, so concurrent constructors
   * get distinct numbers. The first request gets 1, and after Integer.MAX_VALUE the counter wraps
   * to negative values.
   */
  private static int taskCount = 0;
  private int nTaskSN;
  private int cmd;
  protected byte[] params = new byte[0];

  public Request(int cmd)
  {
    synchronized (Request.class) {
      this.nTaskSN = ++taskCount;
    }
    this.cmd = cmd;
  }

  public Request(int cmd, byte[] params)
  {
    this(cmd);
    // The array is stored as given, so later changes to the caller's array appear in encode.
    this.params = params;
  }

  public byte[] encode()
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Total length counts the three 4-byte header ints plus the parameters, so 10 parameter bytes
    // give 22, written as 00 00 00 16.
    out.write(Bytes.int2bytes(12 + this.params.length), 0, 4);
    out.write(Bytes.int2bytes(this.nTaskSN), 0, 4);
    out.write(Bytes.int2bytes(this.cmd), 0, 4);
    out.write(this.params, 0, this.params.length);
    return out.toByteArray();
  }

  // imports and HSM file writes go to every device of a session
  public boolean forSync()
  {
    return (this.cmd == GlobalData.SWC_IMP_KEY_PAIR) || (this.cmd == GlobalData.SWC_IMP_KEK) ||
      (this.cmd == GlobalData.SWC_CREATE_FILE) || (this.cmd == GlobalData.SWC_WRITE_FILE) ||
      (this.cmd == GlobalData.SWC_DELETE_FILE);
  }

  public int getnTaskSN() {
    return this.nTaskSN;
  }
}
