/*
 * Login request with command word 0x00010001, whose parameters are the password length as four
 * big-endian bytes followed by the password bytes.
 */
package com.quatetix.device.socket.bean;

import com.quatetix.util.Bytes;

/**
 * 登录请求，参数：密码长度 | 密码
 */
public class ReqLogin extends Request
{
  public static final int SWC_LOGIN = 0x00010001;

  public ReqLogin()
  {
    super(SWC_LOGIN);
  }

  /**
   * Replaces params entirely, so an 8-byte password gives 12 parameter bytes starting 00 00 00 08.
   * Until this is called, encode sends the empty default params.
   */
  public void setConnectPwd(byte[] pwd)
  {
    this.params = new byte[4 + pwd.length];
    System.arraycopy(Bytes.int2bytes(pwd.length), 0, this.params, 0, 4);
    System.arraycopy(pwd, 0, this.params, 4, pwd.length);
  }
}
