/*
 * Loads two native libraries into the JVM and declares the instance native methods that call into
 * them. initialize opens the running jar as a zip, then runs loadSwLib followed by loadLib. Each
 * loader takes either a path set in Profile or a jar entry chosen by JARLibUtil, copies it into
 * the per-process directory from getTmpDir, makes it executable and passes it to System.load. The
 * cached directory path in libDir is the state the two loaders share, and the native methods can
 * link only after initialize has loaded the libraries.
 */
package com.quatetix.device.sds.local;

import com.quatetix.device.bean.GlobalData;
import com.quatetix.device.bean.config.Profile;
import com.quatetix.util.JarUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Device {
	
	static Logger logger = GlobalData.logger;
	
	// 本进程自己的临时目录：共享临时目录中他人预先放置的同名库不会被加载
	private static String libDir = null;
	
	/**
	 * Creates the directory on the first call and caches it in libDir, so both loaders copy into
	 * the same place; synchronized so that concurrent first calls create only one directory. If
	 * creation fails, libDir stays null and a later call tries again.
	 */
	public static synchronized String getTmpDir(){
		if(libDir != null){
			return libDir;
		}
		String tmpdir = System.getProperty("java.io.tmpdir");
		if(!tmpdir.endsWith(File.separator)){
			tmpdir += File.separator;
		}
		try {
			File dir = Files.createTempDirectory(new File(tmpdir).toPath(), "swsds").toFile();
			// Registered before the library files inside it, and deleteOnExit runs in reverse
			// order of registration, so at exit those files are removed before the directory is
			// tried.
			dir.deleteOnExit();
			// The trailing separator lets callers append a bare file name such as "libdevice.so"
			// directly.
			libDir = dir.getPath() + File.separator;
		} catch (IOException e) {
			throw new RuntimeException("创建临时目录失败:" + e.getMessage());
		}
		return libDir;
	}
	
	/**
	 * 加载JNI库
	 */
	public static void loadLib(ZipFile zf){
		// A path from Profile takes precedence over the jar entry, and either source ends up
		// copied under a fixed name in the temp directory. Every failure below is rethrown as a
		// RuntimeException carrying only the original message.
		logger.log(Level.INFO, "开始加载jni库");
		Profile profile = Profile.getInstance();
		InputStream in = null;
		FileOutputStream out = null; 
		try {
			String outFileName = null;
			if(profile.getJniLibFile() != null){
				logger.log(Level.INFO, "使用swsds.ini指定jni库，加载jni路径：" + profile.getJniLibFile());
				File f = new File(profile.getJniLibFile());
				if(!f.exists() || !f.isFile()){
					throw new RuntimeException("swsds.ini指定jni库未找到或不是文件:" + profile.getJniLibFile());
				}
				// The configured file is renamed on copy, e.g. to "libdevice.so" on Linux,
				// whatever its own name is.
				String fileName = JARLibUtil.getJniLibFileName();
				outFileName= getTmpDir() + fileName;
				in = new FileInputStream(f);
			}else{
				logger.log(Level.INFO, "swsds.ini未指定jni库，加载jar中jni库");
				String filename = JARLibUtil.getJniLibName();
				// Cuts from after the last "/" to the first "_", so "lib/linux64/libdevice.so_64"
				// gives "libdevice.so". The directory parts returned by JARLibUtil hold no
				// underscore, so the first "_" is the one before the suffix.
				outFileName= getTmpDir() + filename.substring(filename.lastIndexOf("/") + 1, filename.indexOf("_"));
				ZipEntry entry = zf.getEntry(filename);
				if(entry == null){
					throw new RuntimeException("jar中jni库未找到:" + filename);
				}
				in = zf.getInputStream(entry);
			}
			logger.log(Level.INFO, "临时目录下jni库全路径：" + outFileName);

			// Starts true so that a target which does not exist yet counts as ready to write.
			boolean deleted = true;
			File outTmp = new File(outFileName);
			outTmp.deleteOnExit();
			if(outTmp.exists() && outTmp.isFile()){
				 deleted = outTmp.delete();
			}
			logger.log(Level.INFO, "删除临时目录下jni库成功：" + deleted);
			// If an old copy cannot be deleted, writing is skipped and the file already at that
			// path is made executable and loaded instead.
			if(deleted){
				out = new FileOutputStream(outTmp);
				int l = -1;  
				byte[] tmp = new byte[1024];
				// read returns -1 at end of stream, which ends the loop.
				while((l = in.read(tmp))>0) {  
					out.write(tmp, 0, l);  
				}  
				out.close();
			}
			// Finishes before System.load runs; it does nothing except on Linux.
			JARLibUtil.addExec(outTmp.getAbsolutePath());
			System.load(outTmp.getAbsolutePath());
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		} finally{
			// Closes quietly; out may already be closed by the copy step, and closing a
			// FileOutputStream twice has no effect.
			try {
				if(in != null){
					in.close();
				}
				if(out != null){
					out.close();
				}
			} catch (Exception e2) {
			}  
		}
	}
	
	/**
	 * Same steps as loadLib for the swsds library, but the jar entry also depends on
	 * profile.getCardType(): a value of 3 on 64-bit Linux selects "lib/linux64/libswsds.so_64_3".
	 */
	public static void loadSwLib(ZipFile zf){
		logger.log(Level.INFO, "开始加载swsds库");
		Profile profile = Profile.getInstance();
		InputStream in = null;
		FileOutputStream out = null; 
		try {
			String outFileName = null;
			if(profile.getSwLibFile() != null){
				logger.log(Level.INFO, "使用swsds.ini指定swsds库，加载swsds路径：" + profile.getSwLibFile());
				File f = new File(profile.getSwLibFile());
				if(!f.exists() || !f.isFile()){
					throw new RuntimeException("swsds.ini指定swsds库未找到或不是文件:" + profile.getSwLibFile());
				}
				
				String fileName = JARLibUtil.getSwsdsLibName();
				outFileName= getTmpDir() + fileName;
				in = new FileInputStream(f);
			}else{
				logger.log(Level.INFO, "swsds.ini未指定swsds库，加载jar中swsds库");
				String filename = JARLibUtil.getSwsdsLibName(profile.getCardType());
				// The first "_" comes before the data model, so the card type is dropped too; the
				// example above becomes "libswsds.so", the same name for every card type.
				outFileName= getTmpDir() + filename.substring(filename.lastIndexOf("/") + 1, filename.indexOf("_"));
				ZipEntry entry = zf.getEntry(filename);
				if(entry == null){
					throw new RuntimeException("jar中swsds库未找到:" + filename);
				}
				in = zf.getInputStream(entry);
			}
			logger.log(Level.INFO, "临时目录下swsds库全路径：" + outFileName);

			boolean deleted = true;
			File outTmp = new File(outFileName);
			outTmp.deleteOnExit();
			if(outTmp.exists() && outTmp.isFile()){
				 deleted = outTmp.delete();
			}
			logger.log(Level.INFO, "删除临时目录下swsds库成功：" + deleted);
			if(deleted){
				out = new FileOutputStream(outTmp);
				int l = -1;  
				byte[] tmp = new byte[1024];
				while((l = in.read(tmp))>0) {  
					out.write(tmp, 0, l);  
				}  
				out.close();
			}
			JARLibUtil.addExec(outTmp.getAbsolutePath());
			System.load(outTmp.getAbsolutePath());
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		} finally{
			try {
				if(in != null){
					in.close();
				}
				if(out != null){
					out.close();
				}
			} catch (Exception e2) {
			}  
		}
	}
	
	/**
	 * Opens the jar that holds Device, located through JarUtil, and loads the swsds library before
	 * the JNI library; if the first load fails, loadLib is never reached. Any failure is printed
	 * and rethrown as UnsatisfiedLinkError.
	 */
	public static void initialize(){
		try {
			JarUtil jarUtil = new JarUtil(Device.class);
			ZipFile zf = new ZipFile(jarUtil.getJarPath() + "/" + jarUtil.getJarName());
			loadSwLib(zf);
			loadLib(zf);
			// The zip is only needed while the libraries are being copied.
			zf.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new UnsatisfiedLinkError(ex.getMessage());
		}
	}
	
	/**
	 * Each native method links on its first call against the libraries loaded by initialize;
	 * calling one earlier throws UnsatisfiedLinkError.
	 */
	public native byte[] getVerision() ;
	public native int openDevice();
	public native int coseDevice();

	public native byte[] getDeviceInfo();
	public native byte[] generateRandom(int uiLength);
	public native byte[] getKeyStatus(int kind);
	public native byte[] rsaGenerateKeyPair(int uiLength_Mod);
	public native byte[] rsaExportPublicKey(int uiKeyID, int uiReserved);
	public native byte[] sm2GenerateKeyPair(int uiReserved);
	public native byte[] sm2ExportPublicKey(int uiKeyID, int uiReserved);
	public native byte[] getSymmKeyHandle(int uiReserved);
	
	public native byte[] importKey(byte[] pData);
	public native byte[] destroyKey(byte[] pData);
	public native byte[] deleteKey(byte[] pData);
	
	public native byte[] rsaExternalPublicKeyOperation(byte[] pPublicKey,byte[] pData);
	public native byte[] rsaExternalPrivateKeyOperation(byte[] pPrivateKey,byte[] pData);
	public native byte[] rsaInternalPublicKeyOperation(int uiKeyID, int uiKeyUsage, byte[] pData);
	public native byte[] rsaInternalPrivateKeyOperation(int uiKeyID, int uiKeyUsage, byte[] pData);
	public native byte[] sm2InternalEncrypt(int uiKeyID, int uiEccID, byte[] pData);
	public native byte[] sm2InternalDecrypt(int uiKeyID, int uiKeyUsage, byte[] pData);
	public native byte[] sm2InternalSign(int uiKeyID, int uiKeyUsage, byte[] pData);
	public native byte[] sm2InternalVerify(int uiKeyID, int uiKeyUsage, byte[] pbData, byte[] pSignValue);
	public native byte[] sm2ExternalEncrypt(byte[] pPublicKey, byte[] pData);
	public native byte[] sm2ExternalDecrypt(byte[] pPrivateKey, byte[] pData);
	public native byte[] sm2ExternalSign(byte[] pPrivateKey, byte[] pData);
	public native byte[] sm2ExternalVerify(byte[] pPublicKey, byte[] pbData, byte[] pSignValue);
	
	public native byte[] encrypt(byte[] hKey, int uiAlgID, byte[] pbIV, byte[] pData);
	public native byte[] decrypt(byte[] hKey, int uiAlgID, byte[] pbIV, byte[] pData);
	//external
	public native byte[] externalEncrypt(byte[] pbKey, int uiAlgorithm, byte[] pbIV, byte[] pData);
	public native byte[] externalDecrypt(byte[] pbKey, int uiAlgorithm, byte[] pbIV, byte[] pData);
	public native byte[] internalEncrypt(int uiKeyID, int uiAlgorithm, byte[] pbIV, byte[] pData);
	public native byte[] internalDecrypt(int uiKeyID, int uiAlgorithm, byte[] pbIV, byte[] pData);
	
	public native byte[] importKeyPair(int uiKeyID, int uiIsSign, byte[] pData, byte[] pPrivateKey);
	public native byte[] backup(byte[] pData);
	public native byte[] recovery(byte[] pbBackupData, byte[] pbData);
	public native byte[] generateRsaKeyPair(int uiKeyID, int uiVisible, int uiKeyBits);
	public native byte[] generateSm2KeyPair(int uiKeyID, int uiVisible);
	public native byte[] login(byte[] pbData);
	public native byte[] initDevice(int uiVisible);
	public native byte[] initPassword(byte[] pbData);
	/**
	 * Arguments go to the native side exactly as passed; nothing here checks lengths or nulls.
	 */
	public native byte[] keyAgreement_ECC(int uiKeyBits, int uiKeyID,byte[] pPublicKeyA,
			byte[] pTmpPublicKeyA,byte[] pPublicKeyB,byte[] pTmpPublicKeyB,
			int uiKeyLength, byte[] pSponsorID, byte[] pRecipientID);

	public native byte[] inputKEK(int uiKeyID, byte[] pbKEK);
}
