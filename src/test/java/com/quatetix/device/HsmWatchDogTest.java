package com.quatetix.device;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;

import com.quatetix.device.socket.HSMPool;
import com.quatetix.device.socket.HSMSession;

/** The pool's watchdog adds an HSM written into the ini it watches (it looks every 30 seconds), also after it once could not read it. */
public class HsmWatchDogTest {

	@Test
	public void anHsmAddedToTheIniJoinsEverySession() throws Exception {
		File ini = Ini.write(new File(Ini.folder(), "swsds.ini"), "hsm", Ini.hsms("127.0.0.1:" + Ini.hsm("127.0.0.1").getPort()));
		SDSFactory.getInstance(ini.getPath());
		int port = Ini.hsm("127.0.0.2").getPort();
		String good = Files.readString(ini.toPath());
		// This lets the first ini settle before it is changed.
		Thread.sleep(1000);
		// first written with a port that is no number: the watchdog must still read the ini once it is mended
		try (FileWriter out = new FileWriter(ini, true)) {
			out.write("[HSM2]\nip = 127.0.0.2\nport = x" + port + "\npasswd = 11111111\n");
		}
		// This wait covers at least one 30-second look, so the watchdog meets the bad port before
		// the ini is mended.
		Thread.sleep(30000);
		Files.writeString(ini.toPath(), good + "[HSM2]\nip = 127.0.0.2\nport = " + port + "\npasswd = 11111111\n");
		HSMPool pool = HSMPool.getPool();
		long end = System.currentTimeMillis() + 45000;
		// The last session is polled for up to 45 seconds: one more watchdog look, plus time to
		// connect.
		while (pool.getAllSessions().get(pool.getAllSessions().size() - 1).getSize() < 2 && System.currentTimeMillis() < end) {
			Thread.sleep(500);
		}
		for (HSMSession session : pool.getAllSessions()) {
			assertEquals(2, session.getSize());
			// The added HSM comes after the one already there, at socket index 1.
			assertEquals("127.0.0.2", session.getHsmSocket(1).getIp());
			assertEquals(0, session.getHsmSocket(1).getStatus());
		}
		assertEquals(32, SDSFactory.getInstance(ini.getPath()).generateRandom(32).length);
	}
}
