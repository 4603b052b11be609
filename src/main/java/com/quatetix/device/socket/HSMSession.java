/*
 * Keeps one HSMSocket per configured device and hands the sockets out in rotation. The constructor
 * logs in to each device; a device that fails is marked with status 1 and gets its own RepairPool
 * thread, and the constructor throws only when no device logged in. getHsmSocket() moves a shared
 * cursor, so NetCommunication spreads requests over the devices, while close and repair act on
 * every socket in order.
 */
package com.quatetix.device.socket;

import com.quatetix.device.bean.GlobalData;
import com.quatetix.device.crypto.CryptoException;
import com.quatetix.device.socket.bean.HSMInfo;

import java.util.List;
import java.util.logging.Logger;

public class HSMSession
{
  private Logger logger = GlobalData.logger;
  private HSMSocket[] sockets = null;
  private int cnt = 0;

  // a later session does not dial an HSM that the first session found down: that HSM's repair thread brings it back
  public HSMSession(List allHsm, int connectTimeout, int serviceTimeout, HSMSession firstSession) throws CryptoException
  {
    this.sockets = new HSMSocket[allHsm.size()];
    boolean connect = false;
    for (int i = 0; i < allHsm.size(); i++) {
      HSMInfo info = (HSMInfo)allHsm.get(i);
      try {
        this.sockets[i] = new HSMSocket(info.getIp(), info.getConnectPwd(), info.getPort(), connectTimeout, serviceTimeout);
        // Such a socket stays in the array but is never logged in here, so it keeps its initial
        // status 1 and NetCommunication's non-sync path skips it.
        if ((firstSession != null) && (firstSession.getHsmSocket(i).getStatus() != 0)) {
          continue;
        }

        this.sockets[i].login();
        connect = true;
      } catch (Exception e) {
        this.logger.warning("初始化 -- IP地址( " + info.getIp() + " )密码机连接不上");
        this.sockets[i].setStatus(1);

        try
        {
          this.logger.info("info: new Thread.RepairPool(hsmSocket)).start(), ip=" + this.sockets[i].getIp() + " status=" + this.sockets[i].getStatus());
          RepairPool rt = new RepairPool(this.sockets[i]);
          Thread t1 = new Thread(rt);
          t1.setName("RepairPool");
          t1.start();
        } catch (Exception e1) {
          this.logger.severe("error: create RepairPool Thread failed! ip=" + this.sockets[i].getIp() + e1.getMessage());
          // A thread that cannot be started aborts the whole constructor, even when other devices
          // already connected.
          throw new CryptoException(e1.getMessage());
        }
      }
    }
    if (!connect)
      throw new CryptoException("初始化 -- 所有密码机连接不上");
  }

  /**
   * Login runs before the array grows, so a device that cannot log in throws and leaves the
   * session unchanged; the new socket takes the last index and the cursor is untouched.
   */
  public void addHSMSession(HSMInfo info, int connectTimeout, int serviceTimeout) throws CryptoException
  {
    HSMSocket socket = new HSMSocket(info.getIp(), info.getConnectPwd(), info.getPort(), connectTimeout, serviceTimeout);
    socket.login();
    HSMSocket[] all = new HSMSocket[this.sockets.length + 1];
    System.arraycopy(this.sockets, 0, all, 0, this.sockets.length);
    all[this.sockets.length] = socket;
    this.sockets = all;
  }

  public void repair()
    throws CryptoException
  {
    this.logger.fine("repair");
    for (int i = 0; i < getSize(); i++) {
      // A repair that throws stops this loop, leaving the later sockets unrepaired.
      this.sockets[i].repair(0L);
    }
    this.logger.fine("repair->return");
  }

  public HSMSocket getHsmSocket()
  {
    HSMSocket socket = this.sockets[this.cnt];
    // Example: with 3 sockets and cnt 2, sockets[2] is returned and cnt wraps to 0.
    this.cnt = ((this.cnt + 1) % getSize());
    return socket;
  }

  public HSMSocket getHsmSocket(int i)
  {
    return this.sockets[i];
  }

  public int getSize() {
    return this.sockets.length;
  }

  public void close() {
    for (int i = 0; i < getSize(); i++)
      this.sockets[i].close();
  }
}
