/*
 * Loads settings for a crypto device client: log file and level, device type, card type, library
 * paths, a list of HSM endpoints, two timeouts and a pool size. Settings come from one of three
 * sources: an ini file read key by key through getValue, an HsmConfig holding a list of HSM
 * entries, or a userConfig holding one HSM. Each loadConfig overload follows the same order:
 * attach a rotating file handler to the shared GlobalData logger if it has none, set its level
 * through toLevel, map the device name, build HSMInfo entries into server, then parse the numeric
 * settings. Each overload throws ParseConfigException on the first non-numeric value or unknown
 * device. The ini overload also reads card type and library paths. Values are read afterwards
 * through the getters on the instance that getInstance hands out.
 */
package com.quatetix.device.bean.config;

import com.quatetix.device.bean.GlobalData;
import com.quatetix.device.socket.bean.HSMInfo;
import com.quatetix.device.util.StringEx;
import com.quatetix.util.JarUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class Profile {

	public static final int LOGSIZE = 100000000;		// maximum bytes per log file
	public static final int LOGCOUNT = 10;			// number of rotated log files
	
	public static int MAX_HSM_COUNT   = 10;				// maximum number of [HSMn] sections read
	public static int DEFAULT_CONN_PORT = 8008;			// port used when an HSM has none configured
	public static String DEFAULT_CONN_PASSWORD = "11111111";	// password used when an HSM has none configured
	
	/**
	 * The leading slash matters because this name is concatenated directly after a directory path
	 * in findCoinfigFilePath.
	 */
	static final String DEFAULT_INI_FILE = "/swsds.ini";
	/**
	 * Used as an absolute directory when no log file is configured, and appended to the ini's
	 * parent directory for relative log names, so a relative name ends up in parent/SwxaLog/name.
	 */
	static final String DEFAULT_LOG_DIR  = "/SwxaLog";
	static final String DEFAULT_LOG_FILE  = "/swsds.log";
	/**
	 * Passed through toLevel, so 1 means Level.SEVERE.
	 */
	static final int DEFAULT_LOG_LEVEL  = 1;
	static final int DEFAULT_CONNECT_TIMEOUT = 30;
	static final int DEFAULT_SERVICE_TIMEOUT = 30;
	static final int DEFAULT_CONNECT_POOLSIZE = 10;
	
	static final String HSMM = "HSMM";
	static final String CARD = "CARD";
	static final String SOFT = "SOFT";
	static final String DEFAULT_DEV_NAME = "CARD";		// device type used when none is configured
	
	// path of the loaded ini file
	private String configFilePath = null;
	/**
	 * Taken from GlobalData.logger at the start of each loadConfig; null until one of them runs.
	 */
	private Logger logger = null;
	
	private int connect = 0;		// connect timeout
	private int service = 0;		// service timeout
	private int poolsize = 0;		// connection pool size
		
	private int deviceType = 0;	// 0 = soft, 1 = card, 2 = hsm
	
	/**
	 * Only appended to by the loadConfig overloads, so entries from an earlier load stay in the
	 * list; it holds HSMInfo objects.
	 */
	private List server = new ArrayList();	// configured HSMInfo entries
	
	// 密码卡类型设置
	// 默认使用通用类型密码卡
	private int cardType = 1;
	
	// 通用SKF库文件路径
	private String swLibFile = null;
	
	// JNI库文件路径
	private String jniLibFile = null;

	/**
	 * All zero until a loadConfig call runs; each loadConfig sets them to the configured value or
	 * to the defaults 30, 30 and 10.
	 */
	public int getConnectTimeout()	{ return this.connect; }	
	public int getServiceTimeout() 	{ return this.service; }	
	public int getConnectPoolSize() { return this.poolsize; }	
	public int getDeviceType() 		{ return this.deviceType; }
	
	/**
	 * Returns the list itself, so callers see entries added by later loads and changes they make
	 * affect this Profile.
	 */
	public List getServer() 		{ return this.server; }
	
	public int getCardType(){
		return cardType;
	}
	
	/**
	 * null when swLibFile is absent or blank in the ini; the HsmConfig and userConfig overloads
	 * leave it untouched.
	 */
	public String getSwLibFile(){
		return swLibFile;
	}
	
	public String getJniLibFile(){
		return jniLibFile;
	}
	
	/**
	 * <p>查找配置文件swsds.ini</p>
	 * <p>规则: 依次按照优先级，重新搜索</p>
	 * <p>位置1：当前用户home目录下etc目录中的'swsds.ini'文件</p>
	 * <p>位置2：当前目录下的'swsds.ini'文件</p>
	 * <p>位置3：JAR包所在目录下的'swsds.ini'文件</p>
	 * @return 找到的配置文件路径，未找到返回null
	 */
	public static String findCoinfigFilePath()
	{
		String path = null;
		
		// 优先级1
		path = System.getProperty("user.home") + "/etc/" +
				DEFAULT_INI_FILE;
		// With user.home set to /home/u this checks /home/u/etc//swsds.ini; the doubled slash
		// comes from DEFAULT_INI_FILE's leading slash.
		if(new File(path).exists()){
			return path;
		}
		// Resolved against the process working directory, so the result depends on where the JVM
		// was started.
		path =  ".//swsds.ini";
		File file = new File(path);
		if(file.exists()) {
			return path;
		}
		
		// The last candidate is built from JarUtil's reported jar path; exists() is also true for
		// a directory with that name, so only presence is checked.
		JarUtil jarUtil = new JarUtil(JarUtil.class);
		path = jarUtil.getJarPath() + "/" + "/swsds.ini";
		
		file = new File(path);
		if(file.exists()) {
			return path;
		}
		
		return null;
	}
	
	/**
	 * Assigned lazily by getInstance and overwritten by loadConfig(String), so after a file load
	 * the shared instance is whichever Profile loaded last.
	 */
	private static Profile profile = null;
	
	/**
	 * @return the shared instance
	 */
	public static synchronized Profile getInstance()
	{
		// The method is synchronized so concurrent first calls create only one instance.
		if(null == Profile.profile) {
			Profile.profile = new Profile();
		}
		
		return Profile.profile;
	}
	
	/**
	 * Reads the settings from an ini file.
	 * @param filePath path of the ini file
	 */
	public void loadConfig(String filePath) throws ParseConfigException
	{
		String path = null;
		
		// Only this overload records the path and registers itself as the shared instance.
		this.configFilePath = filePath;
		Profile.profile = this;
		
		String value;
		
		// Shared with the rest of the program; the handler and level set here apply to every user
		// of GlobalData.logger.
		logger = GlobalData.logger;
		
		// set up the log file only if the logger has no handler yet
		value = getValue(filePath, "ErrorLog", "logfile");
		// Handlers persist on the shared logger, so only the first load attaches a file; a later
		// load naming a different logfile keeps writing to the first one.
		if(logger.getHandlers().length <= 0)
		{			
			// no log file configured: use the default location
			if(null == value) {
				File f = new File(DEFAULT_LOG_DIR);
				// The result of mkdir is ignored; if the directory can't be made, FileHandler
				// throws, the catch prints the message, and the logger gets no file handler.
				f.mkdir();
				
				FileHandler fh = null;
				try
				{
					// Rotates at LOGSIZE bytes over LOGCOUNT files and appends across restarts;
					// with no %g in the pattern and a count above one, java.util.logging adds the
					// generation as a suffix, giving swsds.log.0 to swsds.log.9.
					fh = new FileHandler(DEFAULT_LOG_DIR + DEFAULT_LOG_FILE, LOGSIZE, LOGCOUNT, true);
				}
				catch(Exception e)
				{
					// Printed to stdout because at this point the logger has no file handler to
					// record it.
					System.out.println("\u521b\u5efa\u65e5\u5fd7\u6587\u4ef6\u53e5\u67c4\u5931\u8d25:" + e.getMessage());
				}

				if(fh != null) {
					fh.setFormatter(new SimpleFormatter());
					logger.addHandler(fh);
				}
				
				logger.log(Level.INFO, "[ErrorLog] : logfile default");
				
				path = DEFAULT_LOG_DIR + DEFAULT_LOG_FILE;
			}
			else {
				
				FileHandler fh = null;
				
				try
				{
					// absolute path: use it as given
					if(this.isFullPath(value))
					{
						path = value;
						
						fh = new FileHandler(path, LOGSIZE, LOGCOUNT, true);
					}
					// relative name: place it in SwxaLog next to the ini file
					else
					{
						// Example: an ini at /opt/app/swsds.ini with logfile = dev.log gives
						// /opt/app/SwxaLog/dev.log; mkdir creates only that last directory.
						File f = new File(getParentPath(filePath) + DEFAULT_LOG_DIR);
						f.mkdir();
						
						path = this.getParentPath(filePath) + DEFAULT_LOG_DIR + "/" + value;
						fh = new FileHandler(path, LOGSIZE, LOGCOUNT, true);
					}
				}
				catch(Exception e)
				{
					System.out.println("\u521b\u5efa\u65e5\u5fd7\u6587\u4ef6\u53e5\u67c4\u5931\u8d25:" + e.getMessage());
				}
				
				if(fh != null) {
					fh.setFormatter(new SimpleFormatter());
					logger.addHandler(fh);
				}
				
			}			
		}
		
		// toLevel yields null outside 0 to 8, and Logger.setLevel(null) makes the logger inherit
		// its parent's level instead of failing.
		value = getValue(filePath, "ErrorLog", "level");
		if(null == value) {
			logger.setLevel(toLevel(DEFAULT_LOG_LEVEL));
			logger.log(Level.INFO, "[ErrorLog] : level = " + toLevel(DEFAULT_LOG_LEVEL) + "[default]");
		}
		else {
			try {
				// A non-numeric level such as "high" makes parseInt throw, and the whole load
				// stops here with ParseConfigException.
				logger.setLevel(toLevel(Integer.parseInt(value)));
			}
			catch(Exception e) {
				logger.log(Level.SEVERE, "[ErrorLog] : level isn't number");
				throw new ParseConfigException("[ErrorLog] : level isn't number");
			}
			logger.log(Level.INFO, "[ErrorLog] : level = " + toLevel(Integer.parseInt(value)));
		}
		
		// A missing device defaults to CARD; matching ignores case, so "Hsm" gives deviceType 2.
		value = getValue(filePath, "Device", "device");
		if(null == value) {
			value = Profile.DEFAULT_DEV_NAME;
			logger.log(Level.INFO, "[Device] : device = " + Profile.DEFAULT_DEV_NAME + "[default]");
			
		}
		if(CARD.equalsIgnoreCase(value)) {
			this.deviceType = 1;
		}
		else if("hsm".equalsIgnoreCase(value)) {
			this.deviceType = 2;
		}
		else if(SOFT.equalsIgnoreCase(value)) {
			this.deviceType = 0;
		}
		else {
			logger.log(Level.SEVERE, "[Device] : device = " + value + " not support");
			// An unknown name aborts the load, so none of the settings after it are read.
			throw new ParseConfigException("[Device] : device = " + value + " not support");
		}			
		logger.log(Level.INFO, "[Device] : device = " + value);
		
		String k;
		// cardType 密码卡类型
		k = getValue(filePath, "Device", "cardType");
		// A missing cardType counts as 1.
		if(k == null){
			k = "1";
			logger.log(Level.INFO,
					"[Device] : cardType = " + "1" + "[default]");
		}
		
		// 20, 22 and 30 are matched as text first; every other value goes through parseInt.
		if("20".equalsIgnoreCase(k))
		{
			cardType = 20;
		}else if("22".equalsIgnoreCase(k)){
			cardType = 22;
		}else if("30".equalsIgnoreCase(k)){
			cardType = 30;
		}else{
			try{
				int tmpType = Integer.parseInt(k);
				// Values outside 1 to 30, such as 0 or 31, only produce a warning and are still
				// stored.
				if(tmpType < 1 || tmpType > 30){
					logger.log(Level.WARNING, "cardType > 30，超出当前支持密码卡类型，请设置swLibFile，否则加载默认通用类型密码卡库");
				}
				
				cardType = tmpType;
			}catch(Exception e){
				logger.log(Level.WARNING, "cardType 不是数字，默认使用通用类型密码卡");
				cardType = 1;
				logger.log(Level.INFO,
						"[Device] : cardType = " + "1（1-19,21,23-28为通用类型1）");
			}
		}
		
		logger.log(Level.INFO,
				"[Device] : cardType = " + k);
		
		// swLibFile 通用SKF库文件路径
		k = getValue(filePath, "Device", "swLibFile");
		// 覆盖空路径为null
		if(k != null && k.trim().length() == 0){
			k = null;
		}
		swLibFile = k;
		logger.log(Level.INFO,
				"[Device] : swLibFile = " + k);
		// jniLibFile JNI库文件路径
		k = getValue(filePath, "Device", "jniLibFile");
		// 覆盖空路径为null
		if(k != null && k.trim().length() == 0){
			k = null;
		}
		jniLibFile = k;
		logger.log(Level.INFO,
				"[Device] : jniLibFile = " + k);
		
		// read the [HSM1] .. [HSMn] sections; a section without ip is skipped
		for(int i = 1; i <= Profile.MAX_HSM_COUNT; i++)
		{
			String item = "HSM" + i;
			
			String ip = getValue(filePath, item, "ip");
			if(null == ip) {
				logger.log(Level.CONFIG, "[" + item + "] : ip not found");
				continue;
			}
			logger.info("[" + item + "] : ip = " + ip);
			
			// A missing passwd falls back to DEFAULT_CONN_PASSWORD; the password itself is never
			// written to the log.
			String passwd = getValue(filePath, item, "passwd");
			if(null == passwd) {
				passwd = Profile.DEFAULT_CONN_PASSWORD;
				logger.info("[" + item + "] : passwd = ******[default]");
			}
			else {
				logger.info("[" + item + "] : passwd = ******");
			}
			
			int port;
			value = getValue(filePath, item, "port");
			if(null == value) {
				port = Profile.DEFAULT_CONN_PORT;
				logger.info("[" + item + "] : port = " + port + "[default]");
			}
			else {
				port = -1;
				try {
					port = Integer.parseInt(value);
				}
				catch(Exception e) {
					logger.log(Level.SEVERE, "[" + item + "] : port isn't number");
					throw new ParseConfigException("[" + item + "] : port isn't number");
				}
				logger.info("[" + item + "] : port = " + port);
			}
			
			// Appended after any entries already in server, in section-number order.
			HSMInfo info = new HSMInfo(ip, port, passwd);
			this.server.add(info);
		}
		
		// Timeouts and pool size share one pattern: absent means the default, non-numeric throws,
		// and any integer, zero or negative included, is stored.
		value = getValue(filePath, "Timeout", "connect");
		if(null == value) {
			this.connect = DEFAULT_CONNECT_TIMEOUT;
			logger.info("[Timeout] : connect = " + this.connect + "[default]");
		}
		else {
			
			try {
				this.connect = Integer.parseInt(value);
			}
			catch(Exception e) {
				logger.log(Level.SEVERE, "[Timeout] : connect isn't number");
				throw new ParseConfigException("[Timeout] : connect isn't number");
			}

			logger.info("[Timeout] : connect = " + this.connect);
		}
		
		value = getValue(filePath, "Timeout", "service");
		if(null == value) {
			this.service = DEFAULT_SERVICE_TIMEOUT;
			logger.info("[Timeout] : service = " + this.service + "[default]");
		}
		else {
			try {
				this.service = Integer.parseInt(value);
			}
			catch(Exception e) {
				logger.log(Level.SEVERE, "[Timeout] : service isn't number");
				throw new ParseConfigException("[Timeout] : service isn't number");
			}
			logger.info("[Timeout] : service = " + this.service);
		}
		
		value = getValue(filePath, "ConnectionPool", "poolsize");
		if(null == value) {
			this.poolsize = Profile.DEFAULT_CONNECT_POOLSIZE;
			logger.info("[ConnectionPool] : poolsize = " + this.poolsize + "[default]");
		}
		else {
			try {
				this.poolsize = Integer.parseInt(value);
			}
			catch(Exception e) {
				logger.log(Level.SEVERE, "[ConnectionPool] : poolsize isn't number");
				throw new ParseConfigException("[ConnectionPool] : poolsize isn't number");
			}
			logger.info("[ConnectionPool] : poolsize = " + this.poolsize);
		}	
	}
	
	/**
	 * Finds "key = value" in section [item] of the ini file; lines starting with # are skipped.
	 * @param filePath
	 * @param item
	 * @param key
	 * @return the trimmed value, or null if it isn't found or the file can't be read
	 */
	private String getValue(String filePath, String item, String key)
	{
		// Each call opens and scans the file from the start, so loadConfig reads the file once per
		// key it asks for.
		String value = null;
		String line;
		StringEx strex = null;
		boolean findItem = false;
		
		// Example: item HSM1 becomes [HSM1], then compared in lower case against each line.
		item = "[" + item + "]";
		
		try
		{
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(filePath)));
			
			while((line = br.readLine()) != null)
			{
				// Blank lines are dropped before charAt(0), which would throw on an empty line.
				if(line.trim().equals("")) continue;
				
				strex = new StringEx(line.toLowerCase()); 
				
				// Only a # in the very first column marks a comment; an indented # line is still
				// examined.
				if('#' == line.charAt(0)) continue;
				
				// Section and key are found by containment in the lowercased line rather than
				// exact equality, so the first line in the section that contains the key text is
				// taken.
				if(strex.contains(item.toLowerCase())) {
					findItem = true;
					continue;
				}
				else if(findItem && !line.trim().startsWith("[") && strex.contains(key.toLowerCase()))
				{
					// Takes everything after the first '='; for example "port = 8008" gives
					// "8008". With no '=', indexOf returns -1 and the whole line is returned.
					value = line.substring(line.indexOf("=") + 1);
					value = value.trim();
					break;
				}
				// the next section starts: key not in this one
				else if(findItem && strex.contains("["))
				{
					break;
				}
			}
			
			br.close();
		}
		catch(FileNotFoundException e) {
			// A missing or unreadable file reads as every key absent, so loadConfig falls back to
			// defaults instead of failing.
			return null;
		}
		catch(IOException e) {
			return null;
		}
		
		return value;
	}
	
	private String getParentPath(String filePath)
	{
		// Made absolute first so a bare name such as swsds.ini resolves against the working
		// directory and has a non-null parent.
		File f = new File(filePath).getAbsoluteFile();
		
		return f.getParent();
	}
	
	/**
	 * Tells whether a path is absolute.
	 * @param filePath
	 * @return true if it starts with / or with a drive such as x:\
	 */
	private boolean isFullPath(String filePath)
	{
		StringEx path = new StringEx(filePath);
		
		// linux: absolute paths start with /
		if(path.startsWith("/")) {
			return true;
		}
		// windows: a drive letter followed by :\
		else if((path.contains(":\\")) && (path.substring(1).startsWith(":\\"))) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Maps a configured log level number to a logging Level.
	 * @param num log level from 0 to 8
	 * @return the matching Level, or null outside 0-8
	 */
	private Level toLevel(int num)
	{
		// Numbers grow with verbosity: 0 turns logging off, 1 keeps only SEVERE, 8 keeps
		// everything.
		Level l = null;
		
		switch(num)
		{
		case 0:
			l = Level.OFF;
			break;
		case 1:
			l = Level.SEVERE;
			break;
		case 2:
			l = Level.WARNING;
			break;
		case 3:
			l = Level.INFO;
			break;
		case 4:
			l = Level.CONFIG;
			break;
		case 5:
			l = Level.FINE;
			break;
		case 6:
			l = Level.FINER;
			break;
		case 7:
			l = Level.FINEST;
			break;
		case 8:
			l = Level.ALL;
			break;
		default:
			break;
		}
		
		return l;
	}

	/**
	 * Same steps as the ini overload, with values from HsmConfig getters; it does not set
	 * configFilePath, cardType or the library paths, and does not register itself as the shared
	 * instance.
	 */
	public void loadConfig(HsmConfig hsmConfig) throws ParseConfigException {
		String path = null;
		
		logger = GlobalData.logger;
		
		// set up the log file only if the logger has no handler yet
		String logFile = hsmConfig.getLogFile();
		// The log file value serves both as the name and, when relative, as the base for
		// getParentPath; a relative x.log is placed in the working directory's SwxaLog folder.
		String value = hsmConfig.getLogFile();
		if(logger.getHandlers().length <= 0)
		{			
			// no log file configured: use the default location
			if(null == value) {
				File f = new File(DEFAULT_LOG_DIR);
				f.mkdir();
				
				FileHandler fh = null;
				try
				{
					fh = new FileHandler(DEFAULT_LOG_DIR + DEFAULT_LOG_FILE, LOGSIZE, LOGCOUNT, true);
				}
				catch(Exception e)
				{
					System.out.println("\u521b\u5efa\u65e5\u5fd7\u6587\u4ef6\u53e5\u67c4\u5931\u8d25:" + e.getMessage());
				}

				if(fh != null) {
					fh.setFormatter(new SimpleFormatter());
					logger.addHandler(fh);
				}
				
				logger.log(Level.INFO, "[ErrorLog] : logfile default");
				
				path = DEFAULT_LOG_DIR + DEFAULT_LOG_FILE;
			}
			else {
				
				FileHandler fh = null;
				
				try
				{
					// absolute path: use it as given
					if(this.isFullPath(value))
					{
						path = value;
						
						fh = new FileHandler(path, LOGSIZE, LOGCOUNT, true);
					}
					// relative name: place it in SwxaLog next to the given file
					else
					{
						File f = new File(getParentPath(logFile) + DEFAULT_LOG_DIR);
						f.mkdir();
						
						path = this.getParentPath(logFile) + DEFAULT_LOG_DIR + "/" + value;
						fh = new FileHandler(path, LOGSIZE, LOGCOUNT, true);
					}
				}
				catch(Exception e)
				{
					System.out.println("\u521b\u5efa\u65e5\u5fd7\u6587\u4ef6\u53e5\u67c4\u5931\u8d25:" + e.getMessage());
				}
				
				if(fh != null) {
					fh.setFormatter(new SimpleFormatter());
					logger.addHandler(fh);
				}
				
			}			
		}
		
		value =  hsmConfig.getLogLevel();
		if(null == value) {
			logger.setLevel(toLevel(DEFAULT_LOG_LEVEL));
			logger.log(Level.INFO, "[ErrorLog] : level = " + toLevel(DEFAULT_LOG_LEVEL) + "[default]");
		}
		else {
			try {
				logger.setLevel(toLevel(Integer.parseInt(value)));
			}
			catch(Exception e) {
				logger.log(Level.SEVERE, "[ErrorLog] : level isn't number");
				throw new ParseConfigException("[ErrorLog] : level isn't number");
			}
			logger.log(Level.INFO, "[ErrorLog] : level = " + toLevel(Integer.parseInt(value)));
		}
		
		value = hsmConfig.getDeviceType();
		if(null == value) {
			value = Profile.DEFAULT_DEV_NAME;
			logger.log(Level.INFO, "[Device] : device = " + Profile.DEFAULT_DEV_NAME + "[default]");
			
		}
		if(CARD.equalsIgnoreCase(value)) {
			this.deviceType = 1;
		}
		else if("hsm".equalsIgnoreCase(value)) {
			this.deviceType = 2;
		}
		else if(SOFT.equalsIgnoreCase(value)) {
			this.deviceType = 0;
		}
		else {
			logger.log(Level.SEVERE, "[Device] : device = " + value + " not support");
			throw new ParseConfigException("[Device] : device = " + value + " not support");
		}			
		logger.log(Level.INFO, "[Device] : device = " + value);
		
		// read the configured HSMs; an entry without ip is skipped
		List<Hsm> hsms = hsmConfig.getHsms();
		// Index i-1 walks the list; positions past its size leave ip null and are skipped, and
		// entries beyond MAX_HSM_COUNT are never read. Example: three entries fill i = 1 to 3,
		// then i = 4 to 10 only log.
		for(int i = 1; i <= Profile.MAX_HSM_COUNT; i++)
		{
			String item = "HSM" + i;
			
			String ip = null;
			if(i<hsms.size()+1){
				ip = hsms.get(i-1).getIp();
			} 
			if(null == ip) {
				logger.log(Level.CONFIG, "[" + item + "] : ip not found");
				continue;
			}
			logger.info("[" + item + "] : ip = " + ip);
			
			// Reached only with i-1 inside the list, because positions past its size left ip null
			// and continued above.
			String passwd = hsms.get(i-1).getPw();
			if(null == passwd) {
				passwd = Profile.DEFAULT_CONN_PASSWORD;
				logger.info("[" + item + "] : passwd = ******[default]");
			}
			else {
				logger.info("[" + item + "] : passwd = ******");
			}
			
			int port;
			value = hsms.get(i-1).getPort();
			if(null == value) {
				port = Profile.DEFAULT_CONN_PORT;
				logger.info("[" + item + "] : port = " + port + "[default]");
			}
			else {
				port = -1;
				try {
					port = Integer.parseInt(value);
				}
				catch(Exception e) {
					logger.log(Level.SEVERE, "[" + item + "] : port isn't number");
					throw new ParseConfigException("[" + item + "] : port isn't number");
				}
				logger.info("[" + item + "] : port = " + port);
			}
			
			HSMInfo info = new HSMInfo(ip, port, passwd);
			this.server.add(info);
		}
		
		value = hsmConfig.getConnect();
		if(null == value) {
			this.connect = DEFAULT_CONNECT_TIMEOUT;
			logger.info("[Timeout] : connect = " + this.connect + "[default]");
		}
		else {
			
			try {
				this.connect = Integer.parseInt(value);
			}
			catch(Exception e) {
				logger.log(Level.SEVERE, "[Timeout] : connect isn't number");
				throw new ParseConfigException("[Timeout] : connect isn't number");
			}

			logger.info("[Timeout] : connect = " + this.connect);
		}
		
		value = hsmConfig.getService();
		if(null == value) {
			this.service = DEFAULT_SERVICE_TIMEOUT;
			logger.info("[Timeout] : service = " + this.service + "[default]");
		}
		else {
			try {
				this.service = Integer.parseInt(value);
			}
			catch(Exception e) {
				logger.log(Level.SEVERE, "[Timeout] : service isn't number");
				throw new ParseConfigException("[Timeout] : service isn't number");
			}
			logger.info("[Timeout] : service = " + this.service);
		}
		
		value = hsmConfig.getPoolSize();
		if(null == value) {
			this.poolsize = Profile.DEFAULT_CONNECT_POOLSIZE;
			logger.info("[ConnectionPool] : poolsize = " + this.poolsize + "[default]");
		}
		else {
			try {
				this.poolsize = Integer.parseInt(value);
			}
			catch(Exception e) {
				logger.log(Level.SEVERE, "[ConnectionPool] : poolsize isn't number");
				throw new ParseConfigException("[ConnectionPool] : poolsize isn't number");
			}
			logger.info("[ConnectionPool] : poolsize = " + this.poolsize);
		}	
	}
	
	
	/**
	 * Same steps as the HsmConfig overload, but the HSM settings come from a single ip, password
	 * and port on userConfig.
	 */
	public void loadConfig(userConfig hsmConfig) throws ParseConfigException {
		String path = null;
		
		logger = GlobalData.logger;
		
		// set up the log file only if the logger has no handler yet
		String logFile = hsmConfig.getLogFile();
		String value = hsmConfig.getLogFile();
		if(logger.getHandlers().length <= 0)
		{			
			// no log file configured: use the default location
			if(null == value) {
				File f = new File(DEFAULT_LOG_DIR);
				f.mkdir();
				
				FileHandler fh = null;
				try
				{
					fh = new FileHandler(DEFAULT_LOG_DIR + DEFAULT_LOG_FILE, LOGSIZE, LOGCOUNT, true);
				}
				catch(Exception e)
				{
					System.out.println("\u521b\u5efa\u65e5\u5fd7\u6587\u4ef6\u53e5\u67c4\u5931\u8d25:" + e.getMessage());
				}

				if(fh != null) {
					fh.setFormatter(new SimpleFormatter());
					logger.addHandler(fh);
				}
				
				logger.log(Level.INFO, "[ErrorLog] : logfile default");
				
				path = DEFAULT_LOG_DIR + DEFAULT_LOG_FILE;
			}
			else {
				
				FileHandler fh = null;
				
				try
				{
					// absolute path: use it as given
					if(this.isFullPath(value))
					{
						path = value;
						
						fh = new FileHandler(path, LOGSIZE, LOGCOUNT, true);
					}
					// relative name: place it in SwxaLog next to the given file
					else
					{
						File f = new File(getParentPath(logFile) + DEFAULT_LOG_DIR);
						f.mkdir();
						
						path = this.getParentPath(logFile) + DEFAULT_LOG_DIR + "/" + value;
						fh = new FileHandler(path, LOGSIZE, LOGCOUNT, true);
					}
				}
				catch(Exception e)
				{
					System.out.println("\u521b\u5efa\u65e5\u5fd7\u6587\u4ef6\u53e5\u67c4\u5931\u8d25:" + e.getMessage());
				}
				
				if(fh != null) {
					fh.setFormatter(new SimpleFormatter());
					logger.addHandler(fh);
				}
				
			}			
		}
		
		value =  hsmConfig.getLogLevel();
		if(null == value) {
			logger.setLevel(toLevel(DEFAULT_LOG_LEVEL));
			logger.log(Level.INFO, "[ErrorLog] : level = " + toLevel(DEFAULT_LOG_LEVEL) + "[default]");
		}
		else {
			try {
				logger.setLevel(toLevel(Integer.parseInt(value)));
			}
			catch(Exception e) {
				logger.log(Level.SEVERE, "[ErrorLog] : level isn't number");
				throw new ParseConfigException("[ErrorLog] : level isn't number");
			}
			logger.log(Level.INFO, "[ErrorLog] : level = " + toLevel(Integer.parseInt(value)));
		}
		
		value = hsmConfig.getDeviceType();
		if(null == value) {
			value = Profile.DEFAULT_DEV_NAME;
			logger.log(Level.INFO, "[Device] : device = " + Profile.DEFAULT_DEV_NAME + "[default]");
			
		}
		if(CARD.equalsIgnoreCase(value)) {
			this.deviceType = 1;
		}
		else if("hsm".equalsIgnoreCase(value)) {
			this.deviceType = 2;
		}
		else if(SOFT.equalsIgnoreCase(value)) {
			this.deviceType = 0;
		}
		else {
			logger.log(Level.SEVERE, "[Device] : device = " + value + " not support");
			throw new ParseConfigException("[Device] : device = " + value + " not support");
		}			
		logger.log(Level.INFO, "[Device] : device = " + value);
		
		
		for(int i = 1; i <= Profile.MAX_HSM_COUNT; i++)
		{
			String item = "HSM" + i;
			
			// The same getter is read on every pass; with a null ip all ten passes log "ip not
			// found" and nothing is added.
			String ip = hsmConfig.getIpAddress();
			if(null == ip) {
				logger.log(Level.CONFIG, "[" + item + "] : ip not found");
				continue;
			}
			logger.info("[" + item + "] : ip = " + ip);
			
			String passwd = hsmConfig.getPasswrod();
			if(null == passwd) {
				passwd = Profile.DEFAULT_CONN_PASSWORD;
				logger.info("[" + item + "] : passwd = ******[default]");
			}
			else {
				logger.info("[" + item + "] : passwd = ******");
			}
			
			int port;
			value = hsmConfig.getPort();
			if(null == value) {
				port = Profile.DEFAULT_CONN_PORT;
				logger.info("[" + item + "] : port = " + port + "[default]");
			}
			else {
				port = -1;
				try {
					port = Integer.parseInt(value);
				}
				catch(Exception e) {
					logger.log(Level.SEVERE, "[" + item + "] : port isn't number");
					throw new ParseConfigException("[" + item + "] : port isn't number");
				}
				logger.info("[" + item + "] : port = " + port);
			}
			
			HSMInfo info = new HSMInfo(ip, port, passwd);
			this.server.add(info);
			break;	// a userConfig holds one HSM: add it once
		}
		
		value = hsmConfig.getConnect();
		if(null == value) {
			this.connect = DEFAULT_CONNECT_TIMEOUT;
			logger.info("[Timeout] : connect = " + this.connect + "[default]");
		}
		else {
			
			try {
				this.connect = Integer.parseInt(value);
			}
			catch(Exception e) {
				logger.log(Level.SEVERE, "[Timeout] : connect isn't number");
				throw new ParseConfigException("[Timeout] : connect isn't number");
			}

			logger.info("[Timeout] : connect = " + this.connect);
		}
		
		value = hsmConfig.getService();
		if(null == value) {
			this.service = DEFAULT_SERVICE_TIMEOUT;
			logger.info("[Timeout] : service = " + this.service + "[default]");
		}
		else {
			try {
				this.service = Integer.parseInt(value);
			}
			catch(Exception e) {
				logger.log(Level.SEVERE, "[Timeout] : service isn't number");
				throw new ParseConfigException("[Timeout] : service isn't number");
			}
			logger.info("[Timeout] : service = " + this.service);
		}
		
		value = hsmConfig.getPoolSize();
		if(null == value) {
			this.poolsize = Profile.DEFAULT_CONNECT_POOLSIZE;
			logger.info("[ConnectionPool] : poolsize = " + this.poolsize + "[default]");
		}
		else {
			try {
				this.poolsize = Integer.parseInt(value);
			}
			catch(Exception e) {
				logger.log(Level.SEVERE, "[ConnectionPool] : poolsize isn't number");
				throw new ParseConfigException("[ConnectionPool] : poolsize isn't number");
			}
			logger.info("[ConnectionPool] : poolsize = " + this.poolsize);
		}	
	}
	
	/**
	 * Set only by loadConfig(String); null before any load and after the other overloads.
	 */
	public String getConfigFilePath()
	{
		return this.configFilePath;
	}
	/**
	 * Loads ./crypto.ini relative to the working directory; through loadConfig the new Profile
	 * also becomes the shared instance.
	 */
	public static void main(String[] args) throws ParseConfigException {
		Profile profile = new Profile();
		profile.loadConfig("./crypto.ini");
		System.out.println(true);
	}
}
