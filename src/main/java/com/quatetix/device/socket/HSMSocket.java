/*
 * Wraps one TCP connection to a device. login opens the socket with timeouts given in seconds,
 * sends the login request through sendAndReceive and sets status to 0 only when the reply carries
 * error code 0. status starts at 1, and only login and setStatus change it, so close leaves it as
 * it was. sendAndReceive writes a command and reads a header-framed reply, and repair is close
 * followed by login.
 */
package com.quatetix.device.socket;

import com.quatetix.device.bean.GlobalData;
import com.quatetix.device.crypto.CryptoException;
import com.quatetix.device.socket.bean.ReqLogin;
import com.quatetix.device.socket.bean.RespHeader;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.logging.Logger;

public class HSMSocket
{
  private Logger logger = GlobalData.logger;
  private String ip;
  private String passwd;
  private int port;
  private int connectTimeout;
  private int serviceTimeout;
  private Socket socket;
  /**
   * 1 means not usable and 0 means logged in; the other classes read it to decide whether to skip
   * or repair this socket.
   */
  private int status = 1;
  private OutputStream out;
  private InputStream in;

  public HSMSocket(String ip, String passwd, int port, int connectTimeout, int serviceTimeout)
    throws CryptoException
  {
    this.ip = ip;
    this.passwd = passwd;

    this.port = port;
    this.connectTimeout = connectTimeout;
    this.serviceTimeout = serviceTimeout;
  }

  public void repair(long threadid) throws CryptoException {
    this.logger.info("info: close()->repair socket, ip=" + this.ip + " port=" + this.port + " repair status:" + this.status + 
      "Thread.currentThread=" + threadid);
    close();
    login();
    this.logger.info("info: login()->reconnect socket, ip=" + this.ip + " port=" + this.port + " repair status:" + this.status + "Thread.currentThread=" + 
      threadid);
  }

  public byte[] sendAndReceive(byte[] command)
    throws CryptoException
  {
    try
    {
      this.out.write(command);
      this.out.flush();
    }
    catch (Exception e) {
      throw new CryptoException("发送命令失败[ " + e.getMessage() + " ]");
    }
    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
    RespHeader header = null;
    int retLen = 0;

    byte[] buf = null;
    try
    {
      // 12-byte response header first, then the rest of the body it announces
      buf = new byte[12];
      // readNBytes blocks until 12 bytes arrive or the stream ends, so a short count means the
      // peer closed; a read timeout surfaces as an exception and is wrapped below.
      retLen = this.in.readNBytes(buf, 0, buf.length);
      if (buf.length != retLen) {
        throw new CryptoException("读取返回头错误");
      }
      outStream.write(buf);
      header = new RespHeader(buf);

      // The header is already in outStream, so callers get header plus body. Example: total length
      // 40 with a 12-byte header leaves 28 bytes, read in chunks of at most MAX_BUFFER_SIZE; a
      // remaining length of 0 skips the loop, and a negative one fails at the allocation and is
      // reported as a read failure.
      int iLeftLen = header.getTotalLength() - header.size();
      buf = new byte[iLeftLen > GlobalData.MAX_BUFFER_SIZE ? GlobalData.MAX_BUFFER_SIZE : iLeftLen];
      for (; iLeftLen > 0; iLeftLen -= retLen)
      {
        // read may return fewer bytes than asked; the loop subtracts what arrived and keeps
        // reading until the announced length is used up.
        retLen = this.in.read(buf, 0, buf.length);
        if (retLen == -1) {
          throw new CryptoException("读取响应错误");
        }
        outStream.write(buf, 0, retLen);
      }
    }
    catch (Exception e)
    {
      throw new CryptoException("读取返回响应失败[ " + e.getMessage() + " ]");
    }
    return outStream.toByteArray();
  }

  public void login()
    throws CryptoException
  {
    ReqLogin loginRequest = new ReqLogin();
    // getBytes encodes the password with the platform default charset.
    loginRequest.setConnectPwd(this.passwd.getBytes());

    byte[] revBuffer = null;
    byte[] sendBuffer = loginRequest.encode();
    try
    {
      this.socket = new Socket();
      // The timeouts are held in seconds and converted to milliseconds here; the service timeout
      // bounds every later read on this socket.
      this.socket.connect(new InetSocketAddress(this.ip, this.port), this.connectTimeout * 1000);
      this.socket.setSoTimeout(this.serviceTimeout * 1000);
      this.in = this.socket.getInputStream();
      this.out = this.socket.getOutputStream();

      revBuffer = sendAndReceive(sendBuffer);
    }
    catch (Exception e)
    {
      // Any failure closes whatever was opened before rethrowing, and status is not touched, so a
      // socket that was 0 stays 0 after a failed reconnect.
      close();
      throw new CryptoException(e);
    }
    RespHeader header = new RespHeader(revBuffer);
    if (header.getErrorCode() != 0) {
      close();
      throw new CryptoException("Socket[" + this + "] 返回[" + header.getErrorInfo() + "]");
    }

    this.status = 0;
  }

  public String getIp()
  {
    return this.ip;
  }

  public void close() {
    // Each stream is nulled only when its close succeeds; errors are ignored, so close never
    // throws and can run on a half-open or already closed socket.
    if (this.in != null) {
      try {
        this.in.close();
        this.in = null;
      }
      catch (Exception e) {
      }
    }
    if (this.out != null) {
      try {
        this.out.close();
        this.out = null;
      }
      catch (Exception e) {
      }
    }
    if (this.socket != null) {
      try {
        this.socket.close();
        this.socket = null;
      }
      catch (Exception e)
      {
      }
    }
  }

  public String toString() {
    // Gives "null" once close has cleared the socket; the error messages in login and
    // NetCommunication print this.
    return String.valueOf(this.socket);
  }

  public int getStatus() {
    return this.status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public int getConnectTimeout() {
    return this.connectTimeout;
  }

  public int getServiceTimeout() {
    return this.serviceTimeout;
  }

  public int getPort() {
    return this.port;
  }
}
