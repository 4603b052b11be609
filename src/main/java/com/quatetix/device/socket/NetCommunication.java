/*
 * Sends one request to the devices of a session borrowed from HSMPool and returns the device's
 * reply, releasing the session in finally. Requests with forSync set go to every socket of the
 * session in turn and the last reply is returned; others go to the next usable socket in rotation
 * and stop at the first good reply. In the sync path a send failure or task-number mismatch
 * triggers one reconnect and resend through reSocketCommunication; in the other path a mismatch
 * does the same, while a send failure or failed reconnect starts a RepairPool thread and the next
 * socket is tried.
 */
package com.quatetix.device.socket;

import com.quatetix.device.bean.GlobalData;
import com.quatetix.device.crypto.CryptoException;
import com.quatetix.device.socket.bean.Request;
import com.quatetix.device.socket.bean.Response;

import java.util.logging.Logger;

public class NetCommunication
{
  Logger logger = GlobalData.logger;
  private int[] resHeader = new int[3];
  private byte[] resParams = null;
  private HSMPool pool = HSMPool.getPool();

  public int[] getResHeader() {
    return this.resHeader;
  }

  public byte[] getResParams() {
    return this.resParams;
  }

  public int getReturenValue() {
    return this.resHeader[2];
  }

  /**
   * Returns a copy of len bytes from offset, or null when offset is negative, no parameters are
   * held or the range runs past the end. Example: with 10 bytes, offset 4 and len 6 copy bytes 4
   * to 9, while len 7 gives null.
   */
  public byte[] getResParams(int offset, int len) { if (offset < 0)
      return null;
    if ((this.resParams == null) || (offset + len > this.resParams.length)) {
      return null;
    }
    byte[] datas = new byte[len];
    System.arraycopy(this.resParams, offset, datas, 0, len);
    return datas; }

  public Response socketCommunication(Request request) throws CryptoException
  {
    Response response = null;

    HSMSession session = this.pool.getSession();

    // Both loops run size times and draw with getHsmSocket(), so each socket is visited once,
    // starting wherever the session's cursor stood.
    int size = session.getSize();
    try {
      // Sync requests go to every device of the session; others to the first connected one.
      if (request.forSync())
      {
        for (int i = 0; i < size; i++) {
          HSMSocket hsmSocket = session.getHsmSocket();
          byte[] revBuffer = null;
          try {
            revBuffer = hsmSocket.sendAndReceive(request.encode());
          } catch (CryptoException ex) {
            response = reSocketCommunication(session, hsmSocket, request);
            continue;
          }
          response = new Response(revBuffer);
          // A device error ends the sync request at once; the remaining sockets are not sent to,
          // and the outer catch wraps the exception.
          if (response.getErrorCode() != 0)
          {
            throw new CryptoException(hsmSocket + " Return( " + 
              response.getErrorInfo() + " )");
          }
          if (response.getTaskSN() != request.getnTaskSN()) {
            response = reSocketCommunication(session, hsmSocket, request);
          }
        }
        return response;
      }

      for (int i = 0; i < size; i++) {
        HSMSocket hsmSocket = null;
        try {
          hsmSocket = session.getHsmSocket();

          // Down sockets are skipped, and the request fails here only when the last one tried is
          // down. Example: with 3 sockets and the cursor at 1, sockets 1, 2 and 0 are tried in
          // that order.
          if (hsmSocket.getStatus() != 0)
          {
            if (i == size - 1) {
              this.logger.severe("error: all Socket( in session ) can not connected failed! session size=" + size);
              throw new CryptoException("CryptoException -- all Socket can not connected error! ");
            }
            continue;
          }

          byte[] revBuffer = null;
          try {
            revBuffer = hsmSocket.sendAndReceive(request.encode());
          }
          catch (CryptoException ex) {
            this.logger.severe("error:IP( " + hsmSocket.getIp() + " ) first sendAndReceive failded: ..... ");
            // Caught by the handler at the end of this loop body, which schedules a repair and
            // moves on to the next socket.
            throw new SocketRepairException("IP( " + hsmSocket.getIp() + 
              " ) first sendAndReceive failded: ..... ");
          }

          response = new Response(revBuffer);
          if (response.getErrorCode() != 0) {
            this.logger.severe("error:IP( " + hsmSocket.getIp() + " ) first sendAndReceive Return: " + 
              response.getErrorInfo());
            throw new CryptoException(hsmSocket + " Return( " + 
              response.getErrorInfo() + " )");
          }

          if (response.getTaskSN() != request.getnTaskSN()) {
            // A task number of 0 is logged as a warning and any other mismatch as severe; both
            // then take the same reconnect path.
            if (response.getTaskSN() == 0) {
              this.logger.warning("warning:IP( " + hsmSocket
                .getIp() + 
                " ) first sendAndReceive response.getTaskSN() [" + 
                response
                .getTaskSN() + 
                "] != request.getnTaskSN() [ " + 
                request
                .getnTaskSN() + "] ");
            } else {
              this.logger.severe("error:IP( " + hsmSocket
                .getIp() + 
                " ) first sendAndReceive response.getTaskSN() [" + 
                response
                .getTaskSN() + 
                "] != request.getnTaskSN() [ " + 
                request
                .getnTaskSN() + "] ");
            }

            // If the reconnect or resend fails with SocketRepairException, the handler below
            // starts a repair thread and the next socket is tried; a device error or a second
            // mismatch ends the request.
            response = reSocketCommunication(session, hsmSocket, request);
            return response;
          }
          return response;
        }
        catch (SocketRepairException ex)
        {
          try
          {
            this.logger.finest("info: new Thread.RepairPool(hsmSocket)).start(), ip=" + 
              hsmSocket.getIp() + " status=" + hsmSocket.getStatus());
            RepairPool rt = new RepairPool(hsmSocket);
            Thread t1 = new Thread(rt);
            t1.setName("RepairPool");
            t1.start();
          } catch (Exception e) {
            this.logger.severe("error: create RepairPool Thread failed! ");
            throw new CryptoException(e.getMessage());
          }
          // When the failed socket was the last one tried, no socket remains and the request
          // fails.
          if (i == size - 1) {
            this.logger.severe("error: all Socket( in session ) can not connected failed!... session size=" + size);
            throw new CryptoException("CryptoException1 -- all Socket can not connected error! ");
          }
        }
      }
    } catch (Exception e) { throw new CryptoException(e.getMessage());
    } finally {
      // Runs on every exit, including the returns inside the loops, so the session always goes
      // back to the pool.
      this.pool.release(session);
    }

    // Each loop returns or throws on its last pass, so this is reached only when the session has
    // no sockets, and it returns null.
    return response;
  }

