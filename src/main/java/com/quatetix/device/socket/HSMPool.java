/*
 * Keeps one process-wide pool of HSMSession objects. initialize builds one session at once and
 * marks the pool ready, then a background thread builds the other poolsize-1 sessions. Callers
 * borrow a session with getSession, which blocks while no session is free, and hand it back
 * through release. A daemon timer polls a config file every 30 seconds and adds newly listed
 * servers to every session. finalize stops threads whose names start with "repair" and closes the
 * sessions' sockets.
 */
package com.quatetix.device.socket;

import com.quatetix.device.bean.GlobalData;
import com.quatetix.device.bean.config.Profile;
import com.quatetix.device.crypto.CryptoException;
import com.quatetix.device.socket.bean.HSMInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

public class HSMPool {

	/**
	 * Every session ever created, whether borrowed or free; the watchdog reads it and finalize
	 * empties it.
	 */
	private List<HSMSession> allSessions = new ArrayList<HSMSession>();

	/**
	 * Only the free sessions; it is also the monitor that getSession waits on and that release and
	 * Pool notify.
	 */
	private List<HSMSession> sessions = new ArrayList<HSMSession>();

	/**
	 * Created eagerly; releaseAndNewPool swaps it, so code still holding the old reference keeps
	 * using the old instance.
	 */
	private static HSMPool pool = new HSMPool();

	private boolean initialize = false;

	private Logger logger = GlobalData.logger;

	private HSMPool() {
	}

	public static HSMPool getPool() {
		return pool;
	}

	/**
	 * The new pool starts empty and uninitialized; this method does nothing with the old pool's
	 * sessions.
	 */
	public static HSMPool releaseAndNewPool() {
		pool = new HSMPool();
		return pool;
	}

	/**
	 * Only the first successful call does any work, because initialize stays true afterwards.
	 */
	public synchronized void initialize(int poolsize, List allHsm,
			int connectTimeout, int serviceTimeout) throws CryptoException {
		HSMSession session = null;
		// The first session is built with a null firstSession; every later session is given the
		// first one.
		HSMSession firstSession = null;
		if (!initialize) {
			try {
				logger.fine("创建HSMSession......第一次");
				session = new HSMSession(allHsm, connectTimeout, serviceTimeout,
						firstSession);
				sessions.add(session);
				allSessions.add(session);
			} catch (Exception e) {
				// If the first attempt throws anything, one retry is made; if the retry throws,
				// initialize stays false, so a later call can try again.
				logger.fine("创建HSMSession......Exception内第一次");
				session = new HSMSession(allHsm, connectTimeout, serviceTimeout,
						firstSession);
				sessions.add(session);
				allSessions.add(session);
			}
			// Set while only one session exists, so isInitialize can return true before the pool
			// is full.
			initialize = true;
			firstSession = session;
			try {
				new Thread(new Pool(poolsize, allHsm, connectTimeout,
						serviceTimeout, firstSession)).start();
			} catch (Exception e) {
				// Only a failure to start the thread is reported here; errors while building the
				// other sessions stay inside that thread.
				throw new CryptoException(e.getMessage());
			}
		}
	}

	private class Pool implements Runnable {
		private int poolsize;
		private int connectTimeout;
		private int serviceTimeout;
		private List allHsm;
		private HSMSession firstSession;

		public Pool(int poolsize, List allHsm, int connectTimeout,
				int serviceTimeout, HSMSession firstSession) {
			this.poolsize = poolsize;
			this.connectTimeout = connectTimeout;
			this.serviceTimeout = serviceTimeout;
			this.allHsm = allHsm;
			this.firstSession = firstSession;
		}

		/**
		 * Locks the current pool until all sessions are made, which blocks the watchdog copy and
		 * the synchronized methods for that time. With poolsize 4, three more sessions are built,
		 * four in all.
		 */
		public void run() {
			synchronized (pool) {
				for (int i = 0; i < poolsize - 1; i++) {
					HSMSession session;
					try {
						logger.fine("Pool......创建HSMSession......第[" + i + "]次");
						session = new HSMSession(allHsm, connectTimeout,
								serviceTimeout, firstSession);
						synchronized (sessions) {
							sessions.add(session);
						}
						allSessions.add(session);
					} catch (CryptoException ex) {
						// Ends the thread; sessions added before the failure stay in both lists.
						throw new RuntimeException(ex);
					}
				}
			}
			// Each add in the loop does not notify anyone, so callers already waiting in
			// getSession wake only here or on a release.
			synchronized (sessions) {
				if (sessions.size() >= 1) {
					sessions.notifyAll();
				}
			}
		}
	}

