/*
 * Runnable that reconnects every socket for one device address across all sessions of the pool. A
 * static list of addresses under repair, touched only by the class-locked CheckHsmIP and
 * RemoveHsmIP, lets the first thread for an address do the work while later threads for it return
 * at once. The working thread retries each matching socket every 10 seconds until it logs in, then
 * removes the address so that a later failure can start a new repair.
 */
package com.quatetix.device.socket;

import com.quatetix.device.bean.GlobalData;
import com.quatetix.device.crypto.CryptoException;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class RepairPool
  implements Runnable
{
  private Logger logger = GlobalData.logger;
  private HSMSocket hsmSocket;
  /**
   * Shared by all instances, compared case-insensitively and guarded by the class lock of the two
   * static methods.
   */
  private static List<String> repairHsmIP = new ArrayList();

  public RepairPool(HSMSocket hsmSocket)
  {
    this.hsmSocket = hsmSocket;
  }

  // Returns 1 if the IP is already being repaired, otherwise registers it, marks its sockets broken and returns 0.
  public static synchronized int CheckHsmIP(String IP) {
    List<HSMSession> allSessions = HSMPool.getPool().getAllSessions();
    for (int i = 0; i < repairHsmIP.size(); i++)
    {
      if (repairHsmIP.get(i).equalsIgnoreCase(IP)) {
        return 1;
      }
    }
    repairHsmIP.add(IP);

    for (int i = 0; i < allSessions.size(); i++) {
      HSMSession session = allSessions.get(i);
      int sessionSize = session.getSize();
      for (int j = 0; j < sessionSize; j++) {
        // getHsmSocket() advances the session's shared cursor; after getSize() calls the cursor is
        // back where it started and each socket has been seen once.
        HSMSocket socket = session.getHsmSocket();
        if (socket.getIp() == IP) {
          socket.setStatus(1);
        }
      }
    }
    return 0;
  }

  public void run()
  {
    Thread curthread = Thread.currentThread();
    // the pool of now; HSMPool.initialize holds it until the first session is in it
    HSMPool pool = HSMPool.getPool();
    List<HSMSession> allSessions;
    synchronized (pool) {
      // The list is taken before CheckHsmIP; sessions added after this point are not visited by
      // this thread.
      allSessions = pool.getAllSessions();
    }
    this.logger.info("class RepairPool ->run......first line...... , curthread.getId=" + curthread.getId());

    if (CheckHsmIP(this.hsmSocket.getIp()) == 1) {
      this.logger.finest("class RepairPool -> CheckHsmIP(hsmSocket.getIp())==1......return , curthread.getId=" + 
        curthread.getId());

      return;
    }

    for (int i = 0; i < allSessions.size(); i++) {
      HSMSession session = allSessions.get(i);
      int sessionSize = session.getSize();
      for (int j = 0; j < sessionSize; j++) {
        HSMSocket socket = session.getHsmSocket();
        if (socket.getIp() == this.hsmSocket.getIp()) {
          // There is no attempt limit: the loop ends only when a login succeeds, and an interrupt
          // during the sleep is only logged. Sockets are handled one after another, so a later
          // session's socket waits until the earlier ones are back.
          while (socket.getStatus() != 0)
          {
            try {
              this.logger.info("class RepairPool -> hsmSocket.repair() run...... , curthread.getId=" + 
                curthread.getId());
              socket.repair(curthread.getId());
            } catch (CryptoException e) {
              this.logger.info("class RepairPool -> hsmSocket.repair() CryptoException ,IP:" + this.hsmSocket
                .getIp() + " " + e.getMessage());
            }
            if (socket.getStatus() != 0)
              try {
                Thread.sleep(10000L);
              } catch (InterruptedException e) {
                this.logger.info("class RepairPool -> Thread.sleep InterruptedException ,IP:" + this.hsmSocket
                  .getIp() + " " + e.getMessage());
              }
          }
        }
      }
    }
    // Removed only after all matching sockets were handled, so threads started in the meantime for
    // the same address return early.
    RemoveHsmIP(this.hsmSocket.getIp());

    this.logger.info("class RepairPool -> hsmSocket.repair()   success......last line..... , curthread.getId=" + 
      curthread.getId());
  }

  /**
   * Returns 0 when the address was found and removed, 1 when it was not listed.
   */
  public static synchronized int RemoveHsmIP(String IP)
  {
    for (int i = 0; i < repairHsmIP.size(); i++) {
      if (repairHsmIP.get(i).equalsIgnoreCase(IP)) {
        repairHsmIP.remove(i);
        return 0;
      }
    }
    return 1;
  }
}
