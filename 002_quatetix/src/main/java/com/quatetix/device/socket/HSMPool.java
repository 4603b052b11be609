package com.quatetix.device.socket;

import com.quatetix.device.crypto.CryptoException;

import java.util.ArrayList;
import java.util.List;

public class HSMPool
{
  private List<HSMSession> allSessions = new ArrayList();
  private List<HSMSession> sessions = new ArrayList();
  private static HSMPool pool = new HSMPool();
  private boolean initialize = false;

  private HSMPool()
  {
  }

  public static HSMPool getPool() {
    return pool;
  }

  public synchronized void initialize(int poolsize, List allHsm, int connectTimeout, int serviceTimeout)
    throws CryptoException
  {
    if (!this.initialize) {
      try {
        HSMSession session = new HSMSession(allHsm, connectTimeout, serviceTimeout);
        this.sessions.add(session);
        this.allSessions.add(session);
      }
      catch (Exception e)
      {
        HSMSession session = new HSMSession(allHsm, connectTimeout, serviceTimeout);
        this.sessions.add(session);
        this.allSessions.add(session);
      }
      this.initialize = true;
      try
      {
        Thread curThread = new Thread(new Pool(poolsize, allHsm, connectTimeout, serviceTimeout));
        curThread.start();
      }
      catch (Exception e) {
        throw new CryptoException(e.getMessage());
      }
    }
  }

  private class Pool
    implements Runnable
  {
    private int poolsize;
    private int connectTimeout;
    private int serviceTimeout;
    private List allHsm;

    public Pool(int poolsize, List allHsm, int connectTimeout, int serviceTimeout)
    {
      this.poolsize = poolsize;
      this.connectTimeout = connectTimeout;
      this.serviceTimeout = serviceTimeout;
      this.allHsm = allHsm;
    }

    public void run() {
      synchronized (HSMPool.pool) {
        for (int i = 0; i < this.poolsize - 1; i++)
          try {
            HSMSession session = new HSMSession(this.allHsm, this.connectTimeout, this.serviceTimeout);
            HSMPool.this.sessions.add(session);
            HSMPool.this.allSessions.add(session);
          }
          catch (CryptoException ex) {
            throw new RuntimeException(ex);
          }
      }
      synchronized (HSMPool.this.sessions) {
        if (HSMPool.this.sessions.size() >= 1)
          HSMPool.this.sessions.notifyAll();
      }
    }
  }

  public HSMSession getSession()
  {
    HSMSession session = null;
    synchronized (this.sessions) {
      while (this.sessions.size() == 0)
        try {
          this.sessions.wait();
        } catch (InterruptedException e) {
        }
      session = (HSMSession)this.sessions.remove(0);
      return session;
    }
  }

  public synchronized void release(HSMSession session) {
    synchronized (this.sessions) {
      this.sessions.add(session);
      if (this.sessions.size() >= 1)
        this.sessions.notifyAll();
    }
  }

  public synchronized boolean isInitialize() {
    return this.initialize;
  }

  // Stops the repair threads of the root "main" group, then closes every socket of every session.
  protected void finalize() throws Throwable {
    super.finalize();

    ThreadGroup mainGroup = Thread.currentThread().getThreadGroup();
    for (ThreadGroup parent = null; (parent = mainGroup.getParent()) != null; mainGroup = parent);
    Thread active[] = new Thread[mainGroup.activeCount()];
    mainGroup.enumerate(active);

    for (int i = 0; i < active.length; i++)
      if ((active[i] != null) && (active[i].isAlive())) {
        try {
          String group = active[i].getThreadGroup().getName();
          if (group.equalsIgnoreCase("main")) {
            String threadName = active[i].getName();
            if (threadName.length() >= 6) {
              threadName = threadName.substring(0, 6);
            }
            if (threadName.equalsIgnoreCase("repair")) {
              active[i].stop();
            }
          }
        }
        catch (Throwable e)
        {
          System.out.println("stop thread error:" + e.getMessage());
        }
      }

    while (this.allSessions.size() > 0) {
      HSMSession session = (HSMSession)this.allSessions.remove(0);

      int sessionSize = session.getSize();
      for (int i = sessionSize; i > 0; i--) {
        HSMSocket socket = session.getHsmSocket();
        socket.close();
      }
    }
  }

  public List<HSMSession> getAllSessions() {
    return this.allSessions;
  }
}
