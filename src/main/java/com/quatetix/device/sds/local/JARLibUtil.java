/*
 * Maps the running platform to native library names: the path of the entry inside the jar, tagged
 * with the data model and, for swsds, a device type, plus the plain file name used for copies in
 * the temp directory. Each lookup reads os.name and sun.arch.data.model afresh. Only Windows and
 * Linux with a data model of 32 or 64 are accepted, and anything else throws RuntimeException.
 * addExec sets the executable bit on Linux.
 */
package com.quatetix.device.sds.local;

import java.io.IOException;

/**
 * 不同类型lib库的libName
 */
public class JARLibUtil {
	public static String getJniLibName(){
		// A missing or non-numeric property makes parseInt throw NumberFormatException before any
		// OS check.
		int dataModel = Integer.parseInt(System.getProperty("sun.arch.data.model"));

		if (isWindowsOS()) {
			switch (dataModel) {
				case 64:
					return "lib/win64/device.dll_64";
				case 32:
					return "lib/win32/device.dll_32";
				default:
					throw new RuntimeException("不支持的虚拟机架构(System.getProperty(\"sun.arch.data.model\") = " + dataModel + ")");
			}
		}else if (isLinuxOS()) {
			switch (dataModel) {
				case 64:
					return "lib/linux64/libdevice.so_64";
				case 32:
					return "lib/linux32/libdevice.so_32";
				default:
					throw new RuntimeException("不支持的虚拟机架构(System.getProperty(\"sun.arch.data.model\") = " + dataModel + ")");
			}
		}else {
			// An os.name such as "Mac OS X" matches neither prefix and ends up here.
			throw new RuntimeException("不支持的操作系统(System.getProperty(\"os.name\") = " + System.getProperty("os.name") + ")");
		}
	}
	
	public static String getJniLibFileName(){
		int dataModel = Integer.parseInt(System.getProperty("sun.arch.data.model"));

		if (isWindowsOS()) {
			switch (dataModel) {
				case 64:
					return  "device.dll";
				case 32:
					return  "device.dll";
				default:
					throw new RuntimeException("不支持的虚拟机架构(System.getProperty(\"sun.arch.data.model\") = " + dataModel + ")");
			}
		}else if (isLinuxOS()) {
			switch (dataModel) {
				case 64:
					return "libdevice.so";
				case 32:
					return "libdevice.so";
				default:
					throw new RuntimeException("不支持的虚拟机架构(System.getProperty(\"sun.arch.data.model\") = " + dataModel + ")");
			}
		}else {
			throw new RuntimeException("不支持的操作系统(System.getProperty(\"os.name\") = " + System.getProperty("os.name") + ")");
		}
	}
	
	/**
	 * devType is appended unchanged after a second underscore, so 64-bit Windows with devType 2
	 * gives "lib/win64/swsds.dll_64_2".
	 */
	public static String getSwsdsLibName(int devType){
		int dataModel = Integer.parseInt(System.getProperty("sun.arch.data.model"));

		if (isWindowsOS()) {
			switch (dataModel) {
				case 64:
					return  "lib/win64/swsds.dll_64_" + devType;
				case 32:
					return  "lib/win32/swsds.dll_32_" + devType;
				default:
					throw new RuntimeException("不支持的虚拟机架构(System.getProperty(\"sun.arch.data.model\") = " + dataModel + ")");
			}
		}else if (isLinuxOS()) {
			switch (dataModel) {
				case 64:
					return "lib/linux64/libswsds.so_64_"  + devType;
				case 32:
					return "lib/linux32/libswsds.so_32_" + devType;
				default:
					throw new RuntimeException("不支持的虚拟机架构(System.getProperty(\"sun.arch.data.model\") = " + dataModel + ")");
			}
		}else {
			throw new RuntimeException("不支持的操作系统(System.getProperty(\"os.name\") = " + System.getProperty("os.name") + ")");
		}
	}
	
	/**
	 * Device uses this when Profile names a file; the result becomes the name of the copy in the
	 * temp directory.
	 */
	public static String getSwsdsLibName(){
		int dataModel = Integer.parseInt(System.getProperty("sun.arch.data.model"));

		if (isWindowsOS()) {
			switch (dataModel) {
				case 64:
					return "swsds.dll";
				case 32:
					return "swsds.dll_32";
				default:
					throw new RuntimeException("不支持的虚拟机架构(System.getProperty(\"sun.arch.data.model\") = " + dataModel + ")");
			}
		}else if (isLinuxOS()) {
			switch (dataModel) {
				case 64:
					return "libswsds.so";
				case 32:
					return "libswsds.so";
				default:
					throw new RuntimeException("不支持的虚拟机架构(System.getProperty(\"sun.arch.data.model\") = " + dataModel + ")");
			}
		}else {
			throw new RuntimeException("不支持的操作系统(System.getProperty(\"os.name\") = " + System.getProperty("os.name") + ")");
		}
	}
	
	/**
	 * waitFor blocks until chmod exits, so the mode change is done before the caller loads the
	 * file. The exit status is not read, and on other systems nothing runs.
	 */
	public static void addExec(String libFile) throws IOException, InterruptedException{
		if(isLinuxOS()){
			// pass the path as a single argument so spaces cannot split it
			String[] command = {"chmod", "a+x", libFile};
			Runtime.getRuntime().exec(command).waitFor();
		}
	}
	
	private static boolean isWindowsOS() {
		boolean isWindowsOS = false;
		String osName = System.getProperty("os.name");
		// Case-insensitive prefix test, so "Windows 10" and "windows server" both match.
		if (osName.toLowerCase().startsWith("windows")) {
			isWindowsOS = true;
		}
		return isWindowsOS;
	}

	private static boolean isLinuxOS() {
		boolean isLinuxOS = false;
		String osName = System.getProperty("os.name");
		if (osName.toLowerCase().startsWith("linux")) {
			isLinuxOS = true;
		}
		return isLinuxOS;
	}
}