	/** 获取一个Session */

	public HSMSession getSession() {
		HSMSession session = null;
		synchronized (sessions) {
			// Loops on the size because a woken caller may find the list emptied again by another;
			// interrupts are swallowed and waiting goes on.
			while (sessions.size() == 0)
				try {
					sessions.wait();
				} catch (InterruptedException e) {
				}
			// Takes from the head while release appends to the tail, so free sessions are reused
			// first-in first-out.
			session = sessions.remove(0);
			return session;
		}
	}

	/**
	 * Static watchdog state is shared by all pool instances, so a pool made by releaseAndNewPool
	 * never schedules a second timer.
	 */
	private static Timer timer = null;
	private static File file = null;
	private static long lastModified = 0;
	private static boolean hasStart = false;

	/** 启动WatchDog */

	public void startWatchDog(String userConfigFile) {
		logger.fine("WatchConfig startTimer....");
		if (userConfigFile == null) {
			logger.warning("userConfigFile is null,return instead start watch config");
			return;
		}
		logger.fine("startWatch userConfigFile=" + userConfigFile);
		// The first non-null path fixes the watched file; paths passed in later calls are ignored.
		if (file == null) {
			file = new File(userConfigFile);
			lastModified = file.lastModified();
			logger.info("  lastModified= " + lastModified);
		}
		if (timer == null)
			timer = new Timer(true);
		if (!hasStart)
			timer.scheduleAtFixedRate(new Task(), 0, 30000L);
		hasStart = true;
		logger.fine("WatchConfig startTimer end.");
	}

	private static class Task extends TimerTask {

		private Logger logger = GlobalData.logger;

		public void run() {
			// Any change of the timestamp, earlier or later, triggers a reload.
			if (file.lastModified() == lastModified) {
				logger.info("Task.run:config last moified time not changed.");
				return;
			} else {
				// Stored before loading, so a file that fails to load is not tried again until it
				// changes once more.
				lastModified = file.lastModified();
				String configFileName = file.getPath();
				logger.info("Task.run:config last moified time = "
						+ lastModified + "  configFileName=" + configFileName);
				HSMPool pool = HSMPool.getPool();
				List<HSMSession> groups;
				// the pool's thread holds it until every session is made
				synchronized (pool) {
					// The copy lets the rest of the task run without holding the pool lock.
					groups = new ArrayList<HSMSession>(pool.getAllSessions());
				}
				Profile profile = new Profile();
				try {
					profile.loadConfig(configFileName);
				} catch (Exception e) {
					logger.severe("Task.run: loadConfig Error! configFileName = "
							+ configFileName);
					return;
				}
				List allServer = profile.getServer();
				int curServerCount = allServer.size();
				int poolSize = groups.size();
				if (poolSize > 0) {
					HSMSession firstSession = groups.get(0);
					// The first session's socket count is taken as the number of servers in use.
					// Only a config that lists more servers, for example 3 against 2, leads to
					// anything being added.
					int maxHsmNumber = firstSession.getSize();
					if (curServerCount <= maxHsmNumber) {
						logger.info("Task.run:config curServerCount = ["
								+ curServerCount + "]  <=HSM maxHsmNumber = "
								+ maxHsmNumber + " Stop Task.");
						return;
					} else {
						logger.info("Task.run:config HSM maxHsmNumber = "
								+ maxHsmNumber);
						// 以逗号分隔的工作中IP列表,避免子串误匹配
						String workHsmIP = ",";
						int connectTimeOut = 30;
						int serviceTimeOut = 60;
						for (int i = 0; i < maxHsmNumber; i++) {
							workHsmIP += firstSession.getHsmSocket(i).getIp() + ",";
							// New servers reuse the timeouts of the last existing socket; the
							// defaults of 30 and 60 apply only when maxHsmNumber is 0.
							connectTimeOut = firstSession.getHsmSocket(i)
									.getConnectTimeout();
							serviceTimeOut = firstSession.getHsmSocket(i)
									.getServiceTimeout();
							logger.fine("Task.run:   已经在工作的配置项config HSM[" + i
									+ "] ip = "
									+ firstSession.getHsmSocket(i).getIp());
							logger.fine("Task.run:   已经在工作的配置项config HSM[" + i
									+ "] status = "
									+ firstSession.getHsmSocket(i).getStatus());
							logger.fine("Task.run:   已经在工作的配置项config HSM[" + i
									+ "] password = ******");
							logger.fine("Task.run:   已经在工作的配置项config HSM[" + i
									+ "] port = "
									+ firstSession.getHsmSocket(i).getPort());
						}

						// 继续添加
						for (int i = 0; i < curServerCount; i++) {
							HSMInfo info = (HSMInfo) allServer.get(i);
							String ip = info.getIp();
							if (!workHsmIP.contains("," + ip + ",")) {
								// 当前IP未在工作列表,添加到每个线程工作排队里
								logger.fine("Task.run:   开始为每个线程增加Session, poolSize= "
										+ poolSize);
								// The server is added to each session, including sessions that are
								// borrowed at the moment. A failure on one session is logged, and
								// the remaining sessions still get the server.
								for (int j = 0; j < poolSize; j++) {
									HSMSession session = groups.get(j);
									try {
										logger.fine("Task.run:   tmpHSMSession["
												+ j + "].addHSMSession() begin...");
										session.addHSMSession(info,
												connectTimeOut, serviceTimeOut);
										logger.fine("Task.run:   tmpHSMSession["
												+ j + "].addHSMSession() end...");
									} catch (CryptoException e) {
										logger.severe("Task.run: tmpHSMSession["
												+ j
												+ "].addHSMSession Error! ip = "
												+ info.getIp() + " Error:"
												+ e.getMessage());
									}
								}
								logger.fine("Task.run:   完成为每个线程增加Session, poolSize= "
										+ poolSize);
							} else {
								logger.info("Task.run: tmpIP = " + ip
										+ " 已经在工作....Stop Add...");
							}
						}
					}
				}
			}
		}
	}

