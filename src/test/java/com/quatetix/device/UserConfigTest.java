package com.quatetix.device;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.quatetix.device.bean.config.userConfig;
import com.quatetix.device.crypto.ISDSCrypto;
import com.quatetix.device.socket.HSMPool;

public class UserConfigTest {

	@Test
	public void userConfigConnectsItsOneHsm() throws Exception {
		userConfig config = new userConfig();
		config.setIpAddress("127.0.0.1");
		config.setPort(String.valueOf(Ini.hsm("127.0.0.1").getPort()));
		config.setPoolSize("2");
		ISDSCrypto crypto = SDSFactory.getInstance(config);
		assertEquals(0, crypto.hsmCreateFile("once", 8));
		assertEquals(1, HSMPool.getPool().getAllSessions().get(0).getSize());
	}
}
