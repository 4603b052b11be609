package com.quatetix.device;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

import com.quatetix.stubs.HsmStandIn;

/** swsds.ini files and HSM stand-ins for the tests. */
public class Ini {
	/** a started HSM stand-in on a free port */
	public static HsmStandIn hsm(String host) throws IOException {
		HsmStandIn hsm = new HsmStandIn(host, 0, "11111111");
		hsm.start();
		return hsm;
	}

	/** a folder under target/ */
	public static File folder() throws IOException {
		// The folder has a fresh, unique name under the working directory, so each test writes its
		// own swsds.ini.
		return Files.createTempDirectory(new File(".").getAbsoluteFile().toPath(), "ini").toFile();
	}

	/** [HSMn] sections, one per "ip:port" */
	public static String hsms(String... servers) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < servers.length; i++) {
			// This splits on every colon, so a host holding a colon (IPv6) breaks the pairing.
			String[] hostPort = servers[i].split(":");
			// Sections are numbered from 1, in argument order.
			s.append("[HSM" + (i + 1) + "]\nip = " + hostPort[0] + "\nport = " + hostPort[1] + "\npasswd = 11111111\n");
		}
		return s.toString();
	}

	public static File write(File file, String device, String sections) throws IOException {
		file.getParentFile().mkdirs();
		try (FileWriter out = new FileWriter(file)) {
			// The device value goes in unchanged, so a caller may append further [Device] lines
			// after it, as CardDeviceIT does.
			out.write("[ErrorLog]\nlogfile = swsds.log\nlevel = 1\n[Device]\ndevice = " + device + "\n" + sections
					+ "[Timeout]\nconnect = 5\nservice = 10\n[ConnectionPool]\npoolsize = 2\n");
		}
		return file;
	}
}
