/*
 * Defines the numeric status codes returned by device operations and turns any code into a
 * readable message. Codes are built as offsets from SDR_BASE, with SWR_BASE one level above it. A
 * static block fills a private map from code to Chinese text once, when the class loads.
 * toErrorInfo reads that map and falls back to the unknown-error text for codes it lacks.
 */
package com.quatetix.device.card.bean;

import java.util.HashMap;
import java.util.Map;

public class SwsdsError {
	
	public static int SDR_OK                  =   0x0;
	public static int SDR_BASE                = 0x01000000;
	/**
	 * Each SDR code is the base plus an offset, e.g. SDR_KEYERR = 0x01000000 + 0x15 = 0x01000015.
	 */
	public static int SDR_UNKNOWERR           =   SDR_BASE + 0x00000001;//未知错误
	public static int SDR_NOTSUPPORT          =   SDR_BASE + 0x00000002;//不支持
	public static int SDR_COMMFAIL            =   SDR_BASE + 0x00000003;//通信错误
	public static int SDR_HARDFAIL            =   SDR_BASE + 0x00000004;//硬件错误
	public static int SDR_OPENDEVICE          =   SDR_BASE + 0x00000005;//打开设备错误
	public static int SDR_OPENSESSION         =   SDR_BASE + 0x00000006;//打开会话句柄错误
	public static int SDR_PARDENY             =   SDR_BASE + 0x00000007;//权限不满足
	public static int SDR_KEYNOTEXIST         =   SDR_BASE + 0x00000008;//密钥不存在
	public static int SDR_ALGNOTSUPPORT       =   SDR_BASE + 0x00000009;//不支持的算法
	public static int SDR_ALGMODNOTSUPPORT    =   SDR_BASE + 0x0000000A;//不支持的算法模式
	public static int SDR_PKOPERR             =   SDR_BASE + 0x0000000B;//公钥运算错误
	public static int SDR_SKOPERR             =   SDR_BASE + 0x0000000C;//私钥运算错误
	public static int SDR_SIGNERR             =   SDR_BASE + 0x0000000D;//签名错误
	public static int SDR_VERIFYERR           =   SDR_BASE + 0x0000000E;//验证错误
	public static int SDR_SYMOPERR            =   SDR_BASE + 0x0000000F;//对称运算错误
	public static int SDR_STEPERR             =   SDR_BASE + 0x00000010;//步骤错误
	public static int SDR_FILESIZEERR         =   SDR_BASE + 0x00000011;//文件大小错误
	public static int SDR_FILENOEXIST         =   SDR_BASE + 0x00000012;//文件不存在
	public static int SDR_FILEOFSERR          =   SDR_BASE + 0x00000013;//文件操作偏移量错误
	public static int SDR_KEYTYPEERR          =   SDR_BASE + 0x00000014;//密钥类型错误
	public static int SDR_KEYERR              =   SDR_BASE + 0x00000015;//密钥错误

	/**
	 * Evaluates to 0x01010000, so SWR codes sit above every SDR code.
	 */
	public static int SWR_BASE                   = (SDR_BASE + 0x00010000);// 接口错误码基础值
	public static int SWR_INVALID_USER           = (SWR_BASE + 0x00000001);   //无效的用户名
	public static int SWR_INVALID_AUTHENCODE     = (SWR_BASE + 0x00000002);   //无效的授权码
	public static int SWR_PROTOCOL_VER_ERR       = (SWR_BASE + 0x00000003);   //不支持的协议版本
	public static int SWR_INVALID_COMMAND        = (SWR_BASE + 0x00000004);   //错误的命令字
	public static int SWR_INVALID_PACKAGE        = (SWR_BASE + 0x00000005);    //无效的数据包
	/**
	 * Shares 0x01010005 with SWR_INVALID_PACKAGE, so both resolve to the single map entry put for
	 * this name.
	 */
	public static int SWR_INVALID_PARAMETERS     = (SWR_BASE + 0x00000005);   //参数错误
	public static int SWR_FILE_ALREADY_EXIST     = (SWR_BASE + 0x00000006);   //已存在同名文件

	public static int SWR_SOCKET_ERR_BASE        = (SWR_BASE + 0x00000100);      //网络(访问)错误
	/**
	 * Equals SWR_SOCKET_ERR_BASE (0x01010100), so that value reports the timeout text.
	 */
	public static int SWR_SOCKET_TIMEOUT         = (SWR_BASE + 0x00000100);      //超时错误
	public static int SWR_CONNECT_ERR            = (SWR_BASE + 0x00000101);      //连接服务器错误
	public static int SWR_SET_SOCKOPT_ERR        = (SWR_BASE + 0x00000102);      //设置Socket参数错误
	public static int SWR_SOCKET_SEND_ERR        = (SWR_BASE + 0x00000104);      //发送数据错误
	public static int SWR_SOCKET_RECV_ERR        = (SWR_BASE + 0x00000105);      //接收数据错误
	public static int SWR_SOCKET_RECV_0          = (SWR_BASE + 0x00000106);      //接收到0字节数据

