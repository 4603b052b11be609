/*
 * Connects SDSFactory through the userConfig bean. The first test checks that a pool for a single
 * HSM answers and holds one socket per session. The second stops and restarts the HsmStandIn
 * around requests and checks that the broken connection comes back, both on one instance from
 * reGetInstance and on a second from another reGetInstance.
 */
package com.quatetix.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.quatetix.device.bean.config.userConfig;
import com.quatetix.device.crypto.CryptoException;
import com.quatetix.device.crypto.ISDSCrypto;
import com.quatetix.device.socket.HSMPool;
import com.quatetix.stubs.HsmStandIn;

public class UserConfigTest {

	@Test
	public void userConfigConnectsItsOneHsm() throws Exception {
		userConfig config = new userConfig();
		config.setIpAddress("127.0.0.1");
		config.setPort(String.valueOf(Ini.hsm("127.0.0.1").getPort()));
		config.setPoolSize("2");
		ISDSCrypto crypto = SDSFactory.getInstance(config);
		assertEquals(0, crypto.hsmCreateFile("once", 8));
		// The first session has size 1, the single HSM the config names.
		assertEquals(1, HSMPool.getPool().getAllSessions().get(0).getSize());
	}

	@Test
	public void aBrokenConnectionIsRepairedBeforeAndAfterReGetInstance() throws Exception {
		HsmStandIn hsm = Ini.hsm("127.0.0.1");
		userConfig config = new userConfig();
		config.setIpAddress("127.0.0.1");
		config.setPort(String.valueOf(hsm.getPort()));
		config.setPoolSize("1");
		// The restarted server is returned and passed on, so the second round stops the one now
		// listening on the port.
		hsm = restartWhileRepairing(hsm, SDSFactory.reGetInstance(config));
		restartWhileRepairing(hsm, SDSFactory.reGetInstance(config));
	}

	/** a request on the stopped HSM starts a repair; a pool left behind is finalized; requests are answered again */
	private static HsmStandIn restartWhileRepairing(HsmStandIn hsm, ISDSCrypto crypto) throws Exception {
		hsm.stop();
		try {
			crypto.generateRandom(32);
			fail();
		} catch (CryptoException e) {
		}
		System.gc();
		System.runFinalization();
		HsmStandIn again = new HsmStandIn("127.0.0.1", hsm.getPort(), "11111111");
		again.start();
		long end = System.currentTimeMillis() + 30000;
		// Requests are retried every 500 ms until one succeeds; once 30 seconds have passed, the
		// last CryptoException is thrown.
		while (true) {
			try {
				assertEquals(32, crypto.generateRandom(32).length);
				return again;
			} catch (CryptoException e) {
				if (System.currentTimeMillis() > end)
					throw e;
				Thread.sleep(500);
			}
		}
	}
}
