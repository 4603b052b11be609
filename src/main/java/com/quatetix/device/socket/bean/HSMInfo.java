/*
 * Immutable connection settings for one HSM: address, connect password, and a port already held as
 * an int, unlike the text port in userConfig.
 */
package com.quatetix.device.socket.bean;

/**
 * 密码机连接信息
 */
public class HSMInfo
{
  private String ip;
  private int port;
  private String passwd;

  public HSMInfo(String ip, int port, String passwd)
  {
    this.ip = ip;
    this.port = port;
    this.passwd = passwd;
  }

  public String getIp() {
    return this.ip;
  }

  public int getPort() {
    return this.port;
  }

  public String getConnectPwd() {
    return this.passwd;
  }
}
