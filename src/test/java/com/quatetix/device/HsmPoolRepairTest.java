package com.quatetix.device;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.ServerSocket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.quatetix.device.crypto.ISDSCrypto;
import com.quatetix.device.socket.HSMPool;
import com.quatetix.device.socket.HSMSession;
import com.quatetix.stubs.HsmStandIn;

/** Two HSMs in the pool, on two loopback addresses (the pool repairs by address), the first down at start. */
public class HsmPoolRepairTest {

	/**
	 * Adds up the status of every socket of every session. The test expects 2 with one HSM down in
	 * each of the two sessions, so a down socket must count 1 and an up one 0.
	 */
	private static int down(HSMPool pool) {
		int count = 0;
		for (HSMSession session : pool.getAllSessions()) {
			for (int i = 0; i < session.getSize(); i++) {
				count += session.getHsmSocket(i).getStatus();
			}
		}
		return count;
	}

	@Test
	public void requestsAreAnsweredWhileOneIsDownAndItIsRepaired() throws Exception {
		HsmStandIn second = new HsmStandIn("127.0.0.1", 0, "11111111");
		// it answers a second late, so the first session's repair of the down HSM begins before the pool holds it
		CompletableFuture.runAsync(second::start, CompletableFuture.delayedExecutor(1, TimeUnit.SECONDS));
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		File ini = Ini.write(new File(Ini.folder(), "swsds.ini"), "hsm",
				Ini.hsms("127.0.0.2:" + port, "127.0.0.1:" + second.getPort()));
		ISDSCrypto crypto = SDSFactory.getInstance(ini.getPath());
		// All six requests must be answered even though the first HSM refuses every connection.
		for (int i = 0; i < 6; i++) {
			assertEquals(32, crypto.generateRandom(32).length);
		}
		HSMPool pool = HSMPool.getPool();
		// With poolsize 2 the pool ends with two sessions, and each holds its own socket to the
		// down HSM.
		while (pool.getAllSessions().size() < 2) {
			Thread.sleep(100);
		}
		assertEquals(2, down(pool));

		new HsmStandIn("127.0.0.2", port, "11111111").start();
		long end = System.currentTimeMillis() + 30000;
		while (down(pool) > 0 && System.currentTimeMillis() < end) {
			Thread.sleep(500);
		}
		assertEquals(0, down(pool));
		// With the second HSM stopped, the last six requests can only be answered by the repaired
		// first one.
		second.stop();
		for (int i = 0; i < 6; i++) {
			assertEquals(32, crypto.generateRandom(32).length);
		}
	}
}