	public static int SWR_SEM_TIMEOUT            = (SWR_BASE + 0x00000201);      //信号量超时错误
	public static int SWR_NO_VALID_HSM           = (SWR_BASE + 0x00000202);      //没有可用的HSM服务设备

	public static int SWR_CONFIG_ERR             = (SWR_BASE + 0x00000301);      //配置文件错误
	
	/**
	 * Sits in a separate block at SDR_BASE + 0x00020000, giving the value 0x01020008.
	 */
	public static int USER_KEY_NOT_EXISTS_ERR				= (SDR_BASE + 0x00020008);//密钥不存在
	
	/**
	 * Filled only by the static block below, and the class offers no way to add entries, so codes
	 * not put there, such as SWR_NO_VALID_HSM, get the unknown-error text.
	 */
	private static Map<Integer, String> err = new HashMap<Integer, String>();
	
	static{
		err.put(SDR_OK, "成功");
		err.put(SDR_UNKNOWERR, "未知错误");
		err.put(SDR_NOTSUPPORT, "不支持");
		err.put(SDR_COMMFAIL, "通信错误");
		err.put(SDR_HARDFAIL, "硬件错误");
		err.put(SDR_OPENDEVICE, "打开设备错误");
		err.put(SDR_OPENSESSION, "打开会话句柄错误");
		err.put(SDR_PARDENY, "权限不满足");
		err.put(SDR_KEYNOTEXIST, "密钥不存在");
		err.put(SDR_ALGNOTSUPPORT, "不支持的算法");
		err.put(SDR_ALGMODNOTSUPPORT, "不支持的算法模式");
		err.put(SDR_PKOPERR, "公钥运算错误");
		err.put(SDR_SKOPERR, "私钥运算错误");
		err.put(SDR_SIGNERR, "签名错误");
		err.put(SDR_VERIFYERR, "验证错误");
		err.put(SDR_SYMOPERR, "对称运算错误");
		err.put(SDR_STEPERR, "步骤错误");
		err.put(SDR_FILESIZEERR, "文件大小错误");
		err.put(SDR_FILENOEXIST, "文件不存在");
		err.put(SDR_FILEOFSERR, "文件操作偏移量错误");
		err.put(SDR_KEYTYPEERR, "密钥类型错误");
		err.put(SDR_KEYERR, "密钥错误");

		err.put(SWR_INVALID_USER, "无效的用户名");
		err.put(SWR_INVALID_AUTHENCODE, "无效的授权码");
		err.put(SWR_PROTOCOL_VER_ERR, "不支持的协议版本");
		err.put(SWR_INVALID_COMMAND, "错误的命令字");
		err.put(SWR_INVALID_PARAMETERS, "参数错误");
		err.put(SWR_FILE_ALREADY_EXIST, "已存在同名文件");
		err.put(SWR_SOCKET_TIMEOUT, "超时错误");
		err.put(SWR_CONNECT_ERR, "连接服务器错误");
		err.put(SWR_SET_SOCKOPT_ERR, "设置Socket参数错误");
		// Three socket codes share this text, so the message alone does not tell send, receive and
		// zero-byte failures apart; the hex suffix does.
		err.put(SWR_SOCKET_SEND_ERR, "发送LOGINRequest错误");
		err.put(SWR_SOCKET_RECV_ERR, "发送LOGINRequest错误");
		err.put(SWR_SOCKET_RECV_0, "发送LOGINRequest错误");
		err.put(SWR_SEM_TIMEOUT, "超时错误");
		err.put(SWR_CONFIG_ERR, "配置文件错误");
		
		err.put(USER_KEY_NOT_EXISTS_ERR, "密钥不存在");
		
		// Raw low codes with no base added; 0x22 and 0x23 map to empty text, so toErrorInfo
		// returns only the bracketed hex, e.g. "[0x22]".
		err.put(0x22, "");
		err.put(0x23, "");
		err.put(0x24, "密钥对不存在");
		err.put(0x25, "私钥不存在");
		err.put(0x26, "私钥访问控制码不是8个1");
		err.put(0x27, "签名数据超过模长");
		err.put(0x28, "签名数据格式错误");
		err.put(0x29, "Hash错误");
		err.put(0x2a, "导出公钥错误");
		err.put(0x2b, "密钥太长");
		err.put(0x2c, "Hash算法不支持");
	}
	
	/**
	 * Appends the code in lowercase hex without leading zeros, e.g. SDR_KEYNOTEXIST gives
	 * "密钥不存在[0x1000008]" and an unlisted 0x99 gives "未知错误[0x99]"; negative codes print in their
	 * unsigned two's-complement form, so -1 gives "[0xffffffff]".
	 */
	public static String toErrorInfo(int nRetCode){
		String info = "";
		if(err.containsKey(nRetCode)){
			info = err.get(nRetCode) + "[0x"+Integer.toHexString(nRetCode)+"]";
		}else{
			info = err.get(SDR_UNKNOWERR) +"[0x"+Integer.toHexString(nRetCode)+"]" ;
		}
		return info;
	}
}