	/** 释放Session */

	public synchronized void release(HSMSession session) {
		synchronized (sessions) {
			sessions.add(session);
			if (sessions.size() >= 1) {
				sessions.notifyAll();
			}
		}
	}

	public synchronized boolean isInitialize() {
		return initialize;
	}

	protected void finalize() throws Throwable {
		super.finalize();
		// Walks up to the root thread group so that enumerate sees threads from every group; the
		// array is sized from activeCount, so threads started afterwards can be missed.
		final ThreadGroup root = Thread.currentThread().getThreadGroup();
		ThreadGroup parent = root;
		ThreadGroup grand = null;
		while ((grand = parent.getParent()) != null)
			parent = grand;
		final Thread[] threads = new Thread[parent.activeCount()];
		parent.enumerate(threads);
		for (int i = 0; i < threads.length; i++) {
			// a pool that releaseAndNewPool replaced leaves the repair threads to the pool in use
			if (pool == this && threads[i] != null && threads[i].isAlive()) {
				try {
					String groupName = threads[i].getThreadGroup().getName();
					if (groupName.equalsIgnoreCase("main")) {
						String threadName = threads[i].getName();
						// Compares only the first six characters of the name, ignoring case.
						if (threadName.length() >= 6) {
							threadName = threadName.substring(0, 6);
						}
						if (threadName.equalsIgnoreCase("repair")) {
							threads[i].stop();
						}
					}
				} catch (Throwable e) {
					logger.severe("stop thread error:" + e.getMessage());
				}
			}
		}

		// Drains allSessions and calls getHsmSocket() once for each socket count the session
		// reports, closing every socket it gets.
		while (allSessions.size() > 0) {
			final HSMSession session = allSessions.remove(0);
			int socketCount = session.getSize();
			while (socketCount-- > 0) {
				final HSMSocket socket = session.getHsmSocket();
				socket.close();
			}
		}
	}

	/**
	 * Returns the live list itself; the watchdog makes its own copy while holding the pool lock.
	 */
	public List<HSMSession> getAllSessions() {
		return allSessions;
	}
}
