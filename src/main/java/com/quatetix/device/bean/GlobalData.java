/*
 * Holds library-wide settings as static fields: log defaults, connection and pool defaults, buffer
 * and key-size limits, algorithm identifiers, command codes, key type numbers, error codes and a
 * set of curve parameters. Many fields are public and not final, so they can be changed at run
 * time. Fields derived from other fields are computed once, when the class initializes, and do not
 * follow later changes. Class initialization also tries to replace the curve parameters from the
 * configuration file and sets up the logger.
 */
package com.quatetix.device.bean;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GlobalData {
	
	public static String LOG_DEFAULT_DIR = System.getProperty("user.home");
	public static String LOG_DEFAULT_NAME = "swsds.log";
	public static int LOG_DEFAULT_LEVEL = 1;
	public static int LOG_DEFAULT_MAXSIZE = 10;
	public static int LOG_DEFAULT_FILECOUNT = 10;
	
	public static int  MAX_HSM_COUNT             = 10;
	public static int DEFAULT_CONN_PORT = 6666;
	public static String DEFALUT_CONN_PASSWORD = "11111111";

	public static String DEFAULT_SKAC_PASSWORD = "11111111";

	public static  int DEFAULT_CONNECT_TIMEOUT = 30;

	public static  int DEFAULT_SERVICE_TIMEOUT = 30;

	public static  int DEFAULT_CONNECT_POOLSIZE = 10;

	/**
	 * This is a relative name, so the static block below resolves it against the process's current
	 * working directory.
	 */
	public static String DEFAULT_SDS_CFG_FILE           = "swsds.ini";
	
    public static int MAX_FILE_NAME_LENGTH = 32;
    
    public static  int MAX_NAME_LENGTH = 128;
    
    public static  int MAX_KEY_LENGTH = 32;
    
    public static  int MAX_KEY_COUNT = 1024;
    
    public static  int MAX_ISK_ACCESS_PWD_LEN = 32;
    
    public static  int MAX_BUFFER_SIZE = 8128;
	public static final int KEY_MAX_INDEX = 1000;
    
    public static  int ExRSAref_MAX_BITS = 4096;
    /**
     * These are derived once, in textual order, at class initialization: (4096 + 7) / 8 = 512
     * bytes for the modulus, and (4096 + 1) / 2 = 2048 bits, or 256 bytes, for a prime. Assigning
     * ExRSAref_MAX_BITS later does not recompute them.
     */
    public static  int ExRSAref_MAX_LEN = ((GlobalData.ExRSAref_MAX_BITS + 7) / 8);
    public static  int ExRSAref_MAX_PBITS = ((GlobalData.ExRSAref_MAX_BITS + 1) / 2);
    public static  int ExRSAref_MAX_PLEN = ((GlobalData.ExRSAref_MAX_PBITS + 7) / 8);
    
    public static  int ECCref_MAX_CIPHER_LEN = 136;
    
    public static  int LiteRSAref_MAX_BITS = 2048;
    /**
     * The same rounding for 2048 bits gives 256 bytes for the modulus and 1024 bits, or 128 bytes,
     * for a prime.
     */
    public static  int LiteRSAref_MAX_LEN = ((GlobalData.LiteRSAref_MAX_BITS + 7) / 8);
    public static  int LiteRSAref_MAX_PBITS = ((GlobalData.LiteRSAref_MAX_BITS + 1) / 2);
    public static  int LiteRSAref_MAX_PLEN = ((GlobalData.LiteRSAref_MAX_PBITS + 7) / 8);
    
    public static  int RSAref_MAX_BITS = 2048;
    /**
     * The 256 and 128 byte sizes set here fix the buffer widths and the serialized layout of
     * RSArefPrivateKey.
     */
    public static  int RSAref_MAX_LEN = ((GlobalData.RSAref_MAX_BITS + 7) / 8);
    public static  int RSAref_MAX_PBITS = ((GlobalData.RSAref_MAX_BITS + 1) / 2);
    public static  int RSAref_MAX_PLEN = ((GlobalData.RSAref_MAX_PBITS + 7) / 8);
 
    public static  int ECCref_MAX_BITS = 256;
    /**
     * (256 + 7) / 8 = 32 bytes.
     */
    public static  int ECCref_MAX_LEN = ((GlobalData.ECCref_MAX_BITS + 7) / 8);
    
    
	/**
	 * Each asymmetric family has its own bit in bits 16 to 23: RSA 0x01, SM2 0x02, DSA 0x04 and
	 * ECDSA 0x08. Variants within a family use bits 8 to 15.
	 */
	public static  int SGD_RSA = 0x00010000;
	public static  int SGD_RSA_SIGN = 0x00010100;
	public static  int SGD_RSA_ENC = 0x00010200;
	
    public static  int SGD_SM2 = 0x00020000;                
    public static  int SGD_SM2_1 = 0x00020100;              
    public static  int SGD_SM2_2 = 0x00020200;              
    public static  int SGD_SM2_3 = 0x00020400;              
	/**
	 * These have the same values as SGD_SM2_1 and SGD_SM2_3. Because they are final, they can be
	 * used as switch case labels.
	 */
	public static final int SGD_SM2_SIGN  = 0x00020100;
	public static final int SGD_SM2_ENC   = 0x00020400;

    
    public static  int SGD_DSA = 0x00040000;                
  
    public static  int SGD_ECDSA = 0x00080000;              
    
	/**
	 * In these command codes, the upper 16 bits group related commands and the lower 16 bits
	 * number the operation within the group.
	 */
	public static  int SWC_GET_DEVICE_INFO = 0x00020001;
	public static  int SWC_GEN_RANDOM = 0x00020002;
	public static  int SWC_GET_PRI_KEY_ACCESS = 0x00020003;
	public static  int SWC_REL_PRI_KEY_ACCESS = 0x00020004;
	public static  int SWC_GET_KEY_STATUS = 0x00020005;

	public static  int SWC_EXP_PUB_KEY = 0x00040001;
	public static  int SWC_GEN_KEY_PAIR = 0x00040002;
	public static  int SWC_GEN_KEY_WITH_PUK = 0x00040003;
	public static  int SWC_IMP_KEY_WITH_PRK = 0x00040004;
	public static  int SWC_EXG_DIGIT_ENVELOP = 0x00040005;
	public static  int SWC_GEN_AGMT_DATA = 0x00040006;
	public static  int SWC_GEN_AGMT_KEY = 0x00040007;
	public static  int SWC_GEN_AGMT_D_AND_K = 0x00040008;
	public static  int SWC_IMPORT_KEY = 0x00040009;
	public static  int SWC_DESTROY_KEY = 0x0004000A;
	public static  int SWC_GEN_KEY_WITH_KEK = 0x0004000B;
	public static  int SWC_IMP_KEY_WITH_KEK = 0x0004000C;
	public static  int SWC_GET_KEY_HANDLE = 0x0004000D;
	public static  int SWC_GEN_INT_KEY_PAIR = 0x0004000E;
	public static  int SWC_IMP_KEY_PAIR =  0x0004000F;
	public static  int SWC_SET_SK_PWD = 0x00040010;
	public static  int SWC_GEN_KEK = 0x00040011;
	public static  int SWC_IMP_KEK = 0x00040012;

	/**
	 * The key type numbers cover 0 to 8 plus 20, and they are not listed in numeric order.
	 */
	public static  int KEY_TYPE_ECDSA = 7;
	public static  int KEY_TYPE_DSA = 6;
	public static  int KEY_TYPE_RSA_EX = 5;
	public static  int KEY_TYPE_RSA = 4;
	public static  int KEY_TYPE_RSA_DER = 20;
	public static  int KEY_TYPE_ECC = 3;
	public static  int KEY_TYPE_SYMM_KEY = 8;
	public static  int KEY_TYPE_SESSION_KEY = 2;
	public static  int KEY_TYPE_KEK = 1;
	public static  int KEY_TYPE_EXTERNAL_KEY = 0;

	public static  int SWC_LOG_OUT = 0x00010000;
	public static  int SWC_RSA_PUB_KEY_OPT = 0x00080001;
	public static  int SWC_RSA_PRI_KEY_OPT = 0x00080002;
	public static  int SWC_ECC_SIGN = 0x00080003;
	public static  int SWC_ECC_VERIFY = 0x00080004;
	public static  int SWC_ECC_ENCRYPT = 0x00080005;
	public static  int SWC_ECC_DECRYPT = 0x00080006;

	public static  int SWC_SYMM_ENCRYPT = 0X00100001;
	public static  int SWC_SYMM_DECRYPT = 0X00100002;
	public static  int SWC_SYMM_MAC = 0X00100003;
	
	public static  int SWC_HASH_INIT = 0X00200001;
	public static  int SWC_HASH_UPDATE = 0X00200002;
	public static  int SWC_HASH_FINAL = 0X00200003;
	public static  int SWC_HASH_SIGNAL = 0X00200004;
	
	public static  int SWC_CREATE_FILE = 0X00400001;
	public static  int SWC_READ_FILE = 0X00400002;
	public static  int SWC_WRITE_FILE = 0X00400003;
	public static  int SWC_DELETE_FILE = 0X00400004;
	/**
	 * Each hash identifier is a distinct single bit (0x01 to 0x20, then 0x80), so the values never
	 * overlap.
	 */
	public static  int SGD_SM3 = 0x00000001;
	
	public static  int SGD_SHA1 = 0x00000002;
	public static  int SGD_SHA256 = 0x00000004;

	public static  int SGD_SHA512 = 0x00000008;

	public static  int SGD_SHA384 = 0x00000010;
	
	public static  int SGD_SHA224 = 0x00000020;

	public static  int SGD_MD5 = 0x00000080;    

	public static  int SDR_BASE = 0x01000000;

	/**
	 * SWR_BASE is 0x01000000 + 0x00010000 = 0x01010000. The codes below add small offsets to it;
	 * for example, SWR_INVALID_USER is 0x01010001.
	 */
	public static  int SWR_BASE = GlobalData.SDR_BASE+0x00010000;

	public static  int SWR_INVALID_USER = GlobalData.SWR_BASE+0X00000001;
	public static  int SWR_INVALID_AUTHENCODE = GlobalData.SWR_BASE+0X00000002;
	public static  int SWR_PROTOCOL_VER_ERR = GlobalData.SWR_BASE+0X00000003;
	public static  int SWR_INVALID_COMMAND = GlobalData.SWR_BASE+0X00000004;
	public static  int SWR_INVALID_PACKAGE = GlobalData.SWR_BASE+0X00000005;
	public static  int SWR_INVALID_PARAMETERS = GlobalData.SWR_BASE+0X00000005;
	public static  int SWR_FILE_ALREADY_EXIST = GlobalData.SWR_BASE+0X00000006;
	
	public static final int KEY_TYPE_ENC = 1;
	public static final int KEY_TYPE_SIGN = 2;
	public static final int DEF_RSA_BITS = 1024;
	
	/**
	 * The bits above the low byte choose the cipher (0x100, 0x200, 0x400, 0x800, 0x2000), and the
	 * low byte chooses the mode: ECB 0x01, CBC 0x02, CFB 0x04, OFB 0x08, MAC 0x10, CTR 0x20. For
	 * example, 0x0402 is AES in CBC mode.
	 */
	public static final int SGD_SM1_ECB = 0x00000101;
	public static final int SGD_SM1_CBC = 0x00000102;
	public static final int SGD_SM1_CFB = 0x00000104;
	public static final int SGD_SM1_OFB = 0x00000108;
	public static final int SGD_SM1_MAC = 0x00000110;
	public static final int SGD_SM1_CTR = 0x00000120;
	public static final int SGD_3DES_ECB = 0x00000801;
	public static final int SGD_3DES_CBC = 0x00000802;
	public static final int SGD_3DES_CFB = 0x00000804;
	public static final int SGD_3DES_OFB = 0x00000808;
	public static final int SGD_3DES_MAC = 0x00000810;
	public static final int SGD_3DES_CTR = 0x00000820;
	public static final int SGD_SSF33_ECB = 0x00000201;
	public static final int SGD_SSF33_CBC = 0x00000202;
	public static final int SGD_SSF33_CFB = 0x00000204;
	public static final int SGD_SSF33_OFB = 0x00000208;
	public static final int SGD_SSF33_MAC = 0x00000210;
	public static final int SGD_SSF33_CTR = 0x00000220;
	public static final int SGD_AES_ECB = 0x00000401;
	public static final int SGD_AES_CBC = 0x00000402;
	public static final int SGD_AES_CFB = 0x00000404;
	public static final int SGD_AES_OFB = 0x00000408;
	public static final int SGD_AES_MAC = 0x00000410;
	public static final int SGD_AES_CTR = 0x00000420;

	public static final int SGD_SM4_ECB   = 0x00002001;
	public static final int SGD_SM4_CBC   = 0x00002002;
	
	/**
	 * Logger.getLogger returns one shared instance per name, so log and logger below refer to the
	 * same Logger object.
	 */
	public static final Logger log = Logger.getLogger("SWSDS");
	public static final boolean isDebug = false;
	
	public static int RSA_USAGE_ENC = 1;
	public static int RSA_USAGE_SIGN = 2;

	/**
	 * These are the default curve parameters, written as 64-digit hex: p, a, b, n and the point
	 * (Gx, Gy). The static block below may replace all six together.
	 */
	public static java.math.BigInteger p = new java.math.BigInteger("FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFF",
			16);
	public static java.math.BigInteger a = new java.math.BigInteger("FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFC",
			16);
	public static java.math.BigInteger b = new java.math.BigInteger("28E9FA9E9D9F5E344D5A9E4BCF6509A7F39789F515AB8F92DDBCBD414D940E93",
			16);
	public static java.math.BigInteger n = new java.math.BigInteger("FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFF7203DF6B21C6052B53BBF40939D54123",
			16);
	public static java.math.BigInteger Gx = new java.math.BigInteger("32C4AE2C1F1981195F9904466A39C9948FE30BBFF2660BE1715A4589334C74C7",
			16);
	public static java.math.BigInteger Gy = new java.math.BigInteger("BC3736A2F4F6779C59BDCEE36B692153D0A9877CC62A474002DF32E52139F0A0",
			16);
	
	static {
		// This ALL level does not last, because the later static block sets the same shared logger
		// to SEVERE, and static blocks run in textual order.
		log.setLevel(Level.ALL);
		Properties prop;
		// curve parameters may be overridden by the config file
		try {
			prop = new Properties();
			// The try-with-resources block closes the stream even if load fails. A missing file
			// throws here, and the outer catch then keeps the defaults.
			try (InputStream inStream = new FileInputStream(DEFAULT_SDS_CFG_FILE)) {
				prop.load(inStream);
			}
			String tP = prop.getProperty("p");
			String tA = prop.getProperty("a");
			String tB = prop.getProperty("b");
			String tN = prop.getProperty("n");
			String tGx = prop.getProperty("gx");
			String tGy = prop.getProperty("gy");
			// The override happens only when all six keys are present. Property keys are
			// case-sensitive, so gx and gy must be lowercase.
			if (tP != null && tA != null && tB != null && tN != null && tGx != null && tGy != null) {
				// All six values are parsed as hex before any field is assigned. A malformed value
				// therefore throws NumberFormatException first, and no partial curve is installed.
				java.math.BigInteger[] curve = { new java.math.BigInteger(tP, 16), new java.math.BigInteger(tA, 16),
						new java.math.BigInteger(tB, 16), new java.math.BigInteger(tN, 16),
						new java.math.BigInteger(tGx, 16), new java.math.BigInteger(tGy, 16) };
				p = curve[0];
				a = curve[1];
				b = curve[2];
				n = curve[3];
				Gx = curve[4];
				Gy = curve[5];
			}
		} catch (Exception e) {
		}
	}

	public static final Logger logger = Logger.getLogger("SWSDS");

	static {
		// This runs last, so SEVERE is the level that remains after class initialization.
		logger.setLevel(Level.SEVERE);
	}
}
