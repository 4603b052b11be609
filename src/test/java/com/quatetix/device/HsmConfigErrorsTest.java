/*
 * Tests configuration failures and defaults. A server started with a password the ini does not
 * carry makes getInstance fail with 所有密码机连接不上. A non-numeric port fails with port isn't number. A
 * timeout section lacking connect still gives a timeout of 30 and a pool size of 2.
 */
package com.quatetix.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.quatetix.device.bean.config.Profile;
import com.quatetix.device.crypto.CryptoException;
import com.quatetix.stubs.HsmStandIn;

public class HsmConfigErrorsTest {

	@Test
	public void wrongPasswordAndPortThatIsNotANumberAreRefused() throws Exception {
		// 22222222 differs from the password in the generated ini, so the only configured device
		// fails to log in.
		HsmStandIn hsm = new HsmStandIn("127.0.0.1", 0, "22222222");
		hsm.start();
		File folder = Ini.folder();
		try {
			SDSFactory.getInstance(Ini.write(new File(folder, "a.ini"), "hsm", Ini.hsms("127.0.0.1:" + hsm.getPort())).getPath());
			fail();
		} catch (CryptoException e) {
			// The exception message doubles as the assertion text, so a failing run shows what was
			// actually thrown.
			assertTrue(e.getMessage(), e.getMessage().contains("所有密码机连接不上"));
		}
		try {
			SDSFactory.getInstance(Ini.write(new File(folder, "b.ini"), "hsm", Ini.hsms("127.0.0.1:x8008")).getPath());
			fail();
		} catch (CryptoException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("port isn't number"));
		}
	}

	@Test
	public void aTimeoutSectionWithoutConnectTakesTheDefaultAndStillReadsThePool() throws Exception {
		File ini = Ini.write(new File(Ini.folder(), "c.ini"), "hsm", Ini.hsms("127.0.0.1:8008"));
		// Drops the connect line together with its newline; the replace only matches if the
		// generated text spells it exactly as connect = 5.
		Files.writeString(ini.toPath(), Files.readString(ini.toPath()).replace("connect = 5\n", ""));
		// The Profile is loaded directly rather than through SDSFactory, so this test only reads
		// settings from the file.
		Profile profile = new Profile();
		profile.loadConfig(ini.getPath());
		assertEquals(30, profile.getConnectTimeout());
		assertEquals(2, profile.getConnectPoolSize());
	}
}
