/*
 * Tests how SDSFactory and Profile locate swsds.ini. An ini in user.home/etc pointing at a local
 * HsmStandIn with password Pass1111 must yield an HSM instance that logs in and returns random
 * bytes. An ini in user.home/etc must also take precedence over one in the working directory.
 */
package com.quatetix.device;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

import com.quatetix.device.bean.config.Profile;
import com.quatetix.device.crypto.ISDSCrypto;
import com.quatetix.stubs.HsmStandIn;

public class HomeIniTest {

	@Test
	public void getInstanceFindsTheIniInUserHomeEtcAndLogsInWithAPasswordInCapitals() throws Exception {
		HsmStandIn hsm = new HsmStandIn("127.0.0.1", 0, "Pass1111");
		hsm.start();
		File home = Ini.folder();
		// replace swaps 11111111 in the generated text for Pass1111, the password the server was
		// started with, so login only works if the capitals survive.
		Ini.write(new File(home, "etc/swsds.ini"), "hsm", Ini.hsms("127.0.0.1:" + hsm.getPort()).replace("11111111", "Pass1111"));
		// The no-argument getInstance searches from user.home, so the property is set first. It
		// stays set for later tests in the same JVM.
		System.setProperty("user.home", home.getPath());
		ISDSCrypto crypto = SDSFactory.getInstance();
		assertEquals("HSM", crypto.getCryptoName());
		assertEquals(8, crypto.generateRandom(8).length);
	}

	@Test
	public void theIniInUserHomeEtcComesBeforeTheOneInTheWorkingDirectory() throws Exception {
		File home = Ini.folder();
		System.setProperty("user.home", home.getPath());
		// At first only the working-directory ini exists, so the search must return it. Then an
		// etc ini is added and must be chosen instead; canonical files make the comparison
		// independent of relative paths.
		File here = Ini.write(new File("swsds.ini").getAbsoluteFile(), "card", "");
		try {
			assertEquals(here.getCanonicalFile(), new File(Profile.findCoinfigFilePath()).getCanonicalFile());
			File etc = Ini.write(new File(home, "etc/swsds.ini"), "hsm", "");
			assertEquals(etc.getCanonicalFile(), new File(Profile.findCoinfigFilePath()).getCanonicalFile());
		} finally {
			// Deletes the working-directory file even when an assertion fails, so it cannot affect
			// other tests.
			here.delete();
		}
	}
}
