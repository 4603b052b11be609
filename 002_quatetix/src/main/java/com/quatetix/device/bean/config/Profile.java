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

	//app默认日志初始化
	public static final int LOGSIZE = 100000000;
	public static final int LOGCOUNT = 10;
	
	// 最大连接密码卡数量
	public static int MAX_HSM_COUNT = 10;
	
	// 密码卡默认端口
	public static int DEFAULT_CONN_PORT = 8008;
	
	// 密码卡默认密码
	public static String DEFAULT_CONN_PASSWORD = "11111111";
	
	// 配置文件配置
	static final String DEFAULT_INI_FILE = "/swsds.ini";
	static final String DEFAULT_LOG_DIR = "/SwxaLog";
	static final String DEFAULT_LOG_FILE = "/swsds.log";
	static final int DEFAULT_LOG_LEVEL = 1;
	static final int DEFAULT_CONNECT_TIMEOUT = 30;
	static final int DEFAULT_SERVICE_TIMEOUT = 30;
	static final int DEFAULT_CONNECT_POOLSIZE = 10;
	
	// 设备类型设置
	static final String HSMM = "HSMM";
	static final String CARD = "CARD";
	static final String SOFT = "SOFT";
	static final String DEFAULT_DEV_NAME = CARD;
	
	// 密码卡类型设置
	// 默认使用通用类型密码卡
	private int cardType = 1;
	
	// 通用SKF库文件路径
	private String swLibFile = null;
	
	// JNI库文件路径
	private String jniLibFile = null;
	
	
	// 日志相关配置
	private Logger logger = null;
	// 超时时间相关配置
	private int connect = 0;
	private int service = 0;
	// 连接池大小
	private int poolsize = 0;
	// 设备类型：SOFT=0, CARD=1, HSM=2 默认使用软库
	private int deviceType = 0;
	// 连接密码模块集合
	private List<HSMInfo> server = new ArrayList<HSMInfo>();
	
	public int getConnectTimeout(){
		return connect;
	}
	public int getServiceTimeout(){
		return service;
	}
	public int getConnectPoolSize(){
		return poolsize;
	}
	public int getDeviceType(){
		return deviceType;
	}
	public List<HSMInfo> getServer(){
		return server;
	}
	
	public int getCardType(){
		return cardType;
	}
	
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
	public static String findCoinfigFilePath(){
		// 文件路径
		String path = null;
		
		// 优先级1
		path = System.getProperty("user.home") + "/etc/" +
				DEFAULT_INI_FILE;
		if(new File(path).exists()){
			return path;
		}
		// 优先级2
		path = "./"+ DEFAULT_INI_FILE;
		if(new File(path).exists()){
			return path;
		}
		// 优先级3
		JarUtil util = new JarUtil(JarUtil.class);
		path = util.getJarPath() + "/" +
				DEFAULT_INI_FILE;
		if(new File(path).exists()){
			return path;
		}
		return null;
	}
	
	/**
	 * 单例，构造函数不对外开放
	 */
	private static Profile profile = null;
	public synchronized static Profile getInstance(){
		if(profile == null){
			profile = new Profile();
		}
		return profile;
	}
	private Profile(){
		
	}
	
	public void loadConfig(String filePath) throws ParseConfigException{
		String path = null;
		logger = GlobalData.logger;
		
		String k = getValue(filePath, "ErrorLog", "logfile");
		// 当调用方没有设置日志句柄时
		if(logger.getHandlers().length <= 0){
			if(k == null){
				File file = new File(DEFAULT_LOG_DIR);
				file.mkdir();
				FileHandler fh = null;
				try{
					fh = new FileHandler(DEFAULT_LOG_DIR + DEFAULT_LOG_FILE,100000000,10,true);
				}catch(Exception e){
					System.out.println("创建日志文件句柄失败:" + e.getMessage());
				}
				if(fh != null){
					fh.setFormatter(new SimpleFormatter());
					logger.addHandler(fh);
				}
				logger.log(Level.INFO,"[ErrorLog] : logfile default");
				path=DEFAULT_LOG_DIR + DEFAULT_LOG_FILE;
			}else{
				FileHandler fh = null;
				try{
					if(isFullPath(k)){	
						path = k;
						fh = new FileHandler(k,100000000,10,true);
					}else{
						File file = new File(getParentPath(filePath) + DEFAULT_LOG_DIR);
						file.mkdir();
						path = getParentPath(filePath) + DEFAULT_LOG_DIR + "/" + k;
						fh = new FileHandler(path,100000000,10,true);
					}
				}catch(Exception e){
					System.out.println("创建日志文件句柄失败:" + e.getMessage());
				}
				if(fh != null){
					fh.setFormatter(new SimpleFormatter());
					logger.addHandler(fh);
				}
			}
		}
		
		k = getValue(filePath, "ErrorLog", "level");
		if(k == null){
			logger.setLevel(toLevel(DEFAULT_LOG_LEVEL));
			logger.log(Level.INFO,
					"[ErrorLog] : level = " + toLevel(DEFAULT_LOG_LEVEL) + "[default]");
		}else{
			try{
				logger.setLevel(toLevel(Integer.parseInt(k)));
			}catch(Exception e){
				logger.log(Level.SEVERE, 
						"[ErrorLog] : level isn't number");
				throw new ParseConfigException(
						"[ErrorLog] : level isn't number");
			}
			logger.log(Level.INFO,
					"[ErrorLog] : level = " + toLevel(Integer.parseInt(k)));
		}
		
		// device-> 设备类型
		k = getValue(filePath, "Device", "device");
		if(k == null){
			k = DEFAULT_DEV_NAME;
			logger.log(Level.INFO,
					"[Device] : device = " + DEFAULT_DEV_NAME + "[default]");
		}
		
		if("card".equalsIgnoreCase(k)){
			deviceType = 1;
		}else if ("hsm".equalsIgnoreCase(k)){
			deviceType = 2;
		}else if ("soft".equalsIgnoreCase(k)){
			deviceType = 0;
		}else{
			logger.log(Level.SEVERE,
					"[Device] : device = " + k + " not support");
			throw new ParseConfigException(
					"[Device] : device = " + k + " not support");
		}
		
		logger.log(Level.INFO,
				"[Device] : device = " + k);
		
		// cardType 密码卡类型
		k = getValue(filePath, "Device", "cardType");
		if(k == null){
			k = "1";
			logger.log(Level.INFO,
					"[Device] : cardType = " + "1" + "[default]");
		}
		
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
		
		// HSMx -> ip配置
		for(int i=1;i<=MAX_HSM_COUNT;i++){
			// 项目名字
			String key = "HSM" + i;
			// ip地址
			String ip = null;
			String passwd = null;
			int port = 0;
			
			ip = getValue(filePath,key,"ip");
			// 读取不到ip地址
			if(ip == null){
				logger.log(Level.CONFIG, 
						"[" + key + "] : ip not found");
				continue;
			}else{
				logger.info(
						"[" + key + "] : ip = " + ip);
			}
			
			passwd = getValue(filePath,key,"passwd");
			if(passwd == null){
				passwd = DEFAULT_CONN_PASSWORD;
				logger.info(
						"[" + key + "] : passwd = " + passwd + "[default]");
			}else{
				logger.info(
						"[" + key + "] : passwd = " + passwd);
			}
			
			k = getValue(filePath,key,"port");
			if(k == null){
				port = DEFAULT_CONN_PORT;
				logger.info(
						"[" + key + "] : port = " + port + "[default]");
			}else{
				port = -1;
				try{
					port = Integer.parseInt(k);
				}catch(Exception e){
					logger.log(Level.SEVERE, 
							"[" + key + "] : port isn't number");
					throw new ParseConfigException(
							"[" + key + "] : port isn't number");
				}
				
				logger.info(
						"[" + key + "] : port = " + port);
			}
			
			HSMInfo info = new HSMInfo(ip,port,passwd);
			server.add(info);
		}
		
		// 连接超时配置connect
		k = getValue(filePath, "Timeout", "connect");
		if(k == null){
			connect = DEFAULT_CONNECT_TIMEOUT;
			logger.info(
					"[Timeout] : connect = " + connect + "[default]");
		}else{
			try{
				connect = Integer.parseInt(k);
			}catch(Exception e){
				logger.log(Level.SEVERE, 
						"[Timeout] : connect isn't number");
				throw new ParseConfigException(
						"[Timeout] : connect isn't number");
			}
			logger.info(
					"[Timeout] : connect = " + connect);
		}
		// 连接超时配置service
		k = getValue(filePath, "Timeout", "service");
		if(k == null){
			service = DEFAULT_SERVICE_TIMEOUT;
			logger.info(
					"[Timeout] : service = " + service + "[default]");
		}else{
			try{
				service = Integer.parseInt(k);
			}catch(Exception e){
				logger.log(Level.SEVERE, 
						"[Timeout] : service isn't number");
				throw new ParseConfigException(
						"[Timeout] : service isn't number");
			}
			logger.info(
					"[Timeout] : service = " + service);
		}
		
		// 连接池大小
		k = getValue(filePath, "ConnectionPool", "poolsize");
		if(k == null){
			poolsize = DEFAULT_CONNECT_POOLSIZE;
			logger.info(
					"[ConnectionPool] : poolsize = " 
					+ poolsize + "[default]");
		}else{
			try{
				poolsize = Integer.parseInt(k);
			}catch(Exception e){
				logger.log(Level.SEVERE, 
						"[ConnectionPool] : poolsize isn't number");
				throw new ParseConfigException(
						"[ConnectionPool] : poolsize isn't number");
			}
			logger.info(
					"[ConnectionPool] : poolsize = " + poolsize);
		}
		
	}
	
	/**
	 * 读取配置文件中指定Item下的Key的Value
	 * @param filePath 文件路径
	 * @param item Item值（例如：[ErrorLog]）
	 * @param key key值（例如：[ErrorLog]下的logfile）
	 * @return
	 */
	private String getValue(String filePath,String item,String key){
		String str = null;
		
		// 使用复合字符串对比
		item = "[" + item + "]";
		
		try{
			BufferedReader br = 
				new BufferedReader(new InputStreamReader(new FileInputStream(filePath)));
			String line = null;
			StringEx strex = null;
			// 标记项目
			boolean findItem = false;
			while( (line = br.readLine()) != null){
				if(line.trim().equals("")){
					continue;
				}
				// 忽略注释
				if(line.charAt(0) == '#'){
					continue;
				}
				
				// 为了忽略大小写
				line = line.toLowerCase();
				strex = new StringEx(line);
				
				if(strex.contains(item.toLowerCase())){
					
					findItem = true;
					continue;
					// 进入指定项目
				}
				// 进行关键字搜索
				if(findItem && strex.contains(key.toLowerCase())){
					str = line.substring(line.indexOf("=")+1);
					str = str.trim();
					break;
					// 找到key返回value
				}
				if(findItem && strex.contains("[")){
					break;
					// 出现新的项目，退出查找
				}
			}
			br.close();
			return str;
		}catch(FileNotFoundException e){
			return null;
		}catch(IOException e){
			return null;
		}
		
	}
	
	/**
	 * 获取文件的父目录
	 * @param filePath
	 * @return
	 */
	private String getParentPath(String filePath){
		File f = new File(filePath);
		return f.getParent();
	}
	
	/**
	 * 判断文件路径是否为绝对路径
	 * @param filePath
	 * @return 是绝对路径样式，返回true
	 */
	private boolean isFullPath(String filePath){
		StringEx path = new StringEx(filePath);
		if(path.startsWith("/")){
			return true;
		}
		// "c:\"
		if(path.contains(":\\")){
			if(path.substring(1).startsWith(":\\")){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
	
	/**
	 * 转换standard level
	 * @param n
	 * @return
	 */
	private Level toLevel(int n){
		Level level = null;
		switch(n){
		case 0:
			level = Level.OFF;
			break;
		case 1:
			level = Level.SEVERE;
			break;
		case 2:
			level = Level.WARNING;
			break;
		case 3:
			level = Level.INFO;
			break;
		case 4:
			level = Level.CONFIG;
			break;
		case 5:
			level = Level.FINE;
			break;
		case 6:
			level = Level.FINER;
			break;
		case 7:
			level = Level.FINEST;
			break;
		case 8:
			level = Level.ALL;
			break;
		}
		return level;
	}
	
	public static void main(String args[]) throws ParseConfigException{
		Profile profile = new Profile();
		profile.loadConfig("./crypto.ini");
		System.out.println(true);
	}
}