  /**
   * Reconnects the given socket and resends once. Repair and send failures become
   * SocketRepairException so the non-sync caller can move to another socket, while a device error
   * or a repeated task-number mismatch becomes CryptoException and ends the request.
   */
  private Response reSocketCommunication(HSMSession session, HSMSocket hsmSocket, Request request)
    throws CryptoException, SocketRepairException
  {
    try
    {
      // The thread id only labels repair's log lines.
      hsmSocket.repair(Thread.currentThread().getId());
    }
    catch (CryptoException ex)
    {
      this.logger.severe("error:IP( " + hsmSocket.getIp() + " )修复失败: " + ex.getMessage());
      throw new SocketRepairException("IP( " + hsmSocket.getIp() + " )修复失败: " + 
        ex.getMessage());
    }
    byte[] revBuffer;
    try
    {
      revBuffer = hsmSocket.sendAndReceive(request.encode());
    }
    catch (CryptoException ex)
    {
      this.logger.severe("error:IP( " + hsmSocket.getIp() + " ) second sendAndReceive failded: ..... ");
      throw new SocketRepairException("IP( " + hsmSocket.getIp() + 
        " ) second sendAndReceive failded: ..... ");
    }

    Response response = new Response(revBuffer);
    if (response.getErrorCode() != 0) {
      this.logger.severe("error:IP( " + hsmSocket.getIp() + " ) second sendAndReceive Return: " + 
        response.getErrorInfo());
      throw new CryptoException(hsmSocket + " Return( " + 
        response.getErrorInfo() + " )");
    }

    if (response.getTaskSN() != request.getnTaskSN()) {
      this.logger.severe("error:IP( " + hsmSocket
        .getIp() + 
        " ) second sendAndReceive response.getTaskSN() [" + response
        .getTaskSN() + 
        "] != request.getnTaskSN() [ " + request
        .getnTaskSN() + "] ");
      throw new CryptoException(hsmSocket + " task not equal");
    }
    return response;
  }
}
