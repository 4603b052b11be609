/*
 * Checks the two config beans that SDSFactory accepts. In the first test, an HsmConfig naming one
 * HsmStandIn from Ini.hsm opens an instance and creates its log file. A reGetInstance with a
 * userConfig for a second HsmStandIn then moves to a different device, and getInstance with the
 * first config afterwards returns that replacing instance. The second test checks that neither
 * bean's toString includes the password set on it.
 */
package com.quatetix.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

import com.quatetix.device.bean.config.Hsm;
import com.quatetix.device.bean.config.HsmConfig;
import com.quatetix.device.bean.config.userConfig;
import com.quatetix.device.crypto.ISDSCrypto;

public class HsmConfigTest {

	@Test
	public void hsmConfigWithABareLogFileNameThenReGetInstanceSwitchesToAnotherHsm() throws Exception {
		HsmConfig config = new HsmConfig();
		Hsm hsm = new Hsm();
		hsm.setIp("127.0.0.1");
		hsm.setPort(String.valueOf(Ini.hsm("127.0.0.1").getPort()));
		config.getHsms().add(hsm);
		config.setPoolSize("2");
		config.setLogFile("hsmconfig.log");
		// The expected log has ".0" after the bare name and sits in a folder the config never
		// names; it is deleted first so the assertion after getInstance proves this run created
		// it.
		File log = new File("SwxaLog/hsmconfig.log.0");
		log.delete();
		ISDSCrypto crypto = SDSFactory.getInstance(config);
		assertTrue(log.exists());
		// The X coordinate of SM2 public key (1, 2) tells which device answered, since each
		// Ini.hsm call starts a separate HsmStandIn that is expected to hold its own keys.
		byte[] first = crypto.getSM2PublicKey(1, 2).getX();

		userConfig other = new userConfig();
		other.setIpAddress("127.0.0.1");
		other.setPort(String.valueOf(Ini.hsm("127.0.0.1").getPort()));
		crypto = SDSFactory.reGetInstance(other);
		assertFalse(Arrays.equals(first, crypto.getSM2PublicKey(1, 2).getX()));
		// After reGetInstance, getInstance with the earlier config hands back the current instance
		// rather than reconnecting to the first HSM.
		assertEquals(crypto, SDSFactory.getInstance(config));
	}

	@Test
	public void theStringFormsOfTheConfigsHoldNoPassword() {
		HsmConfig config = new HsmConfig();
		Hsm hsm = new Hsm();
		hsm.setIp("127.0.0.1");
		hsm.setPw("Secret99");
		config.getHsms().add(hsm);
		userConfig user = new userConfig();
		user.setPasswrod("Secret99");
		assertFalse(config.toString(), config.toString().contains("Secret99"));
		assertFalse(user.toString(), user.toString().contains("Secret99"));
	}
}
